/*
 * Shows one community post, looked up by the "id" intent extra, as a pull-to-refresh list whose
 * header carries the author, the body and the like/comment counters, and whose rows come from a
 * tab adapter switching between comments and likes. Loading starts in initViews with the getTopic
 * request; its callback parses the post into topicModel, renders it by type, starts a thumbnail
 * download for sharing and announces the read count by broadcast. The comment and like rows live
 * in static lists owned by CommunityTopicDetailCommentActivity and
 * CommunityTopicDetailPraiseActivity, which this screen edits in place when it pages, likes,
 * deletes or receives a new comment. Broadcasts tie the pieces together: incoming ones report a
 * posted comment, a tapped comment and that each tab has finished its first load, and outgoing
 * ones tell other screens about read counts, likes, deleted comments and removed posts.
 */
package com.lanlelia.nvchuang.community;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.CommnunityCommentModel;
import com.lanlelia.nvchuang.community.used.CommnunitySupportModel;
import com.lanlelia.nvchuang.community.used.CommunityTopicModel;
import com.lanlelia.nvchuang.community.used.CommunityTopicUserModel;
import com.lanlelia.nvchuang.community.used.DynamicDetailsGridviewAdapter;
import com.lanlelia.nvchuang.community.used.StringUtils;
import com.lanlelia.nvchuang.contact.ContactDetailActivity;
import com.lanlelia.nvchuang.jiang.WebViewActivity;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.ActivityDetailModel;
import com.lanlelia.nvchuang.utils.GradeIcons;
import com.lanlelia.nvchuang.utils.ImagePagerActivity;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.lanlelia.nvchuang.utils.WeChatShare;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import http.AjaxCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles the title-bar buttons and the header views by switching on the view id;
 * dialog and popup buttons get their own anonymous listeners instead.
 */
public class CommunityDetailActivity extends BaseActivity implements OnClickListener {
	/**
	 * Copied from the "id" extra in initViews and used by the delete, like-list and broadcast
	 * payloads; the detail request reads the extra again itself.
	 */
	private String topicId;
	private AlertDialog moreDialog;
	private PullToRefreshListView refreshListView;
	private CommunityTopicDetailTabHostAdapter tabAdapter;

	private LinearLayout loadingLayout, loadFailLayout, praiseLayout;
	private ProgressBar topicProgress;
	private View headerView;
	private ImageView userAvatar, praiseIcon, praiseImageView, articlePicImage;
	private ImageView picImage;
	private ListView listView;

	private TextView userNameText, levelText, userJobText, userTitleText,
			failText, reloadText, readCountText, companyText, commentCountText,
			userContentText, userTimeText, essenceText, articleTitleText,
			articleContentText;

	private TextView activityTitleText, activityTimeText, activityPlaceText,
			activityTypeText, activityApplyText, typeActivityText,
			typeArticleText;
	private ImageView activityPicImage;

	private RelativeLayout dividerLine, activityLayout, articleLayout;

	private LinearLayout userContentLayout, praiseLinearLayout, picLayout,
			reviewLayout;

	private TextView praiseTextView, praiseText;
	/**
	 * Each is set by its own init broadcast; the two tab headers stay disabled and the progress
	 * bar visible until both are true.
	 */
	private boolean commentInitDone, praiseInitDone;

	private SimpleDateFormat dateFormat;

