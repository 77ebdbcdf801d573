/*
 * Fills list rows from NvMyCoursesModel entries: each row shows the course picture through
 * Universal Image Loader, the title and the name. A tap posts a Message with what 0 and the row
 * position in arg1 to the handler the owner passed in. setCourses swaps in a new list and redraws.
 * getItem and getItemId return no real data, so the owner must look items up by position in its
 * own list.
 */
package com.lanlelia.nvchuang.nv_course;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.model.NvMyCoursesModel;

import java.util.List;

public class NvMyCoursesAdapter extends BaseAdapter {
    private Context context;
    private Handler clickHandler;
    private List<NvMyCoursesModel> courses;

    /**
     * Shared by all rows. On top of the default picture, it turns on memory and disk caching and
     * EXIF orientation, and fades pictures in over 300 ms.
     */
    private DisplayImageOptions imageOptions;


    public NvMyCoursesAdapter(Context context, Handler clickHandler) {
        super();
        this.context = context;
        this.clickHandler = clickHandler;
        // display options for the course pictures, using the default picture
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.defaultpic)
                .showImageForEmptyUri(R.mipmap.defaultpic)
                .showImageOnFail(R.mipmap.defaultpic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .build();
        // The config is built and passed only when ImageLoader.getInstance().isInited() is false, so creating more adapters
        // does not repeat it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
            ImageLoader.getInstance().init(config);
        }
    }


    /**
     * Stores the list reference it is given, not a copy, and then notifies. Null is allowed and
     * shows zero rows.
     */
    public void setCourses(List<NvMyCoursesModel> courses) {
        this.courses = courses;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (null == courses) ? 0 : courses.size();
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
        // Rows are inflated only when no recycled view is offered. The holder rides in the view's
        // tag, so reused rows skip the view lookups.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.nv_my_courses_item_view, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            NvMyCoursesModel p = courses.get(position);
            // The image loader gets the picture URL with a fixed suffix appended (w/120 and
            // h/120).
            ImageLoader.getInstance().displayImage(p.getPicUrl() + "?imageView2/1/w/120/h/120", holder.nvCourseStoreItemPicIv, imageOptions);
            holder.nvMyCourseItemTitleTv.setText(p.getTitle());
            holder.nvMyCourseItemNameTv.setText(p.getName());

            // The listener is set again on every bind, so a recycled row reports its current
            // position rather than the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = position;
                    clickHandler.sendMessage(msg);
                }

            });
        } catch (Exception e) {
            // Any exception while filling the row is printed, and the row is still returned,
            // possibly still showing a recycled row's old contents.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds the picture and two text views once per inflated row; getView keeps the holder in the
     * row's tag.
     */
    static class ViewHolder {
        @BindView(R.id.nv_course_store_item_pic_iv)
        ImageView nvCourseStoreItemPicIv;
        @BindView(R.id.nv_my_course_item_title_tv)
        TextView nvMyCourseItemTitleTv;
        @BindView(R.id.nv_my_course_item_name_tv)
        TextView nvMyCourseItemNameTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }


}
