/*
 * Shows the user's classes as list rows, each with a round school icon, the school name, the class
 * name and a member count. setClasses swaps in the data and redraws the list, and getView binds
 * one row. Tapping a row starts CheckClassmatesActivity with that class's id and name. The
 * constructor configures the shared ImageLoader singleton with default settings if nothing has
 * yet, so getView can call displayImage on it.
 */
package com.lanlelia.nvchuang.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.ViewHolder;
import com.lanlelia.nvchuang.responseModel.MyClassesModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.List;

/**
 * 班级适配器
 * 
 */
@SuppressLint("DefaultLocale")
public class MyClassesAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Null until setClasses is first called; getCount reports zero rows meanwhile, so getView
	 * never reads it while it is null.
	 */
	private List<MyClassesModel> classes;

	/**
	 * Built once and reused for every row: the default icon shows while loading, for an empty URI
	 * and on failure, images are cached in memory and on disk, and CircleBitmapDisplayer draws
	 * them round.
	 */
	private DisplayImageOptions displayOptions;

	public MyClassesAdapter(Context context) {
		this.context = context;

		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_icon)
				.showImageForEmptyUri(R.mipmap.default_icon)
				.showImageOnFail(R.mipmap.default_icon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new CircleBitmapDisplayer(-1, 0))
				.build();

		// ImageLoader is a process-wide singleton, so it is set up only when nothing has
		// initialised it yet, and with a default configuration built from this context.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context).build();

			ImageLoader.getInstance().init(config);
		}
	}

	@Override
	public int getCount() {
		return classes == null ? 0 : classes.size();
	}

	/**
	 * Keeps the caller's list reference as it is, then notifyDataSetChanged makes the list
	 * re-query getCount and rebind the visible rows.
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
		try {
			// A recycled row is rebound in place, and a new one is inflated only when the list has
			// none to offer.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.my_classes_item,
						null);
			}

			LinearLayout llView = ViewHolder.get(convertView,
					R.id.contact_view_item_ll);

			ImageView iconIv = ViewHolder.get(convertView,
					R.id.contact_view_item_icon_iv);

			TextView nameTv = ViewHolder.get(convertView,
					R.id.contact_view_item_name_tv);

			TextView infoTv = ViewHolder.get(convertView,
					R.id.contact_view_item_info_tv);

			TextView countsTv = ViewHolder.get(convertView,
					R.id.contact_view_item_member_counts_tv);

			// Declared final so the click listener below captures this row's model, not whichever
			// model the view shows later.
			final MyClassesModel model = classes.get(position);

			// 设置学校图像
			ImageLoader.getInstance().displayImage(model.getSchoolIcon(), iconIv,
					displayOptions);

			nameTv.setText(model.getSchoolName());

			infoTv.setText(model.getClassName());

			// For example, a class number of 30 shows as "30 人".
			countsTv.setText(model.getClassNum() + " 人");

			// The listener is replaced on every bind, so a recycled row opens the class it
			// currently shows.
			llView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, CheckClassmatesActivity.class);
					intent.putExtra("class_id", model.getClassId());
					intent.putExtra("class_name", model.getClassName());
					// The cast on the next line requires the context given to the constructor to
					// be an Activity; it runs at click time, outside the try block below.
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});

		} catch (Exception e) {
			// Any binding error is printed, and the row is returned bound only as far as it got.
			e.printStackTrace();
		}
		return convertView;
	}

}
