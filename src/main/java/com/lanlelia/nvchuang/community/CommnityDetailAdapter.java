/*
 * Binds a list of topic comments to ListView rows, each with a round avatar, name, level badge,
 * time and comment text whose parts can be tapped. setComments supplies the list, and getView
 * reads the row's comment by position both while binding and again inside every listener it
 * attaches, so the list must still hold that position when a tap arrives. An entry whose comment
 * id is "lv" is drawn as a placeholder row instead of a comment. The text is built as a small HTML
 * string and turned by buildClickableText into CommentLinkSpan objects, which decide on tap
 * whether to broadcast the row position or open the reply screen. A long press offers copyComment.
 */
package com.lanlelia.nvchuang.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.CommnunityCommentModel;
import com.lanlelia.nvchuang.community.used.StringUtils;
import com.lanlelia.nvchuang.contact.ContactDetailActivity;
import com.lanlelia.nvchuang.utils.GradeIcons;
import com.lanlelia.nvchuang.utils.MyApplication;

import java.util.LinkedList;

public class CommnityDetailAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference, so later changes to the caller's list show up only after another
	 * notifyDataSetChanged; while it is null, getCount reports zero rows.
	 */
	private LinkedList<CommnunityCommentModel> comments;
	/**
	 * 图片显示参数
	 */
	private DisplayImageOptions imageOptions;
	
	/**
	 * Builds the display options once per adapter: the default icon stands in while loading, for
	 * an empty URL and on failure, images are cached in memory and on disk, and
	 * CircleBitmapDisplayer crops each avatar to a circle with a zero-width white border.
	 */
	public CommnityDetailAdapter(Context context) {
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
			// The ImageLoader singleton is set up here, with default configuration, only if
			// nothing else has initialised it; displayImage below needs it initialised.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
			ImageLoader.getInstance().init(config);
		}
	}

	public void setComments(LinkedList<CommnunityCommentModel> comments) {
		this.comments = comments;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return comments==null?0:comments.size();
	}

	@Override
	public Object getItem(int arg0) {
		// No item objects or ids are exposed; every lookup goes through comments by position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {

		ViewHolder holder = null;
		// Captured before view can be reassigned to a new inflated row, so the catch block can
		// tell whether the row it was binding came from recycling.
		final boolean recycled = view != null;
		
		try {			
			if(null != view){
				// A recycled row carries the ViewHolder stored as its tag below, which saves
				// repeating the findViewById lookups.
				holder = (ViewHolder) view.getTag();
			}else{
				holder = new ViewHolder();
				view = View.inflate(context,R.layout.comment_list_cloud_community_list_item, null);
				holder.more_cloud_commnunity_list_item_img = (ImageView) view.findViewById(R.id.more_cloud_commnunity_list_item_img);
				holder.more_cloud_commnunity_list_item_name = (TextView) view.findViewById(R.id.more_cloud_commnunity_list_item_name);
				holder.main_cloud_commnunity_list_item_member = (TextView) view.findViewById(R.id.main_cloud_commnunity_list_item_member);
				holder.lv_empty = (RelativeLayout) view.findViewById(R.id.lv_empty);
				holder.more_cloud_commnunity_list_item_time = (TextView) view.findViewById(R.id.more_cloud_commnunity_list_item_time);
				holder.rl = (RelativeLayout) view.findViewById(R.id.rl);
				holder.comment_list_line_v = view.findViewById(R.id.comment_list_line_v);
				//等级
				holder.more_cloud_commnunity_list_item_level_value_tv = (TextView) view.findViewById(R.id.more_cloud_commnunity_list_item_level_value_tv);
				view.setTag(holder);
			}
			// The id "lv" marks a placeholder entry: only lv_empty is shown and the row is
			// disabled. The else branch sets every one of these visibilities back, because a
			// recycled view may last have shown a placeholder.
			if(comments.get(position).getCommentId().equals("lv")){
				holder.rl.setVisibility(View.GONE);
				holder.more_cloud_commnunity_list_item_img.setVisibility(View.GONE);
				holder.lv_empty.setVisibility(View.VISIBLE);
				holder.more_cloud_commnunity_list_item_name.setVisibility(View.GONE);
				holder.main_cloud_commnunity_list_item_member.setVisibility(View.GONE);
				holder.more_cloud_commnunity_list_item_time.setVisibility(View.GONE);
				holder.comment_list_line_v.setVisibility(View.GONE);
				view.setEnabled(false);
			}else{
				holder.rl.setVisibility(View.VISIBLE);
				holder.more_cloud_commnunity_list_item_img.setVisibility(View.VISIBLE);
				holder.lv_empty.setVisibility(View.GONE);
				holder.more_cloud_commnunity_list_item_name.setVisibility(View.VISIBLE);
				holder.main_cloud_commnunity_list_item_member.setVisibility(View.VISIBLE);
				holder.more_cloud_commnunity_list_item_time.setVisibility(View.VISIBLE);
				holder.comment_list_line_v.setVisibility(View.VISIBLE);

				// The query suffix asks for an 80 by 80 avatar image, which the options then draw
				// as a circle.
				ImageLoader.getInstance().displayImage(comments.get(position).getUser().getAvatarUrl()+"?imageView2/1/w/80/h/80", holder.more_cloud_commnunity_list_item_img, imageOptions);
				holder.more_cloud_commnunity_list_item_time.setText(comments.get(position).getCreateDate());
				holder.more_cloud_commnunity_list_item_name.setText(comments.get(position).getUser().getRealName());
				
				// The level falls back to 1 when the user or the level is null or the level is the
				// empty string; otherwise it is parsed, so "3" picks GradeIcons.getGradeIcon(3). A
				// non-numeric level throws NumberFormatException and binding ends in the catch
				// block.
				int level = (comments.get(position).getUser()!= null && comments.get(position).getUser().getLevel()!=null)?(("".equals(comments.get(position).getUser().getLevel()))?1:Integer.parseInt(comments.get(position).getUser().getLevel())):1;
				holder.more_cloud_commnunity_list_item_level_value_tv.setBackgroundResource(GradeIcons.getGradeIcon(level));
												
				// The content is HTML-escaped before it is wrapped in an anchor, so characters
				// such as < or & in a comment show as typed instead of being read as markup by
				// Html.fromHtml. String.valueOf turns null content into the text "null".
				String content = TextUtils.htmlEncode(String.valueOf(comments.get(position).getCommentContent()));
				
				// A replyId of "0" means a top-level comment, so only the content becomes a link.
				// Otherwise the text is reply_text, a tab, an @name link to the replied-to user, a
				// colon and a tab, then the content link: two spans in one line.
				if("0".equals(comments.get(position).getReplyId())){
					// The arguments fill buildClickableText's parameters by position. The
					// comment's replyId becomes friendId, the profile opened by the @ link. The
					// replied-to name goes to extra. The commenter's real name and user id go to
					// replyName and replyId, the reply target for the content link.
					holder.main_cloud_commnunity_list_item_member.setText(buildClickableText(holder.main_cloud_commnunity_list_item_member, "<a href='script://Action/ContentOnClick'>"+content+"</a>",comments.get(position).getReplyId(),comments.get(position).getReplyRealName(),comments.get(position).getTopicId(),position,comments.get(position).getUser().getRealName(),comments.get(position).getUser().getUserId()));
				}else{
					holder.main_cloud_commnunity_list_item_member.setText(buildClickableText(holder.main_cloud_commnunity_list_item_member, context.getResources().getString(R.string.reply_text).toString().trim()+
							"\t<a href='script://Action/Reply'>@"+TextUtils.htmlEncode(String.valueOf(comments.get(position).getReplyRealName()))+"</a>:\t"+
							"<a href='script://Action/ContentOnClick'>"+content+"</a>",comments.get(position).getReplyId(),comments.get(position).getReplyRealName(),comments.get(position).getTopicId(),position,comments.get(position).getUser().getRealName(),comments.get(position).getUser().getUserId()));
				}
				
				// A long press on the text offers to copy the raw, unescaped comment content;
				// returning true marks the long press as handled.
				holder.main_cloud_commnunity_list_item_member.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						copyComment(comments.get(position).getCommentContent());
						return true;
					}
				});
				
				view.setEnabled(true);
			}
			// A tap on your own avatar broadcasts actionPrefix + "action.click" with the row
			// position as click_pos, to be handled by whatever receiver listens for it. A tap on
			// anyone else's avatar opens ContactDetailActivity for that user id. The cast to
			// Activity requires the adapter's Context to be an Activity.
			holder.more_cloud_commnunity_list_item_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//头像点击查看好友详情
					if(comments != null && comments.get(position).getUser() != null){
						// Ownership is checked against getCurrentUserId here, whereas
						// CommentLinkSpan compares with the login user's login id.
						if(comments.get(position).getUser().getUserId().equals(MyApplication.getCurrentUserId())){
							Intent intentItem = new Intent();
							intentItem.setAction(MyApplication.actionPrefix + "action.click");
							intentItem.putExtra("click_pos", position);
							context.sendBroadcast(intentItem);
						}else{
							Intent contactDetailActivity = new Intent();
							contactDetailActivity.setClass(context,ContactDetailActivity.class);
							contactDetailActivity.putExtra("friend_id",comments.get(position).getUser().getUserId());
							context.startActivity(contactDetailActivity);
							((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}
				}
			});

			// Same rule as the avatar listener, so the name is a second target for the same
			// action.
			holder.more_cloud_commnunity_list_item_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//名字点击查看好友详情
					if(comments != null && comments.get(position).getUser() != null){
						if(comments.get(position).getUser().getUserId().equals(MyApplication.getCurrentUserId())){
							Intent intentItem = new Intent();
							intentItem.setAction(MyApplication.actionPrefix + "action.click");
							intentItem.putExtra("click_pos", position);
							context.sendBroadcast(intentItem);
						}else{
							Intent contactDetailActivity = new Intent();
							contactDetailActivity.setClass(context,ContactDetailActivity.class);
							contactDetailActivity.putExtra("friend_id",comments.get(position).getUser().getUserId());
							context.startActivity(contactDetailActivity);
							((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}
				}
			});
			
			//回复
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap on the row itself does nothing for a placeholder. For your own comment
					// it broadcasts the position as the avatar does. For anyone else's it opens
					// CommunitySendReview, passing the commenter's user id and name as the reply
					// target, the topic id, and isReply true.
					if(comments != null && comments.get(position).getUser() != null){
						if(comments.get(position).getCommentId().equals("lv")){
							
						}else{
							if(comments.get(position).getUser().getUserId().equals(MyApplication.getCurrentUserId())){
								Intent intentItem = new Intent();
								intentItem.setAction(MyApplication.actionPrefix + "action.click");
								intentItem.putExtra("click_pos", position);
								context.sendBroadcast(intentItem);
							}else{
								Intent communitySendReview = new Intent(context,CommunitySendReview.class);
								communitySendReview.putExtra("replyId", comments.get(position).getUser().getUserId());
								communitySendReview.putExtra("replyName", comments.get(position).getUser().getRealName());
								communitySendReview.putExtra("topicId",  comments.get(position).getTopicId());
								communitySendReview.putExtra("isReply", true);
								context.startActivity(communitySendReview);
							}
						}
					}
				}
			});
		
		} catch (Exception e) {
			// Any failure while binding is logged, and the view is returned as far as it got; a
			// recycled view is bound again fresh, so it keeps nothing from the row it showed before.
			e.printStackTrace();
			if(recycled){
				return getView(position, null, arg2);
			}
		}
		return view;
	}
	
	
	/**
	 * 回复点击监听对象
	 *  */
	private static class CommentLinkSpan extends ClickableSpan {
		/**
		 * Each span holds the values its row had when the text was built and acts on them when
		 * tapped. action holds the anchor's href and selects the behaviour.
		 */
		private Context context;
		private String action;
		private String friendId;
		private String replyName;
		private String topicId;
		private String replyId;
		private int position;
		private String extra;

		public CommentLinkSpan(Context context, String action, String friendId, String extra,String topicId,int position,String replyName,String replyId) {
			this.context = context;
			this.action = action;
			this.friendId = friendId;
			this.extra = extra;
			this.topicId = topicId;
			this.position = position;
			this.replyName = replyName;
			this.replyId   = replyId;
		}

		@Override
		public void onClick(View widget) {
			try {
				// The href of the @name link; it opens the profile of friendId, which
				// buildClickableText fills with the comment's replyId.
				if (action.equals("script://Action/Reply")) {//回复
					Intent contactDetailActivity = new Intent();
					contactDetailActivity.setClass(context,ContactDetailActivity.class);
					contactDetailActivity.putExtra("friend_id",friendId);
					context.startActivity(contactDetailActivity);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else if(action.equals("script://Action/ContentOnClick")){//评论内容点击事件
					// Here replyId holds the commenter's user id. If it equals the logged-in
					// user's login id, the row position is broadcast; otherwise the reply screen
					// opens aimed at the commenter, under the topic id.
					if(replyId.equals(MyApplication.getLoginUser().getLoginId())){
						Intent intentItem = new Intent();
						intentItem.setAction(MyApplication.actionPrefix + "action.click");
						intentItem.putExtra("click_pos", position);
						context.sendBroadcast(intentItem);
					}else{
						Intent communitySendReview = new Intent(context,CommunitySendReview.class);
						communitySendReview.putExtra("replyId", replyId);
						communitySendReview.putExtra("replyName", replyName);
						communitySendReview.putExtra("topicId", topicId);
						communitySendReview.putExtra("isReply", true);
						context.startActivity(communitySendReview);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			try {
				// Only the @name link is restyled, in welcome_bg with no underline. Because
				// super.updateDrawState is never called, the content link gets neither the default
				// link colour nor an underline and looks like plain text.
				if (action.equals("script://Action/Reply")) {
					// 去掉下划线,设置颜色
					ds.setColor(context.getResources().getColor(
							R.color.welcome_bg));
					ds.setUnderlineText(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets html on the TextView so Html.fromHtml turns each anchor into a URLSpan. It then copies
	 * the text into a new builder, clears all spans, and lays a CommentLinkSpan over each former
	 * URLSpan range, keyed by that span's href. Returns null if the parsed text is not Spannable
	 * or parsing throws; the caller then sets that null as the text.
	 */
	private SpannableStringBuilder buildClickableText(TextView hello,
			String html,String friendId,String extra,String topicId,int position,String replyName,String replyId) {
		try {
			hello.setText(Html.fromHtml(html));
			// LinkMovementMethod makes the spans in this TextView respond to taps, and it stays on
			// the view after the caller replaces the text with the returned builder.
			hello.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = hello.getText();
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) hello.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				// Without clearSpans, the URLSpans copied along with the text would remain and
				// handle taps as ordinary links.
				style.clearSpans();
				for (URLSpan url : urls) {
					CommentLinkSpan clickableSpan = new CommentLinkSpan(context,url.getURL(),friendId,extra,topicId,position,replyName,replyId);
					// Ranges come from sp, which matches style character for character because
					// style was copied from the same text.
					style.setSpan(clickableSpan, sp.getSpanStart(url),sp.getSpanEnd(url), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				return style;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Stored as each row view's tag so a recycled row reuses its looked-up children.
	 */
	static class ViewHolder {
		ImageView more_cloud_commnunity_list_item_img;
		TextView more_cloud_commnunity_list_item_name;
		TextView main_cloud_commnunity_list_item_member;
		RelativeLayout lv_empty,rl;
		TextView more_cloud_commnunity_list_item_time;
		View comment_list_line_v;
		/*等级*/
		TextView more_cloud_commnunity_list_item_level_value_tv;
	}
	
	/**
	 * 复制评论
	 */
	protected void copyComment(final String content){
		try {
			// A single choice at index 0; tapping it copies the content to the clipboard and shows
			// a short toast.
			final CharSequence[] items = { "复制评论" };
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("复制评论");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
						case 0:// 复制
							StringUtils.copyToClipboard(content, context);
							Toast.makeText(context, "已复制到剪切板", Toast.LENGTH_SHORT).show();
							break;
					}
				}
			});
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
