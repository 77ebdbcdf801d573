/*
 * Shows one post fetched from the server by its id, with its reviews and praises in two tabs whose
 * content is child activities. onCreate sends the detail request. detailCallback fills the header
 * views, picks a picture layout, sets the praise state, and only then adds the two tabs. Pull-up
 * paging and praise toggling go through actionHandler. updateHandler takes what codes that change
 * counts, paging cursors, the scroll position and the mask. The shared detail model holds the
 * counts and praise flag; on back or the left button they are posted over EventBus and written to
 * DynamicModelCache under listId before the activity finishes.
 */
package com.lanlelia.nvchuang.dynamic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.ClassGridView;
import com.lanlelia.nvchuang.community.used.CustomDialog;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.community.used.DynamicDetailsGridviewAdapter;
import com.lanlelia.nvchuang.community.used.Loger;
import com.lanlelia.nvchuang.community.used.RemarksModel;
import com.lanlelia.nvchuang.community.used.StringUtils;
import com.lanlelia.nvchuang.community.used.TimeUtil;
import com.lanlelia.nvchuang.dynamic.used.DeleteMyDynamicModel;
import com.lanlelia.nvchuang.dynamic.used.DynamicDetailsModel;
import com.lanlelia.nvchuang.dynamic.used.FinishDynamicModel;
import com.lanlelia.nvchuang.dynamic.used.ReviewModel;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.PraiseModel;
import com.lanlelia.nvchuang.utils.AppPreferences;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.ImagePagerActivity;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.lanlelia.nvchuang.utils.WeChatShare;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import http.AjaxCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TabActivity supplies getTabHost and getCurrentActivity. Every handler and callback here uses
 * getCurrentActivity to reach whichever child tab is showing, and acts only when it is the
 * expected ReviewActivity or PraiseActivity.
 */
