/*
 * Binds community members to list rows. setMemberList swaps in the data and refreshes, and getView
 * shows each member's round avatar, name and school short name, plus a captain label for any level
 * other than "0". Rows reuse their views through ViewHolder, so every binding sets each label's
 * visibility both ways. getItem and getItemId return null and 0 for every row, so callers must
 * keep their own list to find a tapped member.
 */
package com.lanlelia.nvchuang.community.used;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.lanlelia.nvchuang.R;

import java.util.List;

public class MemberListCloudCommnityAdapter extends BaseAdapter {
	private List<GetCommunityUserListModel> mList;
	private Context mContext;

	public MemberListCloudCommnityAdapter(Context context) {
		this.mContext = context;
		// 默认头像、缓存与圆形显示设置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_icon)
				.showImageForEmptyUri(R.mipmap.default_icon)
				.showImageOnFail(R.mipmap.default_icon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new CircleBitmapDisplayer(0xFFFFFFFF, 0)).build();
		// Initializes the shared ImageLoader with defaults only when no other code has done so.
		if(!ImageLoader.getInstance().isInited()){
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
					context).build();
			ImageLoader.getInstance().init(configuration);
		}

	}

	/**
	 * Keeps the caller's list itself rather than a copy, so its later changes appear after the
	 * next refresh; null empties the list.
	 */
	public void setMemberList(List<GetCommunityUserListModel> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	private DisplayImageOptions options;

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(mContext,
					R.layout.member_list_cloud_community_list_item, null);
			holder.more_cloud_commnunity_list_item_img = ((ImageView) view
					.findViewById(R.id.more_cloud_commnunity_list_item_img));
			holder.more_cloud_commnunity_list_item_name = ((TextView) view
					.findViewById(R.id.more_cloud_commnunity_list_item_name));
			holder.main_cloud_commnunity_list_item_member = ((TextView) view
					.findViewById(R.id.main_cloud_commnunity_list_item_member));
			holder.main_cloud_commnunity_list_item_captain = ((TextView) view
					.findViewById(R.id.main_cloud_commnunity_list_item_captain));

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Requests an 80 by 80 thumbnail: for example icon x.png becomes
		// x.png?imageView2/1/w/80/h/80.
		String listImgUrl = mList.get(i).getUserIcon() + "?imageView2/1/w/" + 80
				+ "/h/" + 80;
		ImageLoader.getInstance().displayImage(listImgUrl,
				holder.more_cloud_commnunity_list_item_img, options);
		// Level must be non-null; "0" hides the captain label, and any other value shows it with
		// its fixed text.
		if (mList.get(i).getLevel().equals("0")) {
			holder.main_cloud_commnunity_list_item_captain.setVisibility(View.GONE);
		} else {
			holder.main_cloud_commnunity_list_item_captain.setVisibility(View.VISIBLE);
			holder.main_cloud_commnunity_list_item_captain.setText("团长");
		}
		holder.more_cloud_commnunity_list_item_name.setText(mList.get(i)
				.getUserName());
		
		// A null or blank school name hides the school label, so a recycled row does not keep the
		// previous member's school.
		if(mList.get(i).getSchoolShortName()==null){
			holder.main_cloud_commnunity_list_item_member.setVisibility(View.GONE);
		}else if(mList.get(i).getSchoolShortName().trim().length()==0){
			holder.main_cloud_commnunity_list_item_member.setVisibility(View.GONE);
		}else{
			holder.main_cloud_commnunity_list_item_member.setVisibility(View.VISIBLE);
			holder.main_cloud_commnunity_list_item_member.setText(mList.get(i).getSchoolShortName());
		}
		
		
		return view;
	}

	static class ViewHolder {
		ImageView more_cloud_commnunity_list_item_img;
		TextView more_cloud_commnunity_list_item_name;
		TextView main_cloud_commnunity_list_item_member;
		TextView main_cloud_commnunity_list_item_captain;
	}

}
