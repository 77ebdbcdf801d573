/*
 * Binds a list of classmate models to ListView rows: a round avatar, the real name, a company
 * shortened by a width count, and the job. Tapping a row opens a contact detail screen.
 * setClassmates swaps the list and asks for a redraw. getView calls measureWidth, which sets the
 * cutIndex field that getView then uses at once to cut the company text. The constructor sets up
 * the ImageLoader singleton if nothing has done so yet.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.ViewHolder;
import com.lanlelia.nvchuang.model.CommunityClassmatesModel;

import java.util.List;

@SuppressLint("DefaultLocale")
public class ClassmatesAdapter extends BaseAdapter {

	private List<CommunityClassmatesModel> classmates;

	private Context context;
	private DisplayImageOptions imageOptions;

	/**
	 * Cut point for the company text. It is written only by measureWidth and read straight after
	 * it in getView, so a value left from an earlier row is never used for a company wider than
	 * 16.
	 */
	private int cutIndex = -1;
	
	public ClassmatesAdapter(Context context) {
		this.context = context;
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_icon)
				.showImageForEmptyUri(R.mipmap.default_icon).showImageOnFail(R.mipmap.default_icon).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new CircleBitmapDisplayer(Color.WHITE, 0)).build();
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.context).build();
			ImageLoader.getInstance().init(config);
		}
	}

	@Override
	public int getCount() {
		return classmates == null ? 0 : classmates.size();
	}

	public void setClassmates(List<CommunityClassmatesModel> classmates) {
		this.classmates = classmates;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int arg0) {
		
		// Returns the position itself as an Integer, not the model; getItemId returns 0 for every
		// row, so callers cannot tell rows apart by id.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		
		return 0;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View layout = convertView;
		try {
			
			if (layout == null) {
				layout = View.inflate(context, R.layout.classmates_item, null);
			}
			
			LinearLayout llItem = (LinearLayout) ViewHolder.get(layout, R.id.contact_view_item_ll);
			ImageView ivHead = (ImageView) ViewHolder.get(layout, R.id.contact_view_item_head_iv);
			TextView tvRealName = (TextView) ViewHolder.get(layout, R.id.contact_view_item_name_tv);
			TextView tvCompany = (TextView) ViewHolder.get(layout, R.id.contact_view_item_company_tv);
			TextView tvJob = (TextView) ViewHolder.get(layout, R.id.contact_view_item_job_tv);
			LinearLayout llCompany = (LinearLayout) ViewHolder.get(layout, R.id.contact_info_ll);
			Button btnChecked = (Button) ViewHolder.get(layout, R.id.contact_view_unchecked_btn);
			
			CommunityClassmatesModel classmatesItem = classmates.get(position);
			// Null company and job are replaced by empty strings on the model itself, so the trims
			// below never see null.
			if(classmatesItem.getCompany() == null){
				classmatesItem.setCompany("");
			}
			if(classmatesItem.getJob() == null){
				classmatesItem.setJob("");
			}
			
			//处理字符数超长折叠显示
			if("".equals(classmatesItem.getCompany().trim()) && "".equals(classmatesItem.getJob().trim())){
				llCompany.setVisibility(View.GONE);
			}else{
				llCompany.setVisibility(View.VISIBLE);
				if("".equals(classmatesItem.getCompany())){
					tvCompany.setVisibility(View.GONE);
				}else{
					tvCompany.setVisibility(View.VISIBLE);
					// Worked example: 40 ASCII letters total 20, which is over 16. The rounded
					// count last equals 16 at index 31 (16.0), so the first 31 letters plus "...
					// " are shown. 20 CJK characters cut at index 15 and show 15 characters.
					if(16 < measureWidth(classmatesItem.getCompany())){
						tvCompany.setText(classmatesItem.getCompany().substring(0, cutIndex) + "...  ");
					}else{
						tvCompany.setText(classmatesItem.getCompany() + "  ");
					}
				}
			}
			tvJob.setText(classmatesItem.getJob());
			
			
			tvRealName.setText(classmatesItem.getRealName());
			ImageLoader.getInstance().displayImage(classmatesItem.getIcon() + "?imageView2/1/w/80/h/80", ivHead, imageOptions);
			
			//隐藏未认证按钮
			btnChecked.setVisibility(View.GONE);

			llItem.setTag(classmatesItem.getUserId());
			// Set anew on every bind, so a recycled row never keeps an older listener. The entry
			// is read from the list when the tap happens, and the context must be an Activity for
			// the transition cast.
			llItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					
					Intent intent = new Intent();
					intent.setClass(context, ContactDetailActivity.class);
					intent.putExtra("friend_id", classmates.get(position).getUserId());
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			
			return layout;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return layout;
		
	}

	/**
	 * 计算字符全半角并获取分割点，限制字符数为16
	 */
	private long measureWidth(CharSequence text) {
		// Characters strictly between 0x00 and 0x7F count 0.5 and all others count 1, and
		// Math.round turns 15.5 into 16. The total rises by at most 1 per character, so any text
		// whose rounded total is over 16 passes 15.5 or 16 and sets cutIndex during this same
		// call.
		double currentCount = 0;
		try {
			for (int i = 0; i < text.length(); i++) {
				char singleChar = text.charAt(i);
				if (singleChar > 0x0000 && singleChar < 0x007F) {
					currentCount += 0.5;
				} else {
					currentCount += 1;
				}
				if(16 == Math.round(currentCount)){
					cutIndex = i;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Math.round(currentCount);
	}
}
