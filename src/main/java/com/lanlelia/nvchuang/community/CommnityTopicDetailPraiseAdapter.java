/*
 * Binds the list of users who praised a topic to ListView rows, each showing a round avatar, a
 * name and a level badge, and opens that user's profile when tapped. setPraises supplies the list,
 * and getView reads it by position both while binding and inside the tap listener. An entry whose
 * support id is "lv" is shown as a placeholder row carrying a nobody-has-praised-yet message, with
 * no tap action.
 */
package com.lanlelia.nvchuang.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.CommnunitySupportModel;
import com.lanlelia.nvchuang.contact.ContactDetailActivity;
import com.lanlelia.nvchuang.utils.GradeIcons;

import java.util.List;

public class CommnityTopicDetailPraiseAdapter extends BaseAdapter {

	private Context context;
	private List<CommnunitySupportModel> praises;
	/**
	 * 图片显示参数
	 */
	private DisplayImageOptions imageOptions;
	
	/**
	 * Sets up the same image options as the comment list: the default icon for loading, empty URL
	 * and failure, memory and disk caching, and a circular crop. The ImageLoader singleton is
	 * initialised with defaults only if it isn't already.
	 */
	public CommnityTopicDetailPraiseAdapter(Context context) {
		this.context = context;
		
		
		/**
		 * 对图片进行加载的属性
		 */
		imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.default_icon)
			.showImageForEmptyUri(R.mipmap.default_icon)
			.showImageOnFail(R.mipmap.default_icon)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new CircleBitmapDisplayer(Integer.valueOf(Color.WHITE), 0.0F))
			.build();
		
		//未初始化时配置图片加载器
		if(!ImageLoader.getInstance().isInited()){
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
			ImageLoader.getInstance().init(config);
		}
	}

	/**
	 * Kept by reference; while it is null, getCount reports zero rows.
	 */
	public void setPraises(List<CommnunitySupportModel> praises) {
		this.praises = praises;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return praises==null?0:praises.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {

		ViewHolder holder = null;
		// Captured before view can be replaced by a newly inflated row, so the catch block knows
		// whether the row came from recycling.
		final boolean recycled = view != null;
		
		try {			
			if(null != view){
				holder = (ViewHolder) view.getTag();
			}else{
				holder = new ViewHolder();
				view = View.inflate(context,R.layout.praise_list_cloud_community_list_item, null);
				holder.more_cloud_commnunity_list_item_img = (ImageView) view.findViewById(R.id.more_cloud_commnunity_list_item_img);
				holder.more_cloud_commnunity_list_item_name = (TextView) view.findViewById(R.id.more_cloud_commnunity_list_item_name);
				holder.lv_empty = (RelativeLayout) view.findViewById(R.id.lv_empty);
				holder.no_data_tv = (TextView) view.findViewById(R.id.no_data_tv);
				holder.rl = (RelativeLayout) view.findViewById(R.id.rl);
				holder.praise_list_line_v = view.findViewById(R.id.praise_list_line_v);
				//等级
				holder.more_cloud_commnunity_list_item_level_value_tv = (TextView) view.findViewById(R.id.more_cloud_commnunity_list_item_level_value_tv);
				view.setTag(holder);
			}
			// The placeholder hides the name with INVISIBLE rather than GONE, so it still takes up
			// its space in the layout. Each visibility set here is reset in the else branch,
			// because a recycled view may come from either kind of row.
			if(praises.get(position).getSupportId().equals("lv")){
				holder.rl.setVisibility(View.GONE);
				holder.more_cloud_commnunity_list_item_img.setVisibility(View.GONE);
				holder.lv_empty.setVisibility(View.VISIBLE);
				holder.more_cloud_commnunity_list_item_name.setVisibility(View.INVISIBLE);
				holder.no_data_tv.setText("还没有人赞过");
				holder.praise_list_line_v.setVisibility(View.GONE);
				view.setEnabled(false);
			}else{
				holder.rl.setVisibility(View.VISIBLE);
				holder.more_cloud_commnunity_list_item_img.setVisibility(View.VISIBLE);
				holder.lv_empty.setVisibility(View.GONE);
				holder.more_cloud_commnunity_list_item_name.setVisibility(View.VISIBLE);
				holder.praise_list_line_v.setVisibility(View.VISIBLE);
				
				
				// The avatar URL is used as given, with no size suffix, and drawn as a circle by
				// imageOptions.
				ImageLoader.getInstance().displayImage(praises.get(position).getUser().getAvatarUrl(), holder.more_cloud_commnunity_list_item_img, imageOptions);
				holder.more_cloud_commnunity_list_item_name.setText(praises.get(position).getUser().getRealName());
				
				// A missing or empty level counts as 1; other values are parsed, so "5" picks
				// GradeIcons.getGradeIcon(5). A non-number throws and binding ends in the catch
				// block.
				int level = (praises.get(position).getUser()!= null && praises.get(position).getUser().getLevel()!=null)?(("".equals(praises.get(position).getUser().getLevel()))?1:Integer.parseInt(praises.get(position).getUser().getLevel())):1;
				holder.more_cloud_commnunity_list_item_level_value_tv.setBackgroundResource(GradeIcons.getGradeIcon(level));
								
				view.setEnabled(true);
			}
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener is attached to every row, placeholders included, so it checks
					// the "lv" id itself. The Context must be an Activity for the transition call
					// that follows.
					if(praises != null && praises.get(position).getUser() != null && !praises.get(position).getSupportId().equals("lv")){
						Intent contactDetailActivity = new Intent();
						contactDetailActivity.setClass(context,ContactDetailActivity.class);
						contactDetailActivity.putExtra("friend_id",praises.get(position).getUser().getUserId());
						context.startActivity(contactDetailActivity);
						((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});
		} catch (Exception e) {
			// Binding failures are logged and the partly bound view is returned; a recycled view is
			// bound again fresh, so it keeps nothing (text, icon, listener) from the row it showed before.
			e.printStackTrace();
			if(recycled){
				return getView(position, null, arg2);
			}
		}
		return view;
	}
	/**
	 * Holds the row's looked-up child views on its tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView more_cloud_commnunity_list_item_img;
		TextView more_cloud_commnunity_list_item_name;
		RelativeLayout lv_empty,rl;
		TextView no_data_tv;
		View praise_list_line_v;
		/*等级*/
		TextView more_cloud_commnunity_list_item_level_value_tv;
	}

}
