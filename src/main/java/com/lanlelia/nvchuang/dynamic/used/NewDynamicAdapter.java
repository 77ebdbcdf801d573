/*
 * Binds a list of DynamicModel posts to feed rows showing author details, time, title, content cut
 * near 90 characters, a shared-link card, a picture area sized by image count, and read, comment
 * and praise counts. setModels replaces the list and refreshes, and getView reads it by position.
 * Rows are recycled through a ViewHolder kept in the row's tag, and each clickable child keeps its
 * position in its own tag so its listener can find the model. Praise, delete and link taps go as
 * Messages to the Handler given at construction; avatar, name, content, picture and comment taps
 * start activities directly.
 */
package com.lanlelia.nvchuang.dynamic.used;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.ClassGridView;
import com.lanlelia.nvchuang.community.used.DynamicDetailsGridviewAdapter;
import com.lanlelia.nvchuang.community.used.DynamicModel;
import com.lanlelia.nvchuang.community.used.LinkTextview;
import com.lanlelia.nvchuang.community.used.RemarksModel;
import com.lanlelia.nvchuang.community.used.StringUtils;
import com.lanlelia.nvchuang.community.used.TimeUtil;
import com.lanlelia.nvchuang.contact.ContactDetailActivity;
import com.lanlelia.nvchuang.dynamic.NewDynamicDetailsActivity;
import com.lanlelia.nvchuang.dynamic.SendReviewActivity;
import com.lanlelia.nvchuang.utils.ImagePagerActivity;
import com.lanlelia.nvchuang.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rows are reused, so getView sets visibility, text and listeners again on each call instead of
 * relying on what a recycled row last showed.
 */
public class NewDynamicAdapter extends BaseAdapter {
	private Context context;

	/**
	 * Avatar display: the default icon while loading, for an empty URI or on failure, cached in
	 * memory and on disk, and drawn as a circle with a zero-width white border.
	 */
	private DisplayImageOptions headOptions;
	/**
	 * Display for post pictures and link thumbnails: the default picture in all three placeholder
	 * cases, cached in memory and on disk, and faded in over 300 ms.
	 */
	private DisplayImageOptions picOptions;
	/**
	 * Receives row actions as Messages with the row position in arg1: what 0 or 1 from the praise
	 * button depending on the shown praise state, 3 from the delete or more action, 4 from the
	 * shared-link card.
	 */
	private Handler handler;

	/**
	 * Null until setModels is first called; getCount then returns 0, so the list shows no rows.
	 */
	private List<DynamicModel> models;
	private Boolean expanded = false;
	/** 界面适配 */

	int itemWidth;

	public NewDynamicAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		// Usable row width in pixels, the screen width minus 30. On a 1080-pixel screen this is
		// 1050, the base for every picture size computed in getView.
		itemWidth = context.getResources().getDisplayMetrics().widthPixels - 30;

		picOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.defaultpic).showImageForEmptyUri(R.mipmap.defaultpic)
				.showImageOnFail(R.mipmap.defaultpic).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_icon).showImageForEmptyUri(R.mipmap.default_icon)
				.showImageOnFail(R.mipmap.default_icon).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new CircleBitmapDisplayer(Color.WHITE, 0)).build();
		// ImageLoader is a process-wide singleton, so it is set up with a default configuration
		// only when nothing has initialised it yet; displayImage calls below need an initialised
		// loader.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
					context).build();
			ImageLoader.getInstance().init(configuration);
		}
	}

	/** 适配器数据集合 */
	public void setModels(List<DynamicModel> models) {
		// The list is kept by reference, so later changes made to it by the caller appear only
		// after another notifyDataSetChanged.
		this.models = models;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return models != null ? models.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (Object) models.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list is replaced or reordered.
		return position;
	}

	/** 获取最后一条数据的ID */
	public String getLastItemId() {
		// Returns the id of the final post; callers get "0" when the list is null or empty.
		if (models != null && models.size() > 0) {
			return models.get(models.size() - 1).getId();
		} else {
			return "0";
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A fresh row is inflated and all its child views are looked up once, then cached in a
		// ViewHolder on the row's tag; recycled rows skip these lookups.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.listitem_new_dynamic, null);
			holder = new ViewHolder();

			holder.dynamic_head_imageview = (ImageView) convertView
					.findViewById(R.id.dynamic_head_imageview);
			holder.dynamic_name_textview = (TextView) convertView
					.findViewById(R.id.dynamic_name_textview);
			holder.dynamic_job_textview = (TextView) convertView
					.findViewById(R.id.dynamic_job_textview);
			holder.dynamic_time_textview = (TextView) convertView
					.findViewById(R.id.dynamic_time_textview);
			holder.dynamic_company_and_post_textview = (TextView) convertView
					.findViewById(R.id.dynamic_company_and_post_textview);
			holder.top_sign_imageview = (ImageView) convertView
					.findViewById(R.id.top_sign_imageview);
			holder.dynamic_title_textview = (TextView) convertView
					.findViewById(R.id.dynamic_title_textview);
			holder.dynamic_content_textview = (TextView) convertView
					.findViewById(R.id.dynamic_content_textview);
			holder.dynamic_more_linearlayout = (LinearLayout) convertView
					.findViewById(R.id.dynamic_more_linearlayout);
			holder.dynamic_picture_gridview = (ClassGridView) convertView
					.findViewById(R.id.dynamic_picture_gridview);
			holder.dynamic_picture_imageview = (ImageView) convertView
					.findViewById(R.id.dynamic_picture_imageview);
			holder.dynamic_time_textview = (TextView) convertView
					.findViewById(R.id.dynamic_time_textview);
			holder.dynamic_delete_textview = (TextView) convertView
					.findViewById(R.id.dynamic_delete_textview);
			holder.dynamic_read_number_textview = (TextView) convertView
					.findViewById(R.id.dynamic_read_number_textview);
			holder.dynamic_review_num_textview = (TextView) convertView
					.findViewById(R.id.dynamic_review_num_textview);
			holder.dynamic_praise_linearlayout = (LinearLayout) convertView
					.findViewById(R.id.dynamic_praise_linearlayout);

			holder.dynamic_praise_imageview = (ImageView) convertView
					.findViewById(R.id.dynamic_praise_imageview);
			holder.dynamic_praise_num_textview = (TextView) convertView
					.findViewById(R.id.dynamic_praise_num_textview);
			holder.dynamic_linearlayout = (LinearLayout) convertView
					.findViewById(R.id.dynamic_linearlayout);

			holder.picture_linearlayout = (RelativeLayout) convertView
					.findViewById(R.id.picture_linearlayout);
			holder.dynamic_review_linearlayout = (LinearLayout) convertView
					.findViewById(R.id.dynamic_review_linearlayout);

			holder.web_linearlayout = (LinearLayout) convertView
					.findViewById(R.id.web_linearlayout);

			holder.web_imageview = (ImageView) convertView
					.findViewById(R.id.web_imageview);
			holder.web_textview = (TextView) convertView
					.findViewById(R.id.web_textview);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DynamicModel model = models.get(position);

		// The avatar URL gets a fixed 80 by 80 image query suffix appended; the position tag set
		// next lets the avatar listener find this model.
		ImageLoader.getInstance().displayImage(model.getUserIcon()+"?imageView2/1/w/80/h/80",
				holder.dynamic_head_imageview, headOptions);
		holder.dynamic_head_imageview.setTag(position);

		holder.dynamic_name_textview.setText(model.getUserName());
		holder.dynamic_name_textview.setTag(position);

		// Shows company and job joined by two spaces, or whichever one is set, and hides the line
		// when both are empty.
		if (StringUtils.isEmpty(model.getUserCompany())&&StringUtils.isEmpty(model.getUserJob())) {
			holder.dynamic_company_and_post_textview.setVisibility(View.GONE);

		} else {
			holder.dynamic_company_and_post_textview
					.setVisibility(View.VISIBLE);
			if (StringUtils.isEmpty(model.getUserCompany())) {
				holder.dynamic_company_and_post_textview.setText(model
						.getUserJob());
			} else {
				if (StringUtils.isEmpty(model.getUserJob())) {
					holder.dynamic_company_and_post_textview.setText(model
							.getUserCompany());
				} else {
					holder.dynamic_company_and_post_textview.setText(model
						.getUserCompany() + "  " + model
						.getUserJob());
				}
				
			}
		}
		
		// A formatting failure is swallowed so a bad timestamp does not break the row; the time
		// view then keeps whatever text it had.
		try {
			holder.dynamic_time_textview.setText(TimeUtil.formatTime(model
					.getAddTime()));
		} catch (Exception e) {
		}

		// 若为自己的动态
		if (model.getAuthorId().equals(MyApplication.getCurrentUserId())) {
			// Only the current user's own posts show the delete text; the more panel is hidden in
			// both branches.
			holder.dynamic_more_linearlayout.setVisibility(View.GONE);

			holder.dynamic_delete_textview.setVisibility(View.VISIBLE);
		} else {// 若不为自己的动态
			holder.dynamic_delete_textview.setVisibility(View.GONE);

			holder.dynamic_more_linearlayout.setVisibility(View.GONE);

		}

		// The more panel and delete text carry the position so their listeners can look up the
		// model when tapped.
		holder.dynamic_more_linearlayout.setTag(position);
		holder.dynamic_delete_textview.setTag(position);

		// The short school name is shown on its own line and hidden when empty.
		if (StringUtils.isEmpty(model
				.getSchoolShortName())) {
			holder.dynamic_job_textview.setVisibility(View.GONE);
		} else {
			holder.dynamic_job_textview.setVisibility(View.VISIBLE);

			holder.dynamic_job_textview.setText(model
					.getSchoolShortName());
		}

		// 分享的链接
		if (model.getRemarksAn() == null) {
			// A null or empty link list hides the card; otherwise only the first entry is shown.
			holder.web_linearlayout.setVisibility(View.GONE);
		} else if (model.getRemarksAn().size() > 0) {
			holder.web_linearlayout.setVisibility(View.VISIBLE);
			if (StringUtils.isEmpty(model.getRemarksAn().get(0).getMainPic())) {
				// An empty picture URL is still passed to the loader, so it shows the empty-URI
				// default picture and the recycled view does not keep another post's thumbnail.
				ImageLoader.getInstance().displayImage("", holder.web_imageview,
						picOptions);
			} else {
				ImageLoader.getInstance().displayImage(
						model.getRemarksAn().get(0)
								.getMainPic(),
						holder.web_imageview, picOptions);
			}
			if (StringUtils.isEmpty(model.getRemarksAn().get(0)
					.getMainDes())) {
				// Falls back to a fixed label when the link has no description.
				holder.web_textview.setText("分享链接");
			} else {
				holder.web_textview.setText(model.getRemarksAn()
						.get(0).getMainDes());
			}
		} else {
			holder.web_linearlayout.setVisibility(View.GONE);
		}

		holder.web_linearlayout.setTag(position);

		// A null picture list hides the whole picture area; a non-null list is then sized by how
		// many pictures it holds.
		if (model.getImgUrl() == null) {
			holder.picture_linearlayout.setVisibility(View.GONE);
			holder.dynamic_picture_imageview.setVisibility(View.GONE);
			holder.dynamic_picture_gridview.setVisibility(View.GONE);
		} else {
			holder.picture_linearlayout.setVisibility(View.VISIBLE);

			// 对图片布局进行处理
			int picLength = model.getImgUrl().size();
			if (picLength > 0) {

				holder.dynamic_picture_gridview.setVisibility(View.VISIBLE);
				if (picLength == 1) {// 如果只有一张图片
					// One picture uses the single ImageView instead of the grid, capped at half
					// the row width. With itemWidth 1050, imgWidth is 525 and the URL carries
					// width 525 and quality 100.
					holder.dynamic_picture_imageview.setVisibility(View.VISIBLE);
					holder.dynamic_picture_gridview.setVisibility(View.GONE);
					holder.dynamic_picture_gridview.setNumColumns(1);
					float imgWidth = 1 * itemWidth / 2;

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) imgWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
					holder.dynamic_picture_imageview
							.setAdjustViewBounds(true);
					holder.dynamic_picture_imageview
							.setMaxWidth((int) imgWidth);

					ImageLoader.getInstance().displayImage(
							model.getImgUrl().get(0) + "?imageView/2/w/"
									+ (int) imgWidth + "/q/100",
							holder.dynamic_picture_imageview, picOptions);
				} else if (picLength > 1 && picLength < 5) {// 如果有2到4张图片
					holder.dynamic_picture_imageview.setVisibility(View.GONE);
					holder.dynamic_picture_gridview.setVisibility(View.VISIBLE);
					holder.dynamic_picture_gridview.setNumColumns(2);
					// Two to four pictures use a 2-column grid half the row wide. With itemWidth
					// 1050, imgWidth is 525, length is (525 - 20) / 2 = 252 by integer division,
					// and the grid is 252 * 2 + 20 = 524 pixels square, with one 20-pixel gap
					// between columns and rows.
					int imgWidth = 1 * itemWidth / 2;
					float length = (imgWidth - 20) / 2;

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) (length * 2 + 20), (int) (length * 2 + 20));

					// A new grid adapter is built on each bind because the recycled grid may still
					// hold another post's pictures; each cell gets side length length.
					DynamicDetailsGridviewAdapter picturesAdapter = new DynamicDetailsGridviewAdapter(
							context, model.getImgUrl(), (int) length);
					holder.dynamic_picture_gridview.setHorizontalSpacing(20);
					holder.dynamic_picture_gridview.setVerticalSpacing(20);
					holder.dynamic_picture_gridview.setLayoutParams(params);
					holder.dynamic_picture_gridview.setAdapter(picturesAdapter);
				} else if (picLength > 4) {// 如果有5张及以上图片
					holder.dynamic_picture_imageview.setVisibility(View.GONE);
					holder.dynamic_picture_gridview.setVisibility(View.VISIBLE);
					holder.dynamic_picture_gridview.setNumColumns(3);
					// Five or more pictures use a 3-column grid two thirds of the row wide. With
					// itemWidth 1050, imgWidth is 700, length is (700 - 40) / 3 = 220, and the
					// grid is 220 * 3 + 40 = 700 pixels square, leaving room for two 20-pixel
					// gaps.
					int imgWidth = 2 * itemWidth / 3;
					float length = (imgWidth - 40) / 3;

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) (length * 3 + 40), (int) (length * 3 + 40));

					DynamicDetailsGridviewAdapter picturesAdapter = new DynamicDetailsGridviewAdapter(
							context, model.getImgUrl(), (int) length);

					holder.dynamic_picture_gridview.setHorizontalSpacing(20);
					holder.dynamic_picture_gridview.setVerticalSpacing(20);
					holder.dynamic_picture_gridview.setLayoutParams(params);
					holder.dynamic_picture_gridview.setAdapter(picturesAdapter);
				}
			} else {
				// A non-null but empty picture list hides the area just like a null one.
				holder.picture_linearlayout.setVisibility(View.GONE);
				holder.dynamic_picture_gridview.setVisibility(View.GONE);
				holder.dynamic_picture_imageview.setVisibility(View.GONE);
			}
		}

		// 顶置标示
		String top = model.getToStick();

		if (StringUtils.isEmpty(top)) {
			holder.top_sign_imageview.setVisibility(View.GONE);
		} else {
			try {
				// toStick is parsed as an integer: a positive value shows the top mark, while
				// zero, negatives or a parse failure hide it.
				if (StringUtils.toInt((Object) top)>0) {
					holder.top_sign_imageview.setVisibility(View.VISIBLE);
				} else {
					holder.top_sign_imageview.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				holder.top_sign_imageview.setVisibility(View.GONE);
			}
		}

		// The title line is hidden when the title is empty.
		if (StringUtils.isEmpty(model
				.getTitle())) {
			holder.dynamic_title_textview.setVisibility(View.GONE);
		} else {
			holder.dynamic_title_textview.setVisibility(View.VISIBLE);
			holder.dynamic_title_textview.setText(model.getTitle());
		}

		// 显示文字
		if (model.getContent().length() > 90) {
			// 显示文字处理
			setTruncatedText(model.getContent(),
					holder.dynamic_content_textview);
		} else {
			// Content of 90 characters or fewer is shown as it is; longer content goes through
			// setTruncatedText.
			holder.dynamic_content_textview.setText(model.getContent());
		}

		// 如果文字内容为空
		if (StringUtils.isEmpty(model.getContent())) {
			// Visibility is decided after the text is set, so empty content hides the view even
			// though setText already ran.
			holder.dynamic_content_textview.setVisibility(View.GONE);
		} else {
			holder.dynamic_content_textview.setVisibility(View.VISIBLE);
		}

		// 阅读数
		if (StringUtils
				.isEmpty(model.getReadCount())) {
			// An empty read count is shown as 0.
			holder.dynamic_read_number_textview.setText("阅读数:0");
		} else {
			holder.dynamic_read_number_textview.setText("阅读数:"
					+ model.getReadCount());
		}

		// Comment and praise counts are model strings set as they are.
		holder.dynamic_review_num_textview.setText(model
				.getCommentCount());
		holder.dynamic_praise_num_textview.setText(model
				.getPraiseCount());

		holder.dynamic_praise_linearlayout.setTag(position);

		holder.dynamic_linearlayout.setTag(position);

		final Boolean isPraised;

		// Only the exact string "0" counts as not praised; any other value shows the pressed icon
		// and highlight colour and makes the next tap send the cancel message.
		if (model.getIsPraise().equals("0")) {
			isPraised = false;
			holder.dynamic_praise_imageview
					.setImageResource(R.drawable.dynamic_hand);
			holder.dynamic_praise_num_textview.setTextColor(context
					.getResources().getColor(R.color.dynamic_company_text_color));
		} else {
			isPraised = true;
			holder.dynamic_praise_imageview
					.setImageResource(R.drawable.dynamic_hand_pre);
			holder.dynamic_praise_num_textview.setTextColor(context
					.getResources().getColor(R.color.welcome_bg));
		}

		holder.dynamic_praise_linearlayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// v is the praise layout itself, so findViewById returns v and its tag
						// holds the row position set during binding.
						LinearLayout praise = (LinearLayout) v
								.findViewById(R.id.dynamic_praise_linearlayout);
						
						int listIdInt = (Integer) praise.getTag();
						final DynamicModel praiseModel = models
								.get(listIdInt);

						// The Message carries the position in arg1 and the model in obj; isPraised
						// is captured from this bind, so the tap reflects the state the row last
						// showed.
						Message message = new Message();

						message.arg1 = listIdInt;
						message.obj = praiseModel;

						if (isPraised) {// 取消点赞
							message.what = 1;
							handler.sendMessage(message);
						} else {// 点赞
							message.what = 0;
							handler.sendMessage(message);
						}
					}
				});

		holder.dynamic_linearlayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LinearLayout praise = (LinearLayout) v
								.findViewById(R.id.dynamic_linearlayout);
						int listIdInt = (Integer) praise.getTag();
						final DynamicModel praiseModel = models
								.get(listIdInt);

						// Opens the post details with the post id and list position; the cast to
						// Activity for the slide transition requires the adapter's context to be
						// an Activity.
						Intent intent = new Intent(context,
								NewDynamicDetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("id", praiseModel.getId());
						bundle.putInt("list_id", position);
						if (null != bundle) {
							intent.putExtras(bundle);
						}
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);

					}
				});

		// 前往个人资料
		holder.dynamic_head_imageview
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ImageView headImageView = (ImageView) v
								.findViewById(R.id.dynamic_head_imageview);
						int listIdInt = (Integer) headImageView.getTag();
						final DynamicModel headModel = models.get(listIdInt);

						// An empty author id is treated as a deleted user and only shows a toast;
						// otherwise the contact page opens with the author id as friend_id.
						if (StringUtils.isEmpty(headModel.getAuthorId())) {
							Toast.makeText(context, "该用户已被删除！",
									Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(context,
									ContactDetailActivity.class);
							intent.putExtra("friend_id",
									headModel.getAuthorId());
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					}
				});

		// 前往个人资料
		holder.dynamic_name_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same lookup and branching as the avatar tap, reached from the author name.
				TextView nameTextView = (TextView) v
						.findViewById(R.id.dynamic_name_textview);
				int listIdInt = (Integer) nameTextView.getTag();
				final DynamicModel headModel = models.get(listIdInt);

				if (StringUtils.isEmpty(headModel.getAuthorId())) {
					Toast.makeText(context, "该用户已被删除！", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent(context,
							ContactDetailActivity.class);
					intent.putExtra("friend_id", headModel.getAuthorId());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});

		// 前往大图
		holder.dynamic_picture_imageview.setTag(position);
		holder.dynamic_picture_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageView img = (ImageView) v
						.findViewById(R.id.dynamic_picture_imageview);

				int listIdInt = (Integer) img.getTag();
				DynamicModel picModel = models.get(listIdInt);

				// The pager opens at index 0 with the thumbnail's half-row width; the cast for the
				// extra requires getImgUrl to return an ArrayList.
				Intent intent = new Intent(context, ImagePagerActivity.class);
				intent.putStringArrayListExtra("images",
						(ArrayList<String>) picModel.getImgUrl());
				intent.putExtra("position", 0);
				intent.putExtra("image_width", 1 * itemWidth / 2);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.scale_in, R.anim.no_change);
			}
		});

		// 前往帖子详情
		holder.dynamic_content_textview.setTag(position);
		holder.dynamic_content_textview
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						LinkTextview content = (LinkTextview) v
								.findViewById(R.id.dynamic_content_textview);

						// When the LinkTextview reports its isUrl flag set, the tap only clears
						// that flag; otherwise it opens the post details like the row itself.
						if (content.getIsUrl()) {
							content.setIsUrl(false);
						} else {
							int listIdInt = (Integer) content.getTag();
							final DynamicModel contentModel = models
									.get(listIdInt);

							Intent intent = new Intent(context,
									NewDynamicDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("id", contentModel.getId());
							bundle.putInt("list_id", position);
							if (null != bundle) {
								intent.putExtras(bundle);
							}
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					}
				});

		// 前往评论
		holder.dynamic_review_linearlayout.setTag(position);
		holder.dynamic_review_linearlayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LinearLayout content = (LinearLayout) v
								.findViewById(R.id.dynamic_review_linearlayout);

						int listIdInt = (Integer) content.getTag();
						final DynamicModel contentModel = models.get(listIdInt);

						// A comment count of exactly "0" goes straight to SendReviewActivity with
						// empty reply fields; any other value opens the details page.
						if (contentModel.getCommentCount().equals("0")) {
							Intent intent = new Intent(context,
									SendReviewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("id", contentModel.getId());
							bundle.putString("to_id", "");
							bundle.putString("to_id", "");
							bundle.putString("reply_icon", "");
							bundle.putString("reply_name", "");
							bundle.putInt("list_id", position);
							if (null != bundle) {
								intent.putExtras(bundle);
							}
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									NewDynamicDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("id", contentModel.getId());
							bundle.putInt("list_id", position);
							if (null != bundle) {
								intent.putExtras(bundle);
							}
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					}
				});

		// 删除或举报
		holder.dynamic_more_linearlayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LinearLayout deleteAndReport = (LinearLayout) v
								.findViewById(R.id.dynamic_more_linearlayout);

						int listIdInt = (Integer) deleteAndReport.getTag();
						final DynamicModel deleteAndReportModel = models
								.get(listIdInt);

						// The more panel and the delete text both send what 3 with the position
						// and model, so the handler cannot tell them apart.
						Message message = new Message();

						message.arg1 = listIdInt;
						message.obj = deleteAndReportModel;
						message.what = 3;
						handler.sendMessage(message);
					}
				});

		holder.dynamic_delete_textview
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TextView deleteAndReport = (TextView) v
								.findViewById(R.id.dynamic_delete_textview);

						int listIdInt = (Integer) deleteAndReport.getTag();
						final DynamicModel deleteAndReportModel = models
								.get(listIdInt);

						Message message = new Message();

						message.arg1 = listIdInt;
						message.obj = deleteAndReportModel;

						message.what = 3;
						handler.sendMessage(message);
					}
				});

		holder.web_linearlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LinearLayout web = (LinearLayout) v
						.findViewById(R.id.web_linearlayout);

				int listIdInt = (Integer) web.getTag();
				final DynamicModel webModel = models.get(listIdInt);

				Message message = new Message();

				message.arg1 = listIdInt;
				// obj is the first RemarksModel, the one shown on the card; the card is only
				// visible when that list is non-empty.
				message.obj = webModel.getRemarksAn().get(0);
				message.what = 4;
				handler.sendMessage(message);
			}
		});

		return convertView;
	}

	/**
	 * Holds one row's child view references so recycled rows skip findViewById; each instance
	 * lives in its row's tag.
	 */
	static class ViewHolder {
		ImageView dynamic_head_imageview;
		TextView dynamic_name_textview;
		TextView dynamic_job_textview;
		TextView dynamic_time_textview;
		TextView dynamic_company_and_post_textview;
		ImageView top_sign_imageview;
		TextView dynamic_title_textview;
		TextView dynamic_content_textview;
		LinearLayout dynamic_more_linearlayout;
		ClassGridView dynamic_picture_gridview;
		TextView dynamic_delete_textview;
		ImageView dynamic_picture_imageview;
		TextView dynamic_read_number_textview;

		TextView dynamic_review_num_textview;
		LinearLayout dynamic_praise_linearlayout;
		ImageView dynamic_praise_imageview;
		TextView dynamic_praise_num_textview;
		LinearLayout dynamic_linearlayout;

		RelativeLayout picture_linearlayout;
		LinearLayout dynamic_review_linearlayout;

		LinearLayout web_linearlayout;
		ImageView web_imageview;
		TextView web_textview;

	}

	/** 截断超过90字的内容，跨越截断位置的链接或号码保留完整 */
	private String setTruncatedText(String text, TextView view) {
		// isUrl ends up true only when the loop breaks on a match ending past index 90.
		Boolean isUrl = false;

		String directoryString = text;
		SpannableString str = new SpannableString(text);

		// A link runs from http, https or ftp plus :// until a CJK ideograph, whitespace, comma or
		// parenthesis; a number is any run of 7 to 18 digits.
		String urlExp = "((http|ftp|https)://[^\\u4e00-\\u9fa5\\s,()\\,\\(\\)]*)|(\\d{7,18})";
		Pattern pattern = Pattern.compile(urlExp.toString());
		Matcher matcher = pattern.matcher(str);

		// Matches are scanned left to right, and the first one ending past 90 decides the cut and
		// stops the loop.
		while (matcher.find()) {
			isUrl = matcher.end() > 90;
			String url = str.subSequence(matcher.start(), matcher.end())
					.toString();
			int urlEndInt = matcher.end();
			// If that match starts before 90, the cut moves to its end to keep it whole; otherwise
			// the cut is at 90. For a 150-character text with a link at 80 to 110, the view shows
			// 110 characters plus "  ..."; a link at 95 to 110 gives the plain 90-character cut.
			if (urlEndInt > 90) {
				int urlStartInt = matcher.start();
				if (urlStartInt < 90) {
					directoryString = text.substring(0, urlEndInt);
				} else {
					directoryString = text.substring(0, 90);
				}
				break;
			} else {
				// A match ending at or before 90 leaves the cut undecided, so the full text stays
				// the default.
				directoryString = text;
			}
		}

		// Equal lengths mean the loop chose no shorter cut: either no match ended past 90, or the
		// straddling match ran to the text's end.
		if (text.length() == directoryString.length()) {
			// When a straddling match ran to the end of the text, the text is shown in full with
			// no ellipsis, even past 90 characters.
			if (isUrl) {
				view.setText("");
				view.setText(directoryString);
			} else {
				view.setText("");
				// Without a match ending past 90 this is the plain 90-character cut; texts of 90
				// or fewer stay untouched.
				if (directoryString.length() > 90) {
					view.setText(directoryString.substring(0, 90) + "  ...");
				} else {
					view.setText(directoryString);
				}
			}
		} else {

			// A cut was made, so the ellipsis is added both to the shown text and to the returned
			// string.
			directoryString = directoryString + "  ...";
			view.setText("");
			view.setText(directoryString);
		}
		return directoryString;
	}
}
