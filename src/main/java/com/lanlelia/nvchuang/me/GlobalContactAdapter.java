/*
 * Lists schools with a letter header above the first row of each initial group, and returns the
 * tapped school to the screen that opened the host Activity. getView shows each school's icon and
 * name and decides on the header by comparing the row's initial with the previous row's through
 * sameInitial, so the list must arrive with entries of the same initial adjacent. A tap puts the
 * school name and id into an Intent, sets it as the Activity's result with code 0 and finishes
 * that Activity, so the context passed in must be an Activity. The ImageLoader singleton is
 * initialised here if that has not been done yet.
 */
package com.lanlelia.nvchuang.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.lanlelia.nvchuang.responseModel.GlobalContactModel;

import java.util.List;

@SuppressLint("DefaultLocale")
public class GlobalContactAdapter extends BaseAdapter {
	
	private Context context;
	private DisplayImageOptions displayOptions;
	
	private List<GlobalContactModel> contacts;
	
	public GlobalContactAdapter(Context context) {
		this.context = context;
		
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.defaultpic)
				.showImageForEmptyUri(R.mipmap.defaultpic)
				.showImageOnFail(R.mipmap.defaultpic)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new CircleBitmapDisplayer(Integer.valueOf(-1), 0))
				.build();
		
		//初始化图片加载
		if (!ImageLoader.getInstance().isInited()) {
			// Initialised with the default configuration only when nothing has initialised it yet,
			// since displayImage in getView needs an initialised loader.
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
			.build();
			ImageLoader.getInstance().init(configuration);
		}
		
	}
	
	@Override
	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}
	
	/**
	 * Takes the list as given and redraws. Header placement depends only on the preceding row.
	 */
	public void setContacts(List<GlobalContactModel> contacts) {
		this.contacts = contacts;
		this.notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the contact.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Tells whether the next row has a different initial. It reads position+1, so position must be
	 * below size-1. It compares with String.equals, so, unlike sameInitial, it is case-sensitive
	 * and does not map null to empty.
	 */
	public boolean isGroupBoundary(int position) {
		String currentFirstPY = contacts.get(position).getPyinFirst();
		String nextFirstPY = contacts.get(position + 1).getPyinFirst();
		return !currentFirstPY.equals(nextFirstPY) ? true : false;
	}

	/**
	 * Case-insensitive match that treats null as empty: sameInitial(null, "") is true, and so is
	 * sameInitial("a", "A").
	 */
	private static boolean sameInitial(String a, String b) {
		return (a == null ? "" : a).equalsIgnoreCase(b == null ? "" : b);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		try {
			view = (convertView == null) ? view = View.inflate(context, R.layout.global_contact_view_item, null) : convertView;
			LinearLayout contact_view_item_ll = ViewHolder.get(view, R.id.contact_view_item_ll);
			ImageView contact_view_item_icon_iv = ViewHolder.get(view, R.id.contact_view_item_icon_iv);
			TextView contact_view_item_name_tv = ViewHolder.get(view, R.id.contact_view_item_name_tv);
			TextView contact_view_item_member_counts_tv = ViewHolder.get(view, R.id.contact_view_item_member_counts_tv);
			TextView contact_view_item_letter_tv = ViewHolder.get(view, R.id.contact_view_item_letter_tv);
			// Cleared first, so a binding that throws part-way leaves nothing of the recycled row.
			contact_view_item_name_tv.setText("");
			contact_view_item_letter_tv.setVisibility(View.GONE);
			contact_view_item_ll.setTag(null);
			contact_view_item_ll.setOnClickListener(null);
			
			GlobalContactModel oneGlobalContact = contacts.get(position);
			
			// Under displayOptions, the default picture shows while loading and for empty or
			// failed icons.
			ImageLoader.getInstance().displayImage(oneGlobalContact.getSchoolIcon(), contact_view_item_icon_iv, displayOptions);//加载头像
			// The member-count view is hidden for every row.
			contact_view_item_member_counts_tv.setVisibility(View.GONE);
			
			String theLetter = oneGlobalContact.getPyinFirst();
			// A missing or empty initial is shown as "#" in the header; the comparisons below
			// still use the raw values, so two null initials in a row share one header.
			if (theLetter == null || "".equals(theLetter)) {
				theLetter = "#";
			}
			// Row 0 always gets a header. Every other row, including the last, gets one only when
			// sameInitial finds its initial differs from the previous row's. For example, initials
			// "A", "a", "B" put headers "A" on row 0 and "B" on row 2.
			if (position == 0) {
				contact_view_item_name_tv.setText(oneGlobalContact.getSchoolName());
				contact_view_item_letter_tv.setVisibility(View.VISIBLE);
				contact_view_item_letter_tv.setText(theLetter);
			} else if (position == contacts.size()-1) {
				contact_view_item_name_tv.setText(oneGlobalContact.getSchoolName());
				if (sameInitial(contacts.get(position-1).getPyinFirst(), oneGlobalContact.getPyinFirst())) {
					contact_view_item_letter_tv.setVisibility(View.GONE);
				} else {
					contact_view_item_letter_tv.setVisibility(View.VISIBLE);
					contact_view_item_letter_tv.setText(theLetter);
				}
			} else {
				String prePinyinFirst = contacts.get(position-1).getPyinFirst();
				String curPinyinFirst = oneGlobalContact.getPyinFirst();
				contact_view_item_name_tv.setText(oneGlobalContact.getSchoolName());
				if (sameInitial(prePinyinFirst, curPinyinFirst)) {
					contact_view_item_letter_tv.setVisibility(View.GONE);
				} else {
					contact_view_item_letter_tv.setVisibility(View.VISIBLE);
					contact_view_item_letter_tv.setText(theLetter);
				}
			}
			
			// The tag is the school id. The listener rereads the list at click time, so it reports
			// whatever entry sits at this position then.
			contact_view_item_ll.setTag(oneGlobalContact.getSchoolId());
			contact_view_item_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The caller receives the school name under "value" and the id under
					// "school_id", with result code 0.
					Intent intent = new Intent();
					intent.putExtra("value", contacts.get(position).getSchoolName());
					intent.putExtra("school_id", contacts.get(position).getSchoolId());
					((Activity) context).setResult(0, intent);
					((Activity) context).finish();
				}
			});
		} catch (Exception e) {
			// Failures are printed, and the row is returned as far as it was bound.
			e.printStackTrace();
		}
		return view;
	}
	
	
}
