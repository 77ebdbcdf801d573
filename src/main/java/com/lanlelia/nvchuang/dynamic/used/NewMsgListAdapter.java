/*
 * List adapter for the "new messages" screen, where each row is a like or a comment that another
 * user left on a dynamic. setMessages swaps in the data and refreshes the list. getView then fills
 * a cached ViewHolder with the sender's round avatar, name, time, either the comment text or a
 * like marker, and a preview of the dynamic. The preview is the dynamic's image, or else its
 * title, its content or a default icon. Tapping the avatar opens the sender's contact page, and
 * tapping anywhere else on the row opens the dynamic's details.
 */
package com.lanlelia.nvchuang.dynamic.used;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.contact.ContactDetailActivity;
import com.lanlelia.nvchuang.dynamic.NewDynamicDetailsActivity;
import com.lanlelia.nvchuang.model.DynamicNewMsgModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewMsgListAdapter extends BaseAdapter {
	private Context context;
	private List<DynamicNewMsgModel> msgList;
	/**
	 * Round white-bordered avatar style, using default_icon while loading, for an empty URI and on
	 * failure.
	 */
	private DisplayImageOptions iconOptions;
	/**
	 * Preview style that fades the image in over 300 ms, with defaultpic as the placeholder.
	 */
	private DisplayImageOptions picOptions;
	/**
	 * The pattern has no year, so only month, day and time appear on each row.
	 */
	private SimpleDateFormat dateFormat;

	public NewMsgListAdapter(Context context) {
		this.context = context;
		iconOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_icon) // resource or drawable
				.showImageForEmptyUri(R.mipmap.default_icon) // resource or drawable
				.showImageOnFail(R.mipmap.default_icon) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new CircleBitmapDisplayer(Color.WHITE, 0)).build();

		picOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.defaultpic) // resource or drawable
				.showImageForEmptyUri(R.mipmap.defaultpic) // resource or drawable
				.showImageOnFail(R.mipmap.defaultpic)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		// ImageLoader is a process-wide singleton and every displayImage call needs it
		// initialised, so each adapter sets up a default configuration only if nothing has done so
		// yet.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context).build();
			ImageLoader.getInstance().init(config);
		}
		
		dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show up after the next
	 * notifyDataSetChanged.
	 */
	public void setMessages(List<DynamicNewMsgModel> msgList) {
		this.msgList = msgList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return msgList == null ? 0 : msgList.size();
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
	public View getView(final int arg0, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// Layouts are inflated and searched only once per recycled row, and later binds reuse the
		// holder stored in the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.new_msg_list_item,
					null);
			holder.new_msg_list_item_icon_iv = (ImageView) convertView
					.findViewById(R.id.new_msg_list_item_icon_iv);
			holder.new_msg_list_item_name_tv = (TextView) convertView
					.findViewById(R.id.new_msg_list_item_name_tv);
			holder.new_msg_list_item_content_tv = (TextView) convertView
					.findViewById(R.id.new_msg_list_item_content_tv);
			holder.new_msg_list_item_content_iv = (ImageView) convertView
					.findViewById(R.id.new_msg_list_item_content_iv);
			holder.new_msg_list_item_time_tv = (TextView) convertView
					.findViewById(R.id.new_msg_list_item_time_tv);
			holder.new_msg_list_item_img_iv = (ImageView) convertView
					.findViewById(R.id.new_msg_list_item_img_iv);
			holder.new_msg_list_item_text_tv = (TextView) convertView
					.findViewById(R.id.new_msg_list_item_text_tv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DynamicNewMsgModel model = msgList.get(arg0);
		// Type "1" is a like: the comment text is hidden and the like image is shown. Type "2" is
		// a comment: its text is shown.
		if ("1".equals(model.getMsgType())) {// 点赞的动态时
			holder.new_msg_list_item_content_tv.setVisibility(View.GONE);
			holder.new_msg_list_item_content_iv.setVisibility(View.VISIBLE);
		} else if ("2".equals(model.getMsgType())) {// 评论的动态时
			holder.new_msg_list_item_content_tv.setText(model.getContent());
			holder.new_msg_list_item_content_tv.setVisibility(View.VISIBLE);
			holder.new_msg_list_item_content_iv.setVisibility(View.GONE);
		}

		ImageLoader.getInstance().displayImage(model.getUserIcon(),
				holder.new_msg_list_item_icon_iv, iconOptions);
		// 用户名
		holder.new_msg_list_item_name_tv.setText(model.getFromName());
		// 时间
		holder.new_msg_list_item_time_tv.setText(dateFormat.format(new Date(Long.parseLong(model.getTime()) * 1000)));
		
		// 根据动态有没有图片来分类
		if("".equals(model.getDynamicImage())){
			// 无image显示文字标题，当标题无数据时，显示内容，当内容无数据时，显示默认图标
			holder.new_msg_list_item_text_tv.setVisibility(View.VISIBLE);
			holder.new_msg_list_item_img_iv.setVisibility(View.GONE);
			// Fallback order is title, then content, then the icon_120 background on the image
			// view when both are empty strings.
			if("".equals(model.getMainTitle())){
				if("".equals(model.getMainContent())){
					holder.new_msg_list_item_text_tv.setVisibility(View.GONE);
					holder.new_msg_list_item_img_iv.setVisibility(View.VISIBLE);
					holder.new_msg_list_item_img_iv.setBackgroundResource(R.drawable.icon_120);
				}else{
					holder.new_msg_list_item_text_tv.setText(model.getMainContent());
				}
			}else{
				holder.new_msg_list_item_text_tv.setText(model.getMainTitle());
			}
			// An empty URI makes ImageLoader cancel any pending load for this recycled view and
			// show the defaultpic placeholder, so an image from an earlier row cannot appear late.
			ImageLoader.getInstance().displayImage("", holder.new_msg_list_item_img_iv, picOptions);
		}else{
			// 仅显示图片
			holder.new_msg_list_item_text_tv.setVisibility(View.GONE);
			holder.new_msg_list_item_img_iv.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(model.getDynamicImage(), holder.new_msg_list_item_img_iv, picOptions);
		}
		
		
		// setOnClickListener below makes the view clickable again, so avatar taps are handled here
		// apart from the row tap.
		holder.new_msg_list_item_icon_iv.setClickable(false);
		holder.new_msg_list_item_icon_iv
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// NEW_TASK is needed because the stored Context may not be an Activity,
						// and a non-Activity context cannot start an activity without this flag.
						Intent intent = new Intent(context,
								ContactDetailActivity.class);
						intent.putExtra("friend_id", model.getFromId());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
		
		// Opens the details screen, passing the dynamic's ID under the extra key "id".
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, NewDynamicDetailsActivity.class);
				intent.putExtra("id", model.getDynamicId());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	static class ViewHolder {
		ImageView new_msg_list_item_icon_iv;
		TextView new_msg_list_item_name_tv;
		TextView new_msg_list_item_content_tv;
		ImageView new_msg_list_item_content_iv;
		TextView new_msg_list_item_time_tv;
		ImageView new_msg_list_item_img_iv;
		TextView new_msg_list_item_text_tv;
	}
}
