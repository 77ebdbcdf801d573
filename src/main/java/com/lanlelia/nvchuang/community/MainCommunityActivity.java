/*
 * Shows one community's topics in a pull-to-refresh list, under a header with the community's
 * icon, name and member count, and keeps that list in step with the server, a local store of
 * unsent topics and broadcasts from other screens. Pages come from the server through loadTopics
 * and topicListCallback and are paged by pageCursor; locally saved unpublished topics are merged
 * in through addTopic. The adapter is given the handler, and the messages it posts either open the
 * delete dialog or toggle a topic's support and send that toggle to the server. The receiver is
 * registered in onCreate and unregistered in onDestroy; it patches counts, names and publish state
 * in the shared topics list and then refreshes the adapter. initData must run before initViews,
 * because the views read the community model that initData takes from the intent.
 */
package com.lanlelia.nvchuang.community;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.database.LocalDataManager;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.community.used.CloudCommnunityModel;
import com.lanlelia.nvchuang.community.used.CommnunityCommentModel;
import com.lanlelia.nvchuang.community.used.CommunityTopicModel;
import com.lanlelia.nvchuang.community.used.CommunityTopicUserModel;
import com.lanlelia.nvchuang.community.used.PublishTopicModel;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import http.AjaxCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主圈
 *
 */
