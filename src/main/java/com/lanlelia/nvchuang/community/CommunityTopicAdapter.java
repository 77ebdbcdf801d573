/*
 * Binds a list of community topics to list rows that use one of two layouts: a full card for
 * topics whose top flag is "0", and a one-line title row for every other topic. getItemViewType
 * picks the layout, inflateItemView inflates it, and getView fills a ViewHolder once for each new
 * view and reuses it on recycled ones. Row actions leave the adapter in three ways. Delete and
 * praise clicks become Messages to the Handler passed in, resend starts PublishTopicService, and
 * title, content and row clicks open CommunityDetailActivity. contentWidth is computed once from
 * the screen width, and the picture layouts are sized from it.
 */
package com.lanlelia.nvchuang.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.CommunityTopicModel;
import com.lanlelia.nvchuang.community.used.CommunityTopicUserModel;
import com.lanlelia.nvchuang.community.used.LinkTextview;
import com.lanlelia.nvchuang.community.used.PublishTopicModel;
import com.lanlelia.nvchuang.utils.ImagePagerActivity;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CommunityTopicAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference from setTopics and null until then, which getCount reports as zero rows.
	 * The binders and click listeners index it by position when they run, so a replaced or
	 * shortened list has to be followed by a refresh.
	 */
	private List<CommunityTopicModel> models;

	private DisplayImageOptions headOptions;// 头像-options
	private DisplayImageOptions picOptions;// 图片-options

	private int contentWidth;
	private int userLevel;
	/**
	 * Receives delete (what 0) and praise (what 1) messages built by the row click listeners in
	 * getView.
	 */
	private Handler handler;

	public CommunityTopicAdapter(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;

		// Topic pictures show the defaultpic placeholder while loading, for an empty URL and on
		// failure. They are cached in memory and on disk and fade in over 300 ms.
		this.picOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.defaultpic)
				.showImageForEmptyUri(R.mipmap.defaultpic)
				.showImageOnFail(R.mipmap.defaultpic)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// Avatars use the default_icon placeholder in the same three cases and are drawn as
		// circles with a zero-width white border.
		this.headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_icon)
				.showImageForEmptyUri(R.mipmap.default_icon)
				.showImageOnFail(R.mipmap.default_icon)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new CircleBitmapDisplayer(Integer.valueOf(Color.WHITE), 0.0F))
				.build();

		// displayImage needs the shared ImageLoader to be initialized. The first adapter built
		// sets it up with a default configuration, and later adapters leave the existing setup
		// alone.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
			ImageLoader.getInstance().init(config);
		}

		// This is 30 pixels less than the screen width. On a 1080-pixel screen it is 1050, the
		// figure used in the picture-size examples in getView.
		this.contentWidth = context.getResources().getDisplayMetrics().widthPixels - 30;
	}

	/**
	 * Description: 设置数据,并刷新界面 Parameters: models Return:
	 */
	public void setTopics(List<CommunityTopicModel> models) {
		// Keeps the caller's list itself rather than a copy. Later changes to that list show up
		// only after another setTopics call or notifyDataSetChanged.
		this.models = models;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return models == null ? 0 : models.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover both values getItemViewType returns, 0 and 1. That way the list recycles full
		// cards and title rows separately, and a recycled view holds a holder with the fields of
		// its own layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// 返回在listView中显示的view的类型id（要求从0开始）
		int type = 1;
		// Only an isTop value of exactly "0" gives the full card (type 0). Null, "1", any other
		// string, a null list entry or an out-of-range position all fall back to type 1, the
		// title-only row. For example, isTop "0" gives 0 and isTop null gives 1.
		try {
			if (models != null) {
				if (models.get(position).getIsTop() != null) {
					if ("0".equals(models.get(position).getIsTop())) {
						type = 0;// 普通的view
					} else {
						type = 1;// 置顶的view
					}
				} else {
					type = 1;// 置顶的view
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			type = 1;// 置顶的view
		}
		return type;
	}

	/**
	 * Description: listView item view 加载适配 Parameters: Return:
	 */
	private View inflateItemView(int position) {
		// Uses the same type test that getView uses to choose which holder fields to look up, so
		// the inflated layout and the filled holder always match.
		View view = null;
		try {
			if (getItemViewType(position) == 0) {
				view = View.inflate(context,
						R.layout.community_topic_item, null);
			} else {
				view = View.inflate(context,
						R.layout.community_topic_item_top, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		ViewHolder holder = null;
		// Taken before view may be replaced by a freshly inflated one, so the catch block can tell
		// whether the failed bind was on a recycled view.
		final boolean recycled = view != null;
		try {
			if (view != null) {
				// A recycled view comes from the same type bucket, so its tag already holds a
				// holder whose fields were found for that layout.
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				view = inflateItemView(position);
				// Full cards need all their child views found. Title rows need only their title
				// view, so every other field in their holder stays null and must not be used for
				// type 1.
				if (getItemViewType(position) == 0) {
					holder.community_topic_item_head_iv = (ImageView) view
							.findViewById(R.id.community_topic_item_head_iv);

					holder.community_topic_item_name_tv = (TextView) view
							.findViewById(R.id.community_topic_item_name_tv);// 用户姓名

					holder.community_topic_item_job_tv = (TextView) view
							.findViewById(R.id.community_topic_item_job_tv);// 用户职称

					holder.community_topic_item_school_tv = (TextView) view
							.findViewById(R.id.community_topic_item_school_tv);// 用户学校/所在城市

					holder.community_topic_item_title_tv = (TextView) view
							.findViewById(R.id.community_topic_item_title_tv);// 话题标题

					holder.community_topic_item_content_tv = (LinkTextview) view
							.findViewById(R.id.community_topic_item_content_tv);// 话题内容

					holder.community_topic_item_time_tv = (TextView) view
							.findViewById(R.id.community_topic_item_time_tv);// 发表时间

					holder.community_topic_item_read_number_tv = (TextView) view
							.findViewById(R.id.community_topic_item_read_number_tv);// 阅读数

					holder.community_topic_item_delete_tv = (TextView) view
							.findViewById(R.id.community_topic_item_delete_tv);// 删除按钮

					holder.community_topic_item_comment_count_tv = (TextView) view
							.findViewById(R.id.community_topic_item_comment_count_tv);// 评论数量

					holder.community_topic_item_top_sign_iv = (ImageView) view
							.findViewById(R.id.community_topic_item_top_sign_iv);// 置顶标识符

					holder.community_topic_item_praise_linearlayout = (LinearLayout) view.findViewById(R.id.community_topic_item_praise_linearlayout);

					holder.community_topic_item_praise_imageview = (ImageView) view.findViewById(R.id.community_topic_item_praise_imageview);

					holder.community_topic_item_pic_ll = (RelativeLayout) view.findViewById(R.id.community_topic_item_pic_ll);// 图片父容器

					holder.community_topic_item_pic_gridview = (GridView) view.findViewById(R.id.community_topic_item_pic_gridview);
					holder.community_topic_item_pic_img = (ImageView) view.findViewById(R.id.community_topic_item_pic_img);

					holder.community_topic_item_praise_textview_count = (TextView) view.findViewById(R.id.community_topic_item_praise_textview_count);
				} else {
					holder.community_topic_item_top_name_tv = (TextView) view.findViewById(R.id.community_topic_item_top_name_tv);// 话题标题
				}
				// Storing the holder on the view lets later recycles skip every findViewById.
				view.setTag(holder);
			}

			CommunityTopicUserModel userModel =  models.get(position).getUser();

			// Only the full card shows user details, counts, pictures and action buttons. The
			// avatar URL gets a fixed 80×80 size suffix and is drawn with headOptions, so it
			// appears round.
			if (getItemViewType(position) == 0) {
				// 用户头像（自定义圆形）
				ImageLoader.getInstance().displayImage(userModel.getHeadUrl() + "?imageView2/1/w/80/h/80",
						holder.community_topic_item_head_iv, headOptions);
				holder.community_topic_item_name_tv.setText(userModel.getName());// 用户名称

				// Both fields are compared with the empty string, so the line is hidden only when
				// school and city are both empty.
				if ("".equals(userModel.getSchool())&& "".equals(userModel.getCity())) {
					holder.community_topic_item_school_tv.setVisibility(View.GONE);
				} else {
					holder.community_topic_item_school_tv.setVisibility(View.VISIBLE);
					String school = userModel.getSchool();
					String city = userModel.getCity();

					// Truncation starts only when the two together exceed 24 characters; then each
					// part longer than 12 is cut to its first 12 plus "...". Example: a
					// 15-character school and a 10-character city total 25, so the school becomes
					// 12 characters plus "..." and the city stays whole. With 14 and 10 characters
					// (total 24) nothing is cut.
					if ((school + city).length() > 24) {

						if (userModel.getSchool().length() > 12) {
							school = userModel.getSchool().substring(0, 12) + "...";
						} else {
							school = userModel.getSchool();
						}
						if (userModel.getCity().length() > 12) {
							city = userModel.getCity().substring(0, 12) + "...";
						} else {
							city = userModel.getCity();
						}
					}

					// An empty school shows the city alone, and an empty city shows the school
					// alone. Otherwise both are joined by two spaces.
					if ("".equals(userModel.getSchool())) {
						holder.community_topic_item_school_tv.setText(city);// *******学校/城市
					} else if ("".equals(userModel.getCity())) {
						holder.community_topic_item_school_tv.setText(school);// *******学校/城市
					} else {
						holder.community_topic_item_school_tv.setText(school+ "  " + city);// *******学校/城市
					}
				}

				holder.community_topic_item_job_tv.setText(userModel.getJob());// 职位

				holder.community_topic_item_title_tv.setText(models.get(position).getTitle());// 标题

				// Visibility is set in both branches because the view may be recycled from a row
				// that had the other case.
				if ("".equals(models.get(position).getContent())) {
					holder.community_topic_item_content_tv.setVisibility(View.GONE);
				} else {
					holder.community_topic_item_content_tv.setVisibility(View.VISIBLE);
					holder.community_topic_item_content_tv.setShortText(models.get(position).getContent());// 内容
				}

				holder.community_topic_item_time_tv.setText(models.get(position).getTime());// 时间
				holder.community_topic_item_read_number_tv.setText("阅读数: "+ models.get(position).getReadCount());// 阅读数量

				holder.community_topic_item_comment_count_tv.setText("评论   "+ models.get(position).getCommentCount());// 评论数量
				holder.community_topic_item_praise_textview_count.setText(models.get(position).getPraiseCount());// 赞的数量

				// Visibility changes only when both the row's user and the signed-in user's info
				// exist. The delete button then shows only when the topic's user id equals the
				// current user id.
				if (userModel != null && MyApplication.getUserInfo() != null) {
					if (userModel.getUserId().equals(MyApplication.getCurrentUserId())) {
						holder.community_topic_item_delete_tv.setVisibility(View.VISIBLE);
					} else {
						holder.community_topic_item_delete_tv.setVisibility(View.GONE);
					}
				}

				// A praise flag of "0" shows the plain hand in the time-text colour. Any other
				// value, null included, shows the pressed hand in the welcome_bg colour.
				if ("0".equals(models.get(position).getIsPraise())) {
					holder.community_topic_item_praise_imageview.setImageResource(R.drawable.dynamic_hand);
					holder.community_topic_item_praise_textview_count
							.setTextColor(context.getResources().getColor(R.color.dynamic_list_time_text_color));
				} else {
					holder.community_topic_item_praise_imageview.setImageResource(R.drawable.dynamic_hand_pre);
					holder.community_topic_item_praise_textview_count
							.setTextColor(context.getResources().getColor(R.color.welcome_bg));
				}

				// The image count picks the picture layout. None hides all three picture views,
				// one shows a single ImageView, two to four use a 2-column grid, and five or more
				// use a 3-column grid. Each branch sets the visibility of both the single image
				// and the grid because the view may be recycled.
				if (models.get(position).getImages().size() == 0) {// 没有图片
					holder.community_topic_item_pic_ll.setVisibility(View.GONE);// 图片
					holder.community_topic_item_pic_img.setVisibility(View.GONE);
					holder.community_topic_item_pic_gridview.setVisibility(View.GONE);
				} else {
					holder.community_topic_item_pic_ll.setVisibility(View.VISIBLE);// 图片
					int count = models.get(position).getImages().size();

					if (count > 0) {
						holder.community_topic_item_pic_gridview.setVisibility(View.VISIBLE);
						if (count == 1) { // 1张图片

							holder.community_topic_item_pic_img.setVisibility(View.VISIBLE);
							holder.community_topic_item_pic_gridview.setVisibility(View.GONE);
							// 重新设置列数
							holder.community_topic_item_pic_gridview.setNumColumns(1);

							// Half of contentWidth, using integer division before the float
							// conversion. For 1050 this gives 525, so a remote picture is
							// requested 525 wide at quality 100, and the view is capped at 525
							// pixels wide with its height following the aspect ratio.
							float itemSize = 1 * contentWidth / 2;
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
									(int) itemSize, RelativeLayout.LayoutParams.WRAP_CONTENT);
							holder.community_topic_item_pic_img.setAdjustViewBounds(true);
							holder.community_topic_item_pic_img.setMaxWidth((int) itemSize);

							if (models.get(position).getImages().get(0).contains("http")) {
								ImageLoader.getInstance().displayImage(models.get(position).getImages().get(0)+ "?imageView/2/w/" + (int) itemSize+ "/q/100", holder.community_topic_item_pic_img, picOptions);
							} else {
								ImageLoader.getInstance().displayImage("file://"+ models.get(position).getImages().get(0),holder.community_topic_item_pic_img);
							}

						} else if (count < 5 && count > 1) { // 2-4张：2*2方式显示

							holder.community_topic_item_pic_img.setVisibility(View.GONE);
							holder.community_topic_item_pic_gridview.setVisibility(View.VISIBLE);
							holder.community_topic_item_pic_gridview.setNumColumns(2);

							int COLUMNSPace = 20;

							// Cells are (contentWidth/2 - 20)/2 in integer math, and the grid is a
							// square of two cells plus one 20-pixel gap. With 1050: 525 - 20 =
							// 505, 505/2 = 252, so the grid is 252*2 + 20 = 524 pixels on each
							// side.
							float itemSize = (1 * contentWidth / 2 - COLUMNSPace) / 2;

							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
									(int) (itemSize * 2 + COLUMNSPace),
									(int) (itemSize * 2 + COLUMNSPace));

							// A new PictureAdapter is built on every bind, given the cell width
							// and the topic's image list.
							PictureAdapter picAdapter = new PictureAdapter(
									context);
							picAdapter.setItemSize((int) itemSize);
							picAdapter
									.setUrls(models.get(position).getImages());

							holder.community_topic_item_pic_gridview.setHorizontalSpacing(COLUMNSPace);
							holder.community_topic_item_pic_gridview.setVerticalSpacing(COLUMNSPace);
							holder.community_topic_item_pic_gridview.setLayoutParams(layoutParams);
							holder.community_topic_item_pic_gridview.setAdapter(picAdapter);

						} else if (count > 4) {
							holder.community_topic_item_pic_img.setVisibility(View.GONE);
							holder.community_topic_item_pic_gridview.setVisibility(View.VISIBLE);
							holder.community_topic_item_pic_gridview.setNumColumns(3);

							// Three columns across two thirds of contentWidth, minus two 20-pixel
							// gaps. With 1050: 2*1050/3 = 700, (700 - 40)/3 = 220 per cell, so the
							// grid is 220*3 + 40 = 700 pixels on each side.
							float itemSize = (2 * contentWidth / 3 - 40) / 3;
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
									(int) (itemSize * 3 + 40),
									(int) (itemSize * 3 + 40));
							PictureAdapter picAdapter = new PictureAdapter(
									context);
							picAdapter.setItemSize((int) itemSize);
							picAdapter
									.setUrls(models.get(position).getImages());

							holder.community_topic_item_pic_gridview.setHorizontalSpacing(20);
							holder.community_topic_item_pic_gridview.setVerticalSpacing(20);
							holder.community_topic_item_pic_gridview.setLayoutParams(layoutParams);
							holder.community_topic_item_pic_gridview.setAdapter(picAdapter);
						}
					} else {// 没有图片
						holder.community_topic_item_pic_ll.setVisibility(View.GONE);// 图片
						holder.community_topic_item_pic_gridview.setVisibility(View.GONE);
						holder.community_topic_item_pic_img.setVisibility(View.GONE);
					}

				}

				// Only topic ids starting with "0" go through the publish-state check; all others
				// are bound as fully enabled rows. The school/city view doubles as the resend
				// control, so in every state except failed it is grey, disabled and not clickable.
				if (models.get(position).getTopicId().startsWith("0")) {

					// State "0" binds a normal row. State "1" disables the whole row, delete
					// included. State "2" disables the row but keeps delete usable and turns the
					// school/city line red and clickable so a resend can be tapped.
					if ("0".equals(models.get(position).getPublishState())) {

						setItemEnabled(holder, view, true);
						holder.community_topic_item_delete_tv.setEnabled(true);
						holder.community_topic_item_school_tv.setTextColor(Color.parseColor("#797979"));
						holder.community_topic_item_school_tv.setEnabled(false);
						holder.community_topic_item_school_tv.setClickable(false);
					} else if ("1".equals(models.get(position).getPublishState())) {// 正在发布中

						setItemEnabled(holder, view, false);
						holder.community_topic_item_delete_tv
								.setEnabled(false);
						holder.community_topic_item_school_tv.setTextColor(Color.parseColor("#797979"));
						holder.community_topic_item_school_tv.setEnabled(false);
						holder.community_topic_item_school_tv.setClickable(false);
					} else if ("2".equals(models.get(position).getPublishState())) {// 发布失败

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

				// 删除
				holder.community_topic_item_delete_tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// handleMessage is called directly, so the delete handler runs at
								// once on the clicking thread instead of being queued. arg1
								// carries the position and obj the topic's record id.
								Message msg = new Message();
								msg.what = 0;
								msg.arg1 = position;
								msg.obj = models.get(position).getRecordId();
								handler.handleMessage(msg);
							}
						});

				// 重新发送
				holder.community_topic_item_school_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The view disables itself and shows the in-progress text before the
						// service starts, so it takes no further taps for this send.
						TextView tv = (TextView) arg0.findViewById(R.id.community_topic_item_school_tv);
						tv.setEnabled(false);
						tv.setText("正在发布...");
						tv.setTextColor(Color.parseColor("#797979"));

						// The service gets a PublishTopicModel with the current user id, the
						// topic's ids, title and content, and the image list serialized to a JSON
						// string by Gson.
						Gson gson = new Gson();
						PublishTopicModel model = new PublishTopicModel();

						model.setUserId(MyApplication.getCurrentUserId());
						model.setTopicId(models.get(position).getTopicId());
						model.setRecordId(models.get(position).getRecordId());
						model.setTitle(models.get(position).getTitle());
						model.setContent(models.get(position).getContent());
						model.setImagesJson(gson.toJson(models.get(position).getImages()));

						Intent it = new Intent();
						it.setClass(context, PublishTopicService.class);
						it.putExtra("model", model);
						context.startService(it);

					}
				});

				// 标题
				holder.community_topic_item_title_tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								LinkTextview tv = (LinkTextview) arg0.findViewById(R.id.community_topic_item_title_tv);
								// The cast needs the layout's title view to be a LinkTextview,
								// even though the holder types it as TextView. If the view's isUrl
								// flag is set, the tap only clears it. Otherwise it opens the
								// detail screen with the topic id and userLevel.
								if (tv.getIsUrl()) {
									tv.setIsUrl(false);
								} else {
									Intent it = new Intent();
									it.setClass(context,CommunityDetailActivity.class);
									it.putExtra("id",models.get(position).getTopicId());// 话题id
									it.putExtra("user_level", userLevel);
									context.startActivity(it);
								}
							}
						});

				// 内容
				holder.community_topic_item_content_tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Same rule as the title: a set isUrl flag is cleared without
								// navigating, and otherwise the detail screen opens.
								if (((LinkTextview) arg0).getIsUrl()) {
									((LinkTextview) arg0).setIsUrl(false);
								} else {
									Intent it = new Intent();
									it.setClass(context,CommunityDetailActivity.class);
									it.putExtra("id",models.get(position).getTopicId());// 话题id
									it.putExtra("user_level", userLevel);
									context.startActivity(it);
								}
							}
						});

				// 赞
				holder.community_topic_item_praise_linearlayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// 设置赞的动画效果
						ScaleAnimation animation = new ScaleAnimation(1.0f,1.3f, 1.0f, 1.3f);
						// The icon grows to 130 % over 300 ms on a slowing curve. Fill-after is
						// off, so it snaps back when the animation ends.
						animation.setDuration(300);
						animation.setFillAfter(false);
						animation.setInterpolator(new DecelerateInterpolator());
						ImageView tv = (ImageView) v.findViewById(R.id.community_topic_item_praise_imageview);
						tv.startAnimation(animation);

						// Posted through sendMessage, so the handler sees it later on its looper.
						// arg2 is the state before the tap: 0 when not yet praised, 1 when already
						// praised.
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = position;
						if ("0".equals(models.get(position).getIsPraise())) {// 没赞
							msg.arg2 = 0;
						} else {// 已赞
							msg.arg2 = 1;
						}
						handler.sendMessage(msg);
					}
				});

				// 单张图片点击事件
				holder.community_topic_item_pic_img.setTag(position);
				// Opens the pager at the first image. The image list is cast to ArrayList, so
				// getImages must return one. The width sent is half of contentWidth, the size the
				// single image was requested at.
				holder.community_topic_item_pic_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						CommunityTopicModel model = models.get(position);
						Intent intent = new Intent(context,
								ImagePagerActivity.class);
						intent.putStringArrayListExtra("images",
								(ArrayList<String>) model.getImages());
						intent.putExtra("position", 0);
						intent.putExtra("image_width", contentWidth * 1 / 2);

						// Starting an activity from a Context that is not an Activity needs
						// FLAG_ACTIVITY_NEW_TASK.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			} else {
				// 置顶话题标题
				holder.community_topic_item_top_name_tv.setText(models.get(position).getTitle());// 标题
			}

			// Set for both row types, so tapping anywhere on a title row or a full card opens the
			// detail screen for that topic.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.setClass(context, CommunityDetailActivity.class);
					it.putExtra("id", models.get(position).getTopicId());// 话题id
					it.putExtra("user_level", userLevel);
					context.startActivity(it);

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			// A recycled row that could not be bound is bound again on a fresh view, so it keeps
			// nothing from the topic it showed before.
			if (recycled) {
				return getView(position, null, parent);
			}
		}

		return view;
	}

	/**
	 * Enables or disables the title, content, praise area, single picture and the row itself
	 * together. The delete button and school/city view are left to the caller, which sets them for
	 * each publish state.
	 */
	private void setItemEnabled(ViewHolder holder, View view, boolean isEnabled) {
		// 设置下面的控件可点击或不可点击
		holder.community_topic_item_title_tv.setEnabled(isEnabled);
		holder.community_topic_item_content_tv.setEnabled(isEnabled);
		holder.community_topic_item_content_tv.setEnabled(isEnabled);// 内容
		holder.community_topic_item_praise_linearlayout.setEnabled(isEnabled);// 赞
		holder.community_topic_item_pic_img.setEnabled(isEnabled);// 图片
		view.setEnabled(isEnabled);
	}

	/**
	 * Caches the child views of one inflated row. A holder for a title row fills only
	 * community_topic_item_top_name_tv.
	 */
	static class ViewHolder {

		ImageView community_topic_item_head_iv;// 头像
		TextView community_topic_item_name_tv;// 用户姓名
		TextView community_topic_item_job_tv;// 用户职称
		TextView community_topic_item_school_tv;// 用户学校/所在城市
		TextView community_topic_item_title_tv;// 话题标题
		LinkTextview community_topic_item_content_tv;// 话题内容
		TextView community_topic_item_time_tv;// 发表时间
		TextView community_topic_item_read_number_tv;// 阅读数
		TextView community_topic_item_delete_tv;// 删除
		TextView community_topic_item_comment_count_tv;// 评论数量
		ImageView community_topic_item_top_sign_iv;// 置顶标识符

		LinearLayout community_topic_item_praise_linearlayout;// 赞
		ImageView community_topic_item_praise_imageview;// 赞图标

		RelativeLayout community_topic_item_pic_ll;// 图片
		GridView community_topic_item_pic_gridview;
		ImageView community_topic_item_pic_img;

		// 置顶话题控件
		TextView community_topic_item_top_name_tv;// 话题标题
		TextView community_topic_item_praise_textview_count;// 赞数量
	}

}
