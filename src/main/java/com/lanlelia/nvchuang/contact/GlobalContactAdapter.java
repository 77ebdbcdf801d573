/*
 * Lists schools under pinyin letter headers, each row with a round school icon, the school name
 * and a member count. A tap opens the school's classmate list, or shows a notice dialog when the
 * user's auth status is "0". setContacts swaps the list and redraws. getView clears the recycled
 * row, then binds the header, tag and click listener from the entry at that position. One
 * CustomDialog is built in the constructor and shared by the taps on every row. No letter
 * positions are recorded here.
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
import com.lanlelia.nvchuang.responseModel.GlobalContactModel;
import com.lanlelia.nvchuang.utils.MyApplication;

import java.util.List;

@SuppressLint("DefaultLocale")
public class GlobalContactAdapter extends BaseAdapter {

	private List<GlobalContactModel> contacts;

	private Context context;
	/**
	 * The images use defaultpic and a memory cache; this builder sets no disk cache.
	 */
	private DisplayImageOptions imageOptions;
	private String letter;
	private String previousLetter;
	private String itemLetter;
	
	private CustomDialog confirmDialog;

	public GlobalContactAdapter(Context context) {
		this.context = context;
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.defaultpic)
				.showImageForEmptyUri(R.mipmap.defaultpic).showImageOnFail(R.mipmap.defaultpic).cacheInMemory(true)
				.displayer(new CircleBitmapDisplayer(Color.WHITE, 0)).build();
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.context).build();
			ImageLoader.getInstance().init(config);
		}
		// The theme is looked up by the resource name Theme_dialog at runtime; getIdentifier
		// yields 0 when no such style exists.
		confirmDialog = new CustomDialog(this.context, context.getResources().getIdentifier("Theme_dialog", "style", context.getPackageName()));
	}

	@Override
	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}

	public void setContacts(List<GlobalContactModel> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int arg0) {

		return arg0;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}
	/**
	 * 检查在position位置的索引字母随后(position + 1)是否为新字母
	 */
	public boolean isNewLetterAt(int position){
		try {
			// Compares with the next row ignoring case, as getView does. For the last position the
			// lookup throws and the method returns false.
			return !contacts.get(position).getPyinFirst().equalsIgnoreCase(contacts.get(position + 1).getPyinFirst());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = convertView;
		try {

			if (layout == null) {
				layout = View.inflate(context, R.layout.global_contact_view_item, null);
			}

			// Final so the click listener can read its tag at tap time.
			final LinearLayout llItem = (LinearLayout) ViewHolder.get(layout, R.id.contact_view_item_ll);
			ImageView ivHead = (ImageView) ViewHolder.get(layout, R.id.contact_view_item_icon_iv);
			TextView tvName = (TextView) ViewHolder.get(layout, R.id.contact_view_item_name_tv);
			TextView tvInfo = (TextView) ViewHolder.get(layout, R.id.contact_view_item_member_counts_tv);
			TextView tvLetter = (TextView) ViewHolder.get(layout, R.id.contact_view_item_letter_tv);
			// Cleared first, so a binding that throws part-way leaves nothing of the recycled row.
			tvName.setText("");
			tvLetter.setVisibility(View.GONE);
			llItem.setTag(null);
			llItem.setOnClickListener(null);

			// Captured for the listener, so a tap uses the entry bound at that time rather than
			// the list's current entry.
			final GlobalContactModel contactItem = contacts.get(position);
			//头像
			ImageLoader.getInstance().displayImage(contactItem.getSchoolIcon(), ivHead, imageOptions);
			//显示班级人数
			tvInfo.setText(String.valueOf(contactItem.getNumPeople()) + " 人");
			//字母
			letter = "";
			previousLetter = "";
			itemLetter = "";
			letter = contactItem.getPyinFirst();
			
			if ("".equals(letter)) {
				letter = "#";
			}
			
			// The first row always shows its header; the other rows show one only when their
			// initial differs from the previous row's, ignoring case.
			if (position == 0) {
				tvName.setText(contactItem.getSchoolName());
				tvLetter.setVisibility(View.VISIBLE);
				tvLetter.setText(letter);
			} else if (position == contacts.size() - 1) {
				tvName.setText(contactItem.getSchoolName());
				previousLetter = contacts.get(position-1).getPyinFirst();
				itemLetter = contactItem.getPyinFirst();
				//如果与前一个相等，不显示
				if (previousLetter.equalsIgnoreCase(itemLetter)) {
					tvLetter.setVisibility(View.GONE);
				} else {
					//不等，显示字母
					tvLetter.setVisibility(View.VISIBLE);
					tvLetter.setText(letter);
				}
			} else {
				previousLetter = contacts.get(position-1).getPyinFirst();
				itemLetter = contactItem.getPyinFirst();
				tvName.setText(contactItem.getSchoolName());
				//如果与前一个相等，不显示
				if (previousLetter.equalsIgnoreCase(itemLetter)) {
					tvLetter.setVisibility(View.GONE);
				} else {
					//不等，显示字母
					tvLetter.setVisibility(View.VISIBLE);
					tvLetter.setText(letter);
				}
			}
			
			//item line绑定
			llItem.setTag(contactItem.getSchoolId());
			//单击
			llItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					//判断认证通过用户才可点击并跳转列表
					if("0".equals(MyApplication.getAuthStatus())){//未认证
						
						// Only the status "0" reaches this dialog. It is made non-cancelable, and
						// its sure button gets a dismissing listener again on each tap.
						confirmDialog.showConfirm("提示", "非认证用户无法查看", "确定", "取消", false);
						confirmDialog.setCancelable(false);
						confirmDialog.getSureBtn().setOnClickListener(new View.OnClickListener()
			            {
			                @Override
			                public void onClick(View arg0)
			                {
			                	confirmDialog.dismiss();
			                }
			            });
						
					} else {// 认证
						// Any other status, null included, opens GlobalClassmatesActivity with the
						// tag as school_id and an empty class_id. The tag is cast to String, so
						// getSchoolId must return one.
						Intent intent = new Intent();
						intent.setClass(context, GlobalClassmatesActivity.class);
						intent.putExtra("school_id", (String) llItem.getTag());
						intent.putExtra("class_id", "");
						intent.putExtra("class_name", contactItem.getSchoolName());
						intent.putExtra("school_icon", contactItem.getSchoolIcon());
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});

			return layout;
		} catch (Exception e) {
			// The failure is only printed. The row is returned as far as it was bound, or null if
			// inflation itself failed.
			e.printStackTrace();
		}
		return layout;

	}

}
