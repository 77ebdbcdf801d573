/*
 * Shows the user's classes as rows with a round school icon, the school name, the class name and a
 * member count; the rows get no click handling. setClasses swaps the list and redraws. getView
 * sets each shown field from the entry at that position, so a recycled row keeps nothing from its
 * previous item.
 */
package com.lanlelia.nvchuang.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.ViewHolder;
import com.lanlelia.nvchuang.responseModel.MyClassesModel;

import java.util.List;

@SuppressLint("DefaultLocale")
public class MyClassesAdapter extends BaseAdapter {

	/**
	 * Null until setClasses is called; getCount then reports zero rows.
	 */
	private List<MyClassesModel> classes;

	private Context context;
	private DisplayImageOptions imageOptions;

	public MyClassesAdapter(Context context) {
		this.context = context;
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_icon)
				.showImageForEmptyUri(R.mipmap.default_icon).showImageOnFail(R.mipmap.default_icon).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new CircleBitmapDisplayer(Color.WHITE, 0)).build();
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
			ImageLoader.getInstance().init(config);
		}
	}

	@Override
	public int getCount() {

		return classes == null ? 0 : classes.size();
	}

	public void setClasses(List<MyClassesModel> classes) {
		this.classes = classes;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int arg0) {

		// Returns the position rather than the model, and getItemId is 0 for every row.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = convertView;
		try {

			if (layout == null) {
				layout = View.inflate(context, R.layout.my_classes_item, null);
			}

			LinearLayout llItem = (LinearLayout) ViewHolder.get(layout, R.id.contact_view_item_ll);
			ImageView ivHead = (ImageView) ViewHolder.get(layout, R.id.contact_view_item_icon_iv);
			TextView tvName = (TextView) ViewHolder.get(layout, R.id.contact_view_item_name_tv);
			TextView tvInfo = (TextView) ViewHolder.get(layout, R.id.contact_view_item_info_tv);
			TextView tvMemberCounts = (TextView) ViewHolder.get(layout, R.id.contact_view_item_member_counts_tv);

			MyClassesModel classesItem = classes.get(position);
			//头像
			ImageLoader.getInstance().displayImage(classesItem.getSchoolIcon(), ivHead, imageOptions);
			//学校名称
			tvName.setText(classesItem.getSchoolName());
			//显示班级信息
			if ("".equals(classesItem.getClassName())) {
				tvInfo.setVisibility(View.GONE);
			} else {
				tvInfo.setVisibility(View.VISIBLE);
			}
			tvInfo.setText(classesItem.getClassName());
			//班级人数
			tvMemberCounts.setText(classesItem.getClassNum() + " 人");

			return layout;
		} catch (Exception e) {
			// The failure is only printed. The row is returned as far as it was bound, or null if
			// inflation failed.
			e.printStackTrace();
		}
		return layout;

	}

}
