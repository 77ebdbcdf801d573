/*
 * Shows a list of classes as text rows, each giving the period number, the class name and the
 * member count. Tapping a row opens CommunityClassmatesActivity with a left-slide animation. The
 * intent carries the school id stored by setData and the tapped class's id and name. The
 * constructor prepares image options, initialises the ImageLoader singleton if nothing has yet,
 * and builds a CustomDialog whose theme is found by name at runtime.
 */
package com.lanlelia.nvchuang.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.lanlelia.nvchuang.community.used.CustomDialog;
import com.lanlelia.nvchuang.model.CommunityClassesModel;

import java.util.List;

@SuppressLint("DefaultLocale")
public class CommunityClassesAdapter extends BaseAdapter {
	private List<CommunityClassesModel> classes;
	private Context context;
	/**
	 * Set only together with the class list in setData and sent with every tap as "school_id", so
	 * rows and intents always describe the same school.
	 */
	private String schoolId;
	private String schoolName;
	private DisplayImageOptions displayOptions;
	private CustomDialog loadingDialog;

	public CommunityClassesAdapter(Context context) {
		this.context = context;
		this.displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.defaultpic)
				.showImageForEmptyUri(R.mipmap.defaultpic)
				.showImageOnFail(R.mipmap.defaultpic)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(
						new CircleBitmapDisplayer(Color.WHITE, 0.0f))
				.build();
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration
					.Builder(this.context).build();
			ImageLoader.getInstance().init(configuration);
		}

		// The theme id is looked up by the name Theme_dialog with getIdentifier, which returns 0
		// when no such style exists in the package.
		loadingDialog = new CustomDialog(this.context,
				this.context.getResources().getIdentifier("Theme_dialog", "style", this.context.getPackageName()));

	}

	@Override
	public int getCount() {
		// A null list means zero rows, so no row can be tapped before setData has given a school
		// id.
		return classes == null ? 0 : classes.size();
	}

	public void setData(List<CommunityClassesModel> classes, String schoolId) {
		// The list and the school id are replaced before notifyDataSetChanged, so the redrawn rows
		// never pair a new list with the old school.
		this.classes = classes;
		this.schoolId = schoolId;

		this.notifyDataSetChanged();
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	@Override
	public Object getItem(int arg0) {
		// The position itself is returned as the item, not the class model.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint("DefaultLocale") 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			// A layout is inflated only when no recycled row is passed in.
			if (view == null) {
				view = View.inflate(context, R.layout.nv_classes_item, null);
			}
			LinearLayout itemLayout = (LinearLayout) ViewHolder.findView(view, R.id.contact_view_item_ll);
			ImageView iconImageView = (ImageView) ViewHolder.findView(view, R.id.contact_view_item_icon_iv);
			TextView nameTextView = (TextView) ViewHolder.findView(view, R.id.contact_view_item_name_tv);
			TextView memberCounstTextView = (TextView) ViewHolder.findView(view, R.id.contact_view_item_member_counts_tv);
			((TextView) ViewHolder.findView(view, R.id.contact_view_item_letter_tv)).setVisibility(View.GONE);

			// Captured as final at bind time, so a tap sends the model this row was drawn with,
			// even if the list changes before the tap.
			final CommunityClassesModel classModel = classes.get(position);
			// The icon is hidden on every bind, so these rows show text only and load no image.
			iconImageView.setVisibility(View.GONE);
			// For periods 3 and class name A the row reads "3期-A"; a member count of 12 becomes
			// "12 人".
			nameTextView.setText(classModel.getPeriods() + "期" + "-" + classModel.getClassName());
			memberCounstTextView.setText(classModel.getNumber() + " 人");

			// The listener goes on the inner item layout rather than on the row view itself.
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(context, CommunityClassmatesActivity.class);
					i.putExtra("school_id", schoolId);
					i.putExtra("class_id", classModel.getId());
					i.putExtra("class_name", classModel.getClassName());
					i.putExtra("is_has", "");
					// After starting, the context is cast to Activity for the slide transition;
					// this runs in onClick, outside the try in getView, so a context that is not
					// an Activity throws uncaught.
					context.startActivity(i);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		} catch (Exception e) {
			// Binding errors are logged and the row is returned as bound so far.
			e.printStackTrace();
		}
		return view;
	}

}
