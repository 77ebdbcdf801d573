/*
 * Binds a list of FolderModel rows, files and folders alike, to list items and reports taps back
 * through a Handler instead of acting on them itself. Callers set the rows with setFolders and the
 * owner with setOwnerId, and getView reads both each time it binds a row. A tap sends what 1 for a
 * folder or 2 for a file. A long press sends what 0, and only for the owner. Each message carries
 * the row position in arg1, so the handler looks the row up itself. Thumbnails go through the
 * shared Universal Image Loader instance, which the constructor initialises with defaults if
 * nothing else has.
 */
package com.lanlelia.nvchuang.community;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.ViewHolder;
import com.lanlelia.nvchuang.model.FolderModel;
import com.lanlelia.nvchuang.utils.MyApplication;

import java.util.List;

public class FolderAdapter extends BaseAdapter {
    private Context context;
    private List<FolderModel> folders;
    /**
     * Receives every tap and long-press message; the adapter performs no action on a row itself.
     */
    private Handler handler;
    // 存放文件列表所属者 id，用来确认是否有权限删除文件
    private String ownerId;

    // 异步加载图片的选项
    private DisplayImageOptions displayOptions;

    public FolderAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

        // Loading, empty-URI and failed images all fall back to the same default picture; results
        // are cached in memory and on disk and fade in over 300 ms.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.defaultpic)
                .showImageForEmptyUri(R.mipmap.defaultpic)
                .showImageOnFail(R.mipmap.defaultpic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // Initialising only when not yet done leaves any configuration set elsewhere in place.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
            ImageLoader.getInstance().init(config);
        }
    }

    /**
     * Keeps the given list itself and redraws at once; passing null shows an empty list because
     * getCount then returns 0.
     */
    public void setFolders(List<FolderModel> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    /**
     * No redraw follows; the value is read when a row is long-pressed.
     */
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public int getCount() {
        return folders == null ? 0 : folders.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            if (convertView == null) {
                view = View.inflate(context, R.layout.new_community_folder_item, null);
            } else {
                view = convertView;
            }
            ImageView icon = ViewHolder.get(view, R.id.folder_icon_iv);
            ImageView down_icon = ViewHolder.get(view, R.id.folder_download_status_icon_iv);
            TextView name = ViewHolder.get(view, R.id.folder_name_tv);
            TextView time = ViewHolder.get(view, R.id.folder_time_tv);
            TextView ext = ViewHolder.get(view, R.id.folder_counts_or_size_tv);
            TextView number = ViewHolder.get(view, R.id.folder_create_by_tv);
            Button share = ViewHolder.get(view, R.id.folder_share_btn);
            ProgressBar down_pb = ViewHolder.get(view, R.id.folder_download_pb);

            FolderModel file = folders.get(position);

            // The check icon is set on every bind; only its visibility changes with the status
            // below.
            down_icon.setBackgroundResource(R.mipmap.file_exist_icon);
            // 文件
            if ("0".equals(file.getIsDir())) {
                // Status "0" hides both markers, "1" shows the check icon and "2" shows the
                // progress bar. Any other non-null value leaves whatever visibility a recycled row
                // already had.
                if (file.getDownloadStatus() != null) {
                    if ("0".equals(file.getDownloadStatus())) {
                        down_icon.setVisibility(View.GONE);
                        down_pb.setVisibility(View.GONE);
                    } else if ("1".equals(file.getDownloadStatus())) {
                        down_icon.setVisibility(View.VISIBLE);
                        down_pb.setVisibility(View.GONE);
                    } else if ("2".equals(file.getDownloadStatus())) {
                        down_icon.setVisibility(View.GONE);
                        down_pb.setVisibility(View.VISIBLE);
                    }
                } else {
                    down_icon.setVisibility(View.GONE);
                    down_pb.setVisibility(View.GONE);
                }
                share.setVisibility(View.GONE);
                // Only names ending in .jpg, .png or .gif load a thumbnail from the file's URL,
                // with a query asking for 80 by 80 pixels. The match is case-sensitive, so
                // photo.JPG shows the bundled drawable instead.
                if (file.getFileName().endsWith(".jpg") || file.getFileName().endsWith(".png") || file.getFileName().endsWith(".gif")) {
                    ImageLoader.getInstance().displayImage(file.getFileName() + "?imageView2/1/w/80/h/80", icon, displayOptions);
                } else {
                    ImageLoader.getInstance().displayImage("drawable://2130903153", icon, displayOptions);
                }
                // Files show only the last path segment, while folders below show their full name.
                name.setText(getFileName(file.getFileName()));
                number.setVisibility(View.VISIBLE);
                // ext and number read together as the size, the word for "from", and the
                // uploader's name.
                ext.setText(file.getFileSize() + " 来自 ");
                number.setText(file.getUserName());
            // 文件夹
            } else {
                down_icon.setVisibility(View.GONE);
                down_pb.setVisibility(View.GONE);
                share.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage("drawable://2130903164", icon, displayOptions);
                name.setText(file.getFileName());
                // A folder with total 5 reads 共5个文件.
                ext.setText("共" + file.getTotal() + "个文件");
                number.setVisibility(View.GONE);
            }
            time.setText(file.getCreateTime());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    // The row is read again at click time, so a list replaced after binding is
                    // read at the same position. "1" sends an enter-folder message; any other
                    // value, null included, sends a download message.
                    if ("1".equals(folders.get(position).getIsDir())) {
                        // 进入文件夹
                        msg.what = 1;
                    } else {
                        // 下载文件
                        msg.what = 2;
                    }
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only the list owner triggers the message, and then the long press is
                    // consumed so the click listener does not also fire on release.
                    if (ownerId != null && MyApplication.getCurrentUserId().equals(ownerId)) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.arg1 = position;
                        handler.sendMessage(msg);
                        return true;
                    }
                    return false;
                }
            });
            return view;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * For example, a/b/c.jpg gives c.jpg, and a name without a slash comes back unchanged.
     */
    private String getFileName(String filePath) {
        return filePath.contains("/") ? filePath.substring(filePath.lastIndexOf("/") + 1) : filePath;
    }
}
