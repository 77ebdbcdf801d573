/*
 * Shows one community's page: a header with icon, name, member and post counts, join status,
 * level, sign-in, a tab menu and up to two child communities, above a paged topic list in an
 * XListView. initViews wires the views and sends four server requests whose callbacks fill the
 * header and the list. Pull-to-refresh and load-more reuse the topic request, with lastTopicId as
 * the cursor and "0" meaning a fresh load. Unsent local publishes are merged in after pinned
 * topics, and broadcasts from other screens keep counts, names, icons and publish results in step.
 * The adapter reports like and delete taps through topicHandler.
 */
package com.lanlelia.nvchuang.community;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.CustomCommitDialog;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.community.used.CloudCommnunityModel;
import com.lanlelia.nvchuang.community.used.CommnunityCommentModel;
import com.lanlelia.nvchuang.community.used.CommunityTopicModel;
import com.lanlelia.nvchuang.community.used.CommunityTopicUserModel;
import com.lanlelia.nvchuang.community.used.PublishTopicModel;
import com.lanlelia.nvchuang.database.LocalDataManager;
import com.lanlelia.nvchuang.jiang.WebViewActivity;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.HeaderMenuModel;
import com.lanlelia.nvchuang.model.SignModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.GradeIcons;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import http.AjaxCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主社群话题列表页面
 */
