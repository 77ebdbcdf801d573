/*
 * Fills the rows of a collection list from NvMeMyCollectionModel items and reports taps through a
 * Handler. setItems replaces the list and refreshes the view. getView recycles row views through a
 * tagged ViewHolder, loads a cover image with Universal Image Loader, and sets button labels from
 * the model's type and state. A row tap sends what 0 with the position in arg1, and the cancel
 * button sends what 1 the same way. The handler must therefore map positions back to the list it
 * supplied.
 */
package com.lanlelia.nvchuang.nv_me;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.model.NvMeMyCollectionModel;

import java.util.List;

public class NvMeMyCollectionAdapter extends BaseAdapter {
    /**
     * Null until setItems is called, and getCount treats that as an empty list.
     */
    private List<NvMeMyCollectionModel> items;

    private Context context;
    private Handler handler;
    private DisplayImageOptions imageOptions;

    public NvMeMyCollectionAdapter(Context context, Handler handler) {
        super();
        this.context = context;
        this.handler = handler;
        // One options object is shared by all rows. The default picture replaces empty or failed
        // URIs, results are cached in memory and on disk, EXIF orientation is honoured, and images
        // fade in over 300 ms.
        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.defaultpic)
                .showImageOnFail(R.mipmap.defaultpic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton that must be initialized before displayImage. The
        // first adapter created sets it up with a default configuration, and later ones reuse it.
        if (!imageLoader.isInited()) {
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).build();
            imageLoader.init(configuration);
        }
    }

    public void setItems(List<NvMeMyCollectionModel> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.nv_me_my_collection_item_view, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            NvMeMyCollectionModel myCollectionModel = items.get(position);
            if ("".equals(myCollectionModel.getImgurl())) {
                ImageLoader.getInstance().displayImage("drawable://" + getDefaultPicRes(myCollectionModel.getId()), holder.nvMeMyCollectionItemPicIv, imageOptions);
            } else {
                // Any non-empty URL has a fixed query suffix appended before loading.
                String imageUrl = myCollectionModel.getImgurl() + "?imageView2/1/w/120";
                ImageLoader.getInstance().displayImage(imageUrl, holder.nvMeMyCollectionItemPicIv, imageOptions);
            }
            holder.nvMeMyCollectionItemTitleTv.setText(myCollectionModel.getTitle());
            holder.nvMeMyCollectionItemNameTv.setText(myCollectionModel.getCreateTime());
            // Type "1" shows the course button and hides the dynamic button. Any other type,
            // including null, does the reverse.
            if (myCollectionModel.getType() != null && "1".equals(myCollectionModel.getType())) {
                holder.nvMeMyCollectionItemDynamicBtn.setVisibility(View.GONE);
                holder.nvMeMyCollectionItemCourseBtn.setVisibility(View.VISIBLE);
            } else {
                holder.nvMeMyCollectionItemDynamicBtn.setVisibility(View.VISIBLE);
                holder.nvMeMyCollectionItemCourseBtn.setVisibility(View.GONE);
            }
            // State "1" labels the button with the cancel string, and any other state with the
            // collect string. Either label posts the same message.
            if ("1".equals(myCollectionModel.getState())) {
                holder.nvMeMyCollectionItemCancelBtn.setText(this.context.getResources().getString(R.string.nv_me_my_collection_state_cancel));
            } else {
                holder.nvMeMyCollectionItemCancelBtn.setText(this.context.getResources().getString(R.string.nv_me_my_collection_state_collect));
            }
            // Listeners are reattached on every bind, so a recycled row reports its current
            // position rather than the one it was created for.
            holder.nvMeMyCollectionItemCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = position;
                    handler.sendMessage(message);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = position;
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            // Any failure, such as a position past the list end, is only logged. The row is still
            // returned, showing whatever it held before.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * 获取默认封面的资源ID
     */
    private int getDefaultPicRes(String id) {
        // Cycles through five default covers by ID modulo 5: ID "7" gives 7 % 5 = 2 and the third
        // picture. A non-numeric or null ID throws inside the try and keeps the first picture. A
        // negative ID does the same, since "-3" gives -3 % 5 = -3, which matches no case.
        int defaultPicRes = R.drawable.dynamic_default_activity_pic_01;
        try {
            switch (Integer.parseInt(id) % 5) {
                case 0:
                    defaultPicRes = R.drawable.dynamic_default_activity_pic_01;
                    break;
                case 1:
                    defaultPicRes = R.drawable.dynamic_default_activity_pic_02;
                    break;
                case 2:
                    defaultPicRes = R.drawable.dynamic_default_activity_pic_03;
                    break;
                case 3:
                    defaultPicRes = R.drawable.dynamic_default_activity_pic_04;
                    break;
                case 4:
                    defaultPicRes = R.drawable.dynamic_default_activity_pic_05;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultPicRes;
    }

    static class ViewHolder {
        @BindView(R.id.nv_me_my_collection_item_title_tv)
        TextView nvMeMyCollectionItemTitleTv;
        @BindView(R.id.nv_me_my_collection_item_course_btn)
        Button nvMeMyCollectionItemCourseBtn;
        @BindView(R.id.nv_me_my_collection_item_name_tv)
        TextView nvMeMyCollectionItemNameTv;
        @BindView(R.id.nv_me_my_collection_item_cancel_btn)
        Button nvMeMyCollectionItemCancelBtn;
        @BindView(R.id.nv_me_my_collection_item_pic_iv)
        ImageView nvMeMyCollectionItemPicIv;
        @BindView(R.id.nv_me_my_collection_item_dynamic_btn)
        Button nvMeMyCollectionItemDynamicBtn;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
