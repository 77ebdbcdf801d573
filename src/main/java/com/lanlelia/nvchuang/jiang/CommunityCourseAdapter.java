/*
 * Fills an adapter view with community courses: each row shows a full-width 16:9 cover image, the
 * course name and a colored label picked from the course status. The constructor prepares the
 * shared image options and screen metrics. setCourses swaps the backing list and triggers a
 * redraw, and getView reads that list by position. The cover request appends a width and height,
 * derived from the screen width through pxToDp, to the picture URL.
 */
package com.lanlelia.nvchuang.jiang;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.ViewHolder;
import com.lanlelia.nvchuang.model.CommunityCourseListModel;

import java.util.List;

public class CommunityCourseAdapter extends BaseAdapter {
	private List<CommunityCourseListModel> courses;
	private Context context;
	/**
	 * Shared by every row: defaultpic shows while loading, for an empty URI and on failure, with
	 * memory and disk caching and a 300 ms fade-in.
	 */
	private DisplayImageOptions displayOptions;
	private DisplayMetrics displayMetrics;

	public CommunityCourseAdapter(Context context) {
		this.context = context;

		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.defaultpic)
				.showImageForEmptyUri(R.mipmap.defaultpic).showImageOnFail(R.mipmap.defaultpic).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		// ImageLoader is a process-wide singleton that must be initialized before displayImage, so
		// it gets a default configuration here only if nothing has set it up yet.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context).build();
			ImageLoader.getInstance().init(config);
		}

		displayMetrics = context.getResources().getDisplayMetrics();
	}

	public void setCourses(List<CommunityCourseListModel> courses) {
		this.courses = courses;
		this.notifyDataSetChanged();
	}

	/**
	 * A null list counts as empty, so no rows are requested before setCourses is called.
	 */
	public int getCount() {
		return courses == null ? 0 : courses.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception is only logged, and the view is returned as far as it was filled.
		try {
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.community_course_item, null);
			}

			ImageView iconIv = (ImageView) ViewHolder.get(convertView,
					R.id.community_course_item_icon_iv);
			TextView nameTv = (TextView) ViewHolder.get(convertView,
					R.id.community_course_item_name_tv);
			TextView typeTv = (TextView) ViewHolder.get(convertView,
					R.id.community_course_item_type_tv);

			final CommunityCourseListModel course = courses.get(position);

			// Full screen width at 16:9; for example, 1080 px gives 1080 x 607 (9720 / 16 = 607.5,
			// truncated).
			iconIv.setLayoutParams(new RelativeLayout.LayoutParams(displayMetrics.widthPixels,displayMetrics.widthPixels*9/16));
			
			// Status "0" gets the obligatory label; any other value, null included, gets elective.
			if(course.getStatus() != null && "0".equals(course.getStatus())) {
				typeTv.setText(R.string.community_course_obligatory);
				typeTv.setBackgroundColor(context.getResources().getColor(R.color.jiang_vip));
			} else {
				typeTv.setText(R.string.community_course_elective);
				typeTv.setBackgroundColor(context.getResources().getColor(R.color.jiang_free));
			}

			ImageLoader.getInstance().displayImage(course.getPic()+"?imageView2/1/w/"+pxToDp(context,displayMetrics.widthPixels)*2+"/h/"+pxToDp(context,displayMetrics.widthPixels)*9/16*2, iconIv, displayOptions);
			
			nameTv.setText(course.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
	
	/**
	 * Divides by density and adds 0.5 before the int cast to round to nearest. For example, 1080
	 * px at density 3 gives 360, so getView asks for w 720 and h 404 (360 * 9 / 16 = 202,
	 * doubled).
	 */
	public static int pxToDp(Context context,float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
	}
}
