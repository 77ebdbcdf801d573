/*
 * Shows the contact list: each row has a circular avatar, the name, the company and job, and a
 * marker for contacts whose authentication value is "0". Tapping a row opens ContactDetailActivity
 * with a left-slide animation. Company names are cut by display width rather than by char count.
 * calculateTextWidth counts ASCII as half width and, as a side effect, stores in cutIndex where
 * the cut should fall. getView reads cutIndex right after that call, so the two must stay paired.
 * The ImageLoader singleton is initialised here if no other code has done it.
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
import com.lanlelia.nvchuang.responseModel.FriendsModel;

import java.util.List;

@SuppressLint("DefaultLocale")
public class ContactListAdapter extends BaseAdapter {
	private Context context;
	private List<FriendsModel> friends;
	private DisplayImageOptions displayOptions;
	/**
	 * Shared by all rows and overwritten by each calculateTextWidth call; it only holds a usable
	 * cut point right after a call that returned more than 16.
	 */
	private int cutIndex = -1;//截取公司名称的位置

	public ContactListAdapter(Context context) {
		this.context = context;
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_icon)
				.showImageForEmptyUri(R.mipmap.default_icon)
				.showImageOnFail(R.mipmap.default_icon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(
						new CircleBitmapDisplayer(Color.WHITE, 0.0f))
				.build();
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration
					.Builder(context).build();
			ImageLoader.getInstance().init(configuration);
		}
	}

	@Override
	public int getCount() {
		// Zero rows until setData supplies a list.
		return friends == null ? 0 : friends.size();
	}

	public void setData(List<FriendsModel> friends) {
		this.friends = friends;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position, not the FriendsModel.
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
			if (view == null) {
				view = View.inflate(context, R.layout.classmates_item, null);
			}
			LinearLayout itemLayout = (LinearLayout) ViewHolder.findView(view, R.id.contact_view_item_ll);
			ImageView iconImageView = (ImageView) ViewHolder.findView(view, R.id.contact_view_item_head_iv);
			TextView nameTextView = (TextView) ViewHolder.findView(view, R.id.contact_view_item_name_tv);
			TextView companyTextView = (TextView) ViewHolder.findView(view, R.id.contact_view_item_company_tv);
			TextView jobTextView = (TextView) ViewHolder.findView(view, R.id.contact_view_item_job_tv);
			LinearLayout infoLayout = (LinearLayout) ViewHolder.findView(view, R.id.contact_info_ll);
			Button uncheckedButton = (Button) ViewHolder.findView(view, R.id.contact_view_unchecked_btn);

			// The model is read at bind time for display, but the click handler below reads the
			// list again at click time.
			FriendsModel friend = friends.get(position);

			// The whole info line is hidden when both company and job are blank after trimming; a
			// null company or job throws here and the catch returns the row partly bound.
			if ("".equals(friend.getCompany().trim()) && "".equals(friend.getJob().trim())) {
				infoLayout.setVisibility(View.GONE);
			} else {
				infoLayout.setVisibility(View.VISIBLE);

				// This test does not trim, so a company of only spaces, next to a non-blank job,
				// is shown as it stands.
				if ("".equals(friend.getCompany())) {
					companyTextView.setVisibility(View.GONE);
				} else {
					companyTextView.setVisibility(View.VISIBLE);
					// The width is measured in full-width units: for 40 ASCII chars
					// calculateTextWidth returns 20 and sets cutIndex to 31, so the first 31 chars
					// are kept; for 20 CJK chars it returns 20 with cutIndex 15, keeping 15 chars.
					if (16 < calculateTextWidth(friend.getCompany())) {
						companyTextView.setText(friend.getCompany().substring(0, cutIndex) + "...  ");
					} else {
						companyTextView.setText(friend.getCompany() + "  ");
					}

				}
			}

			jobTextView.setText(friend.getJob());
			nameTextView.setText(friend.getRealName());
			// The same fixed query suffix is appended to every icon URL before loading.
			ImageLoader.getInstance().displayImage( friend.getIcon() + "?imageView2/1/w/80/h/80", iconImageView, displayOptions);

			// Only the exact string "0" shows the button; any other value, null included, hides
			// it.
			if ("0".equals(friend.getIsAuthenticate())) {
				uncheckedButton.setVisibility(View.VISIBLE);
			} else {
				uncheckedButton.setVisibility(View.GONE);
			}

			itemLayout.setTag(friend.getUserId());
			// 设置item的点击事件
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(context, ContactDetailActivity.class);
					// The friend is looked up again at click time, so the list last stored by
					// setData decides who opens.
					i.putExtra("friend_id", friends.get(position).getUserId());
					context.startActivity(i);
					// 加动画
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * 计算文字宽度（ASCII字符算半个），并记录宽度达到16时的截取位置
	 */
	private long calculateTextWidth(CharSequence cs) {
		// Chars with codes 1 to 126 add 0.5 and all others add 1; the sum is rounded half up, so
		// 15.5 reports 16 and 16.5 reports 17.
		double width = 0;
		try {
			for (int i = 0; i < cs.length(); i++) {
				char c = cs.charAt(i);
				if (c > 0 && c < 127) {
					width += 0.5;
				} else {
					width++;
				}
				// The test runs after each char and keeps overwriting, so cutIndex ends as the
				// last index whose rounded running width is 16. Steps are at most 1, so any text
				// wider than 16 passes through 16 and sets it.
				if (16 == Math.round(width)) {
					cutIndex = i;
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Text that never reaches 16 leaves cutIndex as it was, but the caller then does not read
		// it.
		return Math.round(width);

	}
}