public class NewMainCommunityActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Set to the running page in onCreate, so other classes can reach it statically.
	 */
	public static NewMainCommunityActivity instance = null;
	/**
	 * Class-wide flag: topicListCallBack sets it false when a list response arrives, and onResume
	 * clears it after the page has been paused.
	 */
	public static boolean loading = false;
	private XListView topicListView;
	private List<CommunityTopicModel> topics; // 社群 动态列表
	/**
	 * Holds the latest page parsed in topicListCallBack. On a fresh load it gets local drafts
	 * merged in and then becomes topics; on load-more it is appended to topics.
	 */
	private List<CommunityTopicModel> fetchedTopics;
	private NewCommunityTopicAdapter topicAdapter;

	private SimpleDateFormat dateTimeFormat;
	private SimpleDateFormat dayFormat;

	private boolean active = false;

	/**
	 * Id of the topic chosen for deletion, captured by topicHandler together with
	 * selectedPosition; deleteCallBack later finds the row by this id rather than by position.
	 */
	private String selectedTopicId = "";
	private int selectedPosition; // 记住一个要删除主题的位置，因为可能用户删除前数据已发生变化

	/**
	 * Paging cursor sent as topic_id. "0" marks a first load or refresh; onLoadMore sets it to the
	 * id of the last shown topic, and the list callbacks use the same test to choose between
	 * replacing and appending.
	 */
	private String lastTopicId = "0";
	/**
	 * Sent as is_essence in every topic list request; like topicType it is static, so all
	 * instances of this page share its value.
	 */
	private static String essenceFilter = "0";

	private static String topicType = "0"; // 话题类型
	public static String modelExtraKey = "model";
	public static String joinExtraKey = "is_join";
	public static String communityName; // 传递一个当前的名字
	/**
	 * Set when an icon-change broadcast for this community arrives, so onResume displays the icon
	 * once more and then clears the flag.
	 */
	private boolean iconChanged;

	private TextView titleTv; // 页面标题/ 社群名称
	private TextView nameTv; // 社群名称
	private TextView memberTv; // 社群成员数
	private TextView topicCountTv; // 社群动态数
	private TextView statusTv; // 社群申请状态

	private CloudCommnunityModel community;

	private CustomCommitDialog commitDialog;

	private ImageView iconImage; // 社群头像

	private DisplayImageOptions imageOptions;

	/**
	 * Header post count, taken from the list response's count on a fresh load and changed by one
	 * on each delete, not-exist broadcast or successful publish.
	 */
	private int topicCount; // 社区动态数量

	/**
	 * A page with fewer topics than this is taken as the last one, which turns load-more off.
	 */
	private int pageSize = 20;

	private String joinFlag; // 是否加入了大的社区

	private String joinHintText = "加入主社群后，才能申请加入子社群";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.main_community);
		instance = this;

		// The community model and the join flag must arrive as intent extras; everything below
		// uses community, so it is read before initViews. getString with a default gives "0" when
		// the is_join key is absent.
		community = (CloudCommnunityModel) getIntent().getSerializableExtra(modelExtraKey);

		joinFlag = getIntent().getExtras().getString(joinExtraKey, "0");

		communityName = community.getName();

		active = true; // 激活页面
		// Options for every image on this page: a default picture while loading, on failure or for
		// an empty URI, memory and disk caching, EXIF orientation and a 300 ms fade-in. They are
		// built before initViews, which first uses them for the header icon.
		imageOptions = new DisplayImageOptions.Builder() //
				.showImageOnLoading(R.mipmap.defaultpic) //
				.showImageOnFail(R.mipmap.defaultpic) //
				.showImageForEmptyUri(R.mipmap.defaultpic) //
				.cacheInMemory(true) //
				.cacheOnDisk(true) //
				.considerExifParams(true) //
				.displayer(new FadeInBitmapDisplayer(300)) //
				.build();

		initViews();
	}

	public void initViews() {
		try {
			// The dialog theme is looked up by name at run time; getIdentifier returns 0 when no
			// style of that name exists.
			commitDialog = new CustomCommitDialog(NewMainCommunityActivity.this,
					getResources().getIdentifier("Theme_dialog", "style", getPackageName()));

			dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			dayFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);
			// Every action the receiver handles, each prefixed with MyApplication.actionPrefix,
			// plus communityAction. onDestroy unregisters the receiver.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(MyApplication.actionPrefix + "action.count");
			intentFilter.addAction(MyApplication.actionPrefix + "action.comment");
			intentFilter.addAction(MyApplication.actionPrefix + "action.support.count");
			intentFilter.addAction(MyApplication.actionPrefix + "action.not.exist");
			intentFilter.addAction(MyApplication.actionPrefix + "action.read.count");

			intentFilter.addAction(MyApplication.actionPrefix + "action.add.topic"); // 添加话题
			intentFilter.addAction(MyApplication.actionPrefix + "action.add.result"); // 添加话题 结果

			intentFilter.addAction(MyApplication.actionPrefix + "action.c.name"); // 修改社区名称
			intentFilter.addAction(MyApplication.actionPrefix + "action.c.introduce"); // 修改社区介绍
			intentFilter.addAction(MyApplication.actionPrefix + "action.c.icon"); // 修改社区头像
			intentFilter.addAction(MyApplication.actionPrefix + "action.comment.delete"); // 删除评论

			intentFilter.addAction(MyApplication.communityAction);
			MyApplication.registerNotExported(this, topicReceiver, intentFilter);

			Button backBtn = (Button) findViewById(R.id.left_btn);
			titleTv = (TextView) findViewById(R.id.middle_tv);
			Button addTopicBtn = (Button) findViewById(R.id.right_btn);

			backBtn.setBackgroundResource(R.drawable.nv_back_selector);
			titleTv.setText(community.getName());
			// Both top-right buttons start hidden. The icon button is shown again below only for
			// members, and the text button stays hidden in this class.
			addTopicBtn.setVisibility(View.GONE);
			addTopicBtn.setBackgroundResource(R.drawable.publish_topic_icon_selector);
			Button addTopicTextBtn = (Button) findViewById(R.id.right_text_btn);
			addTopicTextBtn.setVisibility(View.GONE);
			addTopicTextBtn.setText(R.string.publish_topic);
			addTopicTextBtn.setOnClickListener(this);
			// 添加监听
			backBtn.setOnClickListener(this);
			addTopicBtn.setOnClickListener(this);

			loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
			topicListView = (XListView) findViewById(R.id.main_community_topic_lv);

			// 添加社群头信息
			View communityHeadView = View.inflate(this, R.layout.new_main_community_head, null);
			iconImage = (ImageView) communityHeadView.findViewById(R.id.main_cloud_commnunity_list_item_img);
			nameTv = (TextView) communityHeadView.findViewById(R.id.main_cloud_commnunity_list_item_name);
			memberTv = (TextView) communityHeadView.findViewById(R.id.main_cloud_commnunity_list_item_member);
			topicCountTv = (TextView) communityHeadView.findViewById(R.id.main_cloud_commnunity_list_item_topic_counts_tv);
			settingsLayout = (LinearLayout) communityHeadView.findViewById(R.id.r1);
			headerMenuLayout = (LinearLayout) communityHeadView.findViewById(R.id.new_main_community_head_menu_ll);
			childCommunityLayout = (LinearLayout) communityHeadView.findViewById(R.id.new_main_community_head_child_layout_ll);
			TextView moreChildCommunityTv = (TextView) communityHeadView.findViewById(R.id.more_child_community_tv); // 显示子社群的更多图标
			firstChildCommunityTv = (TextView) communityHeadView.findViewById(R.id.child_community_name_first_tv);
			secondChildCommunityTv = (TextView) communityHeadView.findViewById(R.id.child_community_name_second_tv);

			childCommunityLayout.setVisibility(View.GONE);

			statusTv = (TextView) communityHeadView.findViewById(R.id.main_cloud_community_status_tv);

			levelLayout = (RelativeLayout) communityHeadView.findViewById(R.id.level_rl);
			levelIconTv = (TextView) communityHeadView.findViewById(R.id.level_icon_tv);
			levelNameTv = (TextView) communityHeadView.findViewById(R.id.level_name_tv);
			levelProgressBar = (ProgressBar) communityHeadView.findViewById(R.id.level_progress_pb);
			signLayout = (RelativeLayout) communityHeadView.findViewById(R.id.sign_rl);
			signNameTv = (TextView) communityHeadView.findViewById(R.id.sign_name_tv);

			statusTv.setOnClickListener(this);
			settingsLayout.setOnClickListener(this);
			levelLayout.setOnClickListener(this);
			signLayout.setOnClickListener(this);

			// 显示子社群
			moreChildCommunityTv.setOnClickListener(this);

			firstChildCommunityTv.setOnClickListener(this);
			secondChildCommunityTv.setOnClickListener(this);

			// joinStatus "1" marks membership. Members get the publish button and the level and
			// sign-in rows, with the status text hidden; anyone else sees the apply text and no
			// level or sign-in rows. onClick tests the same value.
			if (community.getJoinStatus() != null && "1".equals(community.getJoinStatus())) {
				statusTv.setVisibility(View.GONE);
				statusTv.setText("发布话题");
				addTopicBtn.setVisibility(View.VISIBLE);

				levelLayout.setVisibility(View.VISIBLE);
				signLayout.setVisibility(View.VISIBLE);
			} else {
				statusTv.setVisibility(View.VISIBLE);
				statusTv.setText("申请加入");
				addTopicBtn.setVisibility(View.INVISIBLE);

				levelLayout.setVisibility(View.GONE);
				signLayout.setVisibility(View.GONE);
			}

			topicListView.setPullLoadEnable(true);
			topicListView.setCanRefresh(true);
			topicListView.setXListViewListener(this);
			topicListView.addHeaderView(communityHeadView);

			// 初始化适配器--------------------------------------------------------------------------------------------------------------------
			topics = new ArrayList<CommunityTopicModel>();
			topicAdapter = new NewCommunityTopicAdapter(this, topicHandler);
			topicListView.setAdapter(topicAdapter);
			topicAdapter.setTopics(topics);

			// 加载图片-----------------------------------------------------------------------------------------------------------------------
			if (!ImageLoader.getInstance().isInited()) {
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
				ImageLoader.getInstance().init(config);
			}

			ImageLoader.getInstance().displayImage(community.getIcon(), iconImage, imageOptions);

			nameTv.setText(community.getName());
			memberTv.setText("成员：" + community.getMemberCount());

			// 加载社群相关信息
			try {
				// Each of these requests needs only the community model and the current user, and
				// each callback fills its own part of the header or the list.
				loadSignLevel();
				loadHeaderMenu();
				loadChildCommunities();

				loadTopics(buildTopicListRequest());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds a list row from a stored or just-sent publish, with the author taken from the current
	 * user and counters at zero. It inserts the row into fetchedTopics when flag is 0 and into
	 * topics otherwise. Status "1" labels the row as being published; any other status labels it
	 * for resending. Gson turns the stored image JSON into the image list, and any exception is
	 * printed and the row is dropped.
	 */
	private void addLocalTopic(int flag, String status, PublishTopicModel model) {
		try {
			CommunityTopicModel topic = new CommunityTopicModel();
			CommunityTopicUserModel user = new CommunityTopicUserModel();
			user.setUserId(MyApplication.getCurrentUserId());
			user.setUserIcon(MyApplication.getUserIcon());
			if ("1".equals(status)) {
				user.setStatusText("正在发布...");
			} else {
				user.setStatusText("点击重发");
			}
			user.setNickName(MyApplication.getCurrentUser().getNickName());
			user.setTitle(MyApplication.getCurrentUser().getTitle());
			user.setHospital(MyApplication.getCurrentUser().getHospital());
			topic.setUser(user);
			topic.setTopicId(model.getTopicId()); // 话题id
			topic.setHash(model.getHash());
			topic.setReadCount("0");
			topic.setSupportStatus("0");
			topic.setCommentCount("0");
			topic.setTopStatus("0");
			topic.setCreateTime(dateTimeFormat.format(System.currentTimeMillis()));
			topic.setSupportCount("0");
			topic.setContent(model.getContent());
			topic.setDescription(model.getContent());
			topic.setImages(gson.fromJson(model.getImagesJson(), new TypeToken<List<String>>() {
			}.getType()));
			topic.setTitle(model.getTitle());

			topic.setPublishStatus(status);

			// The row goes right after the leading run of topics whose top status is not "0".
			// Example: statuses "1", "1", "0" put it at index 2. If every row is pinned, i reaches
			// size and the row is appended; an empty list takes it at index 0.
			if (flag == 0) {
				if (fetchedTopics.size() > 0) {
					for (int i = 0; i <= fetchedTopics.size(); i++) {
						if (i == fetchedTopics.size() || fetchedTopics.get(i).getTopStatus().equals("0")) {
							fetchedTopics.add(i, topic);
							break;
						}
					}
				} else {
					fetchedTopics.add(0, topic);
				}
			} else {
				if (topics.size() > 0) {
					for (int i = 0; i <= topics.size(); i++) {
						if (i == topics.size() || topics.get(i).getTopStatus().equals("0")) {
							topics.add(i, topic);
							break;
						}
					}
				} else {
					topics.add(0, topic);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.left_btn: // 返回
				finish();
				break;
			case R.id.right_btn: // 发布话题
				// Publishing needs a non-empty community id, which is passed on to
				// PublishTopicActivity.
				if (community.getCommunityId() != null && !"".equals(community.getCommunityId())) {
					Intent publishTopicIntent = new Intent();
					publishTopicIntent.setClass(this, PublishTopicActivity.class);
					publishTopicIntent.putExtra("community_id", community.getCommunityId());
					startActivity(publishTopicIntent);
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
				break;
			// The settings screen gets the whole community model under the same "model" key this
			// page reads.
			case R.id.r1:
				Intent settingsIntent = new Intent();
				settingsIntent.setClass(this, MainCommunitySetActivity.class);
				settingsIntent.putExtra("model", community);
				startActivity(settingsIntent);

				break;
			case R.id.main_cloud_community_status_tv: // 申请加入
				if (community.getJoinStatus() != null && "1".equals(community.getJoinStatus())) {
					Intent publishIntent = new Intent();
					publishIntent.setClass(this, PublishTopicActivity.class);
					publishIntent.putExtra("community_id", community.getCommunityId());
					startActivity(publishIntent);
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				} else {
					// Non-members may apply only when joinFlag is "1"; otherwise the hint text is
					// shown in a dialog.
					if ("1".equals(joinFlag)) {
						showJoinConfirm(community.getName());
					} else {
						showHint(joinHintText);
					}

				}

				break;
			case R.id.level_rl: // 经验
				showExperienceDialog();
				break;
			case R.id.sign_rl: // 签到
				// For a user who has signed in, only community "84" reacts: with no stored sign
				// path the sign-in request is sent again, otherwise that page is opened. Disabling
				// the row before signIn blocks repeat taps until a callback enables it again.
				if (signedIn) {
					if ("84".equals(community.getCommunityId())) {
						if ("".equals(MyApplication.getSignPath())) {
							signLayout.setEnabled(false);
							signIn();
						} else {
							openWebPage(MyApplication.getSignPath());
						}
					}
				} else {
					signLayout.setEnabled(false);
					signIn();
				}
				break;
			case R.id.child_community_name_first_tv:
				// The tag holds the child community model set by showChildCommunities and stays
				// null until that data has loaded.
				DebugLog.trace("first community", "" + firstChildCommunityTv.getTag());
				if (firstChildCommunityTv.getTag() != null) {
					openChildCommunity((CloudCommnunityModel) firstChildCommunityTv.getTag());
				}

				break;
			case R.id.child_community_name_second_tv:
				DebugLog.trace("second community", "" + secondChildCommunityTv.getTag());
				if (secondChildCommunityTv != null) {
					openChildCommunity((CloudCommnunityModel) secondChildCommunityTv.getTag());
				}
				break;
			case R.id.more_child_community_tv: // 显示更多的子社群
				openMoreCommunities();
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Opens the full child community list, passing this community's id as the parent and its join
	 * status.
	 */
	private void openMoreCommunities() {
		Intent childCommunityIntent = new Intent();
		childCommunityIntent.setClass(this, MoreCommunityActivity.class);
		childCommunityIntent.putExtra(MoreCommunityActivity.keyParentId, community.getCommunityId());
		childCommunityIntent.putExtra(MoreCommunityActivity.keyIsJoin, community.getJoinStatus());
		startActivity(childCommunityIntent);
	}

	/**
	 * Opens a child community page using the same two extra keys this page reads, with this
	 * community's joinStatus as the is_join value.
	 */
	private void openChildCommunity(CloudCommnunityModel c) {
		Intent childCommunityIntent = new Intent();
		childCommunityIntent.setClass(this, ChildCommunityActivity.class);
		childCommunityIntent.putExtra(modelExtraKey, c); // 传递社群对象
		childCommunityIntent.putExtra(joinExtraKey, community.getJoinStatus()); // 传递是否是当前社群成员
		startActivity(childCommunityIntent);

	}

	// 显示经验值
	private void showExperienceDialog() {
		// Only runs after applySignState or a successful signIn has set levelValue and levelMax;
		// before that a tap does nothing.
		if (commitDialog != null && levelValue != null && levelMax != null) {
			commitDialog.showMessage("提示", "经验值：" + levelValue + " / " + levelMax, "确定", "取消", false);
			commitDialog.getSureBtn().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					commitDialog.dismiss();
				}
			});
		}
	}

	/**
	 * applySignState sets it from sign_status and a successful signIn sets it true; onClick reads
	 * it to choose between signing in and opening the sign page.
	 */
	private boolean signedIn; // 是否已经签到
	private String levelValue;
	private String levelMax;
	/**
	 * loadSignLevel compares it with "1" to decide whether sign info is cached and whether it is
	 * restored from that cache.
	 */
	private String joinState = "";

	/** 进行签到操作 */
	private void signIn() {
		// Posts action signedSetV2 for the current user and community. Both callbacks dismiss the
		// loading dialog, and every failure path enables the sign row again after onClick disabled
		// it.
		currentProgressDialog.showLoading("");
		try {
			AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (currentProgressDialog.isShowing()) {
						currentProgressDialog.dismiss();
					}

					try {
						JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(result));

						if ("0".equals(jsonObject.getString("result"))) {
							SignModel sign = gson.fromJson(jsonObject.toString(), SignModel.class);
							signedIn = true;
							levelNameTv.setText(sign.getLevelName());
							levelIconTv.setBackgroundResource(GradeIcons.getGradeIcon(Integer.parseInt(sign.getLevel())));

							// Progress is the experience as a whole percent of the maximum, using
							// integer division: 45 of 150 gives 4500 / 150 = 30.
							int target = ((Integer.parseInt(sign.getExperience())) * 100) / Integer.parseInt(sign.getMaxExperience());
							target = target * 100;
							target = target / 100;

							levelValue = sign.getExperience();
							levelMax = sign.getMaxExperience();

							levelProgressBar.setProgress(target);

							// In community "84" the row stays enabled after signing in, and the
							// returned sign_path is stored and opened. Other communities lock the
							// row in its signed look.
							if ("84".equals(community.getCommunityId())) {
								signLayout.setEnabled(true);
								signNameTv.setText(getResources().getString(R.string.community_sign_nv_chuang_already));

								if (sign.getSignPath() != null) {
									MyApplication.setSignPath(sign.getSignPath());
									openWebPage(sign.getSignPath());
								}
							} else {
								signLayout.setEnabled(false);
								signNameTv.setText(getResources().getString(R.string.community_sign_already));
								signNameTv.setTextColor(getResources().getColor(R.color.my_info_text_color));
								signLayout.setBackgroundResource(R.drawable.main_community_signed_bg);
							}
						} else {
							// A non-"0" result re-enables the button and shows the server's msg;
							// community "84" also opens sign_path when the response carries one.
							if ("84".equals(community.getCommunityId())) {
								signLayout.setEnabled(true);
								signNameTv.setText(getResources().getString(R.string.community_sign_nv_chuang_already));
								if (jsonObject.has("sign_path")) {
									MyApplication.setSignPath(jsonObject.getString("sign_path"));
									openWebPage(jsonObject.getString("sign_path"));
								}
							} else {
								signLayout.setEnabled(true);
								Toast.makeText(NewMainCommunityActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						signLayout.setEnabled(true);

					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Toast.makeText(NewMainCommunityActivity.this, "网络错误", Toast.LENGTH_LONG).show();

					signedIn = false;
					signLayout.setEnabled(true);
					if (currentProgressDialog.isShowing()) {
						currentProgressDialog.dismiss();
					}
				}
			};

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("current_uid", MyApplication.getCurrentUserId());
			jsonObject.put("community_id", community.getCommunityId());
			jsonObject.put("action", "signedSetV2");

			ApiRequest.postToServer(jsonObject.toString(), ajaxCallBack);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens url in WebViewActivity with an empty title and the special type; an empty string opens
	 * nothing.
	 */
	private void openWebPage(String url) {
		if (!"".equals(url)) {
			Intent webView = new Intent();
			webView.setClass(this, WebViewActivity.class);
			webView.putExtra(WebViewActivity.EXTRA_NAME, ""); // 传递标题
			webView.putExtra(WebViewActivity.EXTRA_URL, url);
			webView.putExtra(WebViewActivity.EXTRA_TYPE, WebViewActivity.TYPE_SPECIAL);
			startActivity(webView);
		}
	}

	/**
	 * Uses the inherited customDialog. Confirming closes it and sends the communityApply request,
	 * and applyCallBack handles the reply.
	 */
	private void showJoinConfirm(String title) {
		try {
			customDialog.showMessage("提示", "确定申请加入 “" + title + "” ?", "确定", "取消", true);

			customDialog.getSureBtn().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					customDialog.dismiss();
					try {
						sendApply(buildApplyRequest());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			});
			customDialog.getCancelBtn().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					customDialog.dismiss();
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 提示用户
	private void showHint(String data) {
		try {
			commitDialog.showMessage("提示", data, "确定", "取消", false);
			commitDialog.getSureBtn().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					commitDialog.dismiss();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Request body for joining: action communityApply with the current user's id and this
	 * community's id.
	 */
	public String buildApplyRequest() throws JSONException {
		JSONObject jobject = new JSONObject();
		jobject.put("action", "communityApply");
		jobject.put("user_id", MyApplication.getCurrentUser().getUserId());
		jobject.put("community_id", community.getCommunityId());
		return jobject.toString();
	}

	/**
	 * Sends the apply body through the inherited sendRequest and hands the reply to applyCallBack.
	 */
	private void sendApply(String requestString) {
		String apiPath = "";
		sendRequest(apiPath, requestString, applyCallBack);
	}

	/**
	 * Asks for confirmation before deleting the topic at selectedPosition; topicHandler sets that
	 * field together with selectedTopicId just before calling this.
	 */
	private void confirmDeleteTopic() {
		try {

			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle(R.string.hint);
			alert.setMessage("确定删除该话题?");
			alert.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});

			alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					try {
						// A topic id starting with "0" is handled as a locally stored publish. It
						// is deleted from LocalDataManager and removed from the list immediately,
						// with no server request. Any other id goes to the server, and
						// deleteCallBack removes the row with selectedTopicId.
						if (topics.get(selectedPosition).getTopicId().startsWith("0")) {
							LocalDataManager db = new LocalDataManager();
							db.open(NewMainCommunityActivity.this);
							db.deletePublishTopic(MyApplication.getCurrentUserId(), topics.get(selectedPosition).getTopicId(), community.getCommunityId());
							db.close();
							topics.remove(selectedPosition);
							topicAdapter.notifyDataSetChanged();
						} else {
							currentProgressDialog.showLoading("正在删除...");
							sendDelete(buildDeleteRequest());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			alert.show();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Topic list request: the community, the lastTopicId cursor as topic_id, the class-wide type
	 * and essence filter, and the current user. Refresh and load-more differ only in the cursor.
	 */
	public String buildTopicListRequest() throws JSONException {
		JSONObject jobject = new JSONObject();
		jobject.put("action", "GetTopicListV2");
		jobject.put("community_id", community.getCommunityId());
		jobject.put("topic_id", lastTopicId);
		jobject.put("type", topicType);
		jobject.put("user_id", MyApplication.getCurrentUserId());
		jobject.put("is_essence", essenceFilter);
		return jobject.toString();
	}

	// 态赞(取消) 组装函数
	public String buildSupportRequest(String topicId, int status) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("action", "topicSupportset");
		jsonObject.put("topic_id", topicId);
		jsonObject.put("user_id", MyApplication.getCurrentUserId());
		jsonObject.put("support_status", status);
		return jsonObject.toString();
	}

	/**
	 * Wraps supportCallBack in SupportRollback together with the topic, its previous status and
	 * the adapter.
	 */
	private void sendSupport(String requestString, CommunityTopicModel topic, int oldStatus) {
		String apiPath = "";
		sendRequest(apiPath, requestString, new SupportRollback(supportCallBack, topic, oldStatus, topicAdapter));
	}

	private void loadTopics(String requestStr) {
		String apiPath = "";
		sendRequest(apiPath, requestStr, topicListCallBack);
	}

	// 加载经验值信息
	private void loadSignLevel() {
		DebugLog.trace("get level data", "");
		try {
			AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					try {
						JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(result));
						DebugLog.trace("get level data", "" + jsonObject);
						SignModel signModel = gson.fromJson(jsonObject.toString(), SignModel.class);

						if ("0".equals(signModel.getResult())) {
							MyApplication.setSignDate(dayFormat.format(new Date(System.currentTimeMillis())));

							if ("1".equals(joinState) || MyApplication.getSignCommunityId().equals(community.getCommunityId())) {
								MyApplication.setCachedSignInfo(jsonObject.toString());
							}

							applySignState(signModel);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					DebugLog.trace("get level data", "onFailure");

					if ("1".equals(joinState) || MyApplication.getSignCommunityId().equals(community.getCommunityId())) {
						SignModel signModel = gson.fromJson(MyApplication.getCachedSignInfo(), SignModel.class);
						applySignState(signModel);
					}
				}
			};

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("current_uid", MyApplication.getCurrentUserId());
			jsonObject.put("community_id", community.getCommunityId());
			jsonObject.put("action", "signedGet");
			ApiRequest.postToServer(jsonObject.toString(), ajaxCallBack);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Applies a SignModel to the sign row and the level display; a null model changes nothing. The
	 * level is also handed to the adapter through setUserLevel.
	 */
	private void applySignState(SignModel sign) {
		if (sign != null) {
			// 已经签到
			if ("1".equals(sign.getSignStatus())) {
				signedIn = true;

				if ("84".equals(community.getCommunityId())) {
					signLayout.setEnabled(true);
					signNameTv.setText(getResources().getString(R.string.community_sign_nv_chuang_already));
					signNameTv.setTextColor(getResources().getColor(R.color.blue));
					signLayout.setBackgroundResource(R.drawable.main_community_status_bg); // 签

				} else {
					signLayout.setEnabled(false);
					signNameTv.setText(getResources().getString(R.string.community_sign_already));
					signNameTv.setTextColor(getResources().getColor(R.color.my_info_text_color));
					signLayout.setBackgroundResource(R.drawable.main_community_signed_bg);// 已签
				}
			} else {
				// 未签到情况下，不区分社群
				signedIn = false;
				signLayout.setEnabled(true);
				if ("84".equals(community.getCommunityId())) {
					signNameTv.setText(getResources().getString(R.string.community_sign_nv_chuang_yet));
				} else {
					signNameTv.setText(getResources().getString(R.string.community_sign_yet));
				}

				signNameTv.setTextColor(getResources().getColor(R.color.blue));
				signLayout.setBackgroundResource(R.drawable.main_community_status_bg); // 签
			}

			levelNameTv.setText(sign.getLevelName());

			topicAdapter.setUserLevel(Integer.parseInt(sign.getLevel()));
			levelIconTv.setBackgroundResource(GradeIcons.getGradeIcon(Integer.parseInt(sign.getLevel())));

			// Same whole-percent calculation as in signIn: 200 of 800 gives 20000 / 800 = 25.
			int target = ((Integer.parseInt(sign.getExperience())) * 100) / Integer.parseInt(sign.getMaxExperience());
			target = target * 100;
			target = target / 100;

			levelValue = sign.getExperience();
			levelMax = sign.getMaxExperience();

			levelProgressBar.setProgress(target);
		}
	}

	// 加载头部的tab菜单
	private void loadHeaderMenu() {
		try {
			AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					try {
						JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(result));
						DebugLog.trace("level data", "" + jsonObject);

						if ("0".equals(jsonObject.getString("result"))) {
							if (jsonObject.getString("data") != null) {
								List<HeaderMenuModel> menuList = gson.fromJson(jsonObject.getString("data"),
										new TypeToken<List<HeaderMenuModel>>() {
										}.getType());
								showHeaderMenu(menuList);
							}
						} else {
							// 增加 精华 活动标签
							List<HeaderMenuModel> menuList = new ArrayList<HeaderMenuModel>();

							showHeaderMenu(menuList);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// 增加 精华 活动标签
						List<HeaderMenuModel> menuList = new ArrayList<HeaderMenuModel>();

						showHeaderMenu(menuList);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// 增加 精华 活动标签
					List<HeaderMenuModel> menuList = new ArrayList<HeaderMenuModel>();

					showHeaderMenu(menuList);
				}
			};

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("community_id", community.getCommunityId());
			jsonObject.put("user_id", MyApplication.getCurrentUserId());
			jsonObject.put("action", "communityMenu");
			ApiRequest.postToServer(jsonObject.toString(), ajaxCallBack);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 头部的tab菜单显示
	private void showHeaderMenu(List<HeaderMenuModel> menuList) {
		try {
			if (headerMenuLayout.getChildCount() > 0) {
				headerMenuLayout.removeAllViews();
			}
			int width = getResources().getDisplayMetrics().widthPixels;

			int itemWidth;

			// Width for each tab: with more than three server entries each tab gets two ninths of
			// the screen, otherwise the screen is split evenly over all tabs. On a 1080 px screen,
			// two entries give 1080 / 4 = 270 and five give 1080 * 2 / 9 = 240; no tab is narrower
			// than 80 px.
			if (menuList.size() > 3) {
				itemWidth = width * 2 / 9;
			} else {
				itemWidth = width / (menuList.size() + 2);
			}

			if (itemWidth < 80) {
				itemWidth = 80;
			}

			for (int i = 0; i < menuList.size() + 2; i++) {
				View itemView = View.inflate(this, R.layout.main_community_head_menu_item_view, null);
				itemView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
				RelativeLayout menuRl = (RelativeLayout) itemView.findViewById(R.id.menu_item_rl);
				ImageView menuImg = (ImageView) itemView.findViewById(R.id.menu_item_iv);
				TextView nameTv = (TextView) itemView.findViewById(R.id.menu_item_tv);
				// The first two slots use fixed drawable URIs. Server entries start at index 2, so
				// menuList is read at i - 2, and the icon URL gets the shown size query appended.
				if (i == 0) {
					ImageLoader.getInstance().displayImage("drawable://2130903151", menuImg, imageOptions);
					nameTv.setText(R.string.community_header_menu_essence);
				} else if (1 == i) {
					ImageLoader.getInstance().displayImage("drawable://2130903041", menuImg, imageOptions);
					nameTv.setText(R.string.community_header_menu_activity);
				} else {
					HeaderMenuModel menuModel = menuList.get(i - 2);
					ImageLoader.getInstance().displayImage(menuModel.getIconUrl() + "?imageView2/1/w/30/h/30", menuImg, imageOptions);
					nameTv.setText(menuModel.getName());
				}

				// Copied into a final local so that each click listener keeps its own slot.
				final int position = i;

				menuRl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent tabIntent = new Intent();
						switch (position) {
						case 0: // 精华
							tabIntent.setClass(NewMainCommunityActivity.this, EssenceActivity.class);
							tabIntent.putExtra(ActivitiesActivity.communityIdKey, community.getCommunityId());
							break;
						case 1: // 活动
							tabIntent.setClass(NewMainCommunityActivity.this, ActivitiesActivity.class);
							tabIntent.putExtra(ActivitiesActivity.communityIdKey, community.getCommunityId());
							break;
						default:
							// A server tab with an empty link shows a toast instead of opening
							// anything; the null intent skips startActivity below.
							if ("".equals(menuList.get(position - 2).getLinkUrl())) {
								tabIntent = null;
								Toast.makeText(NewMainCommunityActivity.this, "还在建设中...", Toast.LENGTH_SHORT).show();
								break;
							}
							tabIntent.setClass(NewMainCommunityActivity.this, WebViewActivity.class);
							tabIntent.putExtra(WebViewActivity.EXTRA_NAME, ""); // 传递标题
							tabIntent.putExtra(WebViewActivity.EXTRA_TYPE, WebViewActivity.TYPE_SPECIAL);
							tabIntent.putExtra(WebViewActivity.EXTRA_URL, menuList.get(position - 2).getLinkUrl());
							break;
						}

						if (tabIntent != null) {
							startActivity(tabIntent);
						}
					}
				});

				headerMenuLayout.addView(itemView);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 加载子社群信息
	private void loadChildCommunities() {
		try {
			AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					try {
						JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(result));
						DebugLog.trace("child community data", "" + jsonObject);
						if ("0".equals(jsonObject.getString("result"))) {
							if (jsonObject.has("data")) {
								JSONObject data = new JSONObject(jsonObject.getString("data"));
								showChildCommunities(data);
							}
						} else {
							childCommunityLayout.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						childCommunityLayout.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					DebugLog.trace("get level data", "onFailure");
					childCommunityLayout.setVisibility(View.GONE);
				}
			};

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("parent_id", community.getCommunityId());
			jsonObject.put("user_id", MyApplication.getCurrentUserId());
			jsonObject.put("action", "getCommunityListV2");

			DebugLog.trace("jsonObject", "" + jsonObject);
			ApiRequest.postToServer(jsonObject.toString(), ajaxCallBack);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private TextView firstChildCommunityTv; // 子社群
	private TextView secondChildCommunityTv; // 子社群

	/**
	 * 显示子社群的名称
	 * 
	 * @param jsonObject
	 */
	private void showChildCommunities(JSONObject jsonObject) {
		try {
			if (jsonObject.has("count")) {
				if ("0".equals(jsonObject.getString("count"))) {
					childCommunityLayout.setVisibility(View.GONE);
				} else {
					childCommunityLayout.setVisibility(View.VISIBLE);
					if (jsonObject.has("list")) {
						List<CloudCommnunityModel> list = gson.fromJson(jsonObject.getString("list"), new TypeToken<List<CloudCommnunityModel>>() {
						}.getType());

						if ("1".equals(jsonObject.getString("count"))) {
							secondChildCommunityTv.setVisibility(View.GONE);

							firstChildCommunityTv.setText(list.get(0).getName());
							firstChildCommunityTv.setTag(list.get(0));
						} else if ("1".compareTo(jsonObject.getString("count")) < 0) {
							secondChildCommunityTv.setVisibility(View.VISIBLE);
							firstChildCommunityTv.setText(list.get(0).getName());
							firstChildCommunityTv.setTag(list.get(0));
							secondChildCommunityTv.setText(list.get(1).getName());
							secondChildCommunityTv.setTag(list.get(1));
						}

					}

				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			childCommunityLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Delete request for selectedTopicId, the id captured before the confirmation dialog was
	 * shown.
	 */
	public String buildDeleteRequest() throws JSONException {
		JSONObject jobject = new JSONObject();
		jobject.put("action", "deleteTopic");
		jobject.put("user_id", MyApplication.getCurrentUserId());
		jobject.put("topic_id", selectedTopicId);
		return jobject.toString();
	}

	private void sendDelete(String requestString) {
		String apiPath = "";
		sendRequest(apiPath, requestString, deleteCallBack);
	}

	private LinearLayout loadingLayout;

	/**
	 * Cancels any leftover progress dialog. If the page had been paused, the static loading flag
	 * is reset, and a changed community icon is displayed again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		currentProgressDialog.cancel();

		if (!active) {
			if (loading) {
				try {
					loading = false;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// 如果修改图像则需要重新加载下
		if (iconChanged) {
			ImageLoader.getInstance().displayImage(community.getIcon(), iconImage, imageOptions);
			iconChanged = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks the page as paused for the check in onResume.
		active = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in initViews.
		unregisterReceiver(topicReceiver);
	}

	/** 处理接收的广播数据 */
	private BroadcastReceiver topicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ((MyApplication.actionPrefix + "action.count").equals(intent.getAction())) {
					if (intent.getStringExtra("count") != null) {
						community.setMemberCount(intent.getStringExtra("count"));
						memberTv.setText("成员：" + intent.getStringExtra("count"));
					}
				}

				else if ((MyApplication.actionPrefix + "action.comment").equals(intent.getAction())) {

					if (intent.getSerializableExtra("comment_model") != null) {
						CommnunityCommentModel comment = (CommnunityCommentModel) intent.getSerializableExtra("comment_model");
						if (topics != null && comment != null && topicAdapter != null) {

							for (CommunityTopicModel model : topics) {
								// Each row with the comment's topic id gets one more comment; the
								// count string is parsed, so "4" becomes "5".
								if (comment.getTopicId().equals(model.getTopicId())) {
									model.setCommentCount("" + (Integer.parseInt(model.getCommentCount()) + 1));
								}
							}
							topicAdapter.notifyDataSetChanged();
						}
					}
				}

				else if ((MyApplication.actionPrefix + "action.support.count").equals(intent.getAction())) {
					if (intent.getSerializableExtra("model") != null) {
						CommunityTopicModel supportModel = (CommunityTopicModel) intent.getSerializableExtra("model");
						// Copies the like count and like state from the broadcast model onto every
						// row with the same id.
						for (CommunityTopicModel model : topics) {
							if (supportModel.getTopicId().equals(model.getTopicId())) {
								model.setSupportCount(supportModel.getSupportCount());
								model.setSupportStatus(supportModel.getSupportStatus());
							}
						}

						topicAdapter.notifyDataSetChanged();
					}
				}

				else if ((MyApplication.actionPrefix + "action.not.exist").equals(intent.getAction())) {

					if (intent.getStringExtra("topic_id") != null) {

						// 取出数据。进行删除一项
						String tempId = intent.getStringExtra("topic_id");
						// param starts as a fresh model that is not in the list, so when no row
						// matches, remove returns false and the count stays; with several matches
						// the last one is removed.
						CommunityTopicModel param = new CommunityTopicModel();

						for (CommunityTopicModel model : topics) {
							if (tempId.equals(model.getTopicId())) {
								param = model;
							}
						}
						if (topics.remove(param)) {
							topicCount -= 1;
							topicCountTv.setText("动态：" + topicCount);
						}
						topicAdapter.notifyDataSetChanged();
					}
				}

				else if ((MyApplication.actionPrefix + "action.read.count").equals(intent.getAction())) {

					if (intent.getStringExtra("topic_id") != null) {
						String tempId = intent.getStringExtra("topic_id");
						for (CommunityTopicModel model : topics) {
							if (tempId.equals(model.getTopicId())) {
								model.setReadCount(intent.getStringExtra("read_count"));
							}
						}
						topicAdapter.notifyDataSetChanged();
					}
				} else if ((MyApplication.actionPrefix + "action.add.topic").equals(intent.getAction())) {

					if (intent.getSerializableExtra("model") != null) {
						PublishTopicModel model = (PublishTopicModel) intent.getSerializableExtra("model");
						// A publish that has just started appears at once as a row in the
						// publishing state, placed after the pinned topics by addLocalTopic.
						addLocalTopic(1, "1", model);

						// 刷新列表
						topicAdapter.setTopics(topics);
						topicAdapter.notifyDataSetChanged();
					}
				} else if ((MyApplication.actionPrefix + "action.add.result").equals(intent.getAction())) {
					if (intent.getSerializableExtra("model") != null) {
						// A publish result stops PublishTopicService and then updates the row with
						// the same id. Publish status "0" clears the status text, stores
						// new_topic_id as the hash when it is not empty, takes the returned
						// images, resets the time and adds one to the post count; any other status
						// labels the row for resending.
						stopService(new Intent(NewMainCommunityActivity.this, PublishTopicService.class));

						CommunityTopicModel model = (CommunityTopicModel) intent.getSerializableExtra("model");

						for (CommunityTopicModel t : topics) {
							if (model.getTopicId().equals(t.getTopicId())) {
								if ("0".equals(model.getPublishStatus())) {
									if (!"".equals(intent.getStringExtra("new_topic_id"))) {
										t.setHash(intent.getStringExtra("new_topic_id"));
									}


									t.getUser().setStatusText("");
									t.setImages(model.getImages());
									t.setCreateTime(dateTimeFormat.format(System.currentTimeMillis()));

									topicCount += 1;
									topicCountTv.setText("动态：" + topicCount);
								} else {
									t.getUser().setStatusText("点击重发");
								}
								t.setPublishStatus(model.getPublishStatus()); // 修改状态
								topicAdapter.notifyDataSetChanged();
								break;
							}
						}
					}

				} else if ((MyApplication.actionPrefix + "action.c.name").equals(intent.getAction())) {

					if (intent.getStringExtra("name") != null) {
						String name = intent.getStringExtra("name");

						nameTv.setText(name);
						titleTv.setText(name);
						community.setName(name);
					}
				}

				else if ((MyApplication.actionPrefix + "action.c.introduce").equals(intent.getAction())) {
					if (intent.getStringExtra("introduce") != null) {
						String introduce = intent.getStringExtra("introduce");
						community.setIntroduce(introduce);
					}
				}

				else if ((MyApplication.actionPrefix + "action.c.icon").equals(intent.getAction())) {
					if (intent.getStringExtra("community_icon") != null && intent.getStringExtra("community_id") != null) {
						// Only an icon change for this community is applied; iconChanged makes
						// onResume display it again.
						if (community.getCommunityId().equals(intent.getStringExtra("community_id"))) {
							community.setIcon(intent.getStringExtra("community_icon"));
							ImageLoader.getInstance().displayImage(community.getIcon(), iconImage, imageOptions);
							iconChanged = true;
						}
					}
				}
				// 接收到删除评论广播
				else if ((MyApplication.actionPrefix + "action.comment.delete").equals(intent.getAction())) {

					if (intent.getStringExtra("id") != null) {

						for (CommunityTopicModel model : topics) {
							if (intent.getStringExtra("id").equals(model.getTopicId())) {
								// Each row with the given id loses one comment: "5" becomes "4".
								model.setCommentCount("" + (Integer.parseInt(model.getCommentCount()) - 1));
							}
						}
						topicAdapter.notifyDataSetChanged();

					}
				}
				// 退出社群
				else if ((MyApplication.actionPrefix + "action.exit.group").equals(intent.getAction())) {
					// Leaving the community resets the status text to the apply label and stores
					// joinStatus "0", so later taps on the status text go down the apply path.
					statusTv.setText("申请加入");
					memberTv.setText("成员：" + community.getMemberCount());
					community.setJoinStatus("0");
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler topicHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1: // 支持数量
					// The list changes before the request is sent. arg2 1 means the topic was
					// liked, so the state becomes "0" and the count drops by one; otherwise the
					// state becomes "1" and the count rises, "5" to "6".
					if (msg.arg2 == 1) {
						topics.get(msg.arg1).setSupportStatus("0");
						topics.get(msg.arg1).setSupportCount(Integer.valueOf(topics.get(msg.arg1).getSupportCount()) - 1 + "");
						topicAdapter.setTopics(topics);
					} else {
						topics.get(msg.arg1).setSupportStatus("1");
						topics.get(msg.arg1).setSupportCount(Integer.valueOf(topics.get(msg.arg1).getSupportCount()) + 1 + "");
						topicAdapter.setTopics(topics);
					}
					topicAdapter.notifyDataSetChanged();
					try {
						// The old state (arg2) is sent as support_status. A rejected or failed
						// request restores the previous local state.
						sendSupport(buildSupportRequest(topics.get(msg.arg1).getTopicId(), msg.arg2), topics.get(msg.arg1), msg.arg2);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				case 0: // 删除话题
					// Both position and id are stored: the local-draft path deletes by position,
					// the server path by id.
					selectedPosition = msg.arg1;
					selectedTopicId = topics.get(selectedPosition).getTopicId();
					confirmDeleteTopic();
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Handles the join reply. When it carries a message, that text is shown and the status view
	 * switches to the applied label and is disabled; a reply without one changes nothing. Parse
	 * errors and network failures only show a toast.
	 */
	AjaxCallBack<String> applyCallBack = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			try {
				JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(result));
				DebugLog.trace("add", "" + jsonObject);
				if (jsonObject.has("message")) {
					showHint(jsonObject.getString("message"));
					statusTv.setText(R.string.cloud_community_applied);
					statusTv.setEnabled(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(NewMainCommunityActivity.this, "出错了:(", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Toast.makeText(NewMainCommunityActivity.this, "您的网络不给力～", Toast.LENGTH_LONG).show();

		}
	};

	/** 接收到点赞结果后的处理 */
	AjaxCallBack<String> supportCallBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			try {
				JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(result));
				// Both results only print the data field; the list state is not touched here.
				if ("0".equals(jsonObject.getString("result"))) {
					System.out.println(jsonObject.getString("data"));
				} else {
					System.out.println(jsonObject.getString("data"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(NewMainCommunityActivity.this, "貌似出了点问题", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Toast.makeText(NewMainCommunityActivity.this, "您的网络不给力～", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Handles both a fresh load and load-more, told apart by lastTopicId. On success it clears
	 * loading and hides the loading layout before parsing. The finally block ends whichever
	 * XListView action matches the cursor, even when parsing fails.
	 */
	AjaxCallBack<String> topicListCallBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			loading = false;
			loadingLayout.setVisibility(View.GONE);
			try {

				JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(result));
				if ("0".equals(jsonObject.getString("result"))) {
					fetchedTopics = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<CommunityTopicModel>>() {
					}.getType());
					if (fetchedTopics != null) {

						// 判断是否是初次加载或者刷新
						if ("0".equals(lastTopicId)) {

							// Drafts are merged into fetchedTopics with flag 0 before the swap
							// below. This way they survive the replacement of topics.
							LocalDataManager db = new LocalDataManager();
							db.open(NewMainCommunityActivity.this);
							List<PublishTopicModel> publishTopicModels = db.getPublishTopics(MyApplication.getCurrentUserId(), community.getCommunityId());
							db.close();

							if (publishTopicModels.size() > 0) {
								for (int i = 0; i < publishTopicModels.size(); i++) {
									addLocalTopic(0, "2", publishTopicModels.get(i));
								}
							}

							// A missing count or peopleNum shows 0 in the header.
							if (jsonObject.has("count")) {
								topicCount = Integer.parseInt(jsonObject.getString("count"));
								topicCountTv.setText("动态：" + topicCount);
							} else {
								topicCount = 0;
								topicCountTv.setText("动态：" + topicCount);
							}

							if (jsonObject.has("peopleNum")) {
								memberTv.setText("成员：" + jsonObject.getString("peopleNum"));

							} else {
								memberTv.setText("成员：" + "0");
							}

							// The cache is written only when the old list had entries. The first
							// successful load after the page opens therefore does not store it.
							// setCachedTopics keeps one list for each community.
							if (topics != null && topics.size() > 0) {

								topics.clear();
								MyApplication.setCachedTopics(community.getCommunityId(), jsonObject.getString("data"));
							}

							// The merged page, drafts included, becomes the shown list; setTopics
							// below hands the new reference to the adapter.
							topics = fetchedTopics;

							topicListView.setSelection(0); // 跳到顶

						} else {
							// 加载更多
							topics.addAll(fetchedTopics);
						}

						// Load-more stays on only for a full page: 20 rows allow another request,
						// 7 end it. On a fresh load the merged drafts count toward the size, so 18
						// server topics and 2 drafts still allow load-more.
						if (fetchedTopics.size() == 0) { // 无数据
							topicListView.setCanRefresh(true);
							topicListView.setCanLoadMore(false);
						} else {
							if (fetchedTopics.size() < pageSize) {
								topicListView.setCanRefresh(true);
								topicListView.setCanLoadMore(false);
							} else {
								topicListView.setCanRefresh(true);
								topicListView.setCanLoadMore(true);
							}
						}
						topicAdapter.setTopics(topics);
						topicAdapter.notifyDataSetChanged();
					}
				} else {
					// A non-"0" result during load-more means there is no further page and turns
					// load-more off; during a fresh load it leaves an empty list.
					if (!"0".equals(lastTopicId)) {
						topicListView.setCanRefresh(true);
						topicListView.setCanLoadMore(false);
						Toast.makeText(NewMainCommunityActivity.this, "没有了", Toast.LENGTH_SHORT).show();
					} else {
						topics = new ArrayList<CommunityTopicModel>();
						topicAdapter.setTopics(topics);
						topicListView.setCanRefresh(true);
						topicListView.setCanLoadMore(false);
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(NewMainCommunityActivity.this, "貌似出了点问题", Toast.LENGTH_SHORT).show();
			} finally {
				if (!"0".equals(lastTopicId)) {
					topicListView.finishLoadMore();
				} else {
					topicListView.finishRefresh();
				}
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			try {
				// A failed load-more only ends the footer. A failed refresh stops the header and
				// rebuilds the list from the cache plus local drafts. Both show the network toast.
				if (!"0".equals(lastTopicId)) {
					topicListView.finishLoadMore();
				} else {
					topicListView.stopRefresh();

					// When a refresh fails, the page falls back to the community's last cached
					// list. A missing cache gives null from Gson, which becomes an empty list.
					topics = gson.fromJson(MyApplication.getCachedTopics(community.getCommunityId()), new TypeToken<List<CommunityTopicModel>>() {
					}.getType());

					if (topics == null) {
						topics = new ArrayList<CommunityTopicModel>();
					}

					LocalDataManager db = new LocalDataManager();
					db.open(NewMainCommunityActivity.this);
					List<PublishTopicModel> publishTopicModels = db.getPublishTopics(MyApplication.getCurrentUserId(), community.getCommunityId());
					db.close();

					if (publishTopicModels.size() > 0) {
						for (int i = 0; i < publishTopicModels.size(); i++) {
							// Here drafts go straight into topics with flag 1, since topics is
							// already the new list.
							addLocalTopic(1, "2", publishTopicModels.get(i));
						}
					}

					// Load-more is turned on only when the cached list holds a full page;
					// otherwise its earlier setting is kept.
					if (topics.size() == 0) { // 无数据
						topicListView.setCanRefresh(true);
					} else {
						if (topics.size() < pageSize) {
							topicListView.setCanRefresh(true);
						} else {
							topicListView.setCanRefresh(true);
							topicListView.setCanLoadMore(true);
						}
					}

					topicAdapter.setTopics(topics);
					topicAdapter.notifyDataSetChanged();
				}

				loadingLayout.setVisibility(View.GONE);
				Toast.makeText(NewMainCommunityActivity.this, "您的网络不给力～", Toast.LENGTH_LONG).show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	};

	/**
	 * Server delete reply: it cancels the progress dialog and shows the server's msg as a toast
	 * for any reply that parses.
	 */
	AjaxCallBack<String> deleteCallBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			currentProgressDialog.cancel();
			try {
				JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(result));
				if ("0".equals(jsonObject.getString("result"))) {
					topicCount -= 1;
					topicCountTv.setText("动态：" + topicCount);
					// This removes the topic whose id was captured when delete was requested. A
					// successful result also decrements the header count.
					for (int i = 0; i < topics.size(); i++) {
						if (selectedTopicId.equals(topics.get(i).getTopicId())) {
							topics.remove(i);
							break;
						}
					}
					topicAdapter.notifyDataSetChanged();
				}
				Toast.makeText(NewMainCommunityActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(NewMainCommunityActivity.this, "貌似出了点问题", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Toast.makeText(NewMainCommunityActivity.this, "您的网络不给力～", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Pull-to-refresh resets the cursor and reloads the sign state, the child communities and the
	 * first page; the tab menu is left as it is.
	 */
	@Override
	public void onRefresh() { // 刷新
		try {
			lastTopicId = "0";
			loadSignLevel();
			loadChildCommunities();
			loadTopics(buildTopicListRequest());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadMore() { // 加载更多
		if (topics.size() == 0) {
			lastTopicId = "0";
		} else {
			lastTopicId = topics.get(topics.size() - 1).getTopicId();
		}

		try {
			loadTopics(buildTopicListRequest());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private LinearLayout settingsLayout; // 设置

	private LinearLayout headerMenuLayout; // 头部的tab菜单
	private LinearLayout childCommunityLayout; // 显示子社群信息

	/**
	 * The level and sign views are filled by applySignState and signIn, and initViews hides their
	 * rows for non-members.
	 */
	private TextView levelIconTv; // 等级图标
	private RelativeLayout levelLayout; // 显示等级
	private ProgressBar levelProgressBar; // 等级信息

	private TextView levelNameTv; // 等级名称
	private TextView signNameTv; // 签到文字
	private RelativeLayout signLayout; // 签到

}