public class NewDynamicDetailsActivity extends TabActivity implements OnClickListener {
	private boolean initialized = false;
	private Context context;
	private String tag = "NewDynamicDetailsActivity";
	public Resources resources;
	public String packageName;
	public Bundle extras;
	public Boolean isReady = false;
	public AppPreferences session;
	private ApiRequest requester = new ApiRequest();
	/**
	 * Starts as an empty model from initViews and is replaced by the parsed server response. Its
	 * counts and praise flag are then edited in place by the praise task, updateHandler and
	 * reviewsCallback, and are read back when the screen closes.
	 */
	private DynamicDetailsModel detail;
	/**
	 * Static, but onCreate assigns a new instance every time, so all callbacks share the most
	 * recent one.
	 */
	public static Gson gson;
	private TabHost tabHost;
	private RelativeLayout reviewTabView, praiseTabView;
	private TextView reviewCountText, praiseText, reloadText;
	private LinearLayout loadingLayout, failLayout;
	private TextView failText;
	private TextView nameText,jobText, companyText, timeText, readCountText, titleText, contentText,
			webText;
	private LinearLayout webLayout, reviewLayout, praiseLayout;
	private ImageView headImage, webImage, pictureImage, praiseImage;
	private ClassGridView pictureGrid;
	/**
	 * Gson type for ArrayList<ReviewModel>, built once in initViews and reused for every review
	 * page parsed in reviewsCallback.
	 */
	private Type listType;
	private List<ReviewModel> reviews;
	private List<PraiseModel> praises;
	/**
	 * Handed to ReviewActivity.appendReviews each time the tabs switch.
	 */
	private List<ReviewModel> cachedReviews = new ArrayList<ReviewModel>();
	private ScrollView scrollView;
	/**
	 * topicId comes from the intent extra "id" and goes into every request. lastCommentId is the
	 * review paging cursor: "0" asks for the first page, and it later holds the id of the last
	 * review received.
	 */
	private String topicId, lastCommentId = "0";
	/**
	 * Mirrors detail's isPraise flag so a tap on the praise button knows whether to send a praise
	 * or a cancel.
	 */
	private Boolean isPraised = false;
	private TextView praiseCountText;
	private ImageView praiseIcon;
	public static String onlineState = "online";
	private PullToRefreshScrollView refreshView;
	/**
	 * Sent as is_cancel: "0" praises the post and "1" withdraws the praise. actionHandler sets it
	 * just before each PraisePostTask is created.
	 */
	private String praiseAction = "0";
	private boolean refreshingFromTop = false;
	/**
	 * Praise paging cursor. It starts at "0" and is replaced by the "uid" field of each praise
	 * page, or by updateHandler code 5.
	 */
	private String praiseUserId = "0";
	private DisplayMetrics displayMetrics;
	/**
	 * Screen width minus 40 pixels, for example 1080 becomes 1040. It sizes the single picture URL
	 * and the grid cells.
	 */
	private float imageWidth;
	/**
	 * Saved from the scroll view whenever the tab changes, so updateHandler code 6 can scroll back
	 * to the same spot.
	 */
	private int scrollY = 0;
	public CustomDialog dialog;
	public CustomProDialog progressDialog;
	/**
	 * Set once a tab's list is known to be complete. The tab-change listener reads them to decide
	 * whether pull-up stays enabled for the newly shown tab.
	 */
	private Boolean reviewsEnd = false, praisesEnd = false;
	/**
	 * List position passed by the caller, -1 when absent. It is the key for the DynamicModelCache
	 * updates made on exit.
	 */
	int listId = -1;
	private DynamicDetailsGridviewAdapter pictureAdapter;
	private DisplayImageOptions pictureOptions, avatarOptions;
	private AlertDialog actionDialog;
	/**
	 * Built lazily on the first report tap and kept for later taps.
	 */
	private PopupWindow reportPopup = null;
	private View maskView;
	/**
	 * Set by the chosen report button just before buildReportRequest reads it.
	 */
	private String reportCode;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The translucent status flag goes on the window before any content is set; the matching
		// spacer view is sized after the layout exists.
		if (BaseActivity.immersiveStatusBar
				&& android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		MyApplication.getInstance().addActivity(this);
		// requestWindowFeature must run before setContentView, which happens in initLayout;
		// Android throws if the order is reversed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.resources = this.getResources();
		this.packageName = this.getPackageName();
		initLayout();

		if (BaseActivity.immersiveStatusBar
				&& android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// The spacer takes the system status bar height so the content is not drawn under the
			// translucent bar.
			View statusBar = findViewById(R.id.status_view);
			if (statusBar != null) {
				statusBar.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, getStatusBarHeight());
				statusBar.setLayoutParams(lp);
				statusBar.setBackgroundColor(getResources().getColor(
						R.color.welcome_bg));
			}
		}
		// One reusable bundle; each tap on the review button overwrites its keys before opening
		// SendReviewActivity.
		this.extras = new Bundle();
		dialog = new CustomDialog(NewDynamicDetailsActivity.this,
				resources.getIdentifier("Theme_dialog", "style", packageName));
		progressDialog = new CustomProDialog(
				NewDynamicDetailsActivity.this,
				resources.getIdentifier("Theme_dialog", "style", packageName));
		// Avatars are drawn as circles through CircleBitmapDisplayer; loading, empty-URI and
		// failure all fall back to the same default icon.
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_icon)
				.showImageForEmptyUri(R.mipmap.default_icon)
				.showImageOnFail(R.mipmap.default_icon)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new CircleBitmapDisplayer(Integer.valueOf(Color.WHITE), 0f))
				.build();
		// Post pictures fade in over 300 ms and use their own placeholder for loading, empty URI
		// and failure.
		pictureOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.defaultpic)
				.showImageForEmptyUri(R.mipmap.defaultpic)
				.showImageOnFail(R.mipmap.defaultpic)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		gson = new Gson();
		super.onCreate(savedInstanceState);
		// initViews must run before the detail request, because it reads topicId from the intent;
		// without it the request would go out with no topic id.
		initViews();
		initListeners();
		MyApplication.getInstance().addActivity(this);
		requestDetails(buildDetailRequest());
		// Registered here and unregistered in onDestroy, so events reach this screen only while it
		// exists.
		EventBus.getDefault().register(this);
	}

	/**
	 * Looks up the platform's status_bar_height dimension by name. It returns 0 when the id is not
	 * found or the lookup throws, which collapses the spacer view.
	 */
	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			int resourceId = getResources().getIdentifier("status_bar_height",
					"dimen", "android");
			if (resourceId > 0) {
				statusBarHeight = getResources().getDimensionPixelSize(
						resourceId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * With a null topicId, org.json's put removes the key, so the request would carry no topic_id;
	 * this is why it must run after initViews.
	 */
	private String buildDetailRequest() {
		JSONObject info = new JSONObject();
		try {
			info.put("action", "getDynamicDetails");
			info.put("topic_id", this.topicId);
			info.put("current_uid", MyApplication.getCurrentUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info.toString();
	}

	public void initLayout() {
		this.setContentView(R.layout.activity_new_dynamic_details);
	}

	/**
	 * All lookups share one try block, so an exception part way through leaves the later view
	 * fields null.
	 */
	public void initViews() {
		try {
			this.context = this;
			session = new AppPreferences(NewDynamicDetailsActivity.this);
			session.getDatabaseName();
			this.listType = new TypeToken<ArrayList<ReviewModel>>() {
			}.getType();
			this.reviews = new ArrayList<ReviewModel>();
			this.praises = new ArrayList<PraiseModel>();
			this.detail = new DynamicDetailsModel();
			Intent intent = getIntent();
			this.topicId = intent.getStringExtra("id");
			// -1 when the caller gave no list position, which turns off the cache update on the
			// back key path.
			this.listId = intent.getIntExtra("list_id", -1);
			this.displayMetrics = this.getResources().getDisplayMetrics();
			this.imageWidth = displayMetrics.widthPixels - 40;
			Button leftBT = (Button) findViewById(R.id.left_btn);
			TextView titleTV = (TextView) findViewById(R.id.middle_tv);
			Button rightBT = (Button) findViewById(R.id.right_btn);
			leftBT.setBackgroundResource(R.drawable.nv_back_selector);
			titleTV.setText(R.string.dynamic_details_text);
			rightBT.setBackgroundResource(R.drawable.navigationbar_more);
			leftBT.setOnClickListener(this);
			rightBT.setOnClickListener(this);
			maskView = findViewById(R.id.view);
			loadingLayout = (LinearLayout) this
					.findViewById(R.id.loading_layout);
			refreshView = (PullToRefreshScrollView) findViewById(R.id.dynamic_reciew_scrollview);
			scrollView = refreshView.getRefreshableView();
			// Only pull-from-end is enabled at first, so refreshing always loads a further page
			// rather than reloading from the top.
			refreshView.setMode(Mode.PULL_FROM_END);
			headImage = (ImageView) findViewById(R.id.dynamic_details_head_imageview);
			nameText = (TextView) this
					.findViewById(R.id.dynamic_details_name_textview);
			jobText = (TextView) this
					.findViewById(R.id.dynamic_job_textview);
			companyText = (TextView) findViewById(R.id.dynamic_details_company_and_post_textview);
			titleText = (TextView) findViewById(R.id.dynamic_title_textview);
			contentText = (TextView) findViewById(R.id.dynamic_details_content_textview);
			webLayout = (LinearLayout) this
					.findViewById(R.id.dynamic_details_web_linearlayout);
			webImage = (ImageView) this
					.findViewById(R.id.dynamic_details_web_imageview);
			webText = (TextView) this
					.findViewById(R.id.dynamic_details_web_textview);
			pictureGrid = (ClassGridView) findViewById(R.id.dynamic_details_picture_gridview);
			pictureImage = (ImageView) findViewById(R.id.dynamic_details_picture_imageview);
			timeText = (TextView) findViewById(R.id.dynamic_time_textview);
			readCountText = (TextView) findViewById(R.id.dynamic_read_number_textview);
			tabHost = this.getTabHost();
			// The two tab indicators are inflated here and kept in fields, because detailCallback
			// attaches them and the praise flows recolour them later.
			reviewTabView = (RelativeLayout) LayoutInflater.from(
					NewDynamicDetailsActivity.this).inflate(
					R.layout.tab_item_view_review, null);
			reviewCountText = (TextView) reviewTabView
					.findViewById(R.id.tab_review_num_textview);
			praiseTabView = (RelativeLayout) LayoutInflater.from(
					NewDynamicDetailsActivity.this).inflate(
					R.layout.tab_item_view_praise, null);
			praiseIcon = (ImageView) praiseTabView
					.findViewById(R.id.tab_dynamic_praise_imageview);
			praiseCountText = (TextView) praiseTabView
					.findViewById(R.id.tab_dynamic_praise_num_textview);
			// Setting up with the local activity manager is required before adding tabs whose
			// content is an Intent, as detailCallback does.
			tabHost.setup(this.getLocalActivityManager());
			reviewLayout = (LinearLayout) findViewById(R.id.dynamic_review_linearlayout);
			praiseLayout = (LinearLayout) findViewById(R.id.dynamic_praise_linearlayout);
			praiseImage = (ImageView) findViewById(R.id.dynamic_praise_imageview);
			praiseText = (TextView) findViewById(R.id.dynamic_praise_textview);
			failLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
			failText = (TextView) findViewById(R.id.fail_txt);
			reloadText = (TextView) findViewById(R.id.reload_txt);
			reloadText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
			// Reload sends the detail request again and, through actionHandler code 3, asks
			// whichever child tab is showing to reload its own list.
			reloadText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(NewDynamicDetailsActivity.this, "正在获取...", Toast.LENGTH_LONG).show();
					requestDetails(buildDetailRequest());
					actionHandler.sendEmptyMessage(3);
				}
			});	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initListeners() {
		try {
			headImage.setOnClickListener(this);
			nameText.setOnClickListener(this);
			webLayout.setOnClickListener(this);
			reviewLayout.setOnClickListener(this);
			praiseLayout.setOnClickListener(this);
			pictureImage.setOnClickListener(this);
			// Both pull directions send actionHandler code 2, which fetches the next page for
			// whichever tab is showing. The flag records which direction was pulled.
			refreshView
					.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ScrollView> pull) {
							refreshingFromTop = true;
							actionHandler.sendEmptyMessage(2);
						}

						@Override
						public void onPullUpToRefresh(PullToRefreshBase<ScrollView> arg0) {
							refreshingFromTop = false;
							actionHandler.sendEmptyMessage(2);
						}

					});
			// Long presses on the title and the body open one-item copy dialogs and return true,
			// so no further click handling follows.
			titleText.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showCopyTitleDialog();
					return true;
				}
			});
			contentText.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showCopyContentDialog();
					return true;
				}
			});
			// Each switch first stores the scroll offset. When the post is not praised, it
			// recolours the praise tab indicator to match the selected tab: normal on the review
			// tab, gray on the praise tab. A praised post keeps its highlight. Pull-up mode
			// follows the end flag of the tab now shown.
			tabHost.setOnTabChangedListener(new OnTabChangeListener() {

				@Override
				public void onTabChanged(String tabId) {
					scrollY = scrollView.getScrollY();
					if (tabId.equals("review")) {
						if (detail.getIsPraise().equals("0")) {
							praiseIcon.setImageResource(R.drawable.dynamic_hand);
							praiseCountText
									.setTextColor(resources
											.getColor(R.color.dynamic_list_time_text_color));
							
						}
						if (reviewsEnd) {
							refreshView.setMode(Mode.DISABLED);
						} else {
							refreshView.setMode(Mode.PULL_FROM_END);
						}
						Activity currentActivity = getCurrentActivity();
						if (currentActivity instanceof ReviewActivity) {
							((ReviewActivity) currentActivity)
									.appendReviews(cachedReviews);
						}
					} else {
						if (detail.getIsPraise().equals("0")) {
							praiseIcon
									.setImageResource(R.drawable.dynamic_hand_gray);
							praiseCountText.setTextColor(resources
									.getColor(R.color.select_review_text_color));
							
						}
						if (praisesEnd) {
							refreshView.setMode(Mode.DISABLED);
						} else {
							refreshView.setMode(Mode.PULL_FROM_END);
						}
						Activity currentActivity = getCurrentActivity();
						// On the praise tab the child gets the current praise state; if the review
						// tab is still the current activity at this point, it gets the cached
						// reviews instead.
						if (currentActivity instanceof PraiseActivity) {
							((PraiseActivity) currentActivity)
									.updatePraiseState(isPraised);
						} else if (currentActivity instanceof ReviewActivity) {
							((ReviewActivity) currentActivity)
									.appendReviews(cachedReviews);
						}
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog has one item, so only which == 0 copies. The title text is trimmed before
	 * copying.
	 */
	protected void showCopyTitleDialog() {
		Loger.log(tag, "showCopyDialog");
		try {
			String[] settings = new String[] { "复制动态标题文字" };
			AlertDialog.Builder builder = new AlertDialog.Builder(
					NewDynamicDetailsActivity.this);
			builder.setTitle("复制动态信息");
			builder.setItems(settings, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						StringUtils.copyText(
								titleText.getText().toString().trim(),
								NewDynamicDetailsActivity.this);
						break;
					}
				}
			});
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected void showCopyContentDialog() {
		Loger.log(tag, "showCopyDialog");
		try {
			String[] settings = new String[] { "复制动态详情文字" };
			AlertDialog.Builder builder = new AlertDialog.Builder(
					NewDynamicDetailsActivity.this);
			builder.setTitle("复制动态信息");
			builder.setItems(settings, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// Prefers the content stored in the model over the text shown in the view,
						// and falls back to the view text only when detail is null.
						StringUtils.copyText(
								detail != null ? detail.getContent() : contentText.getText().toString().trim(),
								NewDynamicDetailsActivity.this);
						break;
					}
				}
			});
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created as a field on the UI thread, so every message is handled on the main thread. Codes:
	 * 0 praises, 1 cancels a praise, 2 fetches the next page for the current tab, and 3 asks the
	 * current tab to reload.
	 */
	Handler actionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				Activity activity = getCurrentActivity();
				switch (msg.what) {
				case 0:
					// 去点赞
					praiseAction = "0";
					// praiseAction is set before the task is constructed, because the task builds
					// its request JSON in a field initializer at construction.
					new PraisePostTask().execute();
					break;
				case 1:
					// 去掉赞
					praiseAction = "1";
					new PraisePostTask().execute();
					break;
				case 2:
					if (activity instanceof PraiseActivity) {
						try {
							requestPraiseList(buildPraiseListRequest());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (activity instanceof ReviewActivity) {
						try {
							requestReviews(buildCommentRequest());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case 3:
					if (activity instanceof PraiseActivity) {
						((PraiseActivity) activity).loadPraises();
					} else if (activity instanceof ReviewActivity) {
						((ReviewActivity) activity).loadReviews();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Pages reviews after lastCommentId; with the starting value "0" the first page is requested.
	 */
	public String buildCommentRequest() throws JSONException {
		JSONObject info = new JSONObject();
		info.put("action", "getComment");
		info.put("topic_id", topicId);
		info.put("comment_id", lastCommentId);
		return info.toString();
	}

	/**
	 * Null extras are allowed and start the activity with no extras. Every start slides in from
	 * the left.
	 */
	public void openActivity(Class<?> activity, Bundle extras) {
		Intent newIntent = new Intent(this.context, activity);
		if (extras != null) {
			newIntent.putExtras(extras);
		}
		startActivity(newIntent);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}

	/**
	 * Every server call in this screen posts a JSON string through ApiRequest; the callback passed
	 * in decides how the reply is parsed.
	 */
	protected void request(String json, AjaxCallBack<String> listener) {
		this.requester.postToServer(json, listener);
	}

	private void requestReviews(String json) {
		this.request(json, reviewsCallback);
	}

	private void requestDetails(String json) {
		this.request(json, detailCallback);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.left_btn:
				saveAndExit();
				break;
			case R.id.right_btn:
				showMoreDialog();
				break;
			case R.id.dynamic_review_linearlayout:
				// Opens SendReviewActivity with the topic id, empty reply target fields and the
				// list position.
				extras.putString("id", topicId);
				extras.putString("to_id", "");
				extras.putString("reply_icon", "");
				extras.putString("reply_name", "");
				extras.putInt("list_id", listId);
				openActivity(SendReviewActivity.class, extras);
				break;
			case R.id.dynamic_praise_linearlayout:
				// Chooses the message from isPraised: code 1 withdraws an existing praise and code
				// 0 adds one.
				if (isPraised) {
					actionHandler.sendEmptyMessage(1);
				} else {
					actionHandler.sendEmptyMessage(0);
				}
				break;
			case R.id.dynamic_details_picture_imageview:
				// This view is shown only when the post has exactly one picture, so the pager
				// always opens at position 0 with the full URL list.
				Intent intent = new Intent(this.context,ImagePagerActivity.class);
				intent.putStringArrayListExtra("images", (ArrayList<String>)detail.getImgUrls());
				intent.putExtra("position", 0);
				intent.putExtra("image_width", imageWidth);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reports the current counts and praise flag to other screens as a FinishDynamicModel event.
	 * The cache is written only when the model has a non-empty id.
	 */
	private void saveAndExit(){
		try {
			FinishDynamicModel model = new FinishDynamicModel();
			model.setId(detail.getId());
			model.setCommentCount(detail.getCommentCount());
			model.setPraiseCount(detail.getPraiseCount());
			model.setIsPraise(detail.getIsPraise());
			model.setReadCount(detail.getReadCount());
			EventBus.getDefault().post(model);
			if(detail != null&&detail.getId() != null&&!"".equals(detail.getId())){
				DynamicModelCache.updateModel(listId,detail.getIsPraise(),detail.getPraiseCount());
				DynamicModelCache.updateModelCount(listId,detail.getReadCount());
				DynamicModelCache.updateModelStatus(listId,detail.getCommentCount());
			}
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads praiseAction and topicId at build time; any error is printed and the JSON built so far
	 * is returned.
	 */
	public String buildPraiseRequest() {
		JSONObject info = new JSONObject();
		try {
			info.put("action", "dynamicPraise");
			info.put("current_uid", MyApplication.getCurrentUserId());
			info.put("topic_id", topicId);
			info.put("is_cancel", praiseAction);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info.toString().trim();
	}

	/**
	 * onPreExecute updates the UI before the request is sent, and the server reply is not used to
	 * change it back.
	 */
	class PraisePostTask extends AsyncTask<String, Integer, String> {
		/**
		 * Built when the task is constructed, on the UI thread, so it captures the praiseAction
		 * value actionHandler set just before.
		 */
		private final String praiseJson = buildPraiseRequest();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (praiseAction.equals("0")) {
					praiseIcon.setImageResource(R.drawable.dynamic_hand_pre);
					isPraised = true;
					// Adds one to the stored count: "3" becomes 4, is written back as "4", and the
					// flag becomes "1".
					int praiseCount = StringUtils.toInt(detail.getPraiseCount());
					praiseCount += 1;
					detail.setPraiseCount(praiseCount + "");
					detail.setIsPraise("1");
					praiseCountText.setTextColor(resources
							.getColor(R.color.welcome_bg));
					praiseCountText.setText(praiseCount + "");
					
					Activity currentActivity = getCurrentActivity();
					if (currentActivity instanceof PraiseActivity) {
						((PraiseActivity) currentActivity).addPraise();
					}
					praiseText.setText("取消赞");
				} else {
					praiseIcon.setImageResource(R.drawable.dynamic_hand);
					isPraised = false;
					int praiseCount = StringUtils.toInt(detail.getPraiseCount());
					// Takes one off but never goes below zero: "0" would give -1, which is clamped
					// to 0.
					praiseCount -= 1;
					praiseCount = praiseCount >= 0 ? praiseCount : 0;
					detail.setPraiseCount(praiseCount + "");
					detail.setIsPraise("0");
					praiseCountText.setTextColor(resources.getColor(R.color.dynamic_list_time_text_color));
					praiseCountText.setText(praiseCount + "");
					
					Activity currentActivity = getCurrentActivity();
					if (currentActivity instanceof PraiseActivity) {
						((PraiseActivity) currentActivity).removePraise();
					}
					praiseText.setText("赞");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Only the network call runs off the UI thread; the result string is unused and null
			// is returned.
			requestPraise(praiseJson);
			return null;
		}
	}

	private void requestPraise(String json) {
		this.request(json, praiseCallback);
	}

	/**
	 * The success branch parses the reply but changes nothing, because the praise UI was already
	 * updated in onPreExecute; only a network failure is shown to the user.
	 */
	AjaxCallBack<String> praiseCallback = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String data) {
			super.onSuccess(data);
			try {
				Loger.log("responseListener", data);
				JSONObject resp = new JSONObject(
						ResponseDecoder.decode(data));
				String result = resp.getString("result");
				if ("0".equals(result)) {
					if (praiseAction.equals("0")) {
					} else {
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Toast.makeText(NewDynamicDetailsActivity.this.context,
					"您的网络不给力～", Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Pages praises after praiseUserId, the cursor returned by the previous praise page.
	 */
	public String buildPraiseListRequest() throws JSONException {
		JSONObject info = new JSONObject();
		info.put("action", "getDynamicPraise");
		info.put("topic_id", topicId);
		info.put("user_id", praiseUserId);
		return info.toString();
	}

	private void requestPraiseList(String json) {
		this.request(json, praiseListCallback);
	}

	AjaxCallBack<String> praiseListCallback = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String data) {
			super.onSuccess(data);
			try {
				JSONObject resp = new JSONObject(
						ResponseDecoder.decode(data));
				String result = resp.getString("result");
				if ("0".equals(result)) {
					// The reply's "uid" becomes the cursor for the next praise page.
					praiseUserId = resp.getString("uid");
					String listData = resp.getString("data");
					Loger.log(tag, listData);
					Type listType = new TypeToken<ArrayList<PraiseModel>>() {
					}.getType();
					praises = gson.fromJson(listData, listType);
					// A page of fewer than 20 praises is taken as the last one and turns off
					// pull-up.
					if (praises.size() < 20) {
						refreshView.setMode(Mode.DISABLED);
					}
					Activity currentActivity = getCurrentActivity();
					if (currentActivity instanceof PraiseActivity) {
						((PraiseActivity) currentActivity).showPraises(praises);
					}
				} else {
					Toast.makeText(context, resp.getString("msg"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the try block, so the pull indicator is always released, even when
			// parsing throws.
			refreshView.onRefreshComplete();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Toast.makeText(NewDynamicDetailsActivity.this.context,
					"您的网络不给力～", Toast.LENGTH_LONG).show();
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			refreshView.onRefreshComplete();
		}
	};
	/**
	 * Public, so other screens can send it what codes. Codes 0 and 1 set the review and praise
	 * counts from a String obj, 2 and 7 mark the reviews or praises complete, 3 and 5 set the
	 * paging cursors, 4 ends a refresh, 6 restores the scroll, 8 decrements the review count, and
	 * 9 and 10 show or hide the mask.
	 */
	public Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					String reviewCount = (String) msg.obj;
					detail.setCommentCount(reviewCount);
					reviewCountText.setText(resources
							.getString(R.string.review_text)
							+ "  "
							+ detail.getCommentCount());
					break;
				case 1:
					String praiseCount = (String) msg.obj;
					detail.setPraiseCount(praiseCount);
					praiseCountText.setText(detail.getPraiseCount());
					break;
				case 2:
					reviewsEnd = true;
					refreshView.setMode(Mode.DISABLED);
					break;
				case 3:
					lastCommentId = (String) msg.obj;
					break;
				case 4:
					refreshView.onRefreshComplete();
					break;
				case 5:
					praiseUserId = (String) msg.obj;
					break;
				case 6:
					Loger.log(tag, scrollY+"");
					scrollView.scrollTo(0, scrollY);
					break;
				case 7:
					praisesEnd = true;
					refreshView.setMode(Mode.DISABLED);
					break;
				case 8:
					// Decrements the stored review count, for example "5" becomes "4". The
					// indicator label is rebuilt as the review string, two spaces, then the count.
					int count = StringUtils.toInt(detail.getCommentCount());
					detail.setCommentCount(count - 1 + "");
					reviewCountText.setText(resources
							.getString(R.string.review_text)
							+ "  "
							+ detail.getCommentCount());
					break;
				case 9:
					maskView.setVisibility(View.VISIBLE);
					break;
				case 10:
					maskView.setVisibility(View.GONE);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	AjaxCallBack<String> reviewsCallback = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String data) {
			super.onSuccess(data);
			try {
				JSONObject resp = new JSONObject(
						ResponseDecoder.decode(data));
				
				String result = resp.getString("result");
				// Both counts are copied into detail before the result is checked, so they update
				// even when the page itself is rejected. If either key is missing, getString
				// throws and nothing from this reply is applied.
				String praise_count = resp.getString("praise_count");
				String comment_count = resp.getString("comment_count");
				detail.setCommentCount(comment_count);
				detail.setPraiseCount(praise_count);
				if ("0".equals(result)) {
					String listData = resp.getString("data");
					Loger.log(tag, listData);
					reviews = gson.fromJson(listData, listType);
					int len = reviews.size();
					if (len > 0) {
						// The id of the last review in the page becomes the cursor; an empty page
						// leaves the cursor unchanged.
						lastCommentId = reviews.get(len - 1).reviewId;
					}
					// As with praises, fewer than 20 reviews means no further page, so pull-up is
					// turned off.
					if (len < 20) {
						refreshView.setMode(Mode.DISABLED);
					}
					Activity currentActivity = getCurrentActivity();
					if (currentActivity instanceof ReviewActivity) {
						((ReviewActivity) currentActivity).showReviews(reviews);
					}
				} else {
					Toast.makeText(context, resp.getString("msg"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			refreshView.onRefreshComplete();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Toast.makeText(NewDynamicDetailsActivity.this.context,
					"您的网络不给力～", Toast.LENGTH_LONG).show();
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			refreshView.onRefreshComplete();
		}
	};

	/**
	 * On result "0" it fills the header, the link card, pictures and praise state, then adds the
	 * tabs. Another result shows the not-found text, and any exception during parsing or binding
	 * shows the error text instead.
	 */
	AjaxCallBack<String> detailCallback = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String data) {
			super.onSuccess(data);
			try {
				JSONObject resp = new JSONObject(
						ResponseDecoder.decode(data));
				if ("0".equals(resp.getString("result"))) {
					String detailData = resp.getString("data");
					Loger.log(tag, detailData);
					Type detailType = new TypeToken<DynamicDetailsModel>() {
					}.getType();
					detail = gson.fromJson(detailData, detailType);
					// ImageLoader is a process-wide singleton; it is configured with defaults only
					// if nothing has configured it yet.
					if (!ImageLoader.getInstance().isInited()) {
						ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
								NewDynamicDetailsActivity.this).build();
						ImageLoader.getInstance().init(config);
					}
					// A fixed image-processing query is appended to the avatar URL before loading
					// it with the circular options.
					ImageLoader.getInstance().displayImage(
							detail.getUserIcon() + "?imageView2/1/w/80/h/80",
							headImage, avatarOptions);
					nameText.setText(detail.getUserName());
					// Shows company and job together when both exist, either one alone, or hides
					// the line when both are empty.
					if (StringUtils.isEmpty(detail.getUserCompany())
							&& StringUtils.isEmpty(detail.getUserJob())) {
						companyText.setVisibility(View.GONE);
					} else {
						companyText.setVisibility(View.VISIBLE);
						if (StringUtils.isEmpty(detail.getUserCompany())) {
							companyText.setText(detail.getUserJob());
						} else if (StringUtils.isEmpty(detail.getUserJob())) {
							companyText.setText(detail.getUserCompany());
						} else {
							companyText.setText(detail.getUserCompany() + "  "
									+ detail.getUserJob());
						}
					}
					jobText.setText(detail.getUserJob());
					// the server sends seconds, the formatter expects milliseconds
					timeText.setText(TimeUtil.format(
							Long.parseLong(detail.getAddTime() + "000"),
							"yyyy/MM/dd HH:mm"));
					readCountText.setText("阅读数:" + detail.getReadCount());
					if (StringUtils.isEmpty(detail.getTitle())) {
						titleText.setVisibility(View.GONE);
					} else {
						titleText.setText(detail.getTitle());
					}
					if (StringUtils.isEmpty(detail.getContent())) {
						contentText.setVisibility(View.GONE);
					} else {
						contentText.setVisibility(View.VISIBLE);
						String content = detail.getContent();
						contentText.setText(content);
					}
					if (!ImageLoader.getInstance().isInited()) {
						ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
								NewDynamicDetailsActivity.this).build();
						ImageLoader.getInstance().init(config);
					}
					// Only the first remark is shown as a link card. A null or empty list hides
					// the card; an empty picture URL loads "" with default options, and an empty
					// description uses a fixed label.
					if (detail.getRemarks() == null) {
						webLayout.setVisibility(View.GONE);
					} else if (detail.getRemarks().size() > 0) {
						webLayout.setVisibility(View.VISIBLE);
						RemarksModel remark = detail.getRemarks().get(0);
						if (StringUtils.isEmpty(remark.getMainPic())) {
							ImageLoader.getInstance().displayImage("", webImage);
						} else {
							ImageLoader.getInstance().displayImage(
									remark.getMainPic(), webImage,
									pictureOptions);
						}
						if (StringUtils.isEmpty(remark.getMainDes())) {
							webText.setText("分享链接");
						} else {
							webText.setText(remark.getMainDes());
						}
					} else {
						webLayout.setVisibility(View.GONE);
					}
					// One picture uses the single image view at width imageWidth. Two to four
					// pictures use a two-column grid; five or more use three columns. Cell width
					// is (imageWidth - 10) / columns, so 1040 gives 515 for two columns and 343
					// for three.
					if (detail.getImgUrls() != null) {
						int size = detail.getImgUrls().size();
						if (size > 0) {
							pictureGrid.setVisibility(View.VISIBLE);
							if (size == 1) {
								pictureImage.setVisibility(View.VISIBLE);
								pictureGrid.setVisibility(View.GONE);
								pictureGrid.setNumColumns(1);
								float itemWidth = imageWidth;
								ImageLoader.getInstance().displayImage(
										detail.getImgUrls().get(0)
												+ "?imageView/2/w/"
												+ (int) imageWidth + "/q/100",
										pictureImage, pictureOptions);
							} else if (5 > size && size > 1) {
								pictureImage.setVisibility(View.GONE);
								pictureGrid.setVisibility(View.VISIBLE);
								pictureGrid.setNumColumns(2);
								float itemWidth = (imageWidth - 10f) / 2f;
								pictureAdapter = new DynamicDetailsGridviewAdapter(
										context, detail.getImgUrls(),
										(int) itemWidth);
								pictureGrid.setAdapter(pictureAdapter);
							} else if (size > 4) {
								pictureImage.setVisibility(View.GONE);
								pictureGrid.setVisibility(View.VISIBLE);
								pictureGrid.setNumColumns(3);
								float itemWidth = (imageWidth - 10f) / 3f;
								pictureAdapter = new DynamicDetailsGridviewAdapter(
										context, detail.getImgUrls(),
										(int) itemWidth);
								pictureGrid.setAdapter(pictureAdapter);
							}
						} else {
							pictureGrid.setVisibility(View.GONE);
							pictureGrid.setVisibility(View.GONE);
						}
					} else {
						pictureGrid.setVisibility(View.GONE);
						pictureGrid.setVisibility(View.GONE);
					}
					// Sets isPraised and the button, icon and count colours from the server flag,
					// so later taps send the right action.
					if (detail.getIsPraise().equals("0")) {
						isPraised = false;
						praiseIcon.setImageResource(R.drawable.dynamic_hand);
						praiseCountText.setTextColor(resources
								.getColor(R.color.dynamic_list_time_text_color));
						praiseText.setText("赞");
					} else {
						isPraised = true;
						praiseIcon.setImageResource(R.drawable.dynamic_hand_pre);
						praiseCountText.setTextColor(resources
								.getColor(R.color.welcome_bg));
						praiseText.setText("取消赞");
					}
					loadingLayout.setVisibility(View.GONE);
					failLayout.setVisibility(View.GONE);
					// The tabs are added only after a successful detail load, so the child
					// activities and getCurrentActivity exist only from this point on.
					TabHost.TabSpec reviewSpec = tabHost.newTabSpec("review");
					reviewSpec.setIndicator(reviewTabView);
					Intent reviewIntent = new Intent(
							NewDynamicDetailsActivity.this, ReviewActivity.class);
					reviewIntent.putExtra("id", topicId);
					reviewSpec.setContent(reviewIntent);
					tabHost.addTab(reviewSpec);
					TabHost.TabSpec praiseSpec = tabHost.newTabSpec("praise");
					praiseSpec.setIndicator(praiseTabView);
					Intent praiseIntent = new Intent(
							NewDynamicDetailsActivity.this, PraiseActivity.class);
					praiseIntent.putExtra("id", topicId);
					praiseSpec.setContent(praiseIntent);
					tabHost.addTab(praiseSpec);
				} else {
					loadingLayout.setVisibility(View.GONE);
					failLayout.setVisibility(View.VISIBLE);
					failText.setText("找不到了:(");
				}
			} catch (Exception e) {
				loadingLayout.setVisibility(View.GONE);
				failLayout.setVisibility(View.VISIBLE);
				failText.setText("出错了:(");
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			try {
				Toast.makeText(NewDynamicDetailsActivity.this.context,
						"您的网络不给力～", Toast.LENGTH_LONG).show();
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				loadingLayout.setVisibility(View.GONE);
				failLayout.setVisibility(View.VISIBLE);
				refreshView.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The back key is consumed for every action other than ACTION_UP, so the work below runs once
	 * per press, on release.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		try {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				if (event.getAction() != KeyEvent.ACTION_UP) {
					return true;
				}
				// The event and cache updates run only when the model has an id and the caller
				// passed a list position; finishing happens either way.
				if(detail != null&&detail.getId() != null&&!"".equals(detail.getId())&&-1 != listId){
					FinishDynamicModel model = new FinishDynamicModel();
					model.setId(detail.getId());
					model.setCommentCount(detail.getCommentCount());
					model.setPraiseCount(detail.getPraiseCount());
					model.setIsPraise(detail.getIsPraise());
					model.setReadCount(detail.getReadCount());
					EventBus.getDefault().post(model);
					DynamicModelCache.updateModel(listId,detail.getIsPraise(),detail.getPraiseCount());
					DynamicModelCache.updateModelCount(listId,detail.getReadCount());
					DynamicModelCache.updateModelStatus(listId,detail.getCommentCount());
				}
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a bottom sheet with two share buttons, a delete-or-report button and a cancel button.
	 */
	protected void showMoreDialog() {
		try {
		    actionDialog = new AlertDialog.Builder(this.context).create();
			if (!actionDialog.isShowing()) {
				// The custom layout is set on the window after show(), so it replaces the dialog's
				// default content. The width is then stretched to the full screen width.
				actionDialog.show();
			}
			Window window = actionDialog.getWindow();
			window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
			window.setWindowAnimations(R.style.mystyle);
			window.setContentView(R.layout.dialog_delete_details_dynamic);
			WindowManager.LayoutParams lp = window.getAttributes();
			DisplayMetrics d = new DisplayMetrics();
		    d = getResources().getDisplayMetrics();
			lp.width = d.widthPixels;
			window.setAttributes(lp);
			Button share_wechat_dynamic_button = (Button) window
					.findViewById(R.id.share_wechat_dynamic_button);
			Button share_wechat_circle_dynamic_button = (Button) window
					.findViewById(R.id.share_wechat_circle_dynamic_button);
			share_wechat_dynamic_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					actionDialog.dismiss();
					String shareText = detail.getContent();
					if(!StringUtils.isEmpty(shareText)){
						// The share text is the first 20 characters of the content, for example a
						// 35-character post keeps characters 0 to 19. An empty post uses a fixed
						// picture-share label.
						shareText = shareText.length()>20?shareText.substring(0, 20):shareText;
					}else{
						shareText = "图片分享";
					}
					String appName = getResources().getString(
							R.string.app_name);
					String title = "";
					if(!StringUtils.isEmpty(detail.getUserName())){
						title = appName + ", " +detail.getUserName()+"的动态";
					}else {
						title = appName;
					}
					String result = WeChatShare.shareWebpage(context, 0, 0, detail.getWapUrl(), title, shareText, null);
					// The share helper returns "-1" or "-2" for the two cases that get a toast;
					// any other result is silent.
					if(result.equals("-1")){
						Toast.makeText(NewDynamicDetailsActivity.this.context,
								"您的微信版本不支持分享!", Toast.LENGTH_SHORT).show();
					}else if(result.equals("-2")){
						Toast.makeText(NewDynamicDetailsActivity.this.context,
								"您没有安装微信无法进行微信分享!", Toast.LENGTH_SHORT).show();
					}
				}
			});
			share_wechat_circle_dynamic_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					actionDialog.dismiss();
					String shareText = detail.getContent();
					if(!StringUtils.isEmpty(shareText)){
						shareText = shareText.length()>20?shareText.substring(0, 20):shareText;
					}else{
						shareText = "图片分享";
					}
					String appName = getResources().getString(
							R.string.app_name);
					String title = "";
					if(!StringUtils.isEmpty(detail.getUserName())){
						title = appName + ", " +detail.getUserName()+"的动态";
					}
					// This button passes 1 as the second argument where the other share button
					// passes 0, and sends the share text as both title and description.
					String result = WeChatShare.shareWebpage(context, 1, 0, detail.getWapUrl(), shareText, shareText, null);
					if(result.equals("-1")){
						Toast.makeText(NewDynamicDetailsActivity.this.context,
								"您的微信版本不支持分享!", Toast.LENGTH_SHORT).show();
					}else if(result.equals("-2")){
						Toast.makeText(NewDynamicDetailsActivity.this.context,
								"您没有安装微信无法进行微信分享!", Toast.LENGTH_SHORT).show();
					}
				}
			});
			Button delete_dynamic_button = (Button) window
					.findViewById(R.id.delete_dynamic_button);
			
			// The author compares as a string with the current user id: a match offers deletion,
			// and anyone else gets the report option. The click handler repeats the same check.
			if (MyApplication.getCurrentUserId().equals(detail.getAuthorId())) {
				delete_dynamic_button.setText("删除动态");
			} else {
				delete_dynamic_button.setText("举报");
			}
			delete_dynamic_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					actionDialog.dismiss();
					if (MyApplication.getCurrentUserId().equals(detail.getAuthorId())) {
						// 确认删除
						try {
							progressDialog.showLoading("删除动态中...");
							requestDelete(buildDeleteRequest());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						showReportPopup();
					}
				}
			});
			Button delete_dynamic_cancel_button = (Button) window
					.findViewById(R.id.delete_dynamic_cancel_button);
			delete_dynamic_cancel_button
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							actionDialog.dismiss();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * column_id and type are fixed, and code_id comes from reportCode, set by whichever report
	 * button was confirmed.
	 */
	public String buildReportRequest() {
		JSONObject info = new JSONObject();
		try {
			info.put("action", "sendReport");
			info.put("current_uid", MyApplication.getCurrentUserId());
			info.put("user_id", detail.getAuthorId());
			info.put("type", "feed_type");
			info.put("column_id", "2");
			info.put("code_id", reportCode);
			info.put("content", "");
			info.put("relevant_id", topicId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info.toString().trim();
	}
	/**
	 * onStart shows a cancellable loading dialog. The reply is acted on only while that dialog is
	 * still showing, so a reply that arrives after the user cancels it is ignored.
	 */
	AjaxCallBack<String> reportCallback = new AjaxCallBack<String>() {
		@Override
		public void onStart() {
			super.onStart();
			progressDialog.showLoading("请等待...");
			progressDialog.setCancelable(true);
		}
		@Override
		public void onSuccess(String data) {
			super.onSuccess(data);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				try {
					JSONObject resp = new JSONObject(
							ResponseDecoder.decode(data));
					String result = resp.getString("result");  
		
					// Result "0" and result "2" each get a toast; any other result closes the
					// dialog without a message.
					if (result.equals("0")) {
						Toast.makeText(context, "举报成功!",
								Toast.LENGTH_SHORT).show();
					} else if(result.equals("2")){
						Toast.makeText(context, "举报失败!",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				Toast.makeText(NewDynamicDetailsActivity.this.context, "举报失败!",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Each of the five buttons closes the popup and opens a confirm dialog; confirming stores that
	 * button's reportCode and sends the report.
	 */
	private void showReportPopup(){
		try {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View reportPopupView = inflater.inflate(
					R.layout.pop_dynamic_report, null);
			Button btn1 = (Button) reportPopupView.findViewById(R.id.btn1);//暴力/色情
			Button btn2 = (Button) reportPopupView.findViewById(R.id.btn2);//谣言
			Button btn3 = (Button) reportPopupView.findViewById(R.id.btn3);//网络钓鱼
			Button btn4 = (Button) reportPopupView.findViewById(R.id.btn4);//政治
			Button btn5 = (Button) reportPopupView.findViewById(R.id.btn5);//垃圾广告
			Button btnCancel = (Button) reportPopupView.findViewById(R.id.btn_cancel);
			btn1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					reportPopup.dismiss();
					dialog.showConfirm("提示", "举报\"暴力/色情\"", "确定", "取消", true);
					v.setTag(dialog);
					dialog.getSureBtn().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							reportCode = "6";
							request(buildReportRequest(), reportCallback);
						}
					});
					dialog.getCancelBtn().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			});
			btn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					reportPopup.dismiss();
					dialog.showConfirm("提示", "举报\"谣言\"", "确定", "取消", true);
					v.setTag(dialog);
					dialog.getSureBtn().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							reportCode = "9";
							request(buildReportRequest(), reportCallback);
						}
					});
					dialog.getCancelBtn().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			});
			btn3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					reportPopup.dismiss();
					dialog.showConfirm("提示", "举报\"网络钓鱼\"", "确定", "取消", true);
					v.setTag(dialog);
					dialog.getSureBtn().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							reportCode = "10";
							request(buildReportRequest(), reportCallback);
						}
					});
					dialog.getCancelBtn().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			});
			btn4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					reportPopup.dismiss();
					dialog.showConfirm("提示", "举报\"政治\"", "确定", "取消", true);
					v.setTag(dialog);
					dialog.getSureBtn().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							reportCode = "11";
							request(buildReportRequest(), reportCallback);
						}
					});
					dialog.getCancelBtn().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			});
			btn5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					reportPopup.dismiss();
					dialog.showConfirm("提示", "举报\"垃圾广告\"", "确定", "取消", true);
					v.setTag(dialog);
					dialog.getSureBtn().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							reportCode = "12";
							request(buildReportRequest(), reportCallback);
						}
					});
					dialog.getCancelBtn().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			});
			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					reportPopup.dismiss();			
				}
			});
			// The popup is created only on the first call and then reused on later calls.
			if (null == reportPopup) {
				reportPopup = new PopupWindow(reportPopupView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			}
			// A background drawable is set so touches outside the popup can dismiss it. The mask
			// shown with it is hidden again by the dismiss listener.
			reportPopup.setBackgroundDrawable(new BitmapDrawable());
			reportPopup.setAnimationStyle(R.style.popuStyle);
			reportPopup.showAtLocation((View) this.findViewById(android.R.id.tabhost),Gravity.BOTTOM, 0, 0);
			maskView.setVisibility(View.VISIBLE);
			reportPopup.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					maskView.setVisibility(View.GONE);

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void requestDelete(String json) {
		this.request(json, deleteCallback);
	}
	/**
	 * Only the topic id is sent; the server decides the outcome.
	 */
	public String buildDeleteRequest() throws JSONException {
		JSONObject info = new JSONObject();
		info.put("action", "delDynamic");
		info.put("topic_id", topicId);
		return info.toString().trim();
	}

	/**
	 * On result "0" the post is removed from DynamicModelCache and a DeleteMyDynamicModel event
	 * carries its id to other screens before this one closes. The loading dialog is dismissed on
	 * every path.
	 */
	AjaxCallBack<String> deleteCallback = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String data) {
			super.onSuccess(data);
			try {
				Loger.log("responseListener", data);
				data = ResponseDecoder.decode(data);
				JSONObject resp = new JSONObject(data);
				String result = resp.getString("result");
				if ("0".equals(result)) {
					DynamicModelCache.removeModel(topicId);
					Toast.makeText(context, resp.getString("msg"),
							Toast.LENGTH_SHORT).show();
					DeleteMyDynamicModel model = new DeleteMyDynamicModel();
					model.setId(topicId);
					EventBus.getDefault().post(model);
					finish();
					overridePendingTransition(R.anim.push_right_in,	R.anim.push_right_out);
				} else {
					Toast.makeText(context, resp.getString("msg"),
							Toast.LENGTH_SHORT).show();
				}
				progressDialog.dismiss();
			} catch (Exception e) {
				progressDialog.dismiss();
				e.printStackTrace();
			}
			progressDialog.dismiss();
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Toast.makeText(NewDynamicDetailsActivity.this.context, "您的网络不给力～",
					Toast.LENGTH_LONG).show();
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Delivered on the main thread while the activity is registered between onCreate and
	 * onDestroy.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ReferenceHolder redInfo) {
	}
}
