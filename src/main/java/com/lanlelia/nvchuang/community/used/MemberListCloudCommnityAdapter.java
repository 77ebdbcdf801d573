package com.lanlelia.nvchuang.community.used;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.b.c.b;
import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.lanlelia.nvchuang.R;

import java.util.List;

public class MemberListCloudCommnityAdapter extends BaseAdapter {
	private List<GetCommunityUserListModel> mList;
	private Context mContext;

	public MemberListCloudCommnityAdapter(Context context) {
		this.mContext = context;
		// 默认头像、缓存与圆形显示设置
		options = new c_2.a_2()
				.a(R.mipmap.default_icon)
				.b(R.mipmap.default_icon)
				.c(R.mipmap.default_icon)
				.a(true)
				.b(true)
				.c(true)
				.a(new b(0xFFFFFFFF, 0)).a();
		if(!d_2.a().b()){
			e_2 configuration = new e_2.a_2(
					context).a();
			d_2.a().a(configuration);
		}

	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to it show on the next refresh.
	 */
	public void setMemberList(List<GetCommunityUserListModel> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	/**
	 * Returns null here and 0 for ids, so item data must be read from the list passed to
	 * setMemberList.
	 */
	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	private c_2 options;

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
		// E.g. icon "a.png" is requested as "a.png?imageView2/1/w/80/h/80".
		String listImgUrl = mList.get(i).getUserIcon() + "?imageView2/1/w/" + 80
				+ "/h/" + 80;
		d_2.a().a(listImgUrl,
				holder.more_cloud_commnunity_list_item_img, options);
		// level must be non-null; "0" hides the label and any other value shows "团长". Both
		// branches set visibility because rows are recycled.
		if (mList.get(i).getLevel().equals("0")) {
			holder.main_cloud_commnunity_list_item_captain.setVisibility(View.GONE);
		} else {
			holder.main_cloud_commnunity_list_item_captain.setVisibility(View.VISIBLE);
			holder.main_cloud_commnunity_list_item_captain.setText("团长");
		}
		holder.more_cloud_commnunity_list_item_name.setText(mList.get(i)
				.getUserName());
		
		// A null, empty or whitespace-only school name hides the field; both branches set
		// visibility for recycled rows.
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
