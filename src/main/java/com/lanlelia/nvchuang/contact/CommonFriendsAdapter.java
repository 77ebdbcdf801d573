/*
 * Shows a list of friends as rows with a circular avatar, the real name, the company and the job.
 * Tapping a row opens ContactDetailActivity with that friend's user id. setData swaps the list and
 * triggers a redraw, getCount reports zero until a list is set, and getView binds the row at each
 * position. The shared Universal Image Loader singleton is configured with defaults by whichever
 * adapter first finds it uninitialised.
 */
package com.lanlelia.nvchuang.contact;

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
import com.lanlelia.nvchuang.responseModel.FriendsModel;

import java.util.List;

public class CommonFriendsAdapter extends BaseAdapter {

	private Context context;
	private List<FriendsModel> friends;
	/**
	 * Built once and reused for every row: default_icon stands in while loading, for an empty URI
	 * and on failure, images are cached in memory and on disk, and CircleBitmapDisplayer crops
	 * them round with a zero-width white border.
	 */
	private DisplayImageOptions displayOptions;

	public CommonFriendsAdapter(Context context) {
		this.context = context;
		this.displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_icon)
				.showImageForEmptyUri(R.mipmap.default_icon)
				.showImageOnFail(R.mipmap.default_icon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(
						new CircleBitmapDisplayer(Color.WHITE, 0.0f))
				.build();
		// ImageLoader is a process-wide singleton, so only the first construction configures it
		// and later adapters reuse that setup; displayImage in getView needs it initialised.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration
					.Builder(context).build();
			ImageLoader.getInstance().init(configuration);
		}
	}

	public void setData(List<FriendsModel> friends) {
		// The list reference is stored as given, and notifyDataSetChanged makes the list view ask
		// getCount and getView again.
		this.friends = friends;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is not asked for positions before setData
		// has supplied data.
		return this.friends == null ? 0 : this.friends.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			if (null == view) {
				// A new row is inflated only when the list view offers no recycled one; a recycled
				// row is rebound in full below.
				view = View.inflate(context, R.layout.common_friends_item, null);
			}
			ImageView headImageView = (ImageView) ViewHolder.findView(view, R.id.common_friends_item_head_iv);
			TextView nameTextView = (TextView) ViewHolder.findView(view, R.id.common_friends_item_name_tv);
			TextView companyTextView = (TextView) ViewHolder.findView(view, R.id.common_friends_item_company_tv);
			TextView jobTextView = (TextView) ViewHolder.findView(view, R.id.common_friends_item_job_tv);
			LinearLayout infoLayout = (LinearLayout) ViewHolder.findView(view, R.id.common_friends_item_info_ll);
			FriendsModel friend = friends.get(position);

			ImageLoader.getInstance().displayImage(
					friend.getIcon() + "?imageView2/1/w/80/h/80",
					headImageView, displayOptions);
			nameTextView.setText(friend.getRealName());

			// The info line is hidden only when both company and job equal the empty string; a
			// null company fails these checks, reaches length() and throws, and the catch below
			// then returns the row bound only up to that point.
			if ("".equals(friend.getCompany()) && "".equals(friend.getJob())) {
				infoLayout.setVisibility(View.GONE);
				companyTextView.setVisibility(View.GONE);
			} else {
				infoLayout.setVisibility(View.VISIBLE);
				companyTextView.setVisibility(View.VISIBLE);
				// Company names longer than 16 chars are cut: a 20-char name shows its first 16
				// chars plus "..." and two spaces, while one of exactly 16 chars is shown whole
				// followed by two spaces.
				if (16 < friend.getCompany().length()) {
					companyTextView.setText(friend.getCompany().substring(0, 16) + "...  ");
				} else {
					companyTextView.setText(friend.getCompany() + "  ");
				}
			}
			// The job text is set even when its layout was just hidden, so a recycled row never
			// keeps an old value.
			jobTextView.setText(friend.getJob());

			// The listener is replaced on each bind so a recycled row opens the friend now at its
			// position; friends.get(position) runs at click time, so it reads whatever list
			// setData last stored.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(context, ContactDetailActivity.class);
					i.putExtra("friend_id", friends.get(position).getUserId());
					context.startActivity(i);

				}
			});
		} catch (Exception e) {
			// Any binding error is logged and the row is returned partly bound rather than failing
			// the whole list.
			e.printStackTrace();
		}

		return view;
	}

}
