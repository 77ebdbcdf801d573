/*
 * Binds a list of class records to list rows: each row shows a school icon loaded through the
 * shared image loader with a round crop, the school name, the class name and a member count.
 * Tapping a row opens ClassmatesActivity for that record. The owner supplies data through
 * setClasses, which replaces the list and asks the list view to rebind, and getCount reports zero
 * until then. The constructor sets up the image loader singleton with a default configuration only
 * when it is not yet initialised. A nested listener keeps a static record of URLs it has already
 * faded in.
 */
package com.lanlelia.nvchuang.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.ViewHolder;
import com.lanlelia.nvchuang.responseModel.MyClassesModel;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class MyClassesAdapter2 extends BaseAdapter {

    /**
     * Used to inflate rows and to start the activity; the click handler casts it to Activity, so
     * it must be an Activity context.
     */
    private Context context;
    private List<MyClassesModel> classes;
    /**
     * The same default_icon placeholder is shown while loading, for an empty URI and on failure,
     * and results are cached in memory and on disk.
     */
    private DisplayImageOptions displayOptions;
    private ImageFadeListener imageListener = new ImageFadeListener();

    public MyClassesAdapter2(Context context) {
        this.context = context;
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_icon)
                .showImageForEmptyUri(R.mipmap.default_icon)
                .showImageOnFail(R.mipmap.default_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(Integer.valueOf(-1), 0.0F))
                .build();
        // Initialising only when the singleton is not yet set up leaves any configuration made
        // earlier in place.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }

    @Override
    public int getCount() {
        // A null list before the first setClasses means zero rows, so getView is never asked for a
        // position.
        return classes == null ? 0 : classes.size();
    }

    /**
     * Holds the caller's list by reference, so later changes the caller makes to it appear on the
     * next rebind.
     */
    public void setClasses(List<MyClassesModel> classes) {
        this.classes = classes;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row and inflates a new one only when none is offered.
        View view = convertView;
        try {
            if (view == null) {
                view = View.inflate(context, R.layout.my_classes_item, null);
            }
            LinearLayout itemLL = (LinearLayout) ViewHolder.find(view, R.id.contact_view_item_ll);
            ImageView iconIV = (ImageView) ViewHolder.find(view, R.id.contact_view_item_icon_iv);
            TextView nameTV = (TextView) ViewHolder.find(view, R.id.contact_view_item_name_tv);
            TextView infoTV = (TextView) ViewHolder.find(view, R.id.contact_view_item_info_tv);
            TextView memberCountsTV = (TextView) ViewHolder.find(view, R.id.contact_view_item_member_counts_tv);

            // The position is within range because getCount uses the same list; any exception
            // while binding is caught below and the row is returned as far as it was bound.
            MyClassesModel model = classes.get(position);
            ImageLoader.getInstance().displayImage(model.getSchoolIcon(), iconIV, displayOptions);
            nameTV.setText(model.getSchoolName());
            // Only an exactly empty class name hides the info line, while whitespace or null keeps
            // it visible. Both branches set visibility because a recycled row may still be GONE
            // from an earlier record.
            if ("".equals(model.getClassName())) {
                infoTV.setVisibility(View.GONE);
            } else {
                infoTV.setVisibility(View.VISIBLE);
            }
            infoTV.setText(model.getClassName());
            memberCountsTV.setText(model.getClassNum()+" 人");

            // A new listener is set on every bind so that a recycled row opens the record it now
            // shows rather than an older one.
            itemLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, ClassmatesActivity.class);
                    intent.putExtra("school_id", model.getSchoolId());
                    intent.putExtra("class_id", model.getClassId());
                    intent.putExtra("class_name", model.getClassName());
                    // Android applies the slide transition only when overridePendingTransition is
                    // called right after startActivity. The cast to Activity throws if the adapter
                    // was built with a non-Activity context.
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
            return view;
        } catch (Exception ee) {
            // On failure the stack trace is logged and the view is still returned; it is null if
            // inflation itself failed.
            ee.printStackTrace();
        }

        return view;
    }

    // Fades an image in the first time its URL is shown.
    private static class ImageFadeListener extends SimpleImageLoadingListener {

        /**
         * Static, so all instances of this listener class share one list. A synchronized wrapper
         * lets loader callbacks on different threads add URLs to it.
         */
        static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A load that finishes without a bitmap is ignored and is not recorded.
            if(loadedImage != null) {
                try {
                    ImageView imageView = (ImageView)view;
                    // The first completion for a URL fades in over 500 ms and records the URL.
                    // Later completions, such as a cached reload after scrolling back, appear
                    // without the fade. A view that is not an ImageView fails the cast and is
                    // caught.
                    boolean firstDisplay = !loadedUrls.contains(imageUri);
                    if(firstDisplay) {
                        FadeInBitmapDisplayer.animate(imageView, 500);
                        loadedUrls.add(imageUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