public class MainCommunityActivity extends BaseActivity implements
		OnClickListener {
	private ListView listView;
	private PullToRefreshListView refreshListView;
	private LinearLayout loadingLayout;
	private ImageView communityImage;
	private TextView nameView, memberView;
	private CloudCommnunityModel community;
	/**
	 * Static, so the value is shared across instances. It is cleared when a topic page arrives
	 * successfully and in onResume.
	 */
	public static boolean loading = false;
	private CommunityTopicAdapter adapter;
	/**
	 * Points at the most recently created instance. It is set in initData and is not cleared
	 * anywhere in this class.
	 */
	public static MainCommunityActivity instance = null;
	private boolean visible = false;
	/**
	 * handler case 0 sets this together with selectedTopicId before the delete dialog opens. The
	 * dialog and deleteCallback remove by this position, while buildDeleteRequest sends the id.
	 */
	private int selectedPosition;
	private String selectedTopicId = "";
	/**
	 * "0" asks for the first page; any other value is the topic id of the last shown item.
	 * topicListCallback compares against "0" to tell a reload from an append.
	 */
	private String pageCursor = "0";
	/**
	 * A first page with fewer than this many items turns pull-up loading off.
	 */
	private int pageSize = 20;
	/**
	 * Static copy of the community name, taken in initData.
	 */
	public static String communityName;
	private TextView subtitleView;
	/**
	 * Set by the icon broadcast; onResume reloads the header image and then clears it.
	 */
	private boolean iconChanged;
	/**
	 * topics is the list the adapter shows. loadedTopics holds the latest server page plus the
	 * local drafts added to it, before it replaces or extends topics.
	 */
	private List<CommunityTopicModel> topics, loadedTopics;
	private RelativeLayout settingsLayout;
	private DisplayImageOptions displayOptions;
	private SimpleDateFormat dateFormat;
	
	/**
	 * 处理话题与圈子信息变更的广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each branch matches one action built from MyApplication.actionPrefix, updates the
			// shared model or topics list, and most branches then call notifyDataSetChanged so the
			// list redraws.
			if ((MyApplication.actionPrefix + "action.count").equals(intent
					.getAction())) {
				// The new count is written into the model too, so the model that onClick passes to
				// the settings screen carries it.
				community.setMemberCount(intent.getStringExtra("count"));
				memberView.setText("成员数："
						+ intent.getStringExtra("count"));
			} else if ((MyApplication.actionPrefix + "action.comment")
					.equals(intent.getAction())) {
				CommnunityCommentModel commnunityCommentModel = (CommnunityCommentModel) intent
						.getSerializableExtra("comment_model");
				// The comment branch checks for nulls before touching the list, so a broadcast
				// that arrives before the list exists is ignored.
				if (topics != null && commnunityCommentModel != null
						&& adapter != null) {
					for (CommunityTopicModel model : topics) {
						// 选中的主题：回复数+1
						if(commnunityCommentModel.getTopicId().equals(model.getTopicId())){
							// Counts are kept as numeric strings: "4" is parsed, incremented and
							// stored as "5". parseInt throws on a non-numeric count. Every topic
							// with a matching id is incremented.
							model.setCommentCount(""+ (Integer.parseInt(model.getCommentCount()) + 1));
						}
					}
					adapter.notifyDataSetChanged();
				}
			} else if ((MyApplication.actionPrefix + "action.support.count")
					.equals(intent.getAction())) {
				CommunityTopicModel communityTopicModel = (CommunityTopicModel) intent
						.getSerializableExtra("model");
				// Copies both the count and the on/off support state from the broadcast model onto
				// each topic with the same id.
				for (CommunityTopicModel model : topics) {
					if (communityTopicModel.getTopicId().equals(model.getTopicId())) {
						model.setSupportCount(communityTopicModel.getSupportCount());
						model.setSupportStatus(communityTopicModel.getSupportStatus());
					}
				}
				adapter.notifyDataSetChanged();
			} else if ((MyApplication.actionPrefix + "action.not.exist")
					.equals(intent.getAction())) {
				// The loop keeps overwriting deleteModel, so when several topics share the id, the
				// last one found is the one removed.
				CommunityTopicModel deleteModel = new CommunityTopicModel();
				for (CommunityTopicModel model : topics) {
					if (intent.getStringExtra("topic_id").equals(model.getTopicId())) {
						deleteModel = model;
					}
				}
				topics.remove(deleteModel);
				adapter.notifyDataSetChanged();
			} else if ((MyApplication.actionPrefix + "action.read.count")
					.equals(intent.getAction())) {
				for (CommunityTopicModel communityTopicModel : topics) {
					if (intent.getStringExtra("topic_id").equals(
							communityTopicModel.getTopicId())) {
						communityTopicModel.setReadCount(intent
								.getStringExtra("read_count"));
					}
				}
				adapter.notifyDataSetChanged();
			} else if ((MyApplication.actionPrefix + "action.add.topic")
					.equals(intent.getAction())) {
				PublishTopicModel publishTopicModel = (PublishTopicModel) intent
						.getSerializableExtra("model");
				// Type 1 inserts straight into the shown list, and status "1" labels the entry as
				// still publishing.
				addTopic(1,"1",publishTopicModel);
				adapter.setTopics(topics);
				adapter.notifyDataSetChanged();
			} else if ((MyApplication.actionPrefix + "action.add.result")
					.equals(intent.getAction())) {
				// A publish result ends the publish service before the matching local entry is
				// updated.
				stopService(new Intent(MainCommunityActivity.this,
						PublishTopicService.class));
				CommunityTopicModel model1 = (CommunityTopicModel) intent.getSerializableExtra("model");
				for (CommunityTopicModel model : topics) {
					if(model1.getTopicId().equals(model.getTopicId())){
					// Status "0" means the publish succeeded: the entry takes the server id when
					// one is given, clears its status text, takes the final images and is stamped
					// with the current time. Any other status shows the tap-to-resend text.
					if("0".equals(model1.getPublishStatus())){
						if(!"".equals(intent.getStringExtra("new_topic_id")))
						model.setId(intent.getStringExtra("new_topic_id"));
						model.getUser().setStatusText("");
						model.setImages(model1.getImages());
						model.setCreateTime(dateFormat.format(System.currentTimeMillis()));
					} else {
						model.getUser().setStatusText("点击重发");
					}
					model.setPublishStatus(model1.getPublishStatus());
					adapter.notifyDataSetChanged();
					// Only the first topic with a matching topicId is updated.
					break;
					}
				}
			} else if ((MyApplication.actionPrefix + "action.c.name")
					.equals(intent.getAction())) {
				String name = intent.getStringExtra("name");
				// A name change updates the header name, the title-bar subtitle and the model.
				nameView.setText(name);
				subtitleView.setText(name);
				community.setName(name);
			} else if ((MyApplication.actionPrefix + "action.c.introduce")
					.equals(intent.getAction())) {
				String introduce = intent.getStringExtra("introduce");
				community.setIntroduce(introduce);
			} else if ((MyApplication.actionPrefix + "action.c.icon")
					.equals(intent.getAction())) {
				// Only the URL is stored here; the image itself is reloaded in onResume, through
				// iconChanged.
				community.setIcon(intent.getStringExtra("community_icon"));
				iconChanged = true;
			}
		}
	};

	/**
	 * 0：删除话题 1：点赞或取消点赞
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.arg1 is an index into topics. For case 1, arg2 is the support state before the
			// toggle, where 1 means already supported.
			switch (msg.what) {
			case 0:
				selectedPosition = msg.arg1;
				selectedTopicId = topics.get(selectedPosition).getTopicId();
				showDeleteDialog();
				break;
			case 1:
				// The list is updated before the server answers. For example, a count of "7" with
				// arg2 1 becomes status "0" and count "6"; with arg2 0 it becomes status "1" and
				// count "8".
				if (msg.arg2 == 1) {
					topics.get(msg.arg1).setSupportStatus("0");
					topics.get(msg.arg1)
							.setSupportCount(
									""
											+ (Integer.valueOf((topics.get(msg.arg1).getSupportCount())) - 1));
				} else {
					topics.get(msg.arg1).setSupportStatus("1");
					topics.get(msg.arg1)
							.setSupportCount(
									""
											+ (Integer.valueOf((topics.get(msg.arg1).getSupportCount())) + 1));
				}

				adapter.setTopics(topics);
				adapter.notifyDataSetChanged();
				try {
					// The request carries arg2, the state before the toggle. logCallback does not
					// roll back the local change if the server reports a failure.
					postSupportAction(buildSupportRequest(
							topics.get(msg.arg1).getTopicId(), msg.arg2));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this screen to the application's list of open activities.
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.main_community);
		initData();
		initViews();
		// These actions must match the strings the receiver compares against; an action missing
		// from this filter never reaches its branch.
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyApplication.actionPrefix + "action.count");
		filter.addAction(MyApplication.actionPrefix + "action.comment");
		filter.addAction(MyApplication.actionPrefix + "action.support.count");
		filter.addAction(MyApplication.actionPrefix + "action.not.exist");
		filter.addAction(MyApplication.actionPrefix + "action.read.count");
		filter.addAction(MyApplication.actionPrefix + "action.add.topic");
		filter.addAction(MyApplication.actionPrefix + "action.add.result");
		filter.addAction(MyApplication.actionPrefix + "action.c.name");
		filter.addAction(MyApplication.actionPrefix + "action.c.introduce");
		filter.addAction(MyApplication.actionPrefix + "action.c.icon");
		// Unregistered in onDestroy.
		MyApplication.registerNotExported(this, receiver, filter);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		instance = this;
		// The "model" extra is required, because getName is called on it straight away.
		community = (CloudCommnunityModel) getIntent().getSerializableExtra(
				"model");
		communityName = community.getName();
		visible = true;
		// The default picture covers loading, empty URLs and failures. Images are cached in memory
		// and on disk and fade in over 300 ms.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.defaultpic)
				.showImageForEmptyUri(R.mipmap.defaultpic).showImageOnFail(R.mipmap.defaultpic)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	/**
	 * 初始化视图
	 */
	public void initViews() {
		// addTopic and the publish-result branch both use this formatter, so neither may run
		// before initViews.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		((TextView) findViewById(R.id.middle_tv)).setText(community.getName());
		Button back = (Button) findViewById(R.id.left_btn);
		Button publish = (Button) findViewById(R.id.right_btn);
		back.setBackgroundResource(R.drawable.nv_back_selector);
		publish.setBackgroundResource(R.drawable.publish_selector_btn);
		back.setOnClickListener(this);
		publish.setOnClickListener(this);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		refreshListView = (PullToRefreshListView) findViewById(R.id.main_community_topic_lv);

		// The header layout is inflated separately and added to the inner ListView, before
		// setAdapter is called, so that it scrolls with the topics.
		View view = View.inflate(this, R.layout.main_community_head, null);
		communityImage = (ImageView) view
				.findViewById(R.id.main_cloud_commnunity_list_item_img);
		nameView = (TextView) view
				.findViewById(R.id.main_cloud_commnunity_list_item_name);
		memberView = (TextView) view
				.findViewById(R.id.main_cloud_commnunity_list_item_member);
		settingsLayout = (RelativeLayout) view.findViewById(R.id.r1);

		listView = refreshListView.getRefreshableView();
		listView.addHeaderView(view);
		topics = new ArrayList<>();
		adapter = new CommunityTopicAdapter(this, handler);
		listView.setAdapter(adapter);
		// Mode.BOTH, set on the next line, enables both pull gestures until a response narrows it.
		adapter.setTopics(topics);
		// 上拉加载更多 下拉刷新
		refreshListView.setMode(Mode.BOTH);
		// The ImageLoader singleton must be initialised before displayImage is called. A default
		// configuration is used only when nothing has initialised it yet.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					this).build();
			ImageLoader.getInstance().init(config);
		}
		ImageLoader.getInstance().displayImage(community.getIcon(), communityImage,
				displayOptions);
		nameView.setText(community.getName());
		memberView.setText("成员数：" + community.getMemberCount());
		subtitleView = (TextView) findViewById(R.id.header_htv_subtitle);
		settingsLayout.setOnClickListener(this);
		refreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						try {
							// Pull-down always resets the cursor to "0", so the first page is
							// fetched again and topicListCallback replaces the list.
							pageCursor = "0";
							loadTopics(buildTopicListRequest());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up pages from the last shown topic's id. An empty list falls back
						// to "0", which reloads the first page.
						if (topics.size() == 0) {
							pageCursor = "0";
						} else {
							pageCursor = topics.get(topics.size() - 1).getTopicId();
						}

						try {
							loadTopics(buildTopicListRequest());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		// Initial load with the cursor still at "0".
		try {
			loadTopics(buildTopicListRequest());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成要加的主题
	 * 
	 * @param type
	 *            0：加入新加载的主题列表，1：加入当前显示的主题列表
	 * @param status
	 *            0：成功 1：正在发布 2：失败
	 * @param publishTopicModel
	 *            要发布的主题
	 */
	@SuppressWarnings("unchecked")
	private void addTopic(int type, String status,
			PublishTopicModel publishTopicModel) {
		// Builds a list entry for a locally published topic. The author data comes from the
		// current user, the content from publishTopicModel, and every counter starts at "0".
		CommunityTopicModel model = new CommunityTopicModel();
		CommunityTopicUserModel userModel = new CommunityTopicUserModel();
		userModel.setUserId(MyApplication.getCurrentUserId());
		userModel.setUserIcon(MyApplication.getUserIcon());
		// Status "1" shows the publishing text; any other status, such as "2" from the local
		// store, shows the tap-to-resend text.
		if ("1".equals(status)) {
			userModel.setStatusText("正在发布...");
		} else {
			userModel.setStatusText("点击重发");
		}
		userModel.setNickname(MyApplication.getCurrentUser().getNickname());
		userModel.setSex(MyApplication.getCurrentUser().getSex());
		userModel.setTitle(MyApplication.getCurrentUser().getPosition());
		model.setUser(userModel);
		model.setTopicId(publishTopicModel.getTopicId());
		model.setId(publishTopicModel.getId());
		model.setReadCount("0");
		model.setSupportStatus("0");
		model.setCommentCount("0");
		model.setTopStatus("0");
		model.setCreateTime(dateFormat.format(System
				.currentTimeMillis()));
		model.setSupportCount("0");
		model.setSummary(publishTopicModel.getContent());
		model.setContent(publishTopicModel.getContent());
		// The draft's image list is stored as JSON text and parsed here into a list of URLs.
		List<String> imgList = gson.fromJson(
				publishTopicModel.getImagesJson(), new TypeToken<List<String>>() {
				}.getType());
		model.setImages(imgList);
		model.setTitle(publishTopicModel.getTitle());
		model.setPublishStatus(status);
		// The new entry goes before the first topic whose topStatus is "0", so pinned topics stay
		// above it. For example, with statuses ["1","1","0"] it lands at index 2. An empty list
		// takes it at index 0. Type 0 relies on loadedTopics having been set first, which
		// topicListCallback does before calling this.
		if(type == 0){
			if(loadedTopics.size() > 0){
				for(int i = 0; i < loadedTopics.size();i++){
					if(loadedTopics.get(i).getTopStatus().equals("0")){
						loadedTopics.add(i, model);
						return;
					}
				}
				loadedTopics.add(loadedTopics.size() - 1, model);
			} else {
				loadedTopics.add(0, model);
			}
		} else {
			if(topics.size() > 0){
				for(int i = 0; i < topics.size();i++){
					if(topics.get(i).getTopStatus().equals("0")){
						topics.add(i, model);
						return;
					}
				}
				topics.add(topics.size() - 1, model);
			} else {
				topics.add(0, model);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// 发布话题
			openPublishTopic();
			break;
		// r1 is the header's settings area. It opens the settings screen with the current
		// community model.
		case R.id.r1:
			Intent intent = new Intent();
			intent.setClass(MainCommunityActivity.this,
					MainCommunitySetActivity.class);
			intent.putExtra("model", community);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 打开发布话题页面
	 */
	private void openPublishTopic() {
		Intent intent = new Intent();
		intent.setClass(this, PublishTopicActivity.class);
		// The publish screen only needs the community id.
		intent.putExtra("community_id", community.getCommunityId());
		startActivity(intent);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}

	/**
	 * 显示删除对话框
	 */
	private void showDeleteDialog() {
		Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.hint);
		dialog.setMessage("确定删除该话题?");
		dialog.setNegativeButton(R.string.button_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.setPositiveButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						try {
							// An id starting with "0" marks a topic that exists only locally. It
							// is removed from the local store and from the list without a server
							// call. Other topics go to the server, and deleteCallback removes them
							// once the server confirms.
							if(topics.get(selectedPosition).getTopicId().startsWith("0")){
								// The store is opened and closed around this single delete.
								LocalDataManager manager = new LocalDataManager();
								manager.open(MainCommunityActivity.this);
								manager.deletePublishTopic(MyApplication.getCurrentUserId(), topics.get(selectedPosition).getTopicId(),community.getCommunityId());
								manager.close();
								topics.remove(selectedPosition);
								adapter.notifyDataSetChanged();
							} else {
								currentProgressDialog.showMessage("正在删除...");
								postDeleteRequest(buildDeleteRequest());
							}
						
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		dialog.show();

	}

	/**
	 * 构建请求：加载主题列表
	 */
	public String buildTopicListRequest() throws JSONException {
		// Sends the current pageCursor as topic_id. user_id is added only when a user is logged
		// in, so the request can be made without one.
		JSONObject object = new JSONObject();
		object.put("action", "getTopicList");
		object.put("community_id", community.getCommunityId());
		object.put("topic_id", pageCursor);
		if ((MyApplication.getCurrentUser()) != null) {
			object.put("user_id", MyApplication.getCurrentUserId());
		}
		return object.toString();
	}

	/**
	 * 构建请求：点赞
	 * 
	 * @param topicId
	 *            话题id
	 * @param supportStatus
	 *            点赞状态
	 */
	public String buildSupportRequest(String topicId, int supportStatus)
			throws JSONException {
		JSONObject object = new JSONObject();
		object.put("action", "topicSupportset");
		object.put("topic_id", topicId);
		object.put("user_id", MyApplication.getCurrentUserId());
		// support_status is sent as a number, not a string.
		object.put("support_status", supportStatus);
		return object.toString();
	}

	private void postSupportAction(String request) {
		sendRequest("", request, logCallback);
	}

	// 点赞回调
	AjaxCallBack<String> logCallback = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			try {
				// Every response is passed through ResponseDecoder before it is parsed as JSON.
				// For support actions, both outcomes only print the data field.
				JSONObject object = new JSONObject(ResponseDecoder.decode(t));
				if ("0".equals(object.getString("result"))) {
					System.out.println(object.getString("data"));
				} else {
					System.out.println(object.getString("data"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(MainCommunityActivity.this, "貌似出了点问题", Toast.LENGTH_SHORT)
						.show();
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Toast.makeText(MainCommunityActivity.this, "您的网络不给力～", Toast.LENGTH_LONG)
					.show();
		}
	};

	/**
	 * 加载主题
	 * 
	 * @param request
	 *            请求数据
	 */
	private void loadTopics(String request) {
		sendRequest("", request, topicListCallback);
	}

	// 加载主题回调
	AjaxCallBack<String> topicListCallback = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// The loading flag, loading view and refresh animation are reset before parsing, so
			// they are cleared even when parsing throws.
			loading = false;
			loadingLayout.setVisibility(View.GONE);
			refreshListView.onRefreshComplete();
			try {
				JSONObject object = new JSONObject(ResponseDecoder.decode(t));
				if ("0".equals(object.getString("result"))) {
					loadedTopics = gson.fromJson(
							object.getString("data"),
							new TypeToken<List<CommunityTopicModel>>() {
							}.getType());
					if (loadedTopics != null) {
						LocalDataManager manager = new LocalDataManager();
						manager.open(MainCommunityActivity.this);
						// Locally stored drafts for this user and community are inserted into the
						// new page with status "2", below any pinned topics.
						List<PublishTopicModel> list = manager.getPublishTopics(MyApplication.getCurrentUserId(),community.getCommunityId());
						manager.close();
						if(list.size() > 0){
							for(int i = 0; i < list.size(); i++){
								addTopic(0, "2", list.get(i));
							}
						}
						if (adapter == null) {
							topics = loadedTopics;
							adapter.setTopics(topics);
							if (loadedTopics.size() == 0) {
								refreshListView
										.setMode(Mode.PULL_FROM_START);
							} else if (loadedTopics.size() < pageSize) {
								refreshListView
										.setMode(Mode.PULL_FROM_START);
							} else {
								refreshListView.setMode(Mode.BOTH);
							}
						} else {
							// A cursor other than "0" appends the page. "0" replaces the list and
							// sets the pull mode from the page size, drafts included. For example,
							// 19 server topics plus 1 draft make 20, which keeps both gestures; 12
							// topics allow pull-down only.
							if (!"0".equals(pageCursor)) {
								topics.addAll(loadedTopics);
							} else {
								topics = loadedTopics;
								if (loadedTopics.size() == 0) {
									refreshListView
											.setMode(Mode.PULL_FROM_START);
								} else if (loadedTopics.size() < pageSize) {
									refreshListView
											.setMode(Mode.PULL_FROM_START);
								} else {
									refreshListView.setMode(Mode.BOTH);
								}
							}
							adapter.setTopics(topics);
							adapter.notifyDataSetChanged();
							// After a first-page reload that returned items, the list scrolls back
							// to the top.
							if ("0".equals(pageCursor)
									&& loadedTopics.size() != 0) {
								listView.setSelection(0);
							}
						}
					}
				} else {
					// A non-"0" result on a later page is read as the end of the list: pull-up is
					// turned off and a toast is shown. On the first page, the list is emptied
					// instead.
					if (!"0".equals(pageCursor)) {
						refreshListView.setMode(Mode.PULL_FROM_START);
						Toast.makeText(MainCommunityActivity.this, "没有了",
								Toast.LENGTH_SHORT).show();
					} else {
						topics = new ArrayList<>();
						adapter.setTopics(topics);
						refreshListView.setMode(Mode.PULL_FROM_START);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(MainCommunityActivity.this, "貌似出了点问题", Toast.LENGTH_SHORT)
						.show();
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// A failure ends the refresh animation and hides the loading view but leaves the
			// loading flag as it is.
			refreshListView.onRefreshComplete();
			loadingLayout.setVisibility(View.GONE);
			Toast.makeText(MainCommunityActivity.this, "您的网络不给力～", Toast.LENGTH_LONG)
					.show();
		}
	};

	/**
	 * 构建删除主题请求
	 */
	public String buildDeleteRequest() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("action", "deleteTopic");
		jo.put("user_id", MyApplication.getCurrentUserId());
		jo.put("topic_id", selectedTopicId);
		return jo.toString();
	}

	/**
	 * 删除主题
	 * 
	 * @param request
	 *            请求数据
	 */
	private void postDeleteRequest(String request) {
		sendRequest("", request, deleteCallback);
	}

	// 删除主题回调
	AjaxCallBack<String> deleteCallback = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// The progress dialog opened by the delete confirmation is closed before the response
			// is read.
			currentProgressDialog.cancel();
			try {
				JSONObject object = new JSONObject(ResponseDecoder.decode(t));
				if ("0".equals(object.getString("result"))) {
					// The topic is removed by selectedPosition only when the server reports
					// success. The server's msg text is shown either way.
					topics.remove(selectedPosition);
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(MainCommunityActivity.this,
						object.getString("msg"), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(MainCommunityActivity.this, "貌似出了点问题", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Toast.makeText(MainCommunityActivity.this, "您的网络不给力～", Toast.LENGTH_LONG)
					.show();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Also closes any progress dialog left open when the screen returns to the front.
		currentProgressDialog.cancel();
		if (!visible && loading == true) {
			try {
				loading = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Applies an icon change that arrived by broadcast while the screen was in the background.
		if (iconChanged) {
			ImageLoader.getInstance().displayImage(community.getIcon(),
					communityImage, displayOptions);
			iconChanged = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume reads this flag when deciding whether to reset loading.
		visible = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate.
		unregisterReceiver(receiver);
	}
}