	private PopupWindow deleteReviewPopup = null, reportPopup = null;
	/**
	 * Stays 0 for the first load of a list; before each pull-up it is set to the numeric id of the
	 * last row, and the list callbacks treat a non-zero value as a paging request.
	 */
	private int listLastId = 0;
	/**
	 * Index into the shared comment list chosen by the click broadcast, later removed from that
	 * list when the delete request succeeds.
	 */
	private int selectedCommentPos, userLevel;
	private String selectedCommentId;
	/**
	 * Local copy of the post's comment total, parsed from the model and then adjusted by one for
	 * each comment added or deleted on this screen.
	 */
	private int commentCount;
	private String commentTab = "comment";
	private String praiseTab = "praise";
	/**
	 * Chooses which list a pull-up pages; set by tapping the comment count or the like header.
	 */
	private String currentTab = commentTab; // 默认选中tab
	private DisplayImageOptions imageOptions, activityImageOptions;
	/**
	 * Screen width minus 30 px; the base for every picture size in showTopicContent and passed on
	 * to the image pager.
	 */
	private int imageWidth;
	private GridView picGridView;
	private InputMethodManager inputMethodManager;
	/**
	 * Static, so other code can read them without this instance; the list callbacks set them from
	 * the page size and onDestroy resets both to false.
	 */
	public static boolean isCommentHasMore, isPraiseHasMore;
	private CommunityTopicModel topicModel;
	/**
	 * reportType is written by a report button just before buildReportParams reads it; shareUrl
	 * and shareDesc are filled by whichever show method renders the post.
	 */
	private String reportType, shareUrl, shareDesc;
	/**
	 * Written on the CoverLoadThread worker thread and read on the UI thread when sharing; stays
	 * null when the post has no images or the download fails.
	 */
	private byte[] shareThumbnail = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the application object, which keeps its own record of open
		// activities.
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.community_detail_list);
		
		// All view lookup, receiver registration and the first network request happen here, so
		// nothing else may run before onCreate finishes.
		initViews();	
	}

	private void initViews() {
		// One try covers the whole setup: an exception part way through is only printed, and every
		// step after it is skipped.
		try {
			Button button1 = (Button) findViewById(R.id.left_btn);
			TextView text1 = (TextView) findViewById(R.id.middle_tv);
			Button button2 = (Button) findViewById(R.id.right_btn);
	
			button1.setBackgroundResource(R.drawable.nv_back_selector);
			text1.setText(R.string.topic_detail);
	
			button2.setBackgroundResource(R.drawable.navigationbar_more);
	
			button1.setOnClickListener(this);
			button2.setOnClickListener(this);
	
			// The four actions share the application's prefix; the receiver is registered as not
			// exported and is removed again in onDestroy.
			IntentFilter filter = new IntentFilter();
			filter.addAction(MyApplication.actionPrefix + "action.comment");
			filter.addAction(MyApplication.actionPrefix + "action.click");
			filter.addAction(MyApplication.actionPrefix + "action.comment.init");
			filter.addAction(MyApplication.actionPrefix + "action.praise.init");
			MyApplication.registerNotExported(this, actionReceiver, filter);
	
			// Options for the author avatar: a default icon for loading, empty and failed URLs,
			// memory and disk caching, and a circular crop.
			this.imageOptions = new DisplayImageOptions.Builder()//
					.showImageOnLoading(R.mipmap.default_icon)//
					.showImageForEmptyUri(R.mipmap.default_icon)//
					.showImageOnFail(R.mipmap.default_icon)//
					.cacheInMemory(true)//
					.cacheOnDisk(true)//
					.considerExifParams(true)//
					.displayer(new CircleBitmapDisplayer(Integer.valueOf(-1), 0.0F))//
					.build();
			// Options for post, activity and article pictures: a default picture placeholder and a
			// 300 ms fade-in instead of the circle crop.
			this.activityImageOptions = new DisplayImageOptions.Builder()//
					.showImageOnLoading(R.mipmap.defaultpic)//
					.showImageForEmptyUri(R.mipmap.defaultpic)//
					.showImageOnFail(R.mipmap.defaultpic)//
					.cacheInMemory(true)//
					.cacheOnDisk(true)//
					.considerExifParams(true)//
					.displayer(new FadeInBitmapDisplayer(300))//
					.build();
	
			// The image loader is a process-wide singleton, so it is configured only if no earlier
			// screen has done it.
			if (!ImageLoader.getInstance().isInited()) {
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
						.build();
				ImageLoader.getInstance().init(config);
			}
			// Formats activity start times as month, day and time, for example a start at 14:30 on
			// March 5 shows as "03月05 14:30".
			dateFormat = new SimpleDateFormat("MM月dd HH:mm", Locale.CHINA);
	
			// Example: a 1080 px wide screen gives imageWidth 1050.
			imageWidth = this.getResources().getDisplayMetrics().widthPixels - 30;
	
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	
			topicId = getIntent().getStringExtra("id");
			// The viewer's own level, default 1 when the extra is absent; it is stamped onto
			// comments and likes that this screen inserts locally.
			userLevel = getIntent().getIntExtra("user_level", 1);
	
			// The adapter is created now but only attached to the list once the detail request
			// answers, whether it succeeds or fails.
			tabAdapter = new CommunityTopicDetailTabHostAdapter(this);
	
			refreshListView = (com.handmark.pulltorefresh.library.PullToRefreshListView) findViewById(R.id.more_cloud_community_lv);
	
			loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
			loadFailLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
			failText = (TextView) findViewById(R.id.fail_txt);
			reloadText = (TextView) findViewById(R.id.reload_txt);
	
			reloadText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			// Retries the detail request from the failure panel; a JSON error while building the
			// request is only printed.
			reloadText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						Toast.makeText(CommunityDetailActivity.this, "正在获取...", Toast.LENGTH_LONG).show();
						requestTopicDetail(buildTopicDetailParams());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
	
			listView = refreshListView.getRefreshableView();
	
			// Pull-up paging stays off until both tabs report their first load through the init
			// broadcasts.
			refreshListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
			headerView = View.inflate(this, R.layout.community_detail, null);
			// The header holds all post content; every header field below is looked up inside this
			// view rather than the activity layout.
			listView.addHeaderView(headerView);
			// 上拉加载更多评论或赞
			refreshListView.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>() {
	
				@Override
				public void onPullDownToRefresh(
						com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> arg0) {
	
				}
	
				// Loads the next page of whichever tab currentTab names, keyed by the last loaded
				// row.
				@Override
				public void onPullUpToRefresh(
						com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> arg0) {
					// When the shared comment list is null or empty, the spinner is stopped and no
					// request is sent.
					try {
						if (CommunityTopicDetailCommentActivity.commentList == null
								|| CommunityTopicDetailCommentActivity.commentList.size() == 0) {
							refreshListView.onRefreshComplete();
						} else {
							if (currentTab.equals(commentTab)) {
								// The id is parsed as an int, so a row id such as "587" becomes
								// listLastId 587 and is sent as list_last_id; a non-numeric id
								// throws and ends the attempt with the spinner still running.
								listLastId = Integer
										.valueOf(CommunityTopicDetailCommentActivity.commentList.get(
												CommunityTopicDetailCommentActivity.commentList.size() - 1)
												.getId());
								requestCommentList(buildCommentListParams());
							} else if (currentTab.equals(praiseTab)) { 
								listLastId = Integer
										.valueOf(CommunityTopicDetailPraiseActivity.praiseList.get(
												CommunityTopicDetailPraiseActivity.praiseList.size() - 1)
												.getId());
								requestPraiseList(buildPraiseListParams());
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	
				}
			});
	
			userAvatar = (ImageView) headerView.findViewById(R.id.user_img);
	
			userNameText = (TextView) headerView.findViewById(R.id.user_name);
			levelText = (TextView) headerView.findViewById(R.id.level_value_tv);
			userJobText = (TextView) headerView.findViewById(R.id.user_job);
			userTitleText = (TextView) headerView.findViewById(R.id.user_title);
			userContentLayout = (LinearLayout) headerView.findViewById(R.id.user_content_ll);
			userContentText = (TextView) headerView.findViewById(R.id.user_content);
			userTimeText = (TextView) headerView.findViewById(R.id.user_time);
			commentCountText = (TextView) headerView.findViewById(R.id.user_comment_count);
			companyText = (TextView) headerView.findViewById(R.id.user_company);
			readCountText = (TextView) headerView.findViewById(R.id.community_detail_read_number_tv);
	
			praiseLinearLayout = (LinearLayout) headerView.findViewById(R.id.community_topic_detail_praise_linearlayout);
			praiseImageView = (ImageView) headerView.findViewById(R.id.community_topic_detail_praise_imageview);
			praiseTextView = (TextView) headerView.findViewById(R.id.community_topic_detail_praise_textview);
	
			picLayout = (LinearLayout) headerView.findViewById(R.id.community_topic_detail_pic_ll);
			picGridView = (GridView) headerView.findViewById(R.id.community_topic_detail_pic_gridview);
			picImage = (ImageView) headerView.findViewById(R.id.community_topic_detail_pic_img);
	
			topicProgress = (ProgressBar) headerView.findViewById(R.id.community_topic_detail_progress);
			dividerLine = (RelativeLayout) headerView.findViewById(R.id.community_topic_detail_line);
			// 活动
			activityLayout = (RelativeLayout) headerView.findViewById(R.id.community_topic_item_activity_rl);
			activityTitleText = (TextView) headerView
					.findViewById(R.id.community_topic_item_activity_title_tv);
			activityTimeText = (TextView) headerView.findViewById(R.id.community_topic_item_activity_time_tv);
			activityPlaceText = (TextView) headerView
					.findViewById(R.id.community_topic_item_activity_place_tv);
			activityTypeText = (TextView) headerView.findViewById(R.id.community_topic_item_activity_type_tv);
			activityApplyText = (TextView) headerView
					.findViewById(R.id.community_topic_item_activity_apply_tv);
			activityPicImage = (ImageView) headerView.findViewById(R.id.community_topic_item_activity_pic_iv);
	
			// 文章
			articleLayout = (RelativeLayout) headerView.findViewById(R.id.community_topic_item_article_rl);
			articleTitleText = (TextView) headerView
					.findViewById(R.id.community_topic_item_article_title_tv);
			articleContentText = (TextView) headerView
					.findViewById(R.id.community_topic_item_article_content_tv);
			articlePicImage = (ImageView) headerView.findViewById(R.id.community_topic_item_article_pic_iv);
			// 精华
			essenceText = (TextView) headerView.findViewById(R.id.community_topic_item_essence_tv);
	
			// 当前帖子类型(活动/文章)
			typeActivityText = (TextView) headerView.findViewById(R.id.community_topic_item_type_activity_tv);
			typeArticleText = (TextView) headerView.findViewById(R.id.community_topic_item_type_article_tv);
	
			userAvatar.setOnClickListener(this);
			userNameText.setOnClickListener(this);
	
			try {
				// First load of the post; the loading panel stays up until topicDetailCallback
				// hides it.
				requestTopicDetail(buildTopicDetailParams());
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
			// A long press on the body text offers to copy the post content; returning true stops
			// a normal click from following.
			userContentText.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showCopyDialog();
					return true;
				}
			});
			// The bottom action bar (comment and like) is looked up in the activity layout, not
			// the header.
			reviewLayout = (LinearLayout) findViewById(R.id.dynamic_review_linearlayout);
			praiseLayout = (LinearLayout) findViewById(R.id.dynamic_praise_linearlayout);
			praiseIcon = (ImageView) findViewById(R.id.dynamic_praise_imageview);
			praiseText = (TextView) findViewById(R.id.dynamic_praise_textview);
			// Both tab headers start disabled so they cannot be tapped before the shared lists
			// exist.
			commentCountText.setEnabled(false);
			praiseLinearLayout.setEnabled(false);
			setClickListeners();
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Bottom sheet with two share targets, a delete-or-report button and cancel; topicModel must
	 * already be loaded because the owner check reads it.
	 */
	protected void showMoreDialog() {
		try {
			// A new dialog is built on every call, so the isShowing check is always false here and
			// the dialog is always shown.
			moreDialog = new AlertDialog.Builder(this).create();
			if (!moreDialog.isShowing()) {
				moreDialog.show();
			}
			Window window = moreDialog.getWindow();
			window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
			window.setWindowAnimations(R.style.mystyle);
			// The custom layout is set on the dialog window after show(), replacing the default
			// alert content, and the window is then stretched to the full screen width.
			window.setContentView(R.layout.dialog_delete_details_dynamic);
			WindowManager.LayoutParams lp = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			lp.width = this.getResources().getDisplayMetrics().widthPixels;
			window.setAttributes(lp);
	
			Button share_wechat_button = (Button) window
					.findViewById(R.id.share_wechat_dynamic_button);
			share_wechat_button.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					moreDialog.dismiss();
					shareToWeChat(0);
				}
			});
	
			Button share_wechat_circle_button = (Button) window
					.findViewById(R.id.share_wechat_circle_dynamic_button);
			share_wechat_circle_button.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					moreDialog.dismiss();
					shareToWeChat(1);
				}
			});
	
			Button deleteButton = (Button) window
					.findViewById(R.id.delete_dynamic_button);
			// The post's author gets a delete action, anyone else gets a report action on the same
			// button.
			if (MyApplication.getCurrentUserId().equals(topicModel.getUserId())) {
				deleteButton.setText("删除");
				deleteButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						moreDialog.dismiss();
						showDeleteTopicDialog();
					}
				});
			} else {
				deleteButton.setText("举报");
				deleteButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						moreDialog.dismiss();
						showReportPopup();
					}
				});
			}
	
			Button cancelButton = (Button) window
					.findViewById(R.id.delete_dynamic_cancel_button);
			cancelButton.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					moreDialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除话题对话框
	private void showDeleteTopicDialog() {
		// Uses the shared customDialog; both buttons get fresh listeners each time, replacing
		// whatever an earlier prompt attached.
		CommunityDetailActivity.this.customDialog.showPrompt("提示", "删除该话题？", "确定",
				"取消", true);
		CommunityDetailActivity.this.customDialog.setCancelable(true);
		CommunityDetailActivity.this.customDialog.getConfirmButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						CommunityDetailActivity.this.customDialog.dismiss();
						try {
							// Building and sending run inside one try, so a JSON error leaves the
							// dialog closed and nothing sent.
							deleteTopic(CommunityDetailActivity.this
									.buildDeleteTopicParams());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		CommunityDetailActivity.this.customDialog.getCancelButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						CommunityDetailActivity.this.customDialog.dismiss();
					}
				});

	}

	// 删除话题
	public String buildDeleteTopicParams() throws JSONException {

		// Request body for removing the whole post, identified by the current user and topicId.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("action", "deleteTopic");
		jsonObject.put("user_id", MyApplication.getCurrentUserId());
		jsonObject.put("topic_id", topicId);
		return jsonObject.toString();
	}

	private void deleteTopic(String arg) {
		// deleteTopicCallback finishes the screen on success.
		sendRequest("", arg, deleteTopicCallback);
	}

	// 话题举报
	private void showReportPopup() {
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View inflate = inflater.inflate(
					R.layout.pop_dynamic_report, null);
			Button btn1 = (Button) inflate.findViewById(R.id.btn1);
			Button btn2 = (Button) inflate.findViewById(R.id.btn2);
			Button btn3 = (Button) inflate.findViewById(R.id.btn3);
			Button btn4 = (Button) inflate.findViewById(R.id.btn4);
			Button btn5 = (Button) inflate.findViewById(R.id.btn5);
			Button btn_cancel = (Button) inflate.findViewById(R.id.btn_cancel);
	
			// All five category buttons follow this same pattern and differ only in the prompt
			// text and the code written to reportType.
			btn1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					reportPopup.dismiss();
					CommunityDetailActivity.this.customDialog.showPrompt("提示",
							"举报\"暴力/色情\"", "确定", "取消", true);
					v.setTag(CommunityDetailActivity.this.customDialog);
					CommunityDetailActivity.this.customDialog.getConfirmButton()
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CommunityDetailActivity.this.customDialog.dismiss();
									// Must be set before buildReportParams runs, because that
									// method reads the field rather than taking a parameter.
									reportType = "6";
									try {
										sendReport(buildReportParams());
									} catch (JSONException e) {
										e.printStackTrace();
									}
	
								}
							});
					CommunityDetailActivity.this.customDialog.getCancelButton()
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CommunityDetailActivity.this.customDialog.dismiss();
								}
							});
				}
			});
	
			btn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					reportPopup.dismiss();
					CommunityDetailActivity.this.customDialog.showPrompt("提示", "举报\"谣言\"",
							"确定", "取消", true);
					v.setTag(CommunityDetailActivity.this.customDialog);
					CommunityDetailActivity.this.customDialog.getConfirmButton()
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CommunityDetailActivity.this.customDialog.dismiss();
									reportType = "9";
									try {
										sendReport(buildReportParams());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
					CommunityDetailActivity.this.customDialog.getCancelButton()
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CommunityDetailActivity.this.customDialog.dismiss();
								}
							});
	
				}
			});
			btn3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					reportPopup.dismiss();
					CommunityDetailActivity.this.customDialog.showPrompt("提示", "举报\"网络钓鱼\"",
							"确定", "取消", true);
					v.setTag(CommunityDetailActivity.this.customDialog);
					CommunityDetailActivity.this.customDialog.getConfirmButton()
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CommunityDetailActivity.this.customDialog.dismiss();
									reportType = "10";
									try {
										sendReport(buildReportParams());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
					CommunityDetailActivity.this.customDialog.getCancelButton()
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CommunityDetailActivity.this.customDialog.dismiss();
								}
							});
	
				}
			});
			btn4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					reportPopup.dismiss();
					CommunityDetailActivity.this.customDialog.showPrompt("提示", "举报\"政治\"",
							"确定", "取消", true);
					v.setTag(CommunityDetailActivity.this.customDialog);
					CommunityDetailActivity.this.customDialog.getConfirmButton()
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CommunityDetailActivity.this.customDialog.dismiss();
									reportType = "11";
									try {
										sendReport(buildReportParams());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
					CommunityDetailActivity.this.customDialog.getCancelButton()
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CommunityDetailActivity.this.customDialog.dismiss();
								}
							});
	
				}
			});
			btn5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					reportPopup.dismiss();
					CommunityDetailActivity.this.customDialog.showPrompt("提示", "举报\"垃圾广告\"",
							"确定", "取消", true);
					v.setTag(CommunityDetailActivity.this.customDialog);
					CommunityDetailActivity.this.customDialog.getConfirmButton()
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CommunityDetailActivity.this.customDialog.dismiss();
									reportType = "12";
									try {
										sendReport(buildReportParams());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
					CommunityDetailActivity.this.customDialog.getCancelButton()
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CommunityDetailActivity.this.customDialog.dismiss();
								}
							});
	
				}
			});
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					reportPopup.dismiss();
				}
			});
			// The popup window is created only on the first call and reused afterwards.
			if (reportPopup == null) {
				reportPopup = new PopupWindow(inflate,
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT, true);
			}
			// A non-null background is what lets this focusable popup close on an outside touch or
			// the back key.
			reportPopup.setBackgroundDrawable(new BitmapDrawable());
			reportPopup.setAnimationStyle(R.style.popuStyle);
			// Anchored to the root view with id main and slid up from the bottom using the
			// popuStyle animation.
			reportPopup.showAtLocation((View) this.findViewById(R.id.main),
					Gravity.BOTTOM, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * flag is passed straight to WeChatShare.shareWebpage; the plain share button passes 0 and the
	 * moments button passes 1.
	 */
	private void shareToWeChat(int flag) {
		if (topicModel == null) {
			return;
		}
		// With no post title, the app name followed by "话题分享" is used as the share title.
		String shareTitleString = topicModel.getTitle();
		if (StringUtils
				.isEmpty(shareTitleString)) {
			shareTitleString = this.getResources().getString(
					R.string.app_name)
					+ "话题分享";
		}

		String shareDescString = shareDesc;
		// Descriptions longer than 30 characters are cut to their first 31 characters plus "...",
		// so a 40-character text becomes 31 characters and the ellipsis; an empty one becomes "来自"
		// plus the app name.
		if (shareDescString.length() > 30) {
			shareDescString = shareDescString.substring(0, 31) + "...";
		} else if ("".equals(shareDescString)) {
			shareDescString = "来自" + this.getResources().getString(R.string.app_name);
		}
		String result = WeChatShare.shareWebpage(
				this, flag, 0, shareUrl,
				shareTitleString, shareDescString, shareThumbnail);
		// WeChatShare reports problems as string codes: "-1" shows the unsupported-version toast
		// and "-2" the not-installed toast; any other result shows nothing.
		if (result.equals("-1")) {
			Toast.makeText(this, "您的微信版本不支持分享!",
					Toast.LENGTH_SHORT).show();
		} else if (result.equals("-2")) {
			Toast.makeText(this, "您没有安装微信无法进行微信分享!",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 复制内容对话框
	protected void showCopyDialog() {
		try {
			// A single-item list, so the only index the click handler can receive is 0.
			CharSequence[] items = { "复制话题" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// 设置窗口标题
			builder.setTitle("复制话题");

			builder.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// Copies the raw content field, which for activity and article posts is
						// the JSON text the header was parsed from.
						StringUtils.copyToClipboard(topicModel.getContent(), CommunityDetailActivity.this);
						Toast.makeText(CommunityDetailActivity.this, "已复制到剪切板",
								Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}

				}
			});
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 设置点击事件
	public void setClickListeners() {
		commentCountText.setOnClickListener(this);
		picImage.setOnClickListener(this);
		praiseLinearLayout.setOnClickListener(this);
		reviewLayout.setOnClickListener(this);
		praiseLayout.setOnClickListener(this);
	}

	// 请求话题详情
	public String buildTopicDetailParams() throws JSONException {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("action", "getTopic");
		jsonObject.put("topic_id", getIntent().getStringExtra("id"));
		jsonObject.put("user_id", MyApplication.getCurrentUserId());

		return jsonObject.toString();
	}

	// 请求话题评论列表
	public String buildCommentListParams() throws JSONException {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("action", "getTopicCommentList");
		// Uses the id from topicModel, so this must run only after the detail request has filled
		// the model.
		jsonObject.put("topic_id", topicModel.getTopicId());
		jsonObject.put("list_last_id", listLastId);
		return jsonObject.toString();
	}


	// 删除评论
	public String buildDeleteCommentParams() throws JSONException {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("action", "deleteTopicComment");
		jsonObject.put("user_id", MyApplication.getCurrentUserId());
		jsonObject.put("comment_id", selectedCommentId);

		return jsonObject.toString();
	}
	
	// 举报
	public String buildReportParams() throws JSONException {

		// Report request: the reporter is the current user, the reported user is the post's
		// author, and code_id carries the category code chosen in showReportPopup.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("action", "sendReport");
		jsonObject.put("current_uid", MyApplication.getCurrentUserId());
		jsonObject.put("user_id", topicModel.getUser().getUserId());
		jsonObject.put("type", "feed_type");
		jsonObject.put("column_id", "5");
		jsonObject.put("code_id", reportType);
		jsonObject.put("content", "");
		jsonObject.put("relevant_id", topicModel.getTopicId());

		return jsonObject.toString();
	}

	private void sendReport(String arg) {
		// Goes through the two-argument sendRequest overload, unlike the other requests here.
		sendRequest(arg, reportCallback);
	}

	/**
	 * topicDetailCallback parses the response and renders the header.
	 */
	private void requestTopicDetail(String arg) {
		sendRequest("", arg, topicDetailCallback);
	}

	private void showUserInfo() {
		// Appends a query string to the avatar URL asking for a 70 by 70 version of the image.
		ImageLoader.getInstance().displayImage(topicModel.getUser().getAvatar() + "?imageView2/1/w/70/h/70", userAvatar,
				imageOptions);
		userNameText.setText(topicModel.getUser().getName());

		// A null or empty level maps to 1, and "5" maps to 5; any other non-numeric value throws,
		// which showTopicDetail catches and prints, skipping the rest of the rendering.
		int gradeLevel = 1;
		if (topicModel.getUser() != null
				&& topicModel.getUser().getLevel() != null) {
			if ("".equals(topicModel.getUser().getLevel())) {
				gradeLevel = 1;
			} else {
				gradeLevel = Integer.parseInt(topicModel.getUser()
						.getLevel());
			}
		} else {
			gradeLevel = 1;
		}
		levelText.setBackgroundResource(GradeIcons.getGradeIcon(gradeLevel));

		String company = topicModel.getUser().getCompany(),
				job = topicModel.getUser().getPosition();
		// Shortening only applies when company plus position exceed 24 characters; then each part
		// over 12 characters is cut to 12 plus "...". Example: a 15-character company and
		// 10-character position total 25, so the company becomes 12 characters and "..." while the
		// position stays whole.
		if ((company + job).length() > 24) {
			if (topicModel.getUser().getCompany().length() > 12) {
				company = topicModel.getUser().getCompany().substring(0, 12) + "...";
			} else {
				company = topicModel.getUser().getCompany();
			}

			if (topicModel.getUser().getPosition().length() > 12) {
				job = topicModel.getUser().getPosition().substring(0, 12) + "...";
			} else {
				job = topicModel.getUser().getPosition();
			}
		}

		// An empty company shows only the position, an empty position shows only the company, and
		// otherwise both appear separated by two spaces.
		if ("".equals(topicModel.getUser().getCompany())) {
			companyText.setText(job);
		} else if ("".equals(topicModel.getUser().getPosition())) {
			companyText.setText(company);
		} else
			companyText.setText(company + "  " + job);

		userJobText.setText(topicModel.getUser().getJob());
		userTimeText.setText(topicModel.getTime());
		readCountText.setText("阅读数: " + topicModel.getReadCount());

		// The bottom-bar label is the text onClick later compares against to decide whether a like
		// adds or removes the user's row.
		if (topicModel.getSupportStatus().equals("0")) {
			praiseText.setText("赞");
		} else {
			praiseText.setText("取消赞");
		}
		commentCountText.setText("评论  " + topicModel
				.getCommentCount());

		// Seeds the counter that the comment broadcast and the delete callback adjust by one.
		commentCount = Integer.valueOf(topicModel.getCommentCount());

		// The essence badge shows only for the value "1"; null and every other value hide it.
		if (topicModel.getEssence() != null) {
			if ("1".equals(topicModel.getEssence())) {
				essenceText.setVisibility(View.VISIBLE);
			} else {
				essenceText.setVisibility(View.GONE);
			}
		} else {
			essenceText.setVisibility(View.GONE);
		}

		// Header like icon and colour follow the same support status: "0" means not liked yet.
		if ("0".equals(topicModel.getSupportStatus())) {
			praiseImageView.setImageResource(R.drawable.dynamic_hand);
			praiseTextView.setTextColor(getResources().getColor(
					R.color.dynamic_list_time_text_color));
		} else {
			praiseImageView.setImageResource(R.drawable.dynamic_hand_pre);
			praiseTextView.setTextColor(getResources().getColor(
					R.color.welcome_bg));
		}
		praiseTextView.setText(topicModel.getSupportCount());
	}

	// 显示活动内容
	private void showActivityContent() {
		typeArticleText.setVisibility(View.GONE);
		typeActivityText.setVisibility(View.VISIBLE);

		userTitleText.setVisibility(View.GONE);
		userContentLayout.setVisibility(View.GONE);

		picLayout.setVisibility(View.VISIBLE);
		picGridView.setVisibility(View.GONE);
		picImage.setVisibility(View.GONE);

		activityLayout.setVisibility(View.VISIBLE);
		articleLayout.setVisibility(View.GONE);

		final ActivityDetailModel activityModel = gson.fromJson(topicModel.getContent(),
				ActivityDetailModel.class);
		// Share link and description come from the parsed content, overwriting whatever an earlier
		// render set.
		shareUrl = activityModel.getUrl();
		shareDesc = activityModel.getDescription();
		if (activityModel != null) {
			if (activityModel.getTitle() != null) {
				activityTitleText.setText(activityModel.getTitle());
				// The start time is read as seconds and multiplied by 1000 for Date, so
				// "1700000000" becomes 1700000000000 ms.
				activityTimeText.setText(dateFormat.format(new Date(Long
						.parseLong(activityModel.getStartTime()) * 1000L)));
				activityPlaceText.setText(activityModel.getPlace());
				activityTypeText.setText("");
				activityApplyText.setText("");

				// An empty image URL hides the picture view; a non-empty one gets a query string
				// asking for a 200 by 200 version.
				if ("".equals(activityModel.getImageUrl())) {
					activityPicImage.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(activityModel.getImageUrl(),
							activityPicImage, activityImageOptions);
				} else {
					activityPicImage.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(activityModel.getImageUrl() + "?imageView2/1/w/200/h/200",
							activityPicImage, activityImageOptions);
				}
				// Tapping the card opens the activity URL in WebViewActivity with the activity
				// title as the page name.
				activityLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(CommunityDetailActivity.this,
								WebViewActivity.class);
						intent.putExtra(WebViewActivity.EXTRA_NAME,
								activityModel.getTitle());
						intent.putExtra(WebViewActivity.EXTRA_TYPE, "1");
						intent.putExtra(WebViewActivity.EXTRA_URL,
								activityModel.getUrl());
						startActivity(intent);
					}
				});
			}
		}

	}

	// 显示文章
	private void showArticleContent() {
		typeArticleText.setVisibility(View.VISIBLE);
		typeActivityText.setVisibility(View.GONE);

		userTitleText.setVisibility(View.GONE);
		userContentLayout.setVisibility(View.GONE);

		picLayout.setVisibility(View.VISIBLE);
		picGridView.setVisibility(View.GONE);
		picImage.setVisibility(View.GONE);

		activityLayout.setVisibility(View.GONE);
		articleLayout.setVisibility(View.VISIBLE);

		final ActivityDetailModel activityModel = gson.fromJson(topicModel.getContent(),
				ActivityDetailModel.class);
		shareUrl = activityModel.getUrl();
		shareDesc = activityModel.getDescription();
		if (activityModel != null) {
			if (activityModel.getTitle() != null) {
				articleTitleText.setText(activityModel.getTitle());
				articleContentText.setText(activityModel.getDescription());

				if ("".equals(activityModel.getImageUrl())) {
					articlePicImage.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(activityModel.getImageUrl(),
							articlePicImage, activityImageOptions);
				} else {
					articlePicImage.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(activityModel.getImageUrl() + "?imageView2/1/w/200/h/200",
							articlePicImage, activityImageOptions);
				}

				articleLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(CommunityDetailActivity.this,
								WebViewActivity.class);
						intent.putExtra(WebViewActivity.EXTRA_NAME,
								activityModel.getTitle());
						intent.putExtra(WebViewActivity.EXTRA_TYPE, "1");
						intent.putExtra(WebViewActivity.EXTRA_URL,
								activityModel.getUrl());
						startActivity(intent);
					}
				});
			}
		}

	}

	// 显示话题
	private void showTopicContent() {
		// Plain posts share the model's own share URL, with the body text as description.
		shareUrl = topicModel.getShareUrl();
		shareDesc = topicModel.getContent();
		typeArticleText.setVisibility(View.GONE);
		typeActivityText.setVisibility(View.GONE);

		userTitleText.setVisibility(View.VISIBLE);
		userContentLayout.setVisibility(View.GONE);

		activityLayout.setVisibility(View.GONE);
		articleLayout.setVisibility(View.GONE);

		// Unlike activity and article posts, the title line is shown and filled from the model.
		userTitleText.setText(topicModel.getTitle());

		// The body block is hidden again when the content is exactly empty; otherwise it shows the
		// text.
		if ("".equals(topicModel.getContent())) {
			userContentLayout.setVisibility(View.GONE);
		} else {
			userContentLayout.setVisibility(View.VISIBLE);
			userContentText.setText(topicModel.getContent());
		}

		// No images hide the whole picture area; one image shows a single view; two to four use a
		// two-column grid; five or more use a three-column grid.
		if (topicModel.getImages().size() == 0) {
			picLayout.setVisibility(View.GONE);
			picImage.setVisibility(View.GONE);
			picGridView.setVisibility(View.GONE);
		} else {
			picLayout.setVisibility(View.VISIBLE);
			int count = topicModel.getImages().size();
			if (count > 0) {
				picGridView.setVisibility(View.VISIBLE);
				// A single image is shown in its own view capped at half of imageWidth, with its
				// height following the aspect ratio.
				if (count == 1) {
					picImage.setVisibility(View.VISIBLE);
					picGridView.setVisibility(View.GONE);

					picGridView.setNumColumns(1);
					// imageWidth / 2 is integer division before the float, so a 1050 px imageWidth
					// gives 525.
					float oneWidth = 1 * imageWidth / 2;
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							(int) oneWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
					picImage.setAdjustViewBounds(true);
					picImage.setMaxWidth((int) oneWidth);
					// A non-empty URL gets a query string requesting the image at that width and
					// quality 100.
					if ("".equals(topicModel
							.getImages().get(0))) {
						ImageLoader.getInstance().displayImage(
								topicModel.getImages().get(0), picImage,
								activityImageOptions);
					} else {
						ImageLoader.getInstance().displayImage(
								topicModel.getImages().get(0) + "?imageView/2/w/" + (int) oneWidth + "/q/100",
								picImage, activityImageOptions);
					}
				} else if (1 < count && count < 5) {
					picImage.setVisibility(View.GONE);
					picGridView.setVisibility(View.VISIBLE);

					picGridView.setNumColumns(2);
					// With imageWidth 1050: half is 525, and (525 - 20) / 2 truncates to 252 per
					// cell, so the grid is 252 * 2 + 20 = 524 px square with 20 px gaps.
					float twoWidth = 1 * imageWidth / 2;
					twoWidth = (int) (twoWidth - 20) / 2;
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							(int) (twoWidth * 2 + 20),
							(int) (twoWidth * 2 + 20));
					DynamicDetailsGridviewAdapter adapter = new DynamicDetailsGridviewAdapter(
							this, topicModel.getImages(),
							(int) twoWidth);
					picGridView.setHorizontalSpacing(20);
					picGridView.setVerticalSpacing(20);
					picGridView.setLayoutParams(layoutParams);
					picGridView.setAdapter(adapter);
				} else if (count > 4) {
					picImage.setVisibility(View.GONE);
					picGridView.setVisibility(View.VISIBLE);

					picGridView.setNumColumns(3);
					// With imageWidth 1050: two thirds is 700, and (700 - 40) / 3 gives 220 per
					// cell, so the grid is 220 * 3 + 40 = 700 px square with 20 px gaps.
					float threeWidth = 2 * imageWidth / 3;
					threeWidth = (int) (threeWidth - 20 * 2) / 3;
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							(int) (threeWidth * 3 + 20 * 2),
							(int) (threeWidth * 3 + 20 * 2));
					DynamicDetailsGridviewAdapter adapter = new DynamicDetailsGridviewAdapter(
							this, topicModel.getImages(),
							(int) threeWidth);
					picGridView.setHorizontalSpacing(20);
					picGridView.setVerticalSpacing(20);
					picGridView.setLayoutParams(layoutParams);
					picGridView.setAdapter(adapter);
				}
			} else {
				picLayout.setVisibility(View.GONE);
				picGridView.setVisibility(View.GONE);
				picImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Entry point for rendering after topicModel is set; any exception from the helpers is caught
	 * and printed, leaving the header partly filled.
	 */
	private void showTopicDetail() {
		try {
			// The author block and counters render first, for every post type.
			showUserInfo();
	
			// 按类型显示：1 活动，2 文章，其他为话题
			if (topicModel.getType() != null) {
				if ("1".equals(topicModel.getType())) {
					showActivityContent();
				} else if ("2".equals(topicModel.getType())) {
					showArticleContent();
				} else {
					showTopicContent();
				}
			} else {
				showTopicContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestCommentList(String arg) {
		sendRequest("", arg, commentListCallback);
	}
	
	// 话题赞列表
	public String buildPraiseListParams() throws JSONException {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("action", "getTopicSupportList");
		jsonObject.put("topic_id", topicId);
		jsonObject.put("list_last_id", listLastId);

		return jsonObject.toString();
	}

	private void requestPraiseList(String arg) {
		sendRequest("", arg, praiseListCallback);
	}

	/**
	 * Every branch runs inside one try, so an exception in any of them is printed and the tap does
	 * nothing further.
	 */
	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.right_btn:
				// Hides the soft keyboard, if a view holds focus, before the bottom sheet appears.
				View view = getCurrentFocus();
				if (view != null) {
					inputMethodManager.hideSoftInputFromWindow(
							view.getWindowToken(), 0);
				}
				showMoreDialog();
				break;
			case R.id.dynamic_review_linearlayout:
				Intent intent = new Intent(this, CommunitySendReview.class);
				// The compose screen receives the whole post model; the new comment comes back
				// through the "action.comment" broadcast.
				intent.putExtra("model", topicModel);
				startActivity(intent);
				break;
			case R.id.dynamic_praise_linearlayout:
				// A short pop of the like icon, 1.0 to 1.3 scale over 300 ms with deceleration,
				// not kept after it ends.
				ScaleAnimation scaleAnimation = new ScaleAnimation(1, (float) 1.3, 1,
						(float) 1.3);
				scaleAnimation.setDuration(300);
				scaleAnimation.setFillAfter(false);
				scaleAnimation.setInterpolator(new DecelerateInterpolator());
				praiseIcon.startAnimation(scaleAnimation);
	
				// The bottom-bar label decides how the shared like list is edited: "赞" inserts the
				// current user at the top and "取消赞" removes their rows.
				if (praiseText.getText().equals("赞")) {
					praiseText.setText("取消赞");
					if (CommunityTopicDetailPraiseActivity.praiseList != null) {
						// A list holding just the entry with id "lv" stands for an empty list, so
						// that entry is dropped before a real row is added.
						if (1 == CommunityTopicDetailPraiseActivity.praiseList.size()
								&& "lv".equals(CommunityTopicDetailPraiseActivity.praiseList.get(0)
										.getId())) {
							CommunityTopicDetailPraiseActivity.praiseList.remove(0);
						}
						CommnunitySupportModel model = new CommnunitySupportModel();
						CommunityTopicUserModel userModel = new CommunityTopicUserModel();
						userModel.setUserId(MyApplication.getCurrentUser().getUserId());
						userModel.setUserName(MyApplication.getCurrentUser().getName());
						userModel.setAvatar(MyApplication.getCurrentUser().getAvatar());
						userModel.setLevel(String.valueOf(userLevel));
	
						model.setUser(userModel);
						// The locally built row gets this fixed id string instead of an id from
						// the server.
						model.setId("11111111111");
						CommunityTopicDetailPraiseActivity.praiseList.add(0, model);
	
						CommunityTopicDetailPraiseActivity.praiseAdapter.notifyDataSetChanged();
					}
				} else {
					praiseText.setText("赞");
					if (CommunityTopicDetailPraiseActivity.praiseList != null) {
						// Removes rows whose user id matches the current user; removing shifts the
						// later rows down by one.
						for (int i = 0; i < CommunityTopicDetailPraiseActivity.praiseList.size(); i++) {
							if (CommunityTopicDetailPraiseActivity.praiseList.get(i).getUser().getUserId()
									.equals(MyApplication.getCurrentUser().getUserId())) {
								CommunityTopicDetailPraiseActivity.praiseList.remove(i);
							}
						}
	
						// An emptied list gets the "lv" entry back so the tab shows its empty
						// state.
						if (CommunityTopicDetailPraiseActivity.praiseList.size() == 0) {
							CommnunitySupportModel model = new CommnunitySupportModel();
							model.setId("lv");
	
							CommunityTopicDetailPraiseActivity.praiseList.add(0, model);
						}
						CommunityTopicDetailPraiseActivity.praiseAdapter.notifyDataSetChanged();
					}
				}
				// Count and request follow the model's status, not the label. Example: status "0"
				// and count "7" shows 8, sends status "0", then stores count "8" and status "1".
				if ("0".equals(topicModel.getSupportStatus())) {
					praiseImageView.setImageResource(R.drawable.dynamic_hand_pre);
					praiseTextView.setTextColor(getResources().getColor(
							R.color.welcome_bg));
					praiseTextView.setText(""
							+ (Integer.parseInt(topicModel.getSupportCount()) + 1));
					try {
						// The status is sent before the model is flipped, so the request carries
						// the state as it was before the tap.
						sendSupport(buildSupportParams(topicModel.getTopicId(),
								topicModel.getSupportStatus()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					topicModel
							.setSupportCount(""
									+ (Integer.parseInt(topicModel
											.getSupportCount()) + 1));
					topicModel
							.setSupportStatus("1");
				} else {
					praiseImageView.setImageResource(R.drawable.dynamic_hand);
					praiseTextView.setTextColor(getResources().getColor(
							R.color.dynamic_list_time_text_color));
					praiseTextView.setText(""
							+ (Integer.parseInt(topicModel.getSupportCount()) - 1));
					try {
						sendSupport(buildSupportParams(topicModel.getTopicId(),
								topicModel.getSupportStatus()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					topicModel
							.setSupportCount(""
									+ (Integer.parseInt(topicModel
											.getSupportCount()) - 1));
					topicModel
							.setSupportStatus("0");
				}
				// Other screens receive the updated model, with its new count and status, through
				// this broadcast.
				Intent supportIntent = new Intent();
				supportIntent.putExtra("model", topicModel);
				supportIntent.setAction(MyApplication.actionPrefix
						+ "action.support.count");
				sendBroadcast(supportIntent);
				break;
			case R.id.user_img:
			case R.id.user_name:
				// Opening the author's profile needs a loaded model with a user id; without one
				// the tap is ignored.
				if (topicModel != null
						&& topicModel.getUser() != null
						&& topicModel.getUser().getUserId() != null) {
					intent = new Intent();
					intent.setClass(this, ContactDetailActivity.class);
					intent.putExtra("friend_id",
							topicModel.getUser().getUserId());
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
				break;
			case R.id.community_topic_detail_pic_img:
				// The single-image view opens the pager at the first image and passes the image
				// list and imageWidth along.
				Intent intent2 = new Intent(this, ImagePagerActivity.class);
				intent2.putStringArrayListExtra("images", (ArrayList<String>) topicModel
						.getImages());
				intent2.putExtra("position", 0);
				intent2.putExtra("image_width", imageWidth);
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent2);
				break;
			case R.id.user_comment_count:
				// Switching tabs sets the paging mode from that tab's has-more flag before telling
				// the adapter which tab is selected.
				currentTab = commentTab;
				if (isCommentHasMore) {
					refreshListView
							.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
				} else {
					refreshListView
							.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
				}
				tabAdapter.setSelectedTab(0);
				break;
			case R.id.community_topic_detail_praise_linearlayout:
				currentTab = praiseTab;
				if (isPraiseHasMore) {
					refreshListView
							.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
				} else {
					refreshListView
							.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
				}
				tabAdapter.setSelectedTab(1);
				break;
			default:
				break;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 喜欢话题 / 取消喜欢
	public String buildSupportParams(String articleId, String stype) throws JSONException {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("action", "topicSupportset");
		jsonObject.put("topic_id", articleId);
		jsonObject.put("user_id", MyApplication.getCurrentUser()
				.getUserId());
		jsonObject.put("support_status", stype);

		return jsonObject.toString();
	}

	/**
	 * supportCallback only reports errors; the screen has already been updated by then.
	 */
	private void sendSupport(String arg) {
		sendRequest("", arg, supportCallback);
	}

	// 下载首张图片的缩略图，用作分享图标
	private class CoverLoadThread extends Thread {
		@Override
		public void run() {
			super.run();

			try {
				// Only the first image is fetched; a post without images leaves shareThumbnail as
				// it was.
				if (topicModel != null
						&& topicModel.getImages().size() > 0) {
					// Appends a query string asking the host for an 80 by 80 version.
					URL url = new URL(topicModel.getImages().get(0) + "?imageView2/1/w/80/h/80");
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					InputStream inStream = null;
					try {
						inStream = conn.getInputStream();
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len = -1;
						// Copies the response in 1 KB chunks until read returns -1 at end of
						// stream.
						while ((len = inStream.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
						}
						outStream.close();
						// Set only after the whole body has been read, so a failed read never
						// leaves a partial array here.
						shareThumbnail = outStream.toByteArray();
					} finally {
						if (inStream != null) {
							inStream.close();
						}
						conn.disconnect();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while connecting or reading leaves the share without a thumbnail.
				shareThumbnail = null;
			}
		}
	}

	// 删除评论弹窗
	@SuppressLint("InflateParams")
	protected void showDeleteCommentPopup()
	{
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View inflate = inflater.inflate(
					R.layout.pop_delete_review, null);
	
			Button btn2 = (Button) inflate.findViewById(R.id.btn2);
			Button btn3 = (Button) inflate.findViewById(R.id.btn3);
	
			btn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteReviewPopup.dismiss();
					try {
						// The progress dialog is dismissed in every path of deleteCommentCallback.
						currentProgressDialog.showText("正在删除...");
						deleteComment(buildDeleteCommentParams());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
	
			btn3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteReviewPopup.dismiss();
				}
			});
			// Like the report popup, the window is created once and reused on later calls.
			if (deleteReviewPopup == null) {
				deleteReviewPopup = new PopupWindow(inflate,
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT, true);
			}
			deleteReviewPopup.setBackgroundDrawable(new BitmapDrawable());
			deleteReviewPopup.setAnimationStyle(R.style.popuStyle);
			// Anchored to the bottom of the list view rather than the root layout.
			deleteReviewPopup
					.showAtLocation((View) this.findViewById(R.id.more_cloud_community_lv),
							Gravity.BOTTOM, 0, 0);
			deleteReviewPopup
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
	
						@Override
						public void onDismiss() {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 请求删除评论
	
	private void deleteComment(String arg) {
		sendRequest("", arg, deleteCommentCallback);
	}

	// 处理删除评论回调结果
	AjaxCallBack<String> deleteCommentCallback = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String strMsg) {
			super.onSuccess(strMsg);
			try {
				// Every response in this class is passed through ResponseDecoder.decode before
				// being parsed as JSON; "result" equal to "0" means success.
				JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(strMsg));
				if ("0".equals(jsonObject.getString("result"))) {
					currentProgressDialog.dismiss();
					// Removes the row at the stored position; if that empties the list, the "lv"
					// entry is added back so the tab shows its empty state.
					CommunityTopicDetailCommentActivity.commentList.remove(selectedCommentPos);
					if (CommunityTopicDetailCommentActivity.commentList.size() <= 0) {
						CommnunityCommentModel model = new CommnunityCommentModel();
						model.setId("lv");
						CommunityTopicDetailCommentActivity.commentList.add(model);
					}
	
					// Keeps the header counter in step with the list without asking the server
					// again.
					commentCount = commentCount - 1;
					commentCountText
							.setText("评论  " + commentCount);
					tabAdapter.notifyDataSetChanged();
					CommunityTopicDetailCommentActivity.commentAdapter
							.setComments(CommunityTopicDetailCommentActivity.commentList);
	
					// Tells other screens that a comment under topicId was removed.
					Intent intent = new Intent();
					intent.setAction(MyApplication.actionPrefix + "action.comment.delete");
					intent.putExtra("id", topicId);
					sendBroadcast(intent);
				} else {
					// On a non-zero result the server's "msg" text is shown.
					currentProgressDialog.dismiss();
					Toast.makeText(CommunityDetailActivity.this,
							jsonObject.getString("msg"), Toast.LENGTH_SHORT)
							.show();
				}
	
			} catch (Exception e) {
				e.printStackTrace();
				currentProgressDialog.dismiss();
				Toast.makeText(CommunityDetailActivity.this, "貌似出了点问题",
						Toast.LENGTH_SHORT).show();
			}
		}
	
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			currentProgressDialog.dismiss();
	
			Toast.makeText(CommunityDetailActivity.this, "您的网络不给力～", Toast.LENGTH_LONG).show();
		}
	};
	
	// 删除话题
	AjaxCallBack<String> deleteTopicCallback = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(final String strMsg) {
			super.onSuccess(strMsg);
			// A progress dialog is cancelled here even though showDeleteTopicDialog does not open
			// one.
			currentProgressDialog.cancel();
			try {
				JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(strMsg));
				// On success other screens are told the post no longer exists and this screen
				// finishes; a toast follows in both cases.
				if ("0".equals(jsonObject.getString("result"))) {
					Intent intent = new Intent();
					intent.setAction(MyApplication.actionPrefix + "action.not.exist");
					intent.putExtra("topic_id", topicId);
					sendBroadcast(intent);
					finish();
				}
				// A "message" field is preferred; otherwise "msg" is read, and if neither exists
				// getString throws and the exception is only printed.
				if (jsonObject.optString("message", null) != null) {
					Toast.makeText(CommunityDetailActivity.this,
							jsonObject.getString("message"),
							Toast.LENGTH_SHORT).show();
				} else if (jsonObject.getString("msg") != null) {
					Toast.makeText(CommunityDetailActivity.this,
							jsonObject.getString("msg"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	
		}
	
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Toast.makeText(CommunityDetailActivity.this, "您的网络不给力～", Toast.LENGTH_LONG).show();
		}
	};

	// 显示话题详情回调
	AjaxCallBack<String> topicDetailCallback = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(final String strMsg) {
			super.onSuccess(strMsg);
			try {
	
				// The tab adapter is attached here, after the response, so the comment and like
				// tabs only start loading once the detail request returns.
				listView.setAdapter(tabAdapter);
				tabAdapter.setTopicId(topicId);
	
				JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(strMsg));
				if ("0".equals(jsonObject.getString("result"))) {
					// Clears comments left over from a previous post before the tabs reload them.
					if (CommunityTopicDetailCommentActivity.commentList != null) {
						CommunityTopicDetailCommentActivity.commentList.clear();
					} 
					String data = jsonObject.getString("data");
					// The "data" field is parsed with Gson into the model that every other method
					// reads.
					topicModel = gson.fromJson(data,
									new TypeToken<CommunityTopicModel>() {
									}.getType());
					showTopicDetail();
					// Started only after topicModel is set, because the thread reads its first
					// image.
					new CoverLoadThread().start();
					listView.setSelection(0);
					loadingLayout.setVisibility(View.GONE);
					loadFailLayout.setVisibility(View.GONE);
	
					// Other screens get the read count that the server just returned for this
					// post.
					Intent intent = new Intent();
					intent.setAction(MyApplication.actionPrefix + "action.read.count");
					intent.putExtra("topic_id", topicId);
					intent.putExtra("read_count", topicModel.getReadCount());
					sendBroadcast(intent);
				} else {
					// A non-zero result shows the server message in the failure panel and
					// broadcasts that the post no longer exists.
					loadingLayout.setVisibility(View.GONE);
					loadFailLayout.setVisibility(View.VISIBLE);
					failText.setText(jsonObject.getString("msg"));
					Intent intent = new Intent();
					intent.setAction(MyApplication.actionPrefix + "action.not.exist");
					intent.putExtra("topic_id", topicId);
					sendBroadcast(intent);
				}
				refreshListView.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
				refreshListView.onRefreshComplete();
				loadingLayout.setVisibility(View.GONE);
				loadFailLayout.setVisibility(View.VISIBLE);
				failText.setText("出错了:(");
			}
	
		}
	
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// The adapter is attached even when the request fails, so the list area is still set
			// up.
			listView.setAdapter(tabAdapter);
			tabAdapter.setTopicId(topicId);
			loadingLayout.setVisibility(View.GONE);
			loadFailLayout.setVisibility(View.VISIBLE);
			refreshListView.onRefreshComplete();
			Toast.makeText(CommunityDetailActivity.this, "您的网络不给力～", Toast.LENGTH_LONG).show();
		}
	};

	AjaxCallBack<String> commentListCallback = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(final String strMsg) {
			super.onSuccess(strMsg);
			try {
	
				JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(strMsg));
				// Appends one page of comments to the shared list and sets the paging mode from
				// its size.
				if ("0".equals(jsonObject.getString("result"))) {
					String data = jsonObject.getString("data");
					LinkedList<CommnunityCommentModel> models = gson
							.fromJson(data,
									new TypeToken<LinkedList<CommnunityCommentModel>>() {
									}.getType());
					if (CommunityTopicDetailCommentActivity.commentList != null) {
						CommunityTopicDetailCommentActivity.commentList.addAll(models);
						// A page of fewer than 20 rows is taken as the last one: 20 rows enable
						// pull-up and set isCommentHasMore, 19 turn paging off.
						if (models.size() < 20) {
							refreshListView.onRefreshComplete();
							refreshListView
									.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
							isCommentHasMore = false;
						} else {
							refreshListView.onRefreshComplete();
							refreshListView
									.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
							isCommentHasMore = true;
						}
	
						CommunityTopicDetailCommentActivity.commentAdapter
								.setComments(CommunityTopicDetailCommentActivity.commentList);
						tabAdapter.notifyDataSetChanged();
					}
				} else {
					// A non-zero result while paging (listLastId not 0) ends paging; on a first
					// load it changes nothing.
					if (listLastId != 0) {
						refreshListView.onRefreshComplete();
						refreshListView
								.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
						isCommentHasMore = false;
					}
				}
	
				refreshListView.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
				refreshListView.onRefreshComplete();
				failText.setText("出错了:(");
			}
	
		}
	
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			refreshListView.onRefreshComplete();
			Toast.makeText(CommunityDetailActivity.this, "您的网络不给力～", Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Mirrors commentListCallback for the like list, updating isPraiseHasMore instead.
	 */
	AjaxCallBack<String> praiseListCallback = new AjaxCallBack<String>() { // 赞
		@Override
		public void onSuccess(final String strMsg) {
			super.onSuccess(strMsg);
			try {
	
				JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(strMsg));
				if ("0".equals(jsonObject.getString("result"))) {
					String data = jsonObject.getString("data");
					LinkedList<CommnunitySupportModel> models = gson
							.fromJson(data,
									new TypeToken<LinkedList<CommnunitySupportModel>>() {
									}.getType());
					if (CommunityTopicDetailPraiseActivity.praiseList != null) {
						CommunityTopicDetailPraiseActivity.praiseList.addAll(models);
						// Same 20-row page size rule as the comment list.
						if (models.size() < 20) {
							refreshListView.onRefreshComplete();
							refreshListView
									.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
							isPraiseHasMore = false;
						} else {
							refreshListView.onRefreshComplete();
							refreshListView
									.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
							isPraiseHasMore = true;
						}
	
						CommunityTopicDetailPraiseActivity.praiseAdapter
								.setPraises(CommunityTopicDetailPraiseActivity.praiseList);
						tabAdapter.notifyDataSetChanged();
					}
				} else {
					if (listLastId != 0) {
						refreshListView.onRefreshComplete();
						refreshListView
								.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
						isPraiseHasMore = false;
					}
				}
				refreshListView.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
				refreshListView.onRefreshComplete();
				failText.setText("出错了:(");
			}
	
		}
	
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			refreshListView.onRefreshComplete();
			Toast.makeText(CommunityDetailActivity.this, "您的网络不给力～", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * The success branch does nothing; the like toggle stays as onClick set it whatever the server
	 * answers, and only parse and network errors are reported.
	 */
	AjaxCallBack<String> supportCallback = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String strMsg) {
			super.onSuccess(strMsg);
			try {
				JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(strMsg));
				if ("0".equals(jsonObject.getString("result"))) {
				}
	
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(CommunityDetailActivity.this, "貌似出了点问题",
						Toast.LENGTH_SHORT).show();
			}
		}
	
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Toast.makeText(CommunityDetailActivity.this, "您的网络不给力～", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Any non-zero result shows "举报失败"; the server message is not displayed.
	 */
	AjaxCallBack<String> reportCallback = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(final String strMsg) {
			super.onSuccess(strMsg);
			try {
				JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(strMsg));
				if ("0".equals(jsonObject.getString("result"))) {
					Toast.makeText(CommunityDetailActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CommunityDetailActivity.this, "举报失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(CommunityDetailActivity.this, "数据异常", Toast.LENGTH_SHORT)
						.show();
			}
	
		}
	
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Toast.makeText(CommunityDetailActivity.this, "您的网络不给力～", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Handles the four actions registered in initViews; every branch runs inside one try, so a
	 * failure in one broadcast is only printed.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals(MyApplication.actionPrefix
						+ "action.comment")) {
					// An "isExist" of 0 means the comment was posted and is inserted at the top;
					// any other value closes this screen.
					if (intent.getIntExtra("isExist", 0) == 0) {
						CommnunityCommentModel model = (CommnunityCommentModel) intent
								.getSerializableExtra("comment_model");
						if (CommunityTopicDetailCommentActivity.commentList != null) {
							// A list holding only the "lv" placeholder is cleared before the first
							// real comment is added.
							if (CommunityTopicDetailCommentActivity.commentList
									.size() > 0
									&& CommunityTopicDetailCommentActivity.commentList
											.get(0).getId().equals("lv")) {
								CommunityTopicDetailCommentActivity.commentList.clear();
							}
							if (model.getUser() != null) {
								CommunityTopicUserModel userModel = model
										.getUser();
								// The viewer's level from the intent is stamped onto the new
								// comment's user.
								userModel.setLevel(String.valueOf(userLevel));
								model.setUser(userModel);
							}
							// addFirst puts the newest comment at the top, matching the list's
							// newest-first order.
							CommunityTopicDetailCommentActivity.commentList.addFirst(model);
							commentCount = commentCount + 1;
							commentCountText.setText("评论  "
									+ commentCount);
							tabAdapter.notifyDataSetChanged();
							CommunityTopicDetailCommentActivity.commentAdapter
									.setComments(CommunityTopicDetailCommentActivity.commentList);
						}
					} else {
						finish();
					}
	
				} else if (action.equals(MyApplication.actionPrefix
						+ "action.click")) {
					// A tapped comment gets the delete popup only when it belongs to the current
					// user.
					if (CommunityTopicDetailCommentActivity.commentList != null) {
						// A list showing only the "lv" placeholder has no real comment to act on.
						if (!CommunityTopicDetailCommentActivity.commentList
								.get(0).getId().equals("lv")) {
							// The position defaults to 0 when the broadcast carries no
							// "click_pos".
							int clickPos = intent.getIntExtra("click_pos", 0);
							if (CommunityTopicDetailCommentActivity.commentList
									.get(clickPos).getUser().getUserId()
									.equals(MyApplication.getCurrentUserId())) {
								selectedCommentId = CommunityTopicDetailCommentActivity.commentList
										.get(clickPos).getId();
								selectedCommentPos = clickPos;
								showDeleteCommentPopup();
								CommunityTopicDetailCommentActivity.commentAdapter
										.notifyDataSetChanged();
							}
						}
					}
				} else if (action.equals(MyApplication.actionPrefix
						+ "action.comment.init")) {
					// Whichever init broadcast arrives second enables the tabs, hides the progress
					// bar and divider, and sets paging for the comment tab.
					commentInitDone = true;
					if (commentInitDone && praiseInitDone) {
						commentCountText.setEnabled(true);
						praiseLinearLayout.setEnabled(true);
						topicProgress.setVisibility(View.GONE);
						dividerLine.setVisibility(View.GONE);
						// The comment tab is the default selection, so its flag decides the
						// initial paging mode.
						if (isCommentHasMore) {
							refreshListView
									.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
						} else {
							refreshListView
									.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
						}
					}
				} else if (action.equals(MyApplication.actionPrefix
						+ "action.praise.init")) {
					// Mirror of the comment init branch; the paging mode still follows the comment
					// flag because that tab is the one shown.
					praiseInitDone = true;
					if (commentInitDone && praiseInitDone) {
						commentCountText.setEnabled(true);
						praiseLinearLayout.setEnabled(true);
						topicProgress.setVisibility(View.GONE);
						dividerLine.setVisibility(View.GONE);
						if (isCommentHasMore) {
							refreshListView
									.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
						} else {
							refreshListView
									.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(actionReceiver);
		// The flags are static, so without this reset the next detail screen would start with the
		// previous post's paging state.
		isCommentHasMore = false;
		isPraiseHasMore = false;
	}
}
