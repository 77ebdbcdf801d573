/*
 * Binds a list of community topics to list rows inflated from one layout, showing each topic in
 * one of three shapes: an activity card or an article card decoded from the topic's intro JSON, or
 * a plain post with title, text and pictures. getView inflates or reuses a row, fills the author
 * header and counters through bindUserInfo, resets the publish state, then dispatches on the topic
 * type to one binder. Praise and delete taps become Message objects for the Handler given to the
 * constructor, while taps on the row, cards, title, text and picture start other activities or the
 * publishing service. Every listener reads the list set through setTopics by position at click
 * time.
 */
package com.lanlelia.nvchuang.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.CommunityTopicModel;
import com.lanlelia.nvchuang.community.used.CommunityTopicUserModel;
import com.lanlelia.nvchuang.community.used.LinkTextview;
import com.lanlelia.nvchuang.community.used.PublishTopicModel;
import com.lanlelia.nvchuang.jiang.WebViewActivity;
import com.lanlelia.nvchuang.model.ActivityDetailModel;
import com.lanlelia.nvchuang.utils.ImagePagerActivity;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 社区帖子Adapter
 */
public class MultipleTypeTopicAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, resolve resources and start activities and the publishing service; the
	 * click listeners capture it.
	 */
	private Context context;
	/**
	 * Receives praise messages (what 1) and delete messages (what 0); the adapter only builds them
	 * and leaves the handling to its owner.
	 */
	private Handler handler;
	/**
	 * Screen width in pixels minus 30, the base for every picture size in bindTitleItem; on a 1080
	 * pixel wide screen it is 1050.
	 */
	private int contentWidth;
	/**
	 * When true, getView and the two card binders log each topic and its decoded intro under the
	 * tag "llh".
	 */
	private boolean debug = false;
	/**
	 * Held by reference, not copied; getView and every click listener index it by position, so
	 * changes to the list reach pending taps and should be followed by notifyDataSetChanged.
	 */
	private List<CommunityTopicModel> topics;
	/**
	 * Default options show a placeholder picture while loading, for an empty URI and on failure;
	 * head options do the same with another placeholder and draw the avatar as a white-bordered
	 * circle of border width 0. Both cache in memory and on disk.
	 */
	private DisplayImageOptions defaultImageOptions, headImageOptions;
	/**
	 * Formats activity start times as month, day, hour and minute in the China locale; only
	 * bindActivityItem uses it.
	 */
	private SimpleDateFormat dateFormat;
	/**
	 * Decodes each activity or article intro JSON into ActivityDetailModel.
	 */
	private Gson gson;
	/**
	 * Forwarded to CommunityDetailActivity as the "user_level" extra by the row, title and text
	 * click listeners.
	 */
	private int userLevel;

	/**
	 * Builds the image options, date format and Gson once, so getView does not allocate them per
	 * row, and initialises the shared ImageLoader if no other code has done so.
	 */
	public MultipleTypeTopicAdapter(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;

		defaultImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.defaultpic)
				.showImageForEmptyUri(R.mipmap.defaultpic).showImageOnFail(R.mipmap.defaultpic)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		headImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_icon)
				.showImageForEmptyUri(R.mipmap.default_icon).showImageOnFail(R.mipmap.default_icon)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new CircleBitmapDisplayer(Color.WHITE, 0)).build();
		gson = new Gson();
		dateFormat = new SimpleDateFormat("MM月dd HH:mm", Locale.CHINA);

		// ImageLoader is a process-wide singleton; init runs only when nothing has inited it yet,
		// so a configuration set elsewhere is kept.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).build();
			ImageLoader.getInstance().init(configuration);
		}

		// Halves and two-thirds of this value size the single picture and the picture grids, so
		// the 30 pixel deduction carries into every picture.
		contentWidth = context.getResources().getDisplayMetrics().widthPixels - 30;// 根据屏幕宽度调整一下图片显示的宽高
	}

	/**
	 * Replaces the backing list and asks the list view to redraw; passing null makes getCount
	 * return 0.
	 */
	public void setTopics(List<CommunityTopicModel> topics) {
		this.topics = topics;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null == topics ? 0 : topics.size();
	}

	/**
	 * Returns null for every position, so callers must take items from their own list rather than
	 * through the adapter.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Rows come from one layout holding every card; each bind pass sets the visibility of each
	 * optional part, so a recycled row shows only what the current topic needs.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Any exception while binding, such as bad JSON in intro or a non-numeric start time, is
		// printed, and the row is returned partly bound with its activity and article cards hidden,
		// so a recycled row does not show another topic's card.
		try {
			// A non-null convertView was created here and carries its ViewHolder as tag, so the
			// view lookups are skipped on reuse.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.new_community_topic_item, null);
				holder.community_topic_item_head_iv = (ImageView) convertView
						.findViewById(R.id.community_topic_item_head_iv);
				holder.community_topic_item_name_tv = (TextView) convertView
						.findViewById(R.id.community_topic_item_name_tv);
				holder.community_topic_item_job_tv = (TextView) convertView
						.findViewById(R.id.community_topic_item_job_tv);
				holder.community_topic_item_school_tv = (TextView) convertView
						.findViewById(R.id.community_topic_item_school_tv);
				holder.community_topic_item_title_tv = (TextView) convertView
						.findViewById(R.id.community_topic_item_title_tv);
				holder.community_topic_item_content_tv = (LinkTextview) convertView
						.findViewById(R.id.community_topic_item_content_tv);
				holder.community_topic_item_time_tv = (TextView) convertView
						.findViewById(R.id.community_topic_item_time_tv);
				holder.community_topic_item_read_number_tv = (TextView) convertView
						.findViewById(R.id.community_topic_item_read_number_tv);
				holder.community_topic_item_delete_tv = (TextView) convertView
						.findViewById(R.id.community_topic_item_delete_tv);
				holder.community_topic_item_comment_count_tv = (TextView) convertView
						.findViewById(R.id.community_topic_item_comment_count_tv);
				holder.community_topic_item_top_sign_iv = (ImageView) convertView
						.findViewById(R.id.community_topic_item_top_sign_iv);
				holder.community_topic_item_praise_linearlayout = (LinearLayout) convertView
						.findViewById(R.id.community_topic_item_praise_linearlayout);
				holder.community_topic_item_praise_imageview = (ImageView) convertView
						.findViewById(R.id.community_topic_item_praise_imageview);
				holder.community_topic_item_pic_ll = (RelativeLayout) convertView
						.findViewById(R.id.community_topic_item_pic_ll);
				holder.community_topic_item_pic_gridview = (GridView) convertView
						.findViewById(R.id.community_topic_item_pic_gridview);
				holder.community_topic_item_pic_img = (ImageView) convertView
						.findViewById(R.id.community_topic_item_pic_img);
				holder.community_topic_item_praise_textview_count = (TextView) convertView
						.findViewById(R.id.community_topic_item_praise_textview_count);
				holder.community_topic_item_activity_layout = (RelativeLayout) convertView
						.findViewById(R.id.community_topic_item_activity_rl);
				holder.community_topic_item_activity_title_tv = (TextView) convertView
						.findViewById(R.id.community_topic_item_activity_title_tv);
				holder.community_topic_item_activity_time_tv = (TextView) convertView
						.findViewById(R.id.community_topic_item_activity_time_tv);
				holder.community_topic_item_activity_place_tv = (TextView) convertView
						.findViewById(R.id.community_topic_item_activity_place_tv);
				holder.community_topic_item_activity_type_tv = (TextView) convertView
						.findViewById(R.id.community_topic_item_activity_type_tv);
				holder.community_topic_item_activity_apply_tv = (TextView) convertView
						.findViewById(R.id.community_topic_item_activity_apply_tv);
				holder.community_topic_item_activity_pic_iv = (ImageView) convertView
						.findViewById(R.id.community_topic_item_activity_pic_iv);
				holder.community_topic_item_article_layout = (RelativeLayout) convertView
						.findViewById(R.id.community_topic_item_article_rl);
				holder.community_topic_item_article_title_tv = (TextView) convertView
						.findViewById(R.id.community_topic_item_article_title_tv);
				holder.community_topic_item_article_content_tv = (TextView) convertView
						.findViewById(R.id.community_topic_item_article_content_tv);
				holder.community_topic_item_article_pic_iv = (ImageView) convertView
						.findViewById(R.id.community_topic_item_article_pic_iv);
				holder.community_topic_item_essence_tv = (TextView) convertView
						.findViewById(R.id.community_topic_item_essence_tv);
				holder.community_topic_item_type_activity_tv = (TextView) convertView
						.findViewById(R.id.community_topic_item_type_activity_tv);
				holder.community_topic_item_type_article_tv = (TextView) convertView
						.findViewById(R.id.community_topic_item_type_article_tv);

				// Storing the holder as tag lets later reuse fetch it without findViewById.
				convertView.setTag(holder);
			}

			// 用户基本信息
			final CommunityTopicUserModel model = topics.get(position).getUser();
			if (debug) {
				Log.e("llh", "model : " + topics.get(position));
			}

			// Runs before the type binders, so the header, counters and shared click handlers are
			// set for all three shapes.
			bindUserInfo(convertView, holder, position, model);

			// Clears any publish state left on a recycled row; bindTitleItem sets it again.
			setItemEnabled(holder, convertView, true);
			holder.community_topic_item_delete_tv.setEnabled(true);
			// Grey, disabled and not clickable is the normal state of the company and job line;
			// only a failed publish in bindTitleItem makes it red and tappable.
			holder.community_topic_item_school_tv.setTextColor(Color.parseColor("#797979"));
			holder.community_topic_item_school_tv.setEnabled(false);
			holder.community_topic_item_school_tv.setClickable(false);

			// Type "1" is an activity card and "2" an article card; any other value, null
			// included, gives a plain post, since the constant is compared first.
			if ("1".equals(topics.get(position).getType())) {
				bindActivityItem(holder, position);
			} else if ("2".equals(topics.get(position).getType())) {
				bindArticleItem(holder, position);
			} else {
				bindTitleItem(convertView, holder, position);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (convertView != null) {
				// Looks the cards up by id rather than through the holder, since the holder may
				// not have been tagged when the exception was thrown.
				convertView.findViewById(R.id.community_topic_item_activity_rl).setVisibility(View.GONE);
				convertView.findViewById(R.id.community_topic_item_article_rl).setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Caches each child view of a row so binding a recycled row needs no findViewById; the fields
	 * are filled once, when the row is inflated.
	 */
	static class ViewHolder {
		TextView community_topic_item_name_tv, community_topic_item_job_tv, community_topic_item_school_tv,
				community_topic_item_title_tv, community_topic_item_time_tv, community_topic_item_read_number_tv,
				community_topic_item_delete_tv, community_topic_item_comment_count_tv,
				community_topic_item_praise_textview_count, community_topic_item_activity_title_tv,
				community_topic_item_activity_time_tv, community_topic_item_activity_place_tv,
				community_topic_item_activity_type_tv, community_topic_item_activity_apply_tv,
				community_topic_item_article_title_tv, community_topic_item_article_content_tv,
				community_topic_item_type_activity_tv, community_topic_item_type_article_tv,community_topic_item_essence_tv;
		LinkTextview community_topic_item_content_tv;
		ImageView community_topic_item_head_iv, community_topic_item_top_sign_iv,
				community_topic_item_praise_imageview, community_topic_item_pic_img,
				community_topic_item_activity_pic_iv, community_topic_item_article_pic_iv;
		LinearLayout community_topic_item_praise_linearlayout;
		GridView community_topic_item_pic_gridview;
		RelativeLayout community_topic_item_pic_ll, community_topic_item_activity_layout,
				community_topic_item_article_layout;
	}

	/**
	 * Fills the author header, counters, essence mark, praise state and delete button, and sets
	 * the praise, delete and row listeners for every topic type. The listeners capture position,
	 * so each rebind replaces them with ones for the row's new topic.
	 */
	private void bindUserInfo(View view, ViewHolder holder, final int position, final CommunityTopicUserModel model) {
		// 用户头像
		if ("".equals(model.getUserIcon())) {
			ImageLoader.getInstance().displayImage(model.getUserIcon(), holder.community_topic_item_head_iv,
					headImageOptions);
		} else {
			ImageLoader.getInstance().displayImage(model.getUserIcon() + "?imageView2/1/w/80/h/80",
					holder.community_topic_item_head_iv, headImageOptions);
		}

		// 用户名
		holder.community_topic_item_name_tv.setText(model.getUserName());

		// 用户职位 公司

		if ("".equals(model.getUserCompany()) && "".equals(model.getUserJob())) {
			holder.community_topic_item_school_tv.setVisibility(View.GONE);
		} else {
			holder.community_topic_item_school_tv.setVisibility(View.VISIBLE);

			String company = model.getUserCompany();
			String job = model.getUserJob();
			// When the combined length exceeds 24, each part over 12 characters is cut to its
			// first 12 plus "..."; company 15 and job 13 characters (28) both become 15 long,
			// company 20 and job 5 (25) cuts only the company, and company 20 and job 3 (23) stay
			// whole.
			if ((company + job).length() > 24) {
				company = model.getUserCompany().length() > 12 ? model.getUserCompany().substring(0, 12) + "..."
						: model.getUserCompany();
				job = model.getUserJob().length() > 12 ? model.getUserJob().substring(0, 12) + "..."
						: model.getUserJob();
			}

			// Emptiness is tested on the raw values, then the possibly shortened ones are shown,
			// joined by two spaces when both exist.
			if ("".equals(model.getUserCompany())) {
				holder.community_topic_item_school_tv.setText(job);
			} else if ("".equals(model.getUserJob())) {
				holder.community_topic_item_school_tv.setText(company);
			} else {
				holder.community_topic_item_school_tv.setText(company + "  " + job);
			}
		}

		// 用户学校

		holder.community_topic_item_job_tv.setText(model.getSchoolShortName());

		// 帖子创建时间

		holder.community_topic_item_time_tv.setText(topics.get(position).getCreateDate());

		// 阅读数

		holder.community_topic_item_read_number_tv.setText("阅读数: " + topics.get(position).getBrowseNum());

		// 评论数

		holder.community_topic_item_comment_count_tv.setText("评论   " + topics.get(position).getCommentCount());

		// 点赞数

		holder.community_topic_item_praise_textview_count.setText(topics.get(position).getSupportCount());

		// 精华标识
		if (topics.get(position).getIsEssence() != null) {
			if ("1".equals(topics.get(position).getIsEssence())) {
				holder.community_topic_item_essence_tv.setVisibility(View.VISIBLE);
			} else {
				holder.community_topic_item_essence_tv.setVisibility(View.GONE);
			}
		} else {
			holder.community_topic_item_essence_tv.setVisibility(View.GONE);
		}

		// 删除按钮

		if (MyApplication.getLoginUser() != null)
			if (model.getUserId().equals(MyApplication.getCurrentUserId())) {// 说明是自己发的，可以删除
				holder.community_topic_item_delete_tv.setVisibility(View.VISIBLE);
			} else {
				holder.community_topic_item_delete_tv.setVisibility(View.GONE);
			}

		// 根据是否点过赞对点赞icon进行标识

		if ("0".equals(topics.get(position).getIsSupport())) {
			holder.community_topic_item_praise_imageview.setImageResource(R.drawable.dynamic_hand);
			holder.community_topic_item_praise_textview_count
					.setTextColor(context.getResources().getColor(R.color.dynamic_list_time_text_color));
		} else {
			holder.community_topic_item_praise_imageview.setImageResource(R.drawable.dynamic_hand_pre);
			holder.community_topic_item_praise_textview_count
					.setTextColor(context.getResources().getColor(R.color.blue));
		}

		// 点赞
		holder.community_topic_item_praise_linearlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点赞效果
				ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f);
				scaleAnimation.setDuration(300);
				scaleAnimation.setFillAfter(false);
				scaleAnimation.setInterpolator(new DecelerateInterpolator());
				((ImageView) v.findViewById(R.id.community_topic_item_praise_imageview))
						.startAnimation(scaleAnimation);
				Message message = new Message();
				message.what = 1;
				message.arg1 = position;
				if ("0".equals(topics.get(position).getIsSupport())) {
					message.arg2 = 0;
				} else {
					message.arg2 = 1;
				}
				handler.sendMessage(message);
			}
		});

		// 执行删除帖子

		holder.community_topic_item_delete_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = 0;
				message.arg1 = position;
				message.obj = topics.get(position).getCommunityId();
				// handleMessage is called directly, so the handler runs it at once inside the
				// click, unlike the praise message, which sendMessage queues.
				handler.handleMessage(message);
			}
		});

		// 跳转到帖子详情页

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, CommunityDetailActivity.class);
				intent.putExtra("id", topics.get(position).getTopicId());
				intent.putExtra("user_level", userLevel);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Shows the activity card and its type label and hides the title, text, picture grid, single
	 * picture and article card before filling the card from the intro.
	 */
	private void bindActivityItem(ViewHolder holder, final int position) {
		holder.community_topic_item_type_article_tv.setVisibility(View.GONE);
		holder.community_topic_item_type_activity_tv.setVisibility(View.VISIBLE);
		holder.community_topic_item_title_tv.setVisibility(View.GONE);
		holder.community_topic_item_content_tv.setVisibility(View.GONE);
		holder.community_topic_item_pic_ll.setVisibility(View.VISIBLE);
		holder.community_topic_item_pic_gridview.setVisibility(View.GONE);
		holder.community_topic_item_pic_img.setVisibility(View.GONE);
		holder.community_topic_item_activity_layout.setVisibility(View.VISIBLE);
		holder.community_topic_item_article_layout.setVisibility(View.GONE);
		// Intro holds the activity as JSON; malformed JSON throws, and getView's catch then hides
		// the card.
		final ActivityDetailModel activity = gson.fromJson(topics.get(position).getIntro(),
				ActivityDetailModel.class);

		if (debug) {
			Log.e("llh", "1 : " + topics.get(position).getIntro() + "\n" + activity);
		}

		// Text, picture and click handler are set only when the JSON gave an object with a title.
		if (null != activity && null != activity.getTitle()) {
			holder.community_topic_item_activity_title_tv.setText(activity.getTitle());
			// Start time is epoch seconds as a string and is multiplied by 1000 for Date, so "90"
			// becomes 90000 ms; an empty string clears the field, and a non-numeric or null value
			// throws NumberFormatException, caught in getView.
			if ("".equals(activity.getStartTime())) {
				holder.community_topic_item_activity_time_tv.setText("");
			} else {
				holder.community_topic_item_activity_time_tv.setText(
						dateFormat.format(new Date(Long.parseLong(activity.getStartTime()) * 1000)));
			}
			holder.community_topic_item_activity_place_tv.setText(activity.getSite());
			// The type and apply fields are always cleared for activity cards.
			holder.community_topic_item_activity_type_tv.setText("");
			holder.community_topic_item_activity_apply_tv.setText("");
			// With an empty picture URL the view is hidden but still given the empty URI, so a
			// recycled image is replaced by the placeholder; otherwise a resize query of width 200
			// and height 200 is appended.
			if ("".equals(activity.getImgurl())) {
				holder.community_topic_item_activity_pic_iv.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(activity.getImgurl(),
						holder.community_topic_item_activity_pic_iv, defaultImageOptions);
			} else {
				holder.community_topic_item_activity_pic_iv.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(activity.getImgurl() + "?imageView2/1/w/200/h/200",
						holder.community_topic_item_activity_pic_iv, defaultImageOptions);
			}

			// Opens WebViewActivity with the activity title as name, type "1" and the activity's
			// URL.
			holder.community_topic_item_activity_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(context, WebViewActivity.class);
					i.putExtra(WebViewActivity.EXTRA_NAME, activity.getTitle());
					i.putExtra(WebViewActivity.EXTRA_TYPE, "1");
					i.putExtra(WebViewActivity.EXTRA_URL, activity.getUrl());
					context.startActivity(i);
				}
			});
		}
	}

	/**
	 * Follows the same steps as bindActivityItem but shows the article card; the intro decodes
	 * into the same ActivityDetailModel, of which only title, content, picture and URL are used.
	 */
	private void bindArticleItem(ViewHolder holder, final int position) {

		holder.community_topic_item_type_article_tv.setVisibility(View.VISIBLE);
		holder.community_topic_item_type_activity_tv.setVisibility(View.GONE);
		holder.community_topic_item_title_tv.setVisibility(View.GONE);
		holder.community_topic_item_content_tv.setVisibility(View.GONE);
		holder.community_topic_item_pic_ll.setVisibility(View.VISIBLE);
		holder.community_topic_item_pic_gridview.setVisibility(View.GONE);
		holder.community_topic_item_pic_img.setVisibility(View.GONE);
		holder.community_topic_item_activity_layout.setVisibility(View.GONE);
		holder.community_topic_item_article_layout.setVisibility(View.VISIBLE);
		final ActivityDetailModel article = gson.fromJson(topics.get(position).getIntro(), ActivityDetailModel.class);

		if (debug) {
			Log.e("llh", "2 : " + topics.get(position).getIntro() + "\n" + article);
		}

		if (null != article && null != article.getTitle()) {
			holder.community_topic_item_article_title_tv.setText(article.getTitle());
			holder.community_topic_item_article_content_tv.setText(article.getContent());
			if ("".equals(article.getImgurl())) {
				holder.community_topic_item_article_pic_iv.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(article.getImgurl(),
						holder.community_topic_item_article_pic_iv, defaultImageOptions);
			} else {
				holder.community_topic_item_article_pic_iv.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(article.getImgurl() + "?imageView2/1/w/200/h/200",
						holder.community_topic_item_article_pic_iv, defaultImageOptions);
			}

			// Article taps also pass type "1", so that extra does not tell an article page from an
			// activity page.
			holder.community_topic_item_article_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(context, WebViewActivity.class);
					i.putExtra(WebViewActivity.EXTRA_NAME, article.getTitle());
					i.putExtra(WebViewActivity.EXTRA_TYPE, "1");
					i.putExtra(WebViewActivity.EXTRA_URL, article.getUrl());
					context.startActivity(i);
				}
			});
		}
	}

	/**
	 * Binds a plain post: title, optional text, pictures, publish state and the tap handlers for
	 * publish retry, title, text and picture.
	 */
	private void bindTitleItem(View view, ViewHolder holder, final int position) {
		holder.community_topic_item_type_article_tv.setVisibility(View.GONE);
		holder.community_topic_item_type_activity_tv.setVisibility(View.GONE);
		holder.community_topic_item_title_tv.setVisibility(View.VISIBLE);
		holder.community_topic_item_content_tv.setVisibility(View.GONE);
		holder.community_topic_item_activity_layout.setVisibility(View.GONE);
		holder.community_topic_item_article_layout.setVisibility(View.GONE);

		// 帖子title

		holder.community_topic_item_title_tv.setText(topics.get(position).getTitle());

		// 帖子内容
		if ("".equals(topics.get(position).getIntro())) {
			holder.community_topic_item_content_tv.setVisibility(View.GONE);
		} else {
			holder.community_topic_item_content_tv.setVisibility(View.VISIBLE);
			holder.community_topic_item_content_tv.setShortText(topics.get(position).getIntro());
		}

		// 帖子图片是否为空、网络图or本地缓存图片

		if (topics.get(position).getImgAddress().size() == 0) {
			holder.community_topic_item_pic_ll.setVisibility(View.GONE);
			holder.community_topic_item_pic_img.setVisibility(View.GONE);
			holder.community_topic_item_pic_gridview.setVisibility(View.GONE);
		} else {
			holder.community_topic_item_pic_ll.setVisibility(View.VISIBLE);
			final int size = topics.get(position).getImgAddress().size();
			if (size > 0) {
				holder.community_topic_item_pic_gridview.setVisibility(View.VISIBLE);
				// One picture goes to the single image view; two to four use a two-column grid;
				// five or more use a three-column grid.
				if (size == 1) {
					holder.community_topic_item_pic_img.setVisibility(View.VISIBLE);
					holder.community_topic_item_pic_gridview.setVisibility(View.GONE);
					holder.community_topic_item_pic_gridview.setNumColumns(1);
					// contentWidth * 1 / 2 is integer division before the float conversion, so
					// 1050 gives 525, which is also the width sent in the resize query.
					float picWidth = contentWidth * 1 / 2;
					holder.community_topic_item_pic_img.setAdjustViewBounds(true);
					holder.community_topic_item_pic_img.setMaxWidth((int) picWidth);

					if ((topics.get(position).getImgAddress().get(0)).contains("http")) {
						ImageLoader.getInstance().displayImage(
								topics.get(position).getImgAddress().get(0) + "?imageView/2/w/" + (int) picWidth
										+ "/q/100",
								holder.community_topic_item_pic_img, defaultImageOptions);
					} else {
						ImageLoader.getInstance().displayImage(
								"file://" + topics.get(position).getImgAddress().get(0),
								holder.community_topic_item_pic_img);
					}
				} else if (5 > size && size > 1) {
					holder.community_topic_item_pic_img.setVisibility(View.GONE);
					holder.community_topic_item_pic_gridview.setVisibility(View.VISIBLE);
					holder.community_topic_item_pic_gridview.setNumColumns(2);
					// Integer arithmetic: with contentWidth 1050, (525 - 20) / 2 = 252, and the
					// square grid is 252 * 2 + 20 = 524 pixels, the 20 being the one gap set
					// between the columns below.
					float cellWidth = (contentWidth * 1 / 2 - 20) / 2;
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							(int) (cellWidth * 2 + 20), (int) (cellWidth * 2 + 20));
					// A new PictureAdapter is built on each bind, sized to one cell and fed the
					// topic's address list.
					PictureAdapter adapter = new PictureAdapter(context);
					adapter.setItemSize((int) cellWidth);
					adapter.setUrls(topics.get(position).getImgAddress());
					holder.community_topic_item_pic_gridview.setHorizontalSpacing(20);
					holder.community_topic_item_pic_gridview.setVerticalSpacing(20);
					// These are RelativeLayout params, so the grid's parent in the layout must be
					// a RelativeLayout.
					holder.community_topic_item_pic_gridview.setLayoutParams(layoutParams);
					holder.community_topic_item_pic_gridview.setAdapter(adapter);
				} else if (size > 4) {
					holder.community_topic_item_pic_img.setVisibility(View.GONE);
					holder.community_topic_item_pic_gridview.setVisibility(View.VISIBLE);
					holder.community_topic_item_pic_gridview.setNumColumns(3);
					// With contentWidth 1050, (700 - 40) / 3 = 220, and the grid is 220 * 3 + 40 =
					// 700 pixels, covering three cells and two 20 pixel gaps.
					float cellWidth = (contentWidth * 2 / 3 - 40) / 3;
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							(int) (cellWidth * 3 + 40), (int) (cellWidth * 3 + 40));
					PictureAdapter adapter = new PictureAdapter(context);
					adapter.setItemSize((int) cellWidth);
					adapter.setUrls(topics.get(position).getImgAddress());
					holder.community_topic_item_pic_gridview.setHorizontalSpacing(20);
					holder.community_topic_item_pic_gridview.setVerticalSpacing(20);
					holder.community_topic_item_pic_gridview.setLayoutParams(layoutParams);
					holder.community_topic_item_pic_gridview.setAdapter(adapter);
				}
			} else {
				holder.community_topic_item_pic_ll.setVisibility(View.GONE);
				holder.community_topic_item_pic_gridview.setVisibility(View.GONE);
				holder.community_topic_item_pic_img.setVisibility(View.GONE);
			}
		}

		// 帖子状态
		if (topics.get(position).getTopicId().startsWith("0")) {
			if ("0".equals(topics.get(position).getResult())) {
				setItemEnabled(holder, view, true);
				holder.community_topic_item_delete_tv.setEnabled(true);
				holder.community_topic_item_school_tv.setTextColor(Color.parseColor("#797979"));
				holder.community_topic_item_school_tv.setEnabled(false);
				holder.community_topic_item_school_tv.setClickable(false);
			} else if ("1".equals(topics.get(position).getResult())) {
				setItemEnabled(holder, view, false);
				holder.community_topic_item_delete_tv.setEnabled(false);
				holder.community_topic_item_school_tv.setTextColor(Color.parseColor("#797979"));
				holder.community_topic_item_school_tv.setEnabled(false);
				holder.community_topic_item_school_tv.setClickable(false);
			} else if ("2".equals(topics.get(position).getResult())) {
				setItemEnabled(holder, view, false);
				holder.community_topic_item_delete_tv.setEnabled(true);
				holder.community_topic_item_school_tv.setTextColor(Color.parseColor("#ff0000"));
				holder.community_topic_item_school_tv.setEnabled(true);
				holder.community_topic_item_school_tv.setClickable(true);
			}
		} else {
			setItemEnabled(holder, view, true);
			holder.community_topic_item_delete_tv.setEnabled(true);
			holder.community_topic_item_school_tv.setTextColor(Color.parseColor("#797979"));
			holder.community_topic_item_school_tv.setEnabled(false);
			holder.community_topic_item_school_tv.setClickable(false);
		}

		// 发布失败点击事件

		holder.community_topic_item_school_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap disables the line and shows a publishing text at once, so a second tap
				// cannot start another upload; it then rebuilds a PublishTopicModel from the
				// topic, with the image list as a JSON array string, and hands it to
				// PublishTopicService.
				TextView button = ((TextView) v.findViewById(R.id.community_topic_item_school_tv));
				button.setEnabled(false);
				button.setText("正在发布...");
				button.setTextColor(Color.parseColor("#797979"));

				Gson gson = new Gson();
				PublishTopicModel model = new PublishTopicModel();
				model.setUserId(MyApplication.getCurrentUserId());
				model.setTopicId(topics.get(position).getTopicId());
				model.setCommunityId(topics.get(position).getCommunityId());
				model.setTitle(topics.get(position).getTitle());
				model.setIntro(topics.get(position).getIntro());
				model.setImgAddress(gson.toJson(topics.get(position).getImgAddress()));

				Intent intent = new Intent();
				intent.setClass(context, PublishTopicService.class);
				intent.putExtra("model", model);
				context.startService(intent);
			}
		});

		// 标题点击跳转
		holder.community_topic_item_title_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast requires the title view to be a LinkTextview in the layout, although
				// the holder types it as TextView.
				LinkTextview linkTextview = (LinkTextview) v.findViewById(R.id.community_topic_item_title_tv);
				if (linkTextview.getIsUrl()) {
					linkTextview.setIsUrl(false);
				} else {
					Intent intent = new Intent();
					intent.setClass(context, CommunityDetailActivity.class);
					intent.putExtra("id", topics.get(position).getTopicId());
					intent.putExtra("user_level", userLevel);
					context.startActivity(intent);
				}
			}
		});

		holder.community_topic_item_content_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LinkTextview linkTextview = (LinkTextview) v;
				if (linkTextview.getIsUrl()) {
					linkTextview.setIsUrl(false);
				} else {
					Intent intent = new Intent();
					intent.setClass(context, CommunityDetailActivity.class);
					intent.putExtra("id", topics.get(position).getTopicId());
					intent.putExtra("user_level", userLevel);
					context.startActivity(intent);
				}
			}
		});

		// The tag stores the position, but the listener below uses its captured position instead.
		holder.community_topic_item_pic_img.setTag(position);
		holder.community_topic_item_pic_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The image list is cast to ArrayList, so getImgAddress must return one; the pager
				// opens at the first image and gets half the content width.
				CommunityTopicModel model = topics.get(position);
				Intent intent = new Intent(context, ImagePagerActivity.class);
				intent.putStringArrayListExtra("images", (ArrayList<String>) model.getImgAddress());
				intent.putExtra("position", 0);
				intent.putExtra("image_width", contentWidth * 1 / 2);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Enables or disables the title, text, praise area, single picture and whole row together; a
	 * disabled view ignores taps, which is how rows still publishing or failed block navigation
	 * and praise.
	 */
	private void setItemEnabled(ViewHolder holder, View convertView, boolean enabled) {
		holder.community_topic_item_title_tv.setEnabled(enabled);
		holder.community_topic_item_content_tv.setEnabled(enabled);
		holder.community_topic_item_content_tv.setEnabled(enabled);
		holder.community_topic_item_praise_linearlayout.setEnabled(enabled);
		holder.community_topic_item_pic_img.setEnabled(enabled);
		convertView.setEnabled(enabled);
	}

}
