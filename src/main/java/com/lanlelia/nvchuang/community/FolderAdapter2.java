/*
 * List adapter for a file and folder listing. setFolderList replaces the backing list and
 * refreshes it, and getView fills each row from a FolderModel. Row clicks aren't handled here:
 * they go to the owning screen as Handler messages whose arg1 is the row position. Rows whose
 * isDir is "0" show as files, with a thumbnail, size, uploader and download state; any other value
 * shows as a folder with a file count. A long press is reported only when setCreatId was given an
 * id equal to the current user's id.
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

public class FolderAdapter2 extends BaseAdapter {
    private List<FolderModel> folderList;
    private Context context;
    private DisplayImageOptions options;
    private Handler handler;//用于向底层fragment传递点击事件
    private String mCreatId;//与当前用户的id比较,判断是否可长按操作
    /**
     * Keeps the given list reference and redraws; null is allowed and shows zero rows.
     */
    public void setFolderList(List<FolderModel> folderList) {
        this.folderList = folderList;
        notifyDataSetChanged();
    }

    /**
     * Read when a long press happens, so changing it needs no refresh.
     */
    public void setCreatId(String creatId) {
        mCreatId = creatId;
    }

    public FolderAdapter2(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // 默认图片、缓存与显示方式的配置
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.defaultpic)
                .showImageForEmptyUri(R.mipmap.defaultpic)
                .showImageOnFail(R.mipmap.defaultpic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // Initializes the shared ImageLoader only if nothing else has yet, so whichever component
        // is created first supplies the configuration.
        if (!ImageLoader.getInstance().isInited()) {
            // 创建配置ImageLoader
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    context).build();
            // 初始化ImageLoader
            ImageLoader.getInstance().init(config);
        }
    }

    @Override
    public int getCount() {
        return folderList == null?0:folderList.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every row, so callers must index folderList
     * by position, as the click messages' arg1 does.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // Recycled rows come back as they were, so each view whose visibility differs between
            // files and folders is set again in both branches below.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.new_community_folder_item,
                        null);
            }
            final ImageView iconImv = (ImageView) ViewHolder.get(convertView,
                    R.id.folder_icon_iv);
            final ImageView folderDownloadStatus = (ImageView) ViewHolder.get(convertView,
                    R.id.folder_download_status_icon_iv);
            final TextView folderNameTv = (TextView) ViewHolder
                    .get(convertView, R.id.folder_name_tv);
            final TextView folderTimeTv = (TextView) ViewHolder
                    .get(convertView, R.id.folder_time_tv);
            final TextView folderCountsOrSizeTv = (TextView) ViewHolder
                    .get(convertView, R.id.folder_counts_or_size_tv);
            final TextView folderCreateByTv = (TextView) ViewHolder
                    .get(convertView, R.id.folder_create_by_tv);

            Button shareBtn = (Button) ViewHolder.get(convertView,
                    R.id.folder_share_btn);
            ProgressBar folderDownloadPb = (ProgressBar) ViewHolder.get(convertView,
                    R.id.folder_download_pb);
            FolderModel folder = folderList.get(position);
            folderDownloadStatus.setBackgroundResource(R.mipmap.file_exist_icon);
            if ("0".equals(folder.getIsDir())) {
                //是文件
                if (folder.getDownloadStatus() !=null){
                    if ("0".equals(folder.getDownloadStatus())){
                        folderDownloadStatus.setVisibility(View.GONE);
                        folderDownloadPb.setVisibility(View.GONE);
                    }else if ("1".equals(folder.getDownloadStatus())){
                        folderDownloadStatus.setVisibility(View.VISIBLE);
                        folderDownloadPb.setVisibility(View.GONE);
                    }else if ("2".equals(folder.getDownloadStatus())){
                        folderDownloadStatus.setVisibility(View.GONE);
                        folderDownloadPb.setVisibility(View.VISIBLE);
                    }
                }else{
                    folderDownloadStatus.setVisibility(View.GONE);
                    folderDownloadPb.setVisibility(View.GONE);
                }

                shareBtn.setVisibility(View.GONE);
                // Matching is case-sensitive, so ".JPG" gets the generic icon. Image names are
                // used as the URL with "?imageView2/1/w/80/h/80" appended; for example "a/b.png"
                // loads "a/b.png?imageView2/1/w/80/h/80".
                if(folder.getFileName().endsWith(".jpg") ||folder.getFileName().endsWith(".png") ||folder.getFileName().endsWith(".gif") ){
                    ImageLoader.getInstance().displayImage(folder.getFileName()+"?imageView2/1/w/80/h/80", iconImv, options);
                }else{
                    // Files that aren't images load a fixed drawable through the same options.
                    ImageLoader.getInstance().displayImage("drawable://2130903153",
                            iconImv, options);
                }
                folderNameTv.setText(shortFileName(folder.getFileName()));
                folderCreateByTv.setVisibility(View.VISIBLE);
                // The size text ends in " 来自 " so the uploader name in the next view reads as its
                // continuation; folders hide that view.
                folderCountsOrSizeTv.setText(folder.getFileSize() + " 来自 ");
                folderCreateByTv.setText(folder.getUserName());

            } else {
                folderDownloadStatus.setVisibility(View.GONE);
                folderDownloadPb.setVisibility(View.GONE);
                shareBtn.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage("drawable://2130903164",
                        iconImv, options);
                folderNameTv.setText(folder.getFileName());
                // For a total of 5 this shows "共5个文件".
                folderCountsOrSizeTv.setText("共" + folder.getTotal() + "个文件");
                folderCreateByTv.setVisibility(View.GONE);
            }
            folderTimeTv.setText(folder.getCreateTime());
            // Listeners are reattached on each bind, so the captured position matches the row's
            // current item.
            convertView.setOnClickListener(new View.OnClickListener() {//单击

                @Override
                public void onClick(View v) {
                    Message message = new Message();
                    // Reads the list at click time. isDir "1" sends what 1, and anything else
                    // sends what 2.
                    if ("1".equals(folderList.get(position).getIsDir())) {//点击的是文件夹
                        message.what = 1;
                    }else {
                        //点击的是文件
                        message.what = 2;
                    }
                    message.arg1 = position;
                    handler.sendMessage(message);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {//长按

                @Override
                public boolean onLongClick(View v) {
                    // Only the creator's long press is consumed and reported as what 0. Returning
                    // false leaves the event unconsumed, so the press can still end as a normal
                    // click.
                    if (mCreatId != null && MyApplication.getCurrentUserId().equals(mCreatId)){
                        //长按
                        Message message = new Message();
                        message.what = 0;
                        message.arg1 = position;
                        handler.sendMessage(message);
                        return true;
                    }

                    return false;
                }
            });
        } catch (Exception e) {
            // Any binding error is swallowed, and the row is returned as far as it was filled.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Keeps only the text after the last slash: "docs/a/plan.pdf" becomes "plan.pdf", and a name
     * without a slash is returned as is.
     */
    private String shortFileName(String name) {
        if (name.contains("/")) {
            return name.substring(name.lastIndexOf("/") + 1);
        } else {
            return name;
        }
    }
}
