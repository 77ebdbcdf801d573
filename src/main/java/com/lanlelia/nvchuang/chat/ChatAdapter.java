/*
 * Renders a list of chat messages as rows. It picks a row layout from each message's type and
 * whether the sender is the current user, and inflates that layout only when no recycled view is
 * offered. It then fills in the timestamp, avatar, send status and content. setMessages keeps the
 * caller's list by reference and triggers a refresh, and getView reads from that list, using the
 * previous message's time to decide whether to show a time header. The constructor sets up two
 * shared image display configurations and initialises the process-wide ImageLoader once if nothing
 * has done so yet.
 */
package com.lanlelia.nvchuang.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.ViewHolder;
import com.lanlelia.nvchuang.model.ChatModel;
import com.lanlelia.nvchuang.utils.MyApplication;

import java.util.List;

public class ChatAdapter extends BaseAdapter{
	private  static String TAG= ChatAdapter.class.getSimpleName();
	private List<ChatModel> messages=null;
	private boolean isLoading = false;
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions picOptions;//图片的显示配置
	private DisplayImageOptions avatarOptions;//头像的显示配置
	private String friendAvatarUrl;
	public static MediaPlayer mediaPlayer = null;//语音播放器
	private Activity activity;
	
	public ChatAdapter(Context context,String friendAvatarUrl){
		this.context=context;
		// The cast throws ClassCastException unless the given context is an Activity, so this
		// adapter can only be built from an Activity.
		activity=(Activity) context;
		inflater=LayoutInflater.from(context);
		//头像的图片配置
		avatarOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.default_icon).showImageForEmptyUri(R.mipmap.default_icon).showImageOnFail(R.mipmap.default_icon)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.displayer(new CircleBitmapDisplayer(Color.WHITE, 0))//圆形头像
			.build();
		//图片的默认图片配置
		picOptions=new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.defaultpic).showImageForEmptyUri(R.mipmap.defaultpic).showImageOnFail(R.mipmap.defaultpic)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300))//设置图片显示之前的渐显效果
				.build();//构建DisplayImageOption对象
		//ImageLoader尚未初始化时，先进行初始化
		if (!ImageLoader.getInstance().isInited()) {
			//初始化ImageLoader配置.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
			ImageLoader.getInstance().init(config);
		}
		this.friendAvatarUrl=friendAvatarUrl;
	}
	public void setMessages(List<ChatModel> messages){
		// The list is stored, not copied, so later changes the caller makes to it appear on the
		// next refresh.
		this.messages=messages;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list yields zero rows, so the adapter can be attached before any messages arrive.
		return messages !=null ? messages.size():0;
	}

	@Override
	public Object getItem(int position) {
		return messages!=null ?messages.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever messages are inserted above a row.
		return position;
	}
	
	/**
	 *  返回当前item的显示类型
	 *  @param position 当前显示的item位置
    */
    @Override
    public int getItemViewType(int position) {
        // Codes pair up by content: text is 0/1, image is 2/3 and voice is 6/7, with the even code
        // for the current user's messages ("1") and the odd one for the friend's. An unrecognised
        // type returns -1, which equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so such rows are not
        // recycled.
        ChatModel message = messages.get(position);
        if ("0".equals(message.getType())) { // 文本消息
            if ("1".equals(message.getIsSelf())) { // 自己
                return 0;
            } else {
                return 1;
            }
        } else if ("1".equals(message.getType())) { // 图片消息
            if ("1".equals(message.getIsSelf())) { 
                return 2;
            } else {
                return 3;
            }
        } else if ("2".equals(message.getType())) { // 语音消息
            if ("1".equals(message.getIsSelf())) {
                return 6;
            } else {
                return 7;
            }
        } else {
        	return -1;
        }
    }

    /**
     * 返回的可用的视图数量
     */
    @Override
    public int getViewTypeCount() {
        // Every type returned by getItemViewType must be below this count; the largest one
        // returned is 7.
        return 9;
    }
    
    /**
     * 创建item视图
     * @param position 对应的是数据集的位置，需要根据位置来创建不同类型的视图
     */
    private View createItemView(int position){
    	View itemView=null;
    	// Type -1 falls to the default branch and gets the right-aligned text layout. Inflating
    	// with a null parent means the root layout's own layout params are not applied.
    	switch (getItemViewType(position)) {
            case 0: itemView = inflater.inflate(R.layout.chat_item_text_right, null); break;
            case 1: itemView = inflater.inflate(R.layout.chat_item_text_left, null); break;
            case 2: itemView = inflater.inflate(R.layout.chat_item_pic_right, null); break;
            case 3: itemView = inflater.inflate(R.layout.chat_item_pic_left, null); break;
            case 6: itemView = inflater.inflate(R.layout.chat_item_ptt_right, null); break;
            case 7: itemView = inflater.inflate(R.layout.chat_item_ptt_left, null); break;
            default: itemView = inflater.inflate(R.layout.chat_item_text_right, null); break;
        }
    	return itemView;
    }

	@SuppressWarnings("static-access")
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// A recycled view always has the right layout, because the list only hands back views
		// whose item view type matches this position's type.
		View itemView=convertView;
		try {
			final ChatModel chatModel=messages.get(position);
			//如果布局为空
			if(null==itemView){
				itemView=createItemView(position);
			}
			//设置发送时间
			TextView tv_sendtime=ViewHolder.get(itemView, R.id.tv_sendtime);
			//设置头像
			ImageView iv_avatar=ViewHolder.get(itemView, R.id.iv_avatar);
			//设置用户名
			TextView tv_username=ViewHolder.get(itemView, R.id.tv_username);
			//设置消息发送状态
			ProgressBar pb_status=ViewHolder.get(itemView, R.id.pb_status);
			//消息状态图标，仅自己发送的消息有
			ImageView iv_msg_status=null;
			// The friend's layouts have no status icon, so it stays null for them, and the status
			// block below is skipped.
			if("1".equals(chatModel.getIsSelf())){
				iv_msg_status=ViewHolder.get(itemView, R.id.iv_msg_status);
			}
			//文本内容
			TextView tv_msg_content=null;
			//图片内容
			ImageView iv_msg_content=null;
			//语音时间
			TextView tv_voice_length=null;
			//语音图标
			ImageView iv_ptt_content=null;
			RelativeLayout rl_ptt_content=null;
			if("0".equals(chatModel.getType())){
				tv_msg_content=ViewHolder.get(itemView, R.id.tv_chatcontent);
			}else if("1".equals(chatModel.getType())){
				//图片内容
				iv_msg_content=(ImageView) itemView.findViewById(R.id.iv_chat_item_content);
				RelativeLayout rl_pic_new_content=ViewHolder.get(itemView, R.id.rl_pic_new_content);
			}else if("2".equals(chatModel.getType())){
				//语音内容
				tv_voice_length=ViewHolder.get(itemView, R.id.tv_total_time);
				iv_ptt_content=ViewHolder.get(itemView, R.id.iv_chat_item_content);
				rl_ptt_content=ViewHolder.get(itemView, R.id.rl_chat_item_content);
			}
			//第一条消息
			if(position==0){
				tv_sendtime.setText(chatModel.getDisplayTime());
				tv_sendtime.setVisibility(View.VISIBLE);
			}else{
				if(ChatTimeUtils.needsTimeSeparator(Long.parseLong(chatModel.getTime()),Long.parseLong(messages.get(position -1).getTime()))){
					tv_sendtime.setText(chatModel.getDisplayTime());
					tv_sendtime.setVisibility(View.VISIBLE);
				}else{
					// The view must be hidden explicitly, because a recycled row may still be
					// showing the time from its previous use.
					tv_sendtime.setVisibility(View.GONE);
				}
			}
			//设置头像
			//自己发送的消息
			if("1".equals(chatModel.getIsSelf())){
				// Both sides append the same fixed query string to the avatar URL before loading
				// it, with circular display.
				ImageLoader.getInstance().displayImage((MyApplication.getUserAvatar()+ "?imageView2/1/w/80/h/80"), iv_avatar, avatarOptions);
			}else{
				//非自己
				ImageLoader.getInstance().displayImage((friendAvatarUrl+ "?imageView2/1/w/80/h/80"), iv_avatar, avatarOptions);
			}
			if (iv_msg_status != null) {
                // A sendStatus of "0" hides both the icon and the progress bar, and "1" shows only
                // the icon. Any other value, including null, shows only the progress bar.
                if ("0".equals(chatModel.getSendStatus())) { // 状态图标和进度条都不显示
                	iv_msg_status.setVisibility(View.GONE);
                    pb_status.setVisibility(View.GONE);
                } else if ("1".equals(chatModel.getSendStatus())) { // 显示状态图标
                	iv_msg_status.setVisibility(View.VISIBLE);
                    pb_status.setVisibility(View.GONE);
                } else { // 显示进度条
                	pb_status.setVisibility(View.VISIBLE);
                	iv_msg_status.setVisibility(View.GONE);
                }
            }
			//内容
			//文本
			if("0".equals(chatModel.getType())){
				if (tv_msg_content != null) {
					tv_msg_content.setText(chatModel.getContent());
				}
			}else if("1".equals(chatModel.getType())){
				//图片
				if (iv_msg_content!=null) {
					if(!"".equals(chatModel.getContent())){
						ImageLoader.getInstance().displayImage("file://"+chatModel.getContent(), iv_msg_content, picOptions);
					}else{
						// An empty URI makes the loader show the defaultpic placeholder set
						// through showImageForEmptyUri, and the same image is also set as the
						// background.
						ImageLoader.getInstance().displayImage("", iv_msg_content, picOptions);
						iv_msg_content.setBackgroundResource(R.mipmap.defaultpic);
					}
				}
			}else if("2".equals(chatModel.getType())){
				//语音图标
				if (iv_ptt_content != null) {
                    if ("1".equals(chatModel.getIsSelf())) {
                        iv_ptt_content.setImageResource(R.mipmap.skin_aio_ptt_record_user_nor);
                    } else {
                        iv_ptt_content.setImageResource(R.mipmap.skin_aio_ptt_record_friend_nor);
                    }
                }
				//语音时长
				if (tv_voice_length != null) {
					tv_voice_length.setText("1");
                }
			}
			return itemView;
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context,""+e.toString(),Toast.LENGTH_SHORT).show();
			return itemView;
		}
	}
}
