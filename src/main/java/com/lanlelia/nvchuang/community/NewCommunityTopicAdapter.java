/*
 * Turns a list of CommunityTopicModel objects into ListView rows of two kinds: pinned rows, whose
 * isTop is "1", and ordinary rows. An ordinary row gets the poster's details, counts and buttons
 * from bindCommonInfo and is then filled by a second binder chosen by the topic's type: "1" for an
 * activity card, "2" for an article card, anything else for a user topic with text and pictures.
 * Praise and delete clicks are reported as Messages to the Handler given to the constructor. Other
 * clicks start CommunityDetailActivity, WebViewActivity, ImagePagerActivity or
 * PublishTopicService. No rows appear until setTopics supplies a list.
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
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewCommunityTopicAdapter extends BaseAdapter {
	/**
	 * When true, getView and the activity and article binders log the model and its raw content
	 * under the tag "llh". It is false by default and nothing here changes it.
	 */
	private boolean debugEnabled = false;

	private Context context;
	private List<CommunityTopicModel> topics;
	private Handler handler;

	/**
	 * imageOptions serves topic, activity and article pictures, with a default picture and a 300
	 * ms fade-in. headOptions serves avatars, drawing them as circles with the default icon as
	 * placeholder.
	 */
	private DisplayImageOptions imageOptions;
	private DisplayImageOptions headOptions;
	private Gson gson;
	/**
	 * Formats activity start times in bindActivityItem as month, day, hour and minute, using the
	 * China locale.
	 */
	private SimpleDateFormat dateFormat;
	/**
	 * Screen width in pixels minus 30, computed once in the constructor and used to size every
	 * topic picture. For example, a 1080-pixel-wide screen gives 1050.
	 */
	private int picWidth;
	/**
	 * Sent as the "user_level" extra with every CommunityDetailActivity intent. It stays 0 until
	 * setUserLevel is called.
	 */
	private int userLevel;

	public NewCommunityTopicAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;

		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.defaultpic).showImageForEmptyUri(R.mipmap.defaultpic)
				.showImageOnFail(R.mipmap.defaultpic).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_icon).showImageForEmptyUri(R.mipmap.default_icon)
				.showImageOnFail(R.mipmap.default_icon).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new CircleBitmapDisplayer(Color.WHITE, 0)).build();
		gson = new Gson();
		dateFormat = new SimpleDateFormat("MM月dd HH:mm", Locale.CHINA);

		// ImageLoader is a process-wide singleton and must be initialised before displayImage is
		// called. This check initialises it with a default configuration only when no other code
		// has done so, so an existing configuration is kept.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
					context).build();
			ImageLoader.getInstance().init(configuration);
		}

		picWidth = context.getResources().getDisplayMetrics().widthPixels - 30;
	}

	/**
	 * Keeps a reference to the caller's list rather than a copy, so later changes to that list
	 * show up on the next redraw. notifyDataSetChanged makes the ListView rebind its visible rows
	 * at once.
	 */
	public void setTopics(List<CommunityTopicModel> topics) {
		this.topics = topics;
		notifyDataSetChanged();
	}
	
	/**
	 * No redraw is needed here: each click listener reads the userLevel field when it fires, so
	 * rows already on screen pass the new value too.
	 */
	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	@Override
	public int getCount() {
		return topics == null ? 0 : topics.size();
	}

	/**
	 * getItem always returns null and getItemId always returns 0, so code that needs a row's model
	 * must index the list it gave to setTopics.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// item view type start
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Any failure, such as a null list or a position out of range, falls through to type 0.
		try {
			if ("1".equals(topics.get(position).getIsTop())) {
				return 1;
			} else
				return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Inflates the layout that matches the row's type, with no parent. If the type lookup or the
	 * inflate throws, it falls back to the ordinary layout.
	 */
	private View inflateItemView(int position) {
		View view = null;

		try {
			if (getItemViewType(position) == 0) {
				view = View.inflate(context, R.layout.new_community_topic_item,
						null);
			} else {
				view = View.inflate(context,
						R.layout.community_topic_item_top, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			view = View.inflate(context, R.layout.new_community_topic_item,
					null);
		}

		return view;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		// Remembered so that the retry after a binding failure happens at most once: the retry
		// passes a null convertView, so recycled is false on the second call and the method cannot
		// recurse again.
		final boolean recycled = convertView != null;

		// Any exception while binding is logged and the view is still returned. One bad item
		// leaves its row partly bound rather than stopping the list; a recycled row is bound
		// again on a fresh view, so it keeps nothing from the topic it showed before.
		try {
			// Every view this adapter creates stores its ViewHolder as its tag at creation, so a
			// recycled view already carries the lookups.
			if (view != null) {
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				view = inflateItemView(position);

				holder.community_topic_item_head_iv = (ImageView) view
						.findViewById(R.id.community_topic_item_head_iv);
				holder.community_topic_item_name_tv = (TextView) view
						.findViewById(R.id.community_topic_item_name_tv);
				holder.community_topic_item_job_tv = (TextView) view
						.findViewById(R.id.community_topic_item_job_tv);
				holder.community_topic_item_school_tv = (TextView) view
						.findViewById(R.id.community_topic_item_school_tv);
				holder.community_topic_item_title_tv = (TextView) view
						.findViewById(R.id.community_topic_item_title_tv);
				holder.community_topic_item_content_tv = (LinkTextview) view
						.findViewById(R.id.community_topic_item_content_tv);
				holder.community_topic_item_time_tv = (TextView) view
						.findViewById(R.id.community_topic_item_time_tv);
				holder.community_topic_item_read_number_tv = (TextView) view
						.findViewById(R.id.community_topic_item_read_number_tv);
				holder.community_topic_item_delete_tv = (TextView) view
						.findViewById(R.id.community_topic_item_delete_tv);
				holder.community_topic_item_comment_count_tv = (TextView) view
						.findViewById(R.id.community_topic_item_comment_count_tv);
				holder.community_topic_item_top_sign_iv = (ImageView) view
						.findViewById(R.id.community_topic_item_top_sign_iv);
				holder.community_topic_item_praise_linearlayout = (LinearLayout) view
						.findViewById(R.id.community_topic_item_praise_linearlayout);
				holder.community_topic_item_praise_imageview = (ImageView) view
						.findViewById(R.id.community_topic_item_praise_imageview);
				holder.community_topic_item_pic_ll = (RelativeLayout) view
						.findViewById(R.id.community_topic_item_pic_ll);
				holder.community_topic_item_pic_gridview = (GridView) view
						.findViewById(R.id.community_topic_item_pic_gridview);
				holder.community_topic_item_pic_img = (ImageView) view
						.findViewById(R.id.community_topic_item_pic_img);
				holder.community_topic_item_praise_textview_count = (TextView) view
						.findViewById(R.id.community_topic_item_praise_textview_count);
				holder.community_topic_item_activity_layout = (RelativeLayout) view
						.findViewById(R.id.community_topic_item_activity_rl);
				holder.community_topic_item_activity_title_tv = (TextView) view
						.findViewById(R.id.community_topic_item_activity_title_tv);
				holder.community_topic_item_activity_time_tv = (TextView) view
						.findViewById(R.id.community_topic_item_activity_time_tv);
				holder.community_topic_item_activity_place_tv = (TextView) view
						.findViewById(R.id.community_topic_item_activity_place_tv);
				holder.community_topic_item_activity_type_tv = (TextView) view
						.findViewById(R.id.community_topic_item_activity_type_tv);
				holder.community_topic_item_activity_apply_tv = (TextView) view
						.findViewById(R.id.community_topic_item_activity_apply_tv);
				holder.community_topic_item_activity_pic_iv = (ImageView) view
						.findViewById(R.id.community_topic_item_activity_pic_iv);
				holder.community_topic_item_article_layout = (RelativeLayout) view
						.findViewById(R.id.community_topic_item_article_rl);
				holder.community_topic_item_article_title_tv = (TextView) view
						.findViewById(R.id.community_topic_item_article_title_tv);
				holder.community_topic_item_article_content_tv = (TextView) view
						.findViewById(R.id.community_topic_item_article_content_tv);
				holder.community_topic_item_article_pic_iv = (ImageView) view
						.findViewById(R.id.community_topic_item_article_pic_iv);

				holder.community_topic_item_essence_tv = (TextView) view
						.findViewById(R.id.community_topic_item_essence_tv);

				holder.community_topic_item_type_activity_tv = (TextView) view
						.findViewById(R.id.community_topic_item_type_activity_tv);
				holder.community_topic_item_type_article_tv = (TextView) view
						.findViewById(R.id.community_topic_item_type_article_tv);

				holder.community_topic_item_top_name_tv = (TextView) view
						.findViewById(R.id.community_topic_item_top_name_tv);

				view.setTag(holder);
			}

			// The user model is read for both row types but is only used on the ordinary path.
			CommunityTopicUserModel userModel = topics.get(position).getUser();
			if (debugEnabled) {
				Log.e("llh", "model : " + topics.get(position));
			}

			// After the common info is bound, the row is enabled and the school line is reset to
			// grey, disabled and not clickable. This clears any failed-publish state a recycled
			// row may carry from bindTopicItem, which can then set it again.
			if (getItemViewType(position) == 0) {
				// 头像、姓名、简介、时间、点赞数、评论、删除
				bindCommonInfo(view, holder, position, userModel);
				setItemEnabled(holder, view, true);
				holder.community_topic_item_delete_tv.setEnabled(true);
				holder.community_topic_item_school_tv.setTextColor(Color
						.parseColor("#797979"));
				holder.community_topic_item_school_tv.setEnabled(false);
				holder.community_topic_item_school_tv.setClickable(false);

				// The type string picks the card: "1" is an activity, "2" is an article, and any
				// other value, null included, is bound as a user topic.
				if ("1".equals(topics.get(position).getType())) {
					// 1、活动
					bindActivityItem(holder, position);
				} else if ("2".equals(topics.get(position).getType())) {
					// 2、文章
					bindArticleItem(holder, position);
				} else {
					// 话题
					bindTopicItem(view, holder, position);
				}
			} else {
				// 置顶
				holder.community_topic_item_top_name_tv.setText(topics.get(
						position).getTitle());

				// Pinned rows only show the title. The whole row opens the topic's detail screen.
				// The listener is set on every bind, so it replaces the one from the topic the
				// view showed before.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context,
								CommunityDetailActivity.class);
						intent.putExtra("id", topics.get(position).getId());
						intent.putExtra("user_level", userLevel);
						context.startActivity(intent);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure on a recycled row rebuilds it from scratch. A failure on a freshly
			// inflated row returns that row as far as it was bound.
			if (recycled) {
				return getView(position, null, parent);
			}
		}

		return view;
	}

	/**
	 * Binds the avatar, name, school and job line, counts, essence badge, delete visibility,
	 * praise state and the row's click listeners. It is shared by the activity, article and topic
	 * layouts.
	 */
	private void bindCommonInfo(View rootView, ViewHolder holder,
			final int position, CommunityTopicUserModel userModel) {
		// An empty avatar URL is passed through unchanged, so headOptions shows the default icon
		// for an empty URI. Any other URL gets a query that asks the image server for an 80 by 80
		// thumbnail.
		if ("".equals(userModel.getAvatar())) {
			ImageLoader.getInstance().displayImage(userModel.getAvatar(),
					holder.community_topic_item_head_iv, headOptions);
		} else {
			ImageLoader.getInstance().displayImage(
					userModel.getAvatar() + "?imageView2/1/w/80/h/80",
					holder.community_topic_item_head_iv, headOptions);
		}
		holder.community_topic_item_name_tv.setText(userModel.getName());
		// The school and job line is hidden only when both values are empty strings.
		if ("".equals(userModel.getSchool()) && "".equals(userModel.getJob())) {
			holder.community_topic_item_school_tv.setVisibility(View.GONE);
		} else {
			holder.community_topic_item_school_tv.setVisibility(View.VISIBLE);

			String originalSchool = userModel.getSchool();
			String originalJob = userModel.getJob();

			String currentSchool = originalSchool;
			String currentJob = originalJob;

			// Shortening only happens when the two strings together are longer than 24 characters.
			// Then each one over 12 characters is cut to 12 and followed by "...". For example, a
			// 15-character school and a 10-character job total 25, so the school becomes 12
			// characters plus "..." and the job stays whole. A 14-character school and an
			// 8-character job total 22, so both are kept whole.
			if ((originalSchool + originalJob).length() > 24) {
				if (userModel.getSchool().length() > 12) {
					currentSchool = userModel.getSchool().substring(0, 12) + "...";
				} else {
					currentSchool = userModel.getSchool();
				}
				if (userModel.getJob().length() > 12) {
					currentJob = userModel.getJob().substring(0, 12) + "...";
				} else {
					currentJob = userModel.getJob();
				}
			}

			// When the school is empty the job is shown alone, and when the job is empty the
			// school is shown alone. Otherwise both are shown, separated by two spaces.
			if ("".equals(userModel.getSchool())) {
				holder.community_topic_item_school_tv.setText(currentJob);
			} else if ("".equals(userModel.getJob())) {
				holder.community_topic_item_school_tv.setText(currentSchool);
			} else {
				holder.community_topic_item_school_tv
						.setText(currentSchool + "  " + currentJob);
			}

		}
		// The job title goes to its own view, separate from the job shown on the school line.
		holder.community_topic_item_job_tv.setText(userModel.getJobTitle());
		holder.community_topic_item_time_tv.setText(topics.get(position).getTime());
		holder.community_topic_item_read_number_tv.setText("阅读数: "
				+ topics.get(position).getReadCount());
		holder.community_topic_item_comment_count_tv.setText("评论   "
				+ topics.get(position).getCommentCount());
		holder.community_topic_item_praise_textview_count
				.setText(topics.get(position).getPraiseCount());

		// The essence badge is shown only for "1". A null or any other value hides it, and it is
		// set on every bind so a recycled row does not keep the badge from its last topic.
		if (topics.get(position).getIsEssence() != null) {
			if ("1".equals(topics.get(position).getIsEssence())) {
				holder.community_topic_item_essence_tv
						.setVisibility(View.VISIBLE);
			} else {
				holder.community_topic_item_essence_tv.setVisibility(View.GONE);
			}
		} else {
			holder.community_topic_item_essence_tv.setVisibility(View.GONE);
		}

		// Delete is shown only when the poster's user id equals the current user's id. When no
		// user is logged in, the delete view's visibility is not changed here.
		if (MyApplication.getLoginUser() != null) {
			if (userModel.getUserId().equals(MyApplication.getCurrentUserId())) {
				holder.community_topic_item_delete_tv
						.setVisibility(View.VISIBLE);
			} else {
				holder.community_topic_item_delete_tv.setVisibility(View.GONE);
			}
		}

		// Only "0" counts as not praised and shows the plain hand in the time-text colour. Every
		// other value shows the pressed hand in blue.
		if ("0".equals(topics.get(position).getIsPraised())) {
			holder.community_topic_item_praise_imageview
					.setImageResource(R.drawable.dynamic_hand);
			holder.community_topic_item_praise_textview_count
					.setTextColor(context.getResources().getColor(
							R.color.dynamic_list_time_text_color));
		} else {
			holder.community_topic_item_praise_imageview
					.setImageResource(R.drawable.dynamic_hand_pre);
			holder.community_topic_item_praise_textview_count
					.setTextColor(context.getResources().getColor(R.color.blue));
		}

		// A tap briefly scales the hand from 1 to 1.3 over 300 ms. Because fillAfter is false, the
		// hand returns to normal size afterwards.
		holder.community_topic_item_praise_linearlayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 放大动画
						ScaleAnimation animation = new ScaleAnimation(1f,
								1.3f, 1f, 1.3f);
						animation.setDuration(300);
						animation.setFillAfter(false);
						animation.setInterpolator(new DecelerateInterpolator());
						((ImageView) v
								.findViewById(R.id.community_topic_item_praise_imageview))
								.startAnimation(animation);

						// Sends what 1 with the row position in arg1, and arg2 set to 0 to praise
						// or 1 to cancel, depending on the model's current isPraised. The adapter
						// does not change the model itself, so the icon only changes when the row
						// is rebound after isPraised has been updated.
						Message message = new Message();
						message.what = 1;
						message.arg1 = position;
						if ("0".equals(topics.get(position).getIsPraised())) {
							// 未点赞，执行点赞操作
							message.arg2 = 0;
						} else {
							// 已点赞，执行取消点赞操作
							message.arg2 = 1;
						}
						handler.sendMessage(message);
					}
				});
		holder.community_topic_item_delete_tv
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sends what 0 with the position and the topic's communityId.
						// handleMessage is called directly, so it runs at once on the clicking
						// thread rather than being queued as the praise message is.
						Message message = new Message();
						message.what = 0;
						message.arg1 = position;
						message.obj = topics.get(position).getCommunityId();
						handler.handleMessage(message);
					}
				});
		// A tap anywhere else on the row opens the detail screen. The click is blocked whenever
		// setItemEnabled has disabled the row.
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, CommunityDetailActivity.class);
				intent.putExtra("id", topics.get(position).getId());
				intent.putExtra("user_level", userLevel);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Shows the activity card and its tag, and hides the topic title, content, grid, single
	 * picture and article card. The picture container stays visible because the card sits inside
	 * it.
	 */
	private void bindActivityItem(ViewHolder holder, int position) {
		holder.community_topic_item_type_article_tv.setVisibility(View.GONE);
		holder.community_topic_item_type_activity_tv.setVisibility(View.VISIBLE);

		holder.community_topic_item_title_tv.setVisibility(View.GONE);
		holder.community_topic_item_content_tv.setVisibility(View.GONE);
		holder.community_topic_item_pic_ll.setVisibility(View.VISIBLE);
		holder.community_topic_item_pic_gridview.setVisibility(View.GONE);
		holder.community_topic_item_pic_img.setVisibility(View.GONE);
		holder.community_topic_item_activity_layout.setVisibility(View.VISIBLE);
		holder.community_topic_item_article_layout.setVisibility(View.GONE);

		// The topic's content is expected to be a JSON object. Gson returns null for null or empty
		// content, and it throws on malformed JSON; that exception reaches the catch in getView.
		final ActivityDetailModel activity = gson.fromJson(topics.get(position)
				.getContent(), ActivityDetailModel.class);
		if (debugEnabled) {
			Log.e("llh", "1 : " + topics.get(position).getContent() + "\n" + activity);
		}
		if (activity != null) {
			// The card's text, picture and click listener are only bound when the parsed title is
			// non-null.
			if (activity.getTitle() != null) {
				holder.community_topic_item_activity_title_tv.setText(activity
						.getTitle());
				// The start time is a string holding Unix seconds, so it is multiplied by 1000 to
				// get the milliseconds Date expects. For example, "60" becomes 60000 ms. A
				// non-numeric value throws NumberFormatException, which is handled in getView.
				if (activity.getStartTime() != null && !"".equals(activity.getStartTime())) {
					holder.community_topic_item_activity_time_tv.setText(dateFormat.format(new Date(
							Long.parseLong(activity.getStartTime()) * 1000)));
				} else {
					holder.community_topic_item_activity_time_tv.setText("");
				}
				holder.community_topic_item_activity_place_tv.setText(activity
						.getAddress());
				// The type and apply views are always cleared for activity cards.
				holder.community_topic_item_activity_type_tv.setText("");
				holder.community_topic_item_activity_apply_tv.setText("");

				// A non-empty image URL is loaded as a 200 by 200 thumbnail. Otherwise the view is
				// hidden, but displayImage is still called with the empty or null URL so the
				// loader drops any pending load for this recycled view and shows the empty-URI
				// placeholder.
				if (activity.getImageUrl() != null && !"".equals(activity.getImageUrl())) {
					holder.community_topic_item_activity_pic_iv
							.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(activity.getImageUrl()+"?imageView2/1/w/200/h/200",
							holder.community_topic_item_activity_pic_iv,
							imageOptions);
				} else {
					holder.community_topic_item_activity_pic_iv
							.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(activity.getImageUrl(),
							holder.community_topic_item_activity_pic_iv,
							imageOptions);
				}

				// Opens the activity's URL in WebViewActivity, with its title as the name and type
				// "1".
				holder.community_topic_item_activity_layout
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(context, WebViewActivity.class);
								intent.putExtra(WebViewActivity.EXTRA_NAME,
										activity.getTitle());
								intent.putExtra(WebViewActivity.EXTRA_TYPE, "1");
								intent.putExtra(WebViewActivity.EXTRA_URL,
										activity.getUrl());
								context.startActivity(intent);
							}
						});
			}
		}
	}

	/**
	 * Mirrors bindActivityItem for articles. It shows the article card with its title, summary and
	 * picture, and reads the same ActivityDetailModel JSON from the content.
	 */
	private void bindArticleItem(ViewHolder holder, int position) {
		holder.community_topic_item_type_article_tv.setVisibility(View.VISIBLE);
		holder.community_topic_item_type_activity_tv.setVisibility(View.GONE);
		
		holder.community_topic_item_title_tv.setVisibility(View.GONE);
		holder.community_topic_item_content_tv.setVisibility(View.GONE);
		holder.community_topic_item_pic_ll.setVisibility(View.VISIBLE);
		holder.community_topic_item_pic_gridview.setVisibility(View.GONE);
		holder.community_topic_item_pic_img.setVisibility(View.GONE);
		holder.community_topic_item_activity_layout.setVisibility(View.GONE);
		holder.community_topic_item_article_layout.setVisibility(View.VISIBLE);

		final ActivityDetailModel activity = gson.fromJson(topics.get(position)
				.getContent(), ActivityDetailModel.class);
		if (debugEnabled) {
			Log.e("llh", "2 : " + topics.get(position).getContent() + "\n" + activity);
		}
		if (activity != null) {
			if (activity.getTitle() != null) {
				holder.community_topic_item_article_title_tv.setText(activity
						.getTitle());
				holder.community_topic_item_article_content_tv.setText(activity
						.getSummary());
				// Only an empty string counts as no picture here. Any other value, null included,
				// is requested as a 200 by 200 thumbnail.
				if ("".equals(activity.getImageUrl())) {
					holder.community_topic_item_article_pic_iv
							.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(activity.getImageUrl(),
							holder.community_topic_item_article_pic_iv,
							imageOptions);
				} else {
					holder.community_topic_item_article_pic_iv
							.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(activity.getImageUrl()+"?imageView2/1/w/200/h/200",
							holder.community_topic_item_article_pic_iv,
							imageOptions);
				}
				// Opens the article's URL in WebViewActivity, the same way activity cards do.
				holder.community_topic_item_article_layout
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(context, WebViewActivity.class);
								intent.putExtra(WebViewActivity.EXTRA_NAME,
										activity.getTitle());
								intent.putExtra(WebViewActivity.EXTRA_TYPE, "1");
								intent.putExtra(WebViewActivity.EXTRA_URL,
										activity.getUrl());
								context.startActivity(intent);
							}
						});
			}
		}
	}

	/**
	 * Binds a user topic: its title, optional text, a picture layout chosen by picture count, and
	 * the publish state of topics kept only on the device. It also sets the retry, title, content
	 * and picture click listeners.
	 */
	private void bindTopicItem(View rootView, ViewHolder holder,
			final int position) {
		holder.community_topic_item_type_article_tv.setVisibility(View.GONE);
		holder.community_topic_item_type_activity_tv.setVisibility(View.GONE);
		
		holder.community_topic_item_title_tv.setVisibility(View.VISIBLE);
		holder.community_topic_item_content_tv.setVisibility(View.GONE);
		holder.community_topic_item_activity_layout.setVisibility(View.GONE);
		holder.community_topic_item_article_layout.setVisibility(View.GONE);

		holder.community_topic_item_title_tv
				.setText(topics.get(position).getTitle());
		// Empty content hides the text view. Any other content is handed to
		// LinkTextview.setShortText.
		if ("".equals(topics.get(position).getContent())) {
			holder.community_topic_item_content_tv.setVisibility(View.GONE);
		} else {
			holder.community_topic_item_content_tv.setVisibility(View.VISIBLE);
			holder.community_topic_item_content_tv
					.setShortText(topics.get(position).getContent());
		}

		// getPictures must not return null, because its size is read directly. With no pictures
		// the whole picture area is hidden.
		if (topics.get(position).getPictures().size() == 0) {
			holder.community_topic_item_pic_ll.setVisibility(View.GONE);

			holder.community_topic_item_pic_img.setVisibility(View.GONE);
			holder.community_topic_item_pic_gridview.setVisibility(View.GONE);
		} else {
			holder.community_topic_item_pic_ll.setVisibility(View.VISIBLE);

			int picCount = topics.get(position).getPictures().size();
			if (picCount > 0) {
				holder.community_topic_item_pic_gridview
						.setVisibility(View.VISIBLE);

				// A single picture uses the standalone ImageView instead of the grid. With
				// adjustViewBounds on, its width is capped at half of picWidth and its height
				// follows the picture's aspect ratio. For a picWidth of 1050 the cap is 525.
				if (picCount == 1) {
					holder.community_topic_item_pic_img
							.setVisibility(View.VISIBLE);
					holder.community_topic_item_pic_gridview
							.setVisibility(View.GONE);

					holder.community_topic_item_pic_gridview.setNumColumns(1);
					// 只有一张图片时，取区域宽度的1/2作为最大宽度，图像的高度跟随宽度缩放
					float itemWidth = picWidth * 1 / 2;

					holder.community_topic_item_pic_img
							.setAdjustViewBounds(true);
					holder.community_topic_item_pic_img
							.setMaxWidth((int) itemWidth);

					if (topics.get(position).getPictures().get(0).contains("http")) {
						ImageLoader.getInstance().displayImage(
								topics.get(position).getPictures().get(0)
										+ "?imageView/2/w/"
										+ (int) itemWidth + "/q/100",
								holder.community_topic_item_pic_img,
								imageOptions);
					} else {
						ImageLoader.getInstance().displayImage(
								"file://"
										+ topics.get(position).getPictures().get(0),
								holder.community_topic_item_pic_img);
					}
				} else if (5 > picCount && picCount > 1) {
					holder.community_topic_item_pic_img
							.setVisibility(View.GONE);
					holder.community_topic_item_pic_gridview
							.setVisibility(View.VISIBLE);

					holder.community_topic_item_pic_gridview.setNumColumns(2);
					// 二至四张图片时以区域宽度的1/2作为网格宽度
					float itemWidth = picWidth * 1 / 2;
					itemWidth = (int) (itemWidth - 20) / 2;

					RelativeLayout.LayoutParams lpParent = new RelativeLayout.LayoutParams(
							(int) (itemWidth * 2 + 20),
							(int) (itemWidth * 2 + 20));

					// A new PictureAdapter is built on each bind, so a recycled grid never shows
					// the previous topic's pictures.
					PictureAdapter adapter = new PictureAdapter(context);
					adapter.setItemSize((int) itemWidth);
					adapter.setUrls(topics.get(position).getPictures());

					holder.community_topic_item_pic_gridview
							.setHorizontalSpacing(20);
					holder.community_topic_item_pic_gridview
							.setVerticalSpacing(20);
					holder.community_topic_item_pic_gridview
							.setLayoutParams(lpParent);
					holder.community_topic_item_pic_gridview
							.setAdapter(adapter);
				} else if (picCount > 4) {
					holder.community_topic_item_pic_img
							.setVisibility(View.GONE);
					holder.community_topic_item_pic_gridview
							.setVisibility(View.VISIBLE);

					holder.community_topic_item_pic_gridview.setNumColumns(3);
					// 其它情况下以区域宽度的2/3作为网格宽度
					float itemWidth = picWidth * 2 / 3;
					itemWidth = (int) (itemWidth - 40) / 3;

					RelativeLayout.LayoutParams lpParent = new RelativeLayout.LayoutParams(
							(int) (itemWidth * 3 + 40),
							(int) (itemWidth * 3 + 40));

					PictureAdapter adapter = new PictureAdapter(context);
					adapter.setItemSize((int) itemWidth);
					adapter.setUrls(topics.get(position).getPictures());

					holder.community_topic_item_pic_gridview
							.setHorizontalSpacing(20);
					holder.community_topic_item_pic_gridview
							.setVerticalSpacing(20);
					holder.community_topic_item_pic_gridview
							.setLayoutParams(lpParent);
					holder.community_topic_item_pic_gridview
							.setAdapter(adapter);
				}
			} else {
				holder.community_topic_item_pic_ll.setVisibility(View.GONE);
				holder.community_topic_item_pic_gridview.setVisibility(View.GONE);
				holder.community_topic_item_pic_img.setVisibility(View.GONE);
			}
		}

		// Ids starting with "0" take the publish-status path. Status "0" shows a normal row.
		// Status "1" disables the row and its delete view. Status "2" disables the row but keeps
		// delete enabled, and turns the school line red and tappable as a retry button. Any other
		// status leaves the defaults set in getView.
		if (topics.get(position).getId().startsWith("0")) {
			// 本地话题，按发布状态设置
			if ("0".equals(topics.get(position).getPublishStatus())) {
				setItemEnabled(holder, rootView, true);
				holder.community_topic_item_delete_tv.setEnabled(true);
				holder.community_topic_item_school_tv.setTextColor(Color
						.parseColor("#797979"));
				holder.community_topic_item_school_tv.setEnabled(false);
				holder.community_topic_item_school_tv.setClickable(false);
			} else if ("1".equals(topics.get(position).getPublishStatus())) {
				setItemEnabled(holder, rootView, false);
				holder.community_topic_item_delete_tv.setEnabled(false);
				holder.community_topic_item_school_tv.setTextColor(Color
						.parseColor("#797979"));
				holder.community_topic_item_school_tv.setEnabled(false);
				holder.community_topic_item_school_tv.setClickable(false);
			} else if ("2".equals(topics.get(position).getPublishStatus())) {
				// 2、发布失败，可点击重新发布
				setItemEnabled(holder, rootView, false);
				holder.community_topic_item_delete_tv.setEnabled(true);
				holder.community_topic_item_school_tv.setTextColor(Color
						.parseColor("#ff0000"));
				holder.community_topic_item_school_tv.setEnabled(true);
				holder.community_topic_item_school_tv.setClickable(true);
			}
		} else {
			setItemEnabled(holder, rootView, true);
			holder.community_topic_item_delete_tv.setEnabled(true);
			holder.community_topic_item_school_tv.setTextColor(Color
					.parseColor("#797979"));
			holder.community_topic_item_school_tv.setEnabled(false);
			holder.community_topic_item_school_tv.setClickable(false);
		}

		// setOnClickListener makes the view clickable again, so it is the enabled flag set above
		// that decides whether this listener fires. That flag is true only for publish status "2".
		holder.community_topic_item_school_tv
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TextView btn = (TextView) v
								.findViewById(R.id.community_topic_item_school_tv);
						// The button is disabled and relabelled before the service starts, so
						// repeated taps cannot start more than one publish for the same bind.
						btn.setEnabled(false);
						btn.setText("正在发布...");
						btn.setTextColor(Color.parseColor("#797979"));

						Gson gson = new Gson();

						// Rebuilds the publish request from the topic, using the current user's id
						// and the picture list serialised as a JSON array string, and hands it to
						// PublishTopicService under the "model" extra.
						PublishTopicModel publish = new PublishTopicModel();
						publish.setUserId(MyApplication.getCurrentUserId());
						publish.setTopicId(topics.get(position).getId());
						publish.setCommunityId(topics.get(position).getCommunityId());
						publish.setTitle(topics.get(position).getTitle());
						publish.setContent(topics.get(position).getContent());
						publish.setPictures(gson.toJson(topics.get(position)
								.getPictures()));

						Intent intent = new Intent();
						intent.setClass(context, PublishTopicService.class);
						intent.putExtra("model", publish);
						context.startService(intent);
					}
				});

		holder.community_topic_item_title_tv
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The cast requires the title view in the layout to be a LinkTextview.
						// When its isUrl flag is set, the flag is cleared and no detail screen
						// opens. Otherwise the detail screen opens.
						LinkTextview textView = (LinkTextview) v
								.findViewById(R.id.community_topic_item_title_tv);
						if (textView.getIsUrl()) {
							textView.setIsUrl(false);
						} else {
							Intent intent = new Intent();
							intent.setClass(context,
									CommunityDetailActivity.class);
							intent.putExtra("id", topics.get(position).getId());
							intent.putExtra("user_level", userLevel);
							context.startActivity(intent);
						}
					}
				});
		holder.community_topic_item_content_tv
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Follows the same isUrl rule as the title: when the flag is set it is
						// cleared and nothing else happens. Otherwise the detail screen opens.
						if (((LinkTextview) v).getIsUrl()) {
							((LinkTextview) v).setIsUrl(false);
						} else {
							Intent intent = new Intent();
							intent.setClass(context,
									CommunityDetailActivity.class);
							intent.putExtra("id", topics.get(position).getId());
							intent.putExtra("user_level", userLevel);
							context.startActivity(intent);
						}
					}
				});
		holder.community_topic_item_pic_img.setTag(position);
		holder.community_topic_item_pic_img
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CommunityTopicModel model = topics.get(position);

						Intent intent = new Intent(context,
								ImagePagerActivity.class);
						// The cast requires getPictures to return an ArrayList, because
						// putStringArrayListExtra needs one. The pager opens at the first picture
						// and is told to use half of picWidth as the image width.
						ArrayList<String> list = (ArrayList<String>) model
								.getPictures();
						intent.putStringArrayListExtra("images", list);
						intent.putExtra("position", 0);
						intent.putExtra("image_width", picWidth * 1 / 2);
						// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is
						// not an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
	}

	/**
	 * Enables or disables the title, content, praise button, single picture and the row itself
	 * together. The delete and school views are set separately by each caller.
	 */
	private void setItemEnabled(ViewHolder holder, View rootView,
			boolean enabled) {
		holder.community_topic_item_title_tv.setEnabled(enabled);
		holder.community_topic_item_content_tv.setEnabled(enabled);
		holder.community_topic_item_content_tv.setEnabled(enabled);
		holder.community_topic_item_praise_linearlayout.setEnabled(enabled);
		holder.community_topic_item_pic_img.setEnabled(enabled);
		rootView.setEnabled(enabled);
	}

	/**
	 * Holds the row's child views, looked up once when a view is inflated and reused while the
	 * view is recycled. For pinned rows only community_topic_item_top_name_tv is used, so fields
	 * whose ids the pinned layout lacks stay null.
	 */
	static class ViewHolder {
		ImageView community_topic_item_head_iv;
		TextView community_topic_item_name_tv;
		TextView community_topic_item_job_tv;
		TextView community_topic_item_school_tv;
		TextView community_topic_item_title_tv;
		LinkTextview community_topic_item_content_tv;
		TextView community_topic_item_time_tv;
		TextView community_topic_item_read_number_tv;
		TextView community_topic_item_delete_tv;
		TextView community_topic_item_comment_count_tv;
		ImageView community_topic_item_top_sign_iv;
		LinearLayout community_topic_item_praise_linearlayout;
		ImageView community_topic_item_praise_imageview;
		RelativeLayout community_topic_item_pic_ll;
		GridView community_topic_item_pic_gridview;
		ImageView community_topic_item_pic_img;
		TextView community_topic_item_praise_textview_count;
		RelativeLayout community_topic_item_activity_layout;
		TextView community_topic_item_activity_title_tv;
		TextView community_topic_item_activity_time_tv;
		TextView community_topic_item_activity_place_tv;
		TextView community_topic_item_activity_type_tv;
		TextView community_topic_item_activity_apply_tv;
		ImageView community_topic_item_activity_pic_iv;
		RelativeLayout community_topic_item_article_layout;
		TextView community_topic_item_article_title_tv;
		TextView community_topic_item_article_content_tv;
		ImageView community_topic_item_article_pic_iv;
		
		TextView community_topic_item_essence_tv;
		
		TextView community_topic_item_type_activity_tv;
		TextView community_topic_item_type_article_tv;
		
		TextView community_topic_item_top_name_tv;
	}
}
