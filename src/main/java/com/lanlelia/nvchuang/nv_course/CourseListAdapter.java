/*
 * Shows one course image per list item, each sized from the screen width. The constructor builds
 * display options that use a default picture, memory and disk caching and a 300 ms fade-in. It
 * sets up the global ImageLoader if it is not yet set up and reads the screen width once. The
 * context must be an Activity because it is cast to one. setItems replaces the list and redraws.
 * getView sizes each ImageView and loads the item's image URL into it.
 */
package com.lanlelia.nvchuang.nv_course;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.Utils;
import com.lanlelia.nvchuang.model.NvChuangCourseListModel;
import com.lanlelia.nvchuang.utils.ViewFinder;

import java.util.List;

public class CourseListAdapter extends BaseAdapter {

    /**
     * The context is used for inflating rows and for converting dp values.
     */
    private Context context;

    // 数据源
    private List<NvChuangCourseListModel> items;

    // 显示设置
    private DisplayImageOptions imageOptions;

    /**
     * The width in pixels is read once in the constructor, so rotating the screen does not update
     * it for this adapter.
     */
    private int screenWidth;

    // 构造器
    public CourseListAdapter(Context context) {
        this.context = context;

        // 显示设置
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.defaultpic)
                .showImageForEmptyUri(R.mipmap.defaultpic)
                .showImageOnFail(R.mipmap.defaultpic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .build();

        // The loader is set up only on first use; later adapters reuse the existing configuration.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).build();
            ImageLoader.getInstance().init(configuration);
        }

        // The metrics object is filled by getMetrics on the next line.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

    }

    // setters
    public void setItems(List<NvChuangCourseListModel> items) {
        // The list is kept as given, not copied, and the rows redraw at once.
        this.items = items;
        notifyDataSetChanged();
    }

    // 重写
    @Override
    public int getCount() {
        // A null list shows no rows, so getView is not called before setItems.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem always returns null, so click handlers must index into their own copy of the
        // list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // 获取视图
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 视图属性绑定
        if (convertView == null) {
            // A recycled row is reused as it is; only its size and image are reset below.
            convertView = View.inflate(context, R.layout.nv_chuang_course_item_view, null);
        }

        // bitmap
        ImageView bitmapIv = (ImageView) ViewFinder.findView(convertView, R.id.nv_chuang_course_item_iv);

        // Multiplying before dividing avoids 9/16 truncating to 0. Example: width 1080 with
        // Utils.dp2px returning 40 gives 1040 by 567, since 1080*9/16 is 607 minus 40.
        bitmapIv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth - Utils.dp2px(context, 20),(screenWidth * 9 /16) - Utils.dp2px(context,20)));

        // 数据绑定
        ImageLoader.getInstance().displayImage(items.get(position).getImageUrl(), bitmapIv, imageOptions);

        // The returned row holds only the image; the layout decides any other content.
        return convertView;
    }
}
