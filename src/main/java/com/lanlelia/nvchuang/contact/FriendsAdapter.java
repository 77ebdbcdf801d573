/*
 * Binds friend models to rows grouped under index letters, each with an avatar, name, shortened
 * company and job. Taps and long presses are handed to a caller-supplied Handler instead of being
 * acted on here. getView shows a letter header when a row's pinyin initial differs from the
 * previous row's, and puts that row's position into SchoolContactFragment.letterPositions, so
 * those positions are recorded only as rows get bound. measureWidth and cutIndex shorten long
 * company names with the same 16-unit rule as ClassmatesAdapter. isNewLetterAt lets a caller ask
 * whether the following row starts a new group.
 */
package com.lanlelia.nvchuang.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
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
import com.lanlelia.nvchuang.responseModel.FriendsModel;

import java.util.List;

@SuppressLint("DefaultLocale")
public class FriendsAdapter extends BaseAdapter {

	/**
	 * Each row compares its initial only with the row before it, so groups come out whole only
	 * when this list is ordered by initial.
	 */
	private List<FriendsModel> friends;
	private Context context;
	private DisplayImageOptions imageOptions;
	/**
	 * Receives what=0 with the user id on a tap and what=1 with the whole model on a long press.
	 */
	private Handler handler;
	/**
	 * Scratch values that getView resets and refills on each call; nothing carries over between
	 * rows.
	 */
	private String currentLetter;
	private String previousLetter;
	private String itemLetter;
	private int cutIndex = -1;
	
	public FriendsAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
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
		
		return friends == null ? 0 : friends.size();
	}

	public void setFriends(List<FriendsModel> friends) {
		this.friends = friends;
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
			// Compares with the next row ignoring case, as getView does. For the last position the
			// lookup throws and the method returns false.
			try {
				return !friends.get(position).getPyinFirst().equalsIgnoreCase(friends.get(position + 1).getPyinFirst());
			} catch (Exception e) {
				e.printStackTrace();
			}
		return false;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View layout = convertView;
		try {
			
			if (layout == null) {
				layout = View.inflate(context, R.layout.contact_view_item, null);
			}
			
			
			LinearLayout llItem = (LinearLayout) ViewHolder.get(layout, R.id.contact_view_item_ll);
			ImageView ivHead = (ImageView) ViewHolder.get(layout, R.id.contact_view_item_head_iv);
			TextView tvRealName = (TextView) ViewHolder.get(layout, R.id.contact_view_item_name_tv);
			TextView tvCompany = (TextView) ViewHolder.get(layout, R.id.contact_view_item_company_tv);
			TextView tvJob = (TextView) ViewHolder.get(layout, R.id.contact_view_item_job_tv);
			TextView tvLetter = (TextView) ViewHolder.get(layout, R.id.contact_view_item_letter_tv);
			LinearLayout llCompany = (LinearLayout) ViewHolder.get(layout, R.id.contact_info_ll);
			
			
			//处理字符数超长折叠显示
			if("".equals(friends.get(position).getCompany().trim()) && "".equals(friends.get(position).getJob().trim())){
				llCompany.setVisibility(View.GONE);
			}else{
				llCompany.setVisibility(View.VISIBLE);
				if("".equals(friends.get(position).getCompany())){
					tvCompany.setVisibility(View.GONE);
				}else{
					tvCompany.setVisibility(View.VISIBLE);
					if(16 < measureWidth(friends.get(position).getCompany())){
						tvCompany.setText(friends.get(position).getCompany().substring(0, cutIndex) + "...  ");
					}else{
						tvCompany.setText(friends.get(position).getCompany() + "  ");
					}
				}
			}
			tvJob.setText(friends.get(position).getJob());
			
			
			
			currentLetter = "";
			previousLetter = "";
			itemLetter = "";
			// An empty initial is shown and recorded as "#", but the neighbour tests below compare
			// the raw initials, so rows with empty initials still group together.
			currentLetter = friends.get(position).getPyinFirst();
			
			if ("".equals(currentLetter)) {
				currentLetter = "#";
			}
			
			
			// The first row always shows its header and is never put into letterPositions. A
			// one-row list stops here, so the branches below only run when a previous entry
			// exists.
			if (position == 0) {
				tvRealName.setText(friends.get(position).getRealName());
				tvLetter.setVisibility(View.VISIBLE);
				tvLetter.setText(currentLetter);
			} else if (position == friends.size() - 1) {
				
				tvRealName.setText(friends.get(position).getRealName());
				previousLetter = friends.get(position-1).getPyinFirst();
				itemLetter = friends.get(position).getPyinFirst();
				//如果与前一个相等，不显示
				if (previousLetter.equalsIgnoreCase(itemLetter)) {
					tvLetter.setVisibility(View.GONE);
				} else {
					//记录字母位置
					SchoolContactFragment.letterPositions.put(currentLetter, position);
					//不等，显示字母
					tvLetter.setVisibility(View.VISIBLE);
					tvLetter.setText(currentLetter);
				}
			} else {
				// A header appears when the initial differs from the previous row's, ignoring
				// case. Each time such a row is bound, its position is put again under the
				// displayed letter.
				previousLetter = friends.get(position-1).getPyinFirst();
				itemLetter = friends.get(position).getPyinFirst();
				tvRealName.setText(friends.get(position).getRealName());
				//如果与前一个相等，不显示
				if (previousLetter.equalsIgnoreCase(itemLetter)) {
					tvLetter.setVisibility(View.GONE);
				} else {
					//记录字母位置
					SchoolContactFragment.letterPositions.put(currentLetter, position);
					//不等，显示字母
					tvLetter.setVisibility(View.VISIBLE);
					tvLetter.setText(currentLetter);
				}
			}
			
			ImageLoader.getInstance().displayImage(friends.get(position).getIcon() + "?imageView2/1/w/80/h/80", ivHead, imageOptions, null);
			//item line绑定
			llItem.setTag(friends.get(position).getUserId());
			//单击
			llItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					// The user id is read from the list when the tap happens, not when the row was
					// bound, so it follows any list set since then.
					Message msg = new Message();
					msg.what = 0;
					msg.obj = friends.get(position).getUserId();
					handler.sendMessage(msg);
				}
			});
			//长按
			llItem.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = friends.get(position);
					handler.sendMessage(msg);
					
					// Returning true consumes the long press, so the click listener does not also
					// fire for it.
					return true;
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
		// Same rule as ClassmatesAdapter: e.g. 20 CJK characters set cutIndex to 15.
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
