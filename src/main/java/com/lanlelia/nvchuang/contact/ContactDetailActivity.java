/*
 * Shows one contact's profile: basic info, labels, education, work history and how many friends
 * are shared. onCreate builds the views and sends the server requests. Each AjaxCallBack records a
 * per-section status string and posts the parsed JSON to the Handler, which binds the views on the
 * thread that owns them. The label request is sent only from bindUserInfo, after the user info has
 * been bound. Once all five statuses are non-null, checkLoadStatus hides the loading view, and it
 * shows the failure view only when every section failed.
 */
package com.lanlelia.nvchuang.contact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.chat.ChatNewActivity;
import com.lanlelia.nvchuang.common.AutoWrapLinearLayout;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.database.LocalDataManager;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.me.ModifyInfoActivity;
import com.lanlelia.nvchuang.model.EduExpModel;
import com.lanlelia.nvchuang.model.LabelModel;
import com.lanlelia.nvchuang.model.LoginUserModel;
import com.lanlelia.nvchuang.model.WorkExpModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.OriginalImageActivity;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ContactDetailActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Intent extra key under which callers pass the id of the user to display; loadAllData reads
	 * it into friendId.
	 */
	public static String	friendIdKey = "friend_id";
	
	/**
	 * Tag stored on the bottom-left button when it means "add friend". Otherwise the tag holds a
	 * phone number, and both onClick and refreshTags tell the two cases apart by comparing against
	 * this value.
	 */
	private static String  friendTag = "friend";
	
	private TextView		titleTv;
	private ImageView		headerIv;
	private TextView		nameTv;
	private TextView		companyTv;
	private TextView		phoneTv;
	private TextView		cityTv;
	private LinearLayout	labelLayout;
	private AutoWrapLinearLayout	tagContainer;
	
	private String			friendId;
	private String			friendName;
	private String			friendIcon;
	/**
	 * Labels shown in tagContainer. Set from the label response, appended to by addTag, and null
	 * until one of those runs.
	 */
	private List<LabelModel>	labels;
	
	private DisplayImageOptions				displayOptions;
	private LoginUserModel					loginUser;
	private LocalDataManager					chatDataManager;
	public  CustomProDialog 					progressDialog;
	private Gson								gson;
	
	private LinearLayout			loadingLayout;
	private LinearLayout			loadFailLayout;
	
	/**
	 * Each status field stays null while its request is pending, then becomes "0" or "1".
	 * checkLoadStatus waits until all five are non-null.
	 */
	private String			userInfoStatus;	//0:success, 1:fail
	private String			labelStatus;	//0:success, 1:fail
	private String			eduStatus;		//0:success, 1:fail
	private String			workStatus;		//0:success, 1:fail
	private String			commonFriendsStatus;	//0:success, 1:fail
	
	private LinearLayout	eduLayout;
	private LinearLayout 	workLayout;
	private LinearLayout 	bottomLayout;
	private Button 			bottomLeftBtn;
	private Button 			bottomRightBtn;
	private TextView 		addTagTv;
	private TextView 		showAllTagTv;
	private TextView 		commonFriendsCountTv;
	
	/**
	 * One listener instance is shared by every header image load in this activity.
	 */
	private ImageLoadingListener displayListener = new FadeInDisplayListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity with the application object before the layout is inflated.
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.contact_detail);
		// Views must be bound before any request is sent, because the callbacks post to the
		// Handler, which writes into these fields.
		initViews();
		loadAllData();
	}

	/**
	 * Everything sits in one try block, so an exception on any line leaves every field after it
	 * null. Later handlers then fail inside their own catch blocks.
	 */
	private void initViews() {
		try{
			chatDataManager = new LocalDataManager();
			chatDataManager.open(this);
			// The dialog theme is looked up by resource name at runtime rather than through
			// R.style.
			progressDialog = new CustomProDialog(this,getResources().getIdentifier("Theme_dialog", "style", getPackageName()));
			
			loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
			loadFailLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
			
			// Every loading, empty-URI and failed image falls back to the default icon. Images are
			// cached in memory and on disk, and drawn as a circle with a white border of zero
			// width.
			displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.default_icon) 
			.showImageForEmptyUri(R.mipmap.default_icon) 
			.showImageOnFail(R.mipmap.default_icon)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new CircleBitmapDisplayer(Integer.valueOf(0XFFFFFFFF),0f))
			.build();
			// ImageLoader is a process-wide singleton, so it is configured only on first use;
			// calling init again here is avoided.
			if(!ImageLoader.getInstance().isInited()){
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build(); 
				ImageLoader.getInstance().init(config);
			}
			
			titleTv = (TextView) findViewById(R.id.middle_tv);
			Button leftBtn = (Button) findViewById(R.id.left_btn);
			leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
			leftBtn.setOnClickListener(this);
			
			headerIv = (ImageView) findViewById(R.id.contact_detail_header_iv);
			nameTv = (TextView) findViewById(R.id.contact_detail_name_tv);
			companyTv = (TextView) findViewById(R.id.contact_detail_company_tv);
			phoneTv = (TextView) findViewById(R.id.contact_detail_phone_tv);
			cityTv = (TextView) findViewById(R.id.contact_detail_city_tv);
			labelLayout = (LinearLayout) findViewById(R.id.contact_detail_label_ll);
			LinearLayout commonFriendsLayout = (LinearLayout) findViewById(R.id.contact_detail_common_friends_ll);
			commonFriendsCountTv = (TextView) findViewById(R.id.contact_detail_common_friends_counts_tv);
			
			eduLayout = (LinearLayout) findViewById(R.id.contact_detail_edu_ll);
			workLayout = (LinearLayout) findViewById(R.id.contact_detail_work_ll);
			
			bottomLayout = (LinearLayout) findViewById(R.id.contact_detail_bottom_ll);
			bottomLeftBtn = (Button) findViewById(R.id.contact_detail_bottom_left_btn);
			bottomRightBtn = (Button) findViewById(R.id.contact_detail_bottom_right_btn);
			tagContainer = (AutoWrapLinearLayout) findViewById(R.id.tag_container);
			addTagTv = (TextView) findViewById(R.id.contact_detail_add_tag_tv);
			showAllTagTv = (TextView) findViewById(R.id.contact_detail_is_all_tag_tv);
			
			commonFriendsLayout.setOnClickListener(this);
			bottomLeftBtn.setOnClickListener(this);
			bottomRightBtn.setOnClickListener(this);
			addTagTv.setOnClickListener(this);
			headerIv.setOnClickListener(this);
			showAllTagTv.setOnClickListener(this);
			
			// Tags start collapsed. expandTags and collapseTags switch this state, and
			// showAllTagTv's tag records which state is current.
			tagContainer.setExpanded(false);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void loadAllData() {
		try {
			gson = new Gson();
			
			// friendId feeds every request body built by openPermissionSettings. If the extra is
			// absent, those bodies carry a null id.
			friendId = getIntent().getStringExtra(friendIdKey);
			// the label list (index 1) is requested after the user info is bound
			for(int i = 0; i < 5; i++) {
				if(1 != i) {
					requestData(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			try{
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Opens the dialer with the number filled in rather than placing the call. A failure to start
	 * the activity is only logged.
	 */
	private void dialPhone(String phoneNum) {
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void openChat() {
		try{
			// The unread message count for this friend, read from the local database, is passed to
			// the chat screen as a string.
			int counts = chatDataManager.getFriendState(MyApplication.getCurrentUserId(), friendId);
	        Intent intent = new Intent();
	        intent.setClass(this,ChatNewActivity.class);
	        intent.putExtra("chat_type", ChatNewActivity.CHAT_TYPE_C2C);
	        intent.putExtra("user_id", friendId);
	        intent.putExtra("user_name", friendName);
	        intent.putExtra("user_icon", friendIcon);
	        intent.putExtra("unread_counts", "" + counts);
	        startActivity(intent);
	        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	        // The local database is closed right after the chat screen is started.
	        chatDataManager.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		try{
			Intent intent = new Intent();
			int requestCode = -1;
			
			switch (v.getId()) {
			case R.id.left_btn:
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				intent = null;
				break;
			case R.id.contact_detail_header_iv:
				intent.setClass(this, OriginalImageActivity.class);
				intent.putExtra("image_url", friendIcon);
				// The same 80 used in the thumbnail query when the header image is loaded in
				// bindUserInfo.
				intent.putExtra("image_width", 80);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			case R.id.contact_detail_add_tag_tv:
				intent.setClass(this, ModifyInfoActivity.class);
				intent.putExtra("key", 211);
				intent.putExtra("title", "添加标签");
				intent.putExtra("value", "");
				intent.putExtra("from_id", friendId);
				requestCode = 211;
				break;
			case R.id.contact_detail_is_all_tag_tv:
				// A null tag on the toggle means the list is collapsed, because only expandTags
				// sets a non-null tag.
				if(showAllTagTv.getTag() == null) {
					expandTags();
				} else {
					collapseTags();
				}
				intent = null;
				break;
			case R.id.contact_detail_common_friends_ll:
				intent.setClass(this, CommonFriendsActivity.class);
				intent.putExtra("friend_id", friendId);
				break;
			case R.id.contact_detail_bottom_left_btn:
				// The tag was set in bindUserInfo: friendTag for non-friends, otherwise the
				// contact's phone number, which goes to the dialer.
				if(friendTag.equals(v.getTag())) {
					intent.setClass(this, ModifyInfoActivity.class);
					intent.putExtra("key", 311);
					intent.putExtra("title", "验证信息");
					// Prefills the verification message with the current user's name.
					intent.putExtra("value", "我是" + MyApplication.getUserName());
					intent.putExtra("friend_id", friendId);
					requestCode = 311;
				} else {
					dialPhone((String)v.getTag());
					intent = null;
				}
				break;
			case R.id.contact_detail_bottom_right_btn:
				openChat();
				intent = null;
				break;
			default:
				break;
			}
			
			if(intent != null) {
				if(-1 != requestCode) {
					startActivityForResult(intent, requestCode);
				} else {
					startActivity(intent);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Resets the toggle label to "查看全部(n)", using the child count from before the views are
	 * cleared. It then rebuilds every label view in collapsed mode and, 50 ms later, message 7
	 * sets the container height from getTotalHeight.
	 */
	private void collapseTags() {
		try{
			showAllTagTv.setText("查看全部(" + tagContainer.getChildCount() + ")");
			showAllTagTv.setTag(null);
			tagContainer.setExpanded(false);
			tagContainer.removeAllViews();
			refreshTags(true);
			handler.sendEmptyMessageDelayed(7, 50);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as collapseTags, but in expanded mode with the "收起" label. The non-null tag "1"
	 * tells onClick to collapse on the next tap.
	 */
	private void expandTags() {
		try{
			showAllTagTv.setText("收起");
			showAllTagTv.setTag("1");
			tagContainer.setExpanded(true);
			tagContainer.removeAllViews();
			refreshTags(true);
			handler.sendEmptyMessageDelayed(7, 50);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(resultCode) {
		case 211:
			if(data != null) {
				try {
					LabelModel  label = new LabelModel();
					label.setId(data.getStringExtra("insert_id"));
					// The owner id is set to an empty string; only the id and text are used when
					// tags are redrawn.
					label.setUserId("");
					label.setFromUid(data.getStringExtra("from_id"));
					label.setLabel(data.getStringExtra("content"));
					Message msg = new Message();
					msg.what = 11;
					msg.obj = label;
					handler.sendMessage(msg);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			break;
		case 311:
			if(data != null) {
				try {
					progressDialog.showLoading("");
					requestData(0);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the JSON request body for section index 0 to 4, matching the what codes used by
	 * postResult. Any other index yields "{}".
	 */
	public String openPermissionSettings(int index) {
		JSONObject jObject = new JSONObject();
		try {
			switch (index) {
			case 0:
				// User info is asked for as the current user viewing friendId. The label,
				// education and work requests instead send friendId as current_uid.
				jObject.put("current_uid", MyApplication.getCurrentUserId());
				jObject.put("action", "userView");
				jObject.put("user_id", friendId);
				break;
			case 1:
				jObject.put("current_uid", friendId);
				jObject.put("action", "labelList");
				break;
			case 2:
				jObject.put("current_uid", friendId);
				jObject.put("action", "eduList");
				break;
			case 3:
				jObject.put("current_uid", friendId);
				jObject.put("action", "workList");
				break;
			case 4:
				jObject.put("current_uid", friendId);
				// The common-friends request carries both ids: the friend as current_uid and the
				// current user as user_id.
				jObject.put("user_id", MyApplication.getCurrentUserId());
				jObject.put("action", "friendCommon");
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject.toString();
	}
	
	AjaxCallBack<String> userInfoCallback = new AjaxCallBack<String>() {
		@Override
		public void  onSuccess(String t) {
			super.onSuccess(t);
			try {
				userInfoStatus = "0";
				JSONObject jObject = new JSONObject(ResponseDecoder.decode(t));
				if("0".equals(jObject.getString("result"))) {
					// If "data" is empty, nothing is posted, but the status still counts as
					// success. The label request is then never sent, so its status is marked
					// failed.
					if(!"".equals(jObject.getString("data")) && jObject.getString("data") != null) {
						postResult(0, 0, jObject);
					} else {
						labelStatus = "1";
					}
				} else {
					postResult(0, 1, null);
					labelStatus = "1";
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A response that cannot be decoded or parsed counts as a failure (arg1 2) for
				// this section and for the label section that depends on it.
				postResult(0, 2, null);
				userInfoStatus = "1";
				labelStatus = "1";
			}
			checkLoadStatus();
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			postResult(0, 2, null);
			userInfoStatus = "1";
			labelStatus = "1";
			checkLoadStatus();
		}
	};
	
	AjaxCallBack<String> labelCallback = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			// Unlike the other sections, the label response is requested only from bindUserInfo,
			// or again after a 311 result.
			super.onSuccess(t);
			try {
				labelStatus = "0";
				JSONObject jObject = new JSONObject(ResponseDecoder.decode(t));
				if("0".equals(jObject.getString("result"))) {
					// Data that is "" counts as success but posts nothing, so the tag views stay
					// as they were.
					if(!"".equals(jObject.getString("data")) && jObject.getString("data") != null) {
						postResult(1, 0, jObject);
					}
				} else {
					postResult(1, 1, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				postResult(1, 2, null);
				labelStatus = "1";
			}
			checkLoadStatus();
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			postResult(1, 2, null);
			labelStatus = "1";
			checkLoadStatus();
		}
	};
	
	AjaxCallBack<String> eduCallback = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			try {
				eduStatus = "0";
				JSONObject jObject = new JSONObject(ResponseDecoder.decode(t));
				if("0".equals(jObject.getString("result"))) {
					// An empty data string leaves the education section empty but visible, because
					// showEduList is not called.
					if(!"".equals(jObject.getString("data")) && jObject.getString("data") != null) {
						postResult(2, 0, jObject);
					}
				} else {
					postResult(2, 1, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				postResult(2, 2, null);
				eduStatus = "1";
			}
			checkLoadStatus();
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			eduStatus = "1";
			// A null obj makes showEduList hide the education section.
			postResult(2, 2, null);
			checkLoadStatus();
		}
	};
	
	AjaxCallBack<String> workCallback = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			try {
				workStatus = "0";
				JSONObject jObject = new JSONObject(ResponseDecoder.decode(t));
				if("0".equals(jObject.getString("result"))) {
					if(!"".equals(jObject.getString("data")) && jObject.getString("data") != null) {
						postResult(3, 0, jObject);
					}
				} else {
					postResult(3, 1, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				postResult(3, 2, null);
				workStatus = "1";
			}
			checkLoadStatus();
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// A null obj makes showWorkList hide the work section.
			postResult(3, 2, null);
			workStatus = "1";
			checkLoadStatus();
		}
	};
	
	AjaxCallBack<String> commonFriendsCallback = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			try {
				commonFriendsStatus = "0";
				JSONObject jObject = new JSONObject(ResponseDecoder.decode(t));
				if("0".equals(jObject.getString("result"))) {
					if(!"".equals(jObject.getString("data")) && jObject.getString("data") != null) {
						postResult(4, 0, jObject);
					}
				} else {
					// A status of 1 or 2 makes showCommonFriendCount show "0 人" without reading
					// the obj.
					postResult(4, 1, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				postResult(4, 2, null);
				commonFriendsStatus = "1";
			}
			checkLoadStatus();
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			postResult(4, 2, null);
			commonFriendsStatus = "1";
			checkLoadStatus();
		}
	};

	/**
	 * Maps the section index to its callback and posts the body from openPermissionSettings. When
	 * the current user id is the empty string, nothing is sent, so that section's status is never
	 * set.
	 */
	public void requestData(int item) {
		AjaxCallBack<String> ajaxCallback = null;

		if (!"".equals(MyApplication.getCurrentUserId())) {
			switch (item) {
			case 0:
				ajaxCallback = userInfoCallback;
				break;
			case 1:
				ajaxCallback = labelCallback;
				break;
			case 2:
				ajaxCallback = eduCallback;

				break;
			case 3:
				ajaxCallback = workCallback;
				break;
			case 4:
				ajaxCallback = commonFriendsCallback;
				break;
			}
			String reqData = openPermissionSettings(item);
			ApiRequest.postToServer(reqData, ajaxCallback);
		}
	}
	
	/**
	 * Handler created when the activity is constructed, so it runs messages on that thread. Codes
	 * 0 to 4 match the sections, each with arg1 as its status. Code 11 adds a tag, 9 and 6 run the
	 * tag relayout steps, 7 resizes the tag container and 8 hides the loading view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try{
				switch(msg.what) {
				case 0:		//handle bind user info
					if(msg.arg1 == 0) {
						bindUserInfo((JSONObject)msg.obj);
					}
					break;
				case 1:		//handle bind label
					if(msg.arg1 == 0) {
						try {
							// Replaces the whole label list with the server's. The views are then
							// rebuilt, and 10 ms later message 9 forces a relayout, which in turn
							// schedules message 6.
							labels = gson.fromJson(((JSONObject)msg.obj).getString("data"), new TypeToken<List<LabelModel>>(){}.getType());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						tagContainer.removeAllViews();
						refreshTags(true);
						sendEmptyMessageDelayed(9, 10);
					}
					break;
				case 11:
					if(msg.arg1 == 0) {
						addTag((LabelModel) msg.obj);
					}
					break;
				case 9:
					// Messages sent with sendEmptyMessageDelayed have arg1 0, so this branch
					// always runs for code 9.
					if(msg.arg1 == 0) {
						refreshTags(false);
					}
					sendEmptyMessageDelayed(6, 50);
					break;
				case 6:
					// Run after a delay so the container has laid itself out. The toggle is shown
					// with the child count only when some tags are hidden.
					if(!tagContainer.isAllShown()) {
						showAllTagTv.setVisibility(View.VISIBLE);
						showAllTagTv.setText("查看全部(" + tagContainer.getChildCount() + ")");
						tagContainer.setCollapsible(true);
					} else {
						showAllTagTv.setVisibility(View.GONE);
					}
					break;
				case 7:
					// Fixes the container height to the total height it reports for the current
					// expanded or collapsed state.
					tagContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tagContainer.getTotalHeight()));
					break;
				case 2:
					showEduList((JSONObject)msg.obj);
					break;
				case 3:
					showWorkList((JSONObject)msg.obj);
					break;
				case 4:
					// Only this section forwards the status, so failures can still show a count of
					// zero.
					showCommonFriendCount(msg.arg1, (JSONObject)msg.obj);
					break;
				case 8:
					loadingLayout.setVisibility(View.GONE);
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * Parses the contact, fills the header and info rows, and picks the bottom-left button's role.
	 * It then sends the label request. An exception stops before that request and dismisses the
	 * progress dialog that a 311 result may have shown.
	 */
	private void bindUserInfo(JSONObject jObject) {
		try {
			loginUser = gson.fromJson(jObject.getString("data"),LoginUserModel.class);
			friendName = loginUser.getRealName();
			friendIcon = loginUser.getIcon();
			// Sends a broadcast with the new id and icon only when the caller passed "1" for
			// is_send_broadcast.
			if(getIntent().getStringExtra("is_send_broadcast") != null && "1".equals(getIntent().getStringExtra("is_send_broadcast")))
			{
				Intent intent = new Intent(MyApplication.ACTION_USER_INFO_UPDATED);
				intent.putExtra("user_id", loginUser.getUserId());
				intent.putExtra("user_icon", loginUser.getIcon());
				sendBroadcast(intent);
			}
			// Writes the fetched icon into the local user and friend records for this id.
			chatDataManager.updateUserField(friendId, friendIcon);
			chatDataManager.updateFriendField(friendId, friendIcon);
			SchoolContactFragment.pendingUserId = friendId;
			SchoolContactFragment.pendingName = friendIcon;
			SchoolContactFragment.pendingTitle = loginUser.getCompany();
			SchoolContactFragment.pendingAvatar = loginUser.getJob();
			
			titleTv.setText(loginUser.getRealName());
			
			// The thumbnail query is appended to the icon URL; the display options give the circle
			// crop and fallback icons.
			ImageLoader.getInstance().displayImage(friendIcon + "?imageView2/1/w/80/h/80", headerIv, displayOptions,displayListener);

			nameTv.setText(loginUser.getRealName());
			
			// With no company and no job, the company row is hidden and the phone row gets 12 px
			// top padding in its place. A phone of "" or "0" hides the phone row either way.
			if("".equals(loginUser.getCompany()) && "".equals(loginUser.getJob())) {
				companyTv.setVisibility(View.GONE);
				if("".equals(loginUser.getPhone()) || "0".equals(loginUser.getPhone())) {
					phoneTv.setVisibility(View.GONE);
				} else {
					phoneTv.setVisibility(View.VISIBLE);
					phoneTv.setPadding(0, 12, 0, 0);
				}
			} else {
				if("".equals(loginUser.getPhone()) || "0".equals (loginUser.getPhone())) {
					phoneTv.setVisibility(View.GONE);
				} else {
					phoneTv.setVisibility(View.VISIBLE);
					phoneTv.setPadding(0, 0, 0, 0);
				}
				companyTv.setVisibility(View.VISIBLE);
				// For example, company "X" and job "Y" give "X  Y", while company "" and job "Y"
				// give just "Y".
				if("".equals(loginUser.getCompany())) {
					companyTv.setText(loginUser.getJob());
				} else {
					companyTv.setText(loginUser.getCompany() + "  " + loginUser.getJob());
				}
			}
			cityTv.setText(loginUser.getCity());
			
			// The bottom buttons are hidden when viewing one's own profile.
			if(MyApplication.getCurrentUserId().equals(loginUser.getUserId())) {
				bottomLayout.setVisibility(View.GONE);
			}
			// Response types "1" and "3" turn the left button into a call button tagged with the
			// phone number and allow adding labels. Any other type makes it an add-friend button
			// tagged with friendTag.
			if(("1".equals(jObject.getString("type"))) || ("3".equals(jObject.getString("type")))) {
				bottomLeftBtn.setText("打电话");
				bottomLeftBtn.setTag(loginUser.getPhone());
				addTagTv.setVisibility(View.VISIBLE);
			} else {
				bottomLeftBtn.setText("加好友");
				bottomLeftBtn.setTag(friendTag);
				addTagTv.setVisibility(View.GONE);
			}
			phoneTv.setText("TEL: " + loginUser.getPhone());
			bottomRightBtn.setText("发消息");
			
			requestData(1);
		} catch (Exception e) {
			e.printStackTrace();
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * With allTag true, appends one view per label, each tagged with its label id, and assumes the
	 * caller has cleared the container. With false, only triggers a relayout, and an empty list is
	 * created if needed so the size check below works.
	 */
	private void refreshTags(boolean allTag) {
		try {
			if(allTag) {
				if(labels != null) {
					LayoutInflater inflater = getLayoutInflater();
					for(LabelModel label : labels) {
						TextView tv = (TextView) inflater.inflate(R.layout.tag, tagContainer, false);
						tv.setText(label.getLabel());
						tv.setTag(label.getId());
						tagContainer.addView(tv);
					}
				}
			} else {
				if(labels == null) {
					labels = new ArrayList<>();
				}
				// add and remove a placeholder tag so the container lays itself out again
				TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tag, tagContainer, false);
				tv.setText("a");
				tagContainer.addView(tv);
				// The placeholder is the last child, at index labels.size(), as long as the
				// container holds exactly one view per label.
				tagContainer.removeViewAt(labels.size());
			}
			// The whole label section is hidden for non-friends who have no labels.
			if((labels.size() == 0) && (bottomLeftBtn.getTag() != null) && friendTag.equals(bottomLeftBtn.getTag())) {
				labelLayout.setVisibility(View.GONE);
			}
			// Dismisses the dialog that onActivityResult shows for a 311 reload, once the labels
			// have been redrawn.
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Appends the new label, rebuilds every tag view, then runs message 6 after 50 ms so the
	 * show-all toggle reflects the new count.
	 */
	private void addTag(LabelModel addLabel) {
		try {
			if(labels == null) {
				labels = new ArrayList<>();
			}
			labels.add(addLabel);
			tagContainer.removeAllViews();
			refreshTags(true);
			handler.sendEmptyMessageDelayed(6, 50);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@SuppressWarnings("serial")
	private void showEduList(JSONObject jsonObject) {
		try {
			List<EduExpModel> eduList = null;
			if(jsonObject != null) {
				eduList = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<EduExpModel>>(){}.getType());
				if(eduList.size() != 0) {
					for(EduExpModel eduExp : eduList) {
						View view = View.inflate(this, R.layout.contact_detail_edu_work_layout, null);
						TextView eduNameTv = (TextView) view.findViewById(R.id.edu_work_name_tv);
						TextView eduInfoTv = (TextView) view.findViewById(R.id.edu_work_info_tv);
						TextView eduDesTv = (TextView) view.findViewById(R.id.edu_work_des_tv);
					
						eduNameTv.setText(eduExp.getSchoolName());
						// Empty parts are skipped, and a begin year of "0" counts as absent. For
						// example, department "A", class "B" and year "2010" give "A  B  2010级".
						String info = (eduExp.getDepartmentName() != null && !"".equals(eduExp.getDepartmentName())? eduExp.getDepartmentName() + "  ":"")
									+ (eduExp.getClassName() != null && !"".equals(eduExp.getClassName()) ? eduExp.getClassName() + "  ":"")
									+ (eduExp.getBeginYear() == null || "".equals(eduExp.getBeginYear()) || "0".equals(eduExp.getBeginYear())? "":eduExp.getBeginYear() + "级");
						eduInfoTv.setText(info);
						
						if(eduExp.getDescription() != null && !"".equals(eduExp.getDescription())) {
							eduDesTv.setVisibility(View.VISIBLE);
							eduDesTv.setText(eduExp.getDescription());
						} else {
							eduDesTv.setVisibility(View.GONE);
						}
						eduLayout.addView(view);
					}	
				} else {
					eduLayout.setVisibility(View.GONE);
				}
			} else {
				eduLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			eduLayout.setVisibility(View.GONE);
		}
	}
	
	@SuppressWarnings("serial")
	private void showWorkList(JSONObject jsonObject) {
		try {
			List<WorkExpModel> workList = null;
			if(jsonObject != null) {
				workList = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<WorkExpModel>>(){}.getType());
				if(workList.size() != 0) {
					for(WorkExpModel workExp : workList) {
						View view = View.inflate(this, R.layout.contact_detail_edu_work_layout, null);
						TextView workNameTv = (TextView) view.findViewById(R.id.edu_work_name_tv);
						TextView workInfoTv = (TextView) view.findViewById(R.id.edu_work_info_tv);
						TextView workDesTv = (TextView) view.findViewById(R.id.edu_work_des_tv);
						
						workNameTv.setText(workExp.getCompany());
						// For example, job "Engineer", begin "2012" and end "2015" give "Engineer
						// 2012 - 2015"; the fields are joined without checks for empty values.
						workInfoTv.setText(workExp.getJob() + " " + workExp.getBeginYear() + " - " + workExp.getEndYear());
						
						// The description row is hidden only when the text is exactly empty.
						if("".equals(workExp.getDescription())) {
							workDesTv.setVisibility(View.GONE);
						} else {
							workDesTv.setVisibility(View.VISIBLE);
							workDesTv.setText(workExp.getDescription());
						}

						workLayout.addView(view);
					}
				} else {
					workLayout.setVisibility(View.GONE);
				}
			} else {
				workLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			workLayout.setVisibility(View.GONE);
		}
	}
	
	@SuppressWarnings("serial")
	private void showCommonFriendCount(int status, JSONObject jsonObject) {
		try {
			if(1 == status || 2 == status) {
				commonFriendsCountTv.setText("0 人");
				return ;
			}
			List<WorkExpModel> commonFriendsList;
			commonFriendsList = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<WorkExpModel>>(){}.getType());
			if(commonFriendsList != null) {
				commonFriendsCountTv.setText(commonFriendsList.size() +" 人");
			} else {
				commonFriendsCountTv.setText("0 人");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the section's result to the Handler, with what as the section index 0 to 4 and arg1 as
	 * the status: 0 for data, 1 for a non-zero server result, 2 for a network or parse failure.
	 */
	private void postResult(int what, int status, JSONObject jObject) {
		try {
			Message msg = new Message();
			msg.what = what;
			msg.arg1 = status;
			msg.obj = jObject;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called at the end of every callback. For example, with four sections done and the label
	 * status still null, nothing happens. Once all five are set, loading is hidden after 100 ms,
	 * and the failure view appears only if all five are "1".
	 */
	private void checkLoadStatus() {
		try{
			if(userInfoStatus != null && labelStatus != null && eduStatus != null 
					&& workStatus != null && commonFriendsStatus != null) {
				handler.sendEmptyMessageDelayed(8, 100);
				if("1".equals(userInfoStatus) && "1".equals(labelStatus) && "1".equals(eduStatus)
						 && "1".equals(workStatus) && "1".equals(commonFriendsStatus)) {
					loadFailLayout.setVisibility(View.VISIBLE);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Fades a loaded header image in over 500 ms the first time each URI is shown. The list is
	 * static and synchronized, so the record is kept across activity instances.
	 */
	private static class FadeInDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedUris = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				try{
					ImageView imageView = (ImageView) view;
					// Checking and then adding are separate calls, so two loads completing at once
					// for the same URI can both fade.
					boolean firstDisplay = !displayedUris.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedUris.add(imageUri);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
}
