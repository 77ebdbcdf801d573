/*
 * Shows one community's profile from the serialized model passed in the launching intent, then
 * asks the server for full details to fill in the captain name and introduction. When the current
 * user id equals the captain id, the screen shows editable avatar, name and introduction rows;
 * other users get a join or quit button instead. An avatar change runs from the pick dialog to the
 * gallery or camera, then the system crop, a saved bitmap, a handler message, a Qiniu upload, a
 * modifyCommunity request and finally an icon broadcast. A receiver registered in initHeader and
 * removed in onDestroy keeps the member count, name and introduction in step with edits made on
 * other screens. Every server call goes through sendRequest with a JSON action string and its own
 * AjaxCallBack.
 */
package com.lanlelia.nvchuang.community;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.CloudCommnunityModel;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.community.used.GetCommunityModel;
import com.lanlelia.nvchuang.community.used.ImageTools;
import com.lanlelia.nvchuang.community.used.StringUtils;
import com.lanlelia.nvchuang.contact.ContactDetailActivity;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;
import com.qiniu.token.Token;
import com.qiniu.utils.QiniuException;

import http.AjaxCallBack;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that a single onClick, which switches on the view id, serves every
 * row and button wired in setClickListeners.
 */
public class ModifyCommunityInfoActivity extends BaseActivity implements
		OnClickListener {
	private TextView titleTv;
	private CloudCommnunityModel model;
	private LinearLayout mainLayout;
	private ImageView logoIv;
	private ImageView logoIvRight;
	private TextView nameTv;
	private TextView memberCountTv;
	private TextView captainTv;
	private Button defaultBtn;
	private Button exitButton;
	private RelativeLayout row1;
	private RelativeLayout avatarLayout;
	private RelativeLayout memberLayout;
	private RelativeLayout inviteLayout;
	private RelativeLayout folderLayout;
	private RelativeLayout nameLayout;
	private TextView editIntroduceTv;
	private TextView communityNameTv;
	private View loadingLayout;
	private RelativeLayout captainLayout;
	private TextView introduceTv;
	private TextView introduceLabelTv;
	private DisplayImageOptions displayOptions;
	private ImageView captainIv;
	/**
	 * Null until loadCallback parses a result of "0". The name and introduction editors get an
	 * empty GetCommunityModel in its place, and the receiver writes edits back into it.
	 */
	private GetCommunityModel communityDetail;
	private AlertDialog dialog;
	private Bitmap bitmap;
	/**
	 * Index 0 labels the gallery button and index 1 the camera button in showPickDialog.
	 */
	private String[] pickOptions = { "手机相册", "手机拍照" };
	/**
	 * Set only when the camera option is chosen; request code 1 in onActivityResult reads it as
	 * the crop source.
	 */
	File imageFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.main_community_set);

		// The order matters: initHeader fills model, which initViews reads at once, and
		// setClickListeners needs the views that initViews looks up.
		initHeader();
		initViews();
		setClickListeners();
	}

	public void initHeader() {
		// Every later method dereferences model, so the launching intent must carry a "model"
		// extra.
		model = (CloudCommnunityModel) getIntent().getSerializableExtra(
				"model");
		Button back = (Button) findViewById(R.id.left_btn);
		titleTv = (TextView) findViewById(R.id.middle_tv);
		back.setBackgroundResource(R.drawable.nv_back_selector);
		titleTv.setText("编辑资料");
		back.setOnClickListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(MyApplication.actionPrefix + "action.count");
		filter.addAction(MyApplication.actionPrefix + "action.c.name");
		filter.addAction(MyApplication.actionPrefix + "action.c.introduce");
		// This registration is paired with unregisterReceiver in onDestroy; each needs the other.
		MyApplication.registerNotExported(this, updateReceiver, filter);
	}

	@Override
	public int getStatusBarHeight() {
		// Looks up the platform's status bar dimension by name; an id of 0 means it was not found,
		// and the height falls back to 0.
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			return getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	public void initViews() {
		// The default picture is shown while loading, for an empty URI and on failure; loaded
		// images fade in over 300 ms and are cached in memory and on disc.
		displayOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.defaultpic)
				.showImageForEmptyUri(R.mipmap.defaultpic)
				.showImageOnFail(R.mipmap.defaultpic).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		// Applies a default configuration only if no earlier screen has already set up the shared
		// loader.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					this).build();
			ImageLoader.getInstance().init(config);
		}
		loadingLayout = findViewById(R.id.loading_fl);
		mainLayout = (LinearLayout) findViewById(R.id.main_community_set_main_ll);
		logoIv = (ImageView) findViewById(R.id.main_cloud_commnunity_list_item_img);
		logoIvRight = (ImageView) findViewById(R.id.main_cloud_commnunity_list_item_img_r);
		nameTv = (TextView) findViewById(R.id.main_cloud_commnunity_list_item_name);

		defaultBtn = (Button) findViewById(R.id.main_cloud_community_default_btn);
		memberCountTv = (TextView) findViewById(R.id.main_cloud_commnunity_list_item_member);
		row1 = (RelativeLayout) findViewById(R.id.r1);
		memberLayout = (RelativeLayout) findViewById(R.id.r2);
		inviteLayout = (RelativeLayout) findViewById(R.id.r4);
		folderLayout = (RelativeLayout) findViewById(R.id.r5);
		avatarLayout = (RelativeLayout) findViewById(R.id.r11);
		nameLayout = (RelativeLayout) findViewById(R.id.c_name);
		View nameLayoutLine = findViewById(R.id.c_name_line);
		captainLayout = (RelativeLayout) findViewById(R.id.rCaptain);
		exitButton = (Button) findViewById(R.id.exit_group);
		captainTv = (TextView) findViewById(R.id.main_cloud_commnunity_list_item_captain);
		editIntroduceTv = (TextView) findViewById(R.id.com_bianji_txt);
		communityNameTv = (TextView) findViewById(R.id.main_cloud_commnunity_list_item_c_name);
		captainIv = (ImageView) findViewById(R.id.captain_iv);
		nameTv.setText(model.getName());
		memberCountTv.setText("成员数：" + model.getMemberCount());
		introduceTv = (TextView) findViewById(R.id.com_jieshao);
		introduceLabelTv = (TextView) findViewById(R.id.com_jieshao_txt);

		// A join status of "1" means member everywhere in this class: it picks the quit label
		// here, routes onClick to the quit confirmation, and quitCallback resets it to "0".
		if (model.getJoinStatus() != null && "1".equals(model.getJoinStatus())) {
			exitButton.setText("退出社群");
		} else {
			exitButton.setText("申请加入");
		}
		// The default button is hidden only for a known non-member status. For example, status "0"
		// hides it, while a null status or "1" shows it.
		if (model != null && model.getJoinStatus() != null
				&& !"1".equals(model.getJoinStatus())) {
			defaultBtn.setVisibility(View.GONE);
		} else {
			defaultBtn.setVisibility(View.VISIBLE);
			// If this community is already the stored default, the button is disabled and styled
			// as already set; otherwise it stays clickable and calls onClick.
			if (MyApplication.getDefaultCommunityId().equals(model.getCommunityId())) {
				defaultBtn.setEnabled(false);
				defaultBtn.setText("默认社群");
				defaultBtn
						.setTextColor(getResources().getColor(R.color.my_info_text_color));
				defaultBtn.setBackgroundResource(R.drawable.main_community_signed_bg);
			} else {
				defaultBtn.setEnabled(true);
				defaultBtn.setText("设置默认");
				defaultBtn.setTextColor(getResources().getColor(R.color.blue));
				defaultBtn
						.setBackgroundResource(R.drawable.main_community_status_bg);
			}
		}

		// For the captain, the right-hand logo, name row and introduction edit link are shown and
		// the exit button hidden; other users get the read-only header row with the left logo.
		if (model.getCaptain() != null) {
			if (model.getCaptain().getId() != null) {
				// 当前用户是团长时可编辑社群资料
				if (MyApplication.getCurrentUserId().equals(model.getCaptain().getId())) {
					row1.setVisibility(View.GONE);
					avatarLayout.setVisibility(View.VISIBLE);
					editIntroduceTv.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							model.getLogoImg(), logoIvRight,
							displayOptions);
					nameLayout.setVisibility(View.VISIBLE);
					nameLayoutLine.setVisibility(View.VISIBLE);
					communityNameTv.setVisibility(View.VISIBLE);
					exitButton.setVisibility(View.GONE);
					communityNameTv.setText(model.getName());
				} else {
					ImageLoader.getInstance().displayImage(
							model.getLogoImg(), logoIv, displayOptions);
					row1.setVisibility(View.VISIBLE);
					avatarLayout.setVisibility(View.GONE);
					editIntroduceTv.setVisibility(View.GONE);
					nameLayout.setVisibility(View.GONE);
					nameLayoutLine.setVisibility(View.GONE);
					communityNameTv.setVisibility(View.GONE);
					exitButton.setVisibility(View.VISIBLE);
				}
				
				
			}
			// The captain icon appears only when the captain id is non-empty; a null id leaves its
			// layout visibility unchanged.
			if(model.getCaptain().getId()!=null){
				if(StringUtils.isEmpty(model.getCaptain().getId())){
					captainIv.setVisibility(View.GONE);
				}else{
					captainIv.setVisibility(View.VISIBLE);
				}				
			}
		}
		// These three rows are hidden whatever the role, so their onClick cases run only if
		// something makes the rows visible again.
		captainLayout.setVisibility(View.GONE);
		memberLayout.setVisibility(View.GONE);
		folderLayout.setVisibility(View.GONE);

		// 获取圈详细信息
		try {
			// The detail request fires last, so every view field that loadCallback touches is
			// already assigned.
			loadCommunity(buildGetCommunityJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setClickListeners() {
		row1.setOnClickListener(this);
		memberLayout.setOnClickListener(this);
		inviteLayout.setOnClickListener(this);
		folderLayout.setOnClickListener(this);
		avatarLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		captainLayout.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		editIntroduceTv.setOnClickListener(this);
		defaultBtn.setOnClickListener(this);
	}

	public String buildGetCommunityJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("action", "getCommunity");
		json.put("community_id", model.getCommunityId());
		return json.toString();
	}

	public String buildQuitJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("action", "quitCommunity");
		json.put("community_id", model.getCommunityId());
		json.put("user_id", MyApplication.getCurrentUserId());
		return json.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.left_btn:
			finish();
			break;
		case R.id.main_cloud_community_default_btn:
			// Switches the button to its already-default state at once and stores the id through
			// MyApplication; no server request is made.
			defaultBtn.setEnabled(false);
			MyApplication.setDefaultCommunityId(model.getCommunityId());
			defaultBtn.setText("默认社群");
			defaultBtn.setTextColor(getResources().getColor(R.color.my_info_text_color));
			defaultBtn.setBackgroundResource(R.drawable.main_community_signed_bg);
			break;
		case R.id.r11:
			showPickDialog();
			break;
		case R.id.c_name:
			Intent intent = new Intent(this, EditCloudName.class);
			// Until the details load, the editor receives an empty model; the community id is
			// always passed separately as "c_id".
			if (communityDetail == null) {
				communityDetail = new GetCommunityModel();
			}
			intent.putExtra("model", communityDetail);
			intent.putExtra("c_id", model.getCommunityId());
			startActivity(intent);
			break;
		case R.id.rCaptain:
			// Opens the captain's contact page only when there is a captain id, sliding the new
			// screen in from the right.
			if(!StringUtils.isEmpty(model.getCaptain().getId())){
				Intent intent1 = new Intent();
				intent1.setClass(this, ContactDetailActivity.class);
				intent1.putExtra("friend_id", model.getCaptain().getId());
				startActivity(intent1);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.r2:
			Intent intent2 = new Intent();
			intent2.setClass(this, MemberCommunityListActivity.class);
			intent2.putExtra("model", model);
			startActivity(intent2);
			break;
		case R.id.r4:
			Intent intent3 = new Intent();
			intent3.setClass(this, InviteActivity.class);
			intent3.putExtra("community_id", model.getCommunityId());
			startActivity(intent3);
			break;
		case R.id.r5:
			Intent intent6 = new Intent();
			intent6.setClass(this, CommunityFolderActivity.class);
			intent6.putExtra("community_id", model.getCommunityId());
			startActivity(intent6);
			break;
		case R.id.com_bianji_txt:
			// Checks again that the current user is captain before opening the introduction
			// editor, even though the link is visible only to the captain.
			if (MyApplication.getCurrentUserId().equals(model.getCaptain().getId())) {
				Intent intent5 = new Intent(this, EditCloudIntroduce.class);
				if (communityDetail == null) {
					communityDetail = new GetCommunityModel();
				}
				intent5.putExtra("model", communityDetail);
				intent5.putExtra("c_id", model.getCommunityId());
				startActivity(intent5);
			}
			break;
		case R.id.exit_group:
			// Members get a confirmation dialog before quitting; anyone else sends a join
			// application straight away, with no dialog.
			if (model.getJoinStatus() != null && "1".equals(model.getJoinStatus())) {
				showExitConfirm();
			} else {
				try {
					sendApply(buildApplyJson());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;

		}
	}

	public String buildApplyJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("action", "communityApply");
		json.put("user_id", MyApplication.getCurrentUserId());
		json.put("community_id", model.getCommunityId());
		return json.toString();
	}
	
	
	/**
	 * The reply goes to messageCallback, which shows the server's "message" field as a toast.
	 */
	private void sendApply(String content) {
		sendRequest("", content, messageCallback);
	}

	AjaxCallBack<String> messageCallback = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String msg) {
			super.onSuccess(msg);
			try{
				JSONObject json = new JSONObject(ResponseDecoder.decode(msg));
				// getString throws when "message" is absent, so a reply without it lands in the
				// catch and shows the generic error toast.
				if(json.getString("message") != null){
					Toast.makeText(ModifyCommunityInfoActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
				}
			}
			catch(Exception e){
				e.printStackTrace();
				Toast.makeText(ModifyCommunityInfoActivity.this, "貌似出了点问题", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Throwable t, int responseCode, String responseMsg) {
			super.onFailure(t, responseCode, responseMsg);
			Toast.makeText(ModifyCommunityInfoActivity.this, "您的网络不给力～",
					Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Matches each action against the full prefixed string and reads one extra for each: "count",
	 * "name" or "introduce". Each branch updates both the visible text and the cached model.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 成员人数
			if (action.equals(MyApplication.actionPrefix + "action.count")) {
				String count = intent.getStringExtra("count");
				@SuppressWarnings("unused")
				String community_id = intent.getStringExtra("id");
				// The count is shown exactly as received in the extra string.
				memberCountTv.setText("成员数：" + count);
			}
			// 社群名称
			if (action.equals(MyApplication.actionPrefix + "action.c.name")) {
				String name = intent.getStringExtra("name");
				// The avatar upload resends model's name, so it takes the new one too.
				model.setCommunityName(name);
				nameTv.setText(name);
				communityNameTv.setText(name);
				// Keeps the cached details in step, so a later editor launch starts from the new
				// name.
				communityDetail.setCommunityName(name);
				titleTv.setText(name);
			}
			// 社群介绍
			if (action
					.equals(MyApplication.actionPrefix + "action.c.introduce")) {
				String introduce = intent.getStringExtra("introduce");
				introduceTv.setText(introduce);
				// Keeps the cached details in step, so reopening the introduction editor shows the
				// new text.
				communityDetail.setRemark(introduce);
			}

		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateReceiver);
	}

	/**
	 * Every outcome, whether success, a non-zero result, a parse exception or a network failure,
	 * hides the loading view and reveals the main layout, so the spinner cannot stay up.
	 */
	AjaxCallBack<String> loadCallback = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String s) {
			super.onSuccess(s);
			try {
				loadingLayout.setVisibility(View.GONE);
				exitButton.setVisibility(View.VISIBLE);
				mainLayout.setVisibility(View.VISIBLE);
				JSONObject json = new JSONObject(ResponseDecoder.decode(s));
				// A result of "0" counts as success; the "data" field is parsed by the inherited
				// gson instance into a GetCommunityModel.
				if ("0".equals(json.getString("result"))) {
					GetCommunityModel tmp = gson.fromJson(
							json.getString("data"),
							new TypeToken<GetCommunityModel>() {
							}.getType());
					communityDetail = tmp;
					// An empty captain name shows the no-captain placeholder instead of an empty
					// label.
					if (tmp.getCaptain().getName().equals("")) {
						captainTv.setText("团长：暂无团长");
					} else {
						captainTv.setText("团长：" + tmp.getCaptain().getName());
					}

					// An empty remark hides the introduction text but leaves its label visible.
					if (StringUtils.isEmpty(tmp.getRemark())) {
						introduceTv.setVisibility(View.GONE);
					} else {
						introduceTv.setVisibility(View.VISIBLE);
						introduceTv.setText(tmp.getRemark());
					}

				} else {
					// A non-zero result hides both the introduction label and its text.
					introduceLabelTv.setVisibility(View.GONE);
					introduceTv.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				e.printStackTrace();
				loadingLayout.setVisibility(View.GONE);
				exitButton.setVisibility(View.VISIBLE);
				mainLayout.setVisibility(View.VISIBLE);
				introduceLabelTv.setVisibility(View.GONE);
				introduceTv.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFailure(Throwable t, int responseCode, String responseMsg) {
			super.onFailure(t, responseCode, responseMsg);
			Toast.makeText(ModifyCommunityInfoActivity.this, "您的网络不给力～",
					Toast.LENGTH_LONG).show();
			loadingLayout.setVisibility(View.GONE);
			exitButton.setVisibility(View.VISIBLE);
			mainLayout.setVisibility(View.VISIBLE);
			// Without server details, the captain label falls back to the captain name in the
			// intent model.
			if(model.getCaptain()!=null){
			if (model.getCaptain().getName().equals("")) {
				captainTv.setText("团长：暂无团长");
			} else {
				captainTv.setText("团长：" + model.getCaptain().getName());
			}
			}
		}
	};

	private void loadCommunity(String content) {
		sendRequest("", content, loadCallback);
	}

	/**
	 * Cancel only dismisses the dialog; OK goes on to onExitBnListener, which sends the quit
	 * request.
	 */
	private void showExitConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.hint);
		builder.setMessage("是否退出该社群?");
		builder.setNegativeButton(R.string.button_cancel, onCancelBnListener);
		builder.setPositiveButton(R.string.button_ok, onExitBnListener);
		builder.show();
	}

	DialogInterface.OnClickListener onCancelBnListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface,
				int which) {
			dialogInterface.dismiss();
		}
	};

	DialogInterface.OnClickListener onExitBnListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface,
				int which) {
			dialogInterface.dismiss();
			try {
				// The progress dialog opens before the request, and every path in quitCallback
				// dismisses it.
				currentProgressDialog.showMessage("正在退出...");
				sendQuit(buildQuitJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void sendQuit(String content) {
		sendRequest("", content, quitCallback);
	}

	AjaxCallBack<String> quitCallback = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String msg) {
			super.onSuccess(msg);
			try{
				BaseActivity.currentProgressDialog.dismiss();
				JSONObject json = new JSONObject(ResponseDecoder.decode(msg));
				// On success, the displayed count is the model's count minus one, so "12" shows
				// 11. A non-numeric count throws and lands in the catch. Broadcasts then announce
				// the exit, carrying the community id, and ask for a general refresh.
				if ("0".equals(json.getString("result"))) {
					exitButton.setText("申请加入");
					memberCountTv.setText("成员数："
							+ (Integer.parseInt(model.getMemberCount()) - 1));
					model.setJoinStatus("0");
					Intent intent = new Intent();
					intent.setAction(MyApplication.actionPrefix
							+ "action.exit.group");
					intent.putExtra("id",model.getCommunityId());
					sendBroadcast(intent);
					Intent intent2 = new Intent(MyApplication.refreshAction);
					sendBroadcast(intent2);
				} else {
					BaseActivity.currentProgressDialog.dismiss();
					Toast.makeText(ModifyCommunityInfoActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
			catch(Exception e){
				e.printStackTrace();
				BaseActivity.currentProgressDialog.dismiss();
				Toast.makeText(ModifyCommunityInfoActivity.this, "貌似出了点问题", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Throwable t, int responseCode, String responseMsg) {
			super.onFailure(t, responseCode, responseMsg);
			BaseActivity.currentProgressDialog.dismiss();
			Toast.makeText(ModifyCommunityInfoActivity.this,
					"您的网络不给力～", Toast.LENGTH_LONG).show();
		}
	};

	protected void showPickDialog() {
		// The dialog is shown before its window is configured, and the content view is replaced
		// afterwards with a bottom sheet layout laid out across the full screen width.
		dialog = new AlertDialog.Builder(ModifyCommunityInfoActivity.this).create();
		if (!dialog.isShowing()) {
			dialog.show();
		}
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
		window.setWindowAnimations(R.style.mystyle);
		window.setContentView(R.layout.dialog_delete_details_dynamic);
		WindowManager.LayoutParams params = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		params.width = getResources().getDisplayMetrics().widthPixels;
		window.setAttributes(params);

		Button shareChat = (Button) window
				.findViewById(R.id.share_wechat_dynamic_button);
		shareChat.setText(pickOptions[0]);
		shareChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				// Request code 2 marks a gallery pick; the chosen image's URI comes back in the
				// result intent.
				startActivityForResult(intent, 2);
			}
		});
		Button shareChatCircle = (Button) window
				.findViewById(R.id.share_wechat_circle_dynamic_button);
		shareChatCircle.setText(pickOptions[1]);
		shareChatCircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its full-size photo to this file under Constants.IMAGE_PATH,
				// because its result intent is not relied on for the image.
				imageFile = new File(Constants.IMAGE_PATH,
						createImageFileName());
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(imageFile));
				startActivityForResult(intentFromCapture, 1);
			}
		});
		Button delete = (Button) window.findViewById(R.id.delete_dynamic_button);
		// The sheet's layout has a delete button that this screen does not use, so it is hidden.
		delete.setVisibility(View.GONE);
		Button cancel = (Button) window
				.findViewById(R.id.delete_dynamic_cancel_button);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 is the camera, 2 the gallery and 3 the crop. Only the camera checks
		// RESULT_OK, since its output is the file; the other two rely on a non-null result intent.
		switch (requestCode) {
		// 拍照
		case 1:
			if (resultCode == RESULT_OK && imageFile != null) {
				cropImage(Uri.fromFile(imageFile),
						150);
			}
			break;
		// 相册
		case 2:
			if (data != null) {
				cropImage(data.getData(), 150);
			}
			break;
		// 裁剪完成
		case 3:
			if (data != null) {
				handleCropResult(data);
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Produces names such as IMG_yyyyMMdd_HHmmss.jpg, with IMG quoted as a literal. The resolution
	 * is one second, so two calls within the same second give the same name.
	 */
	private String createImageFileName() {
		long currentTime = System.currentTimeMillis();
		Date date = new Date(currentTime);
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		String dateString = dateFormat.format(date);
		return dateString + ".jpg";
	}

	/**
	 * Asks the system crop activity for a square 150 by 150 image returned inline ("return-data"),
	 * which handleCropResult reads from the "data" extra.
	 */
	private void cropImage(Uri uri, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputY);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	private void handleCropResult(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The cropped bitmap is saved to a file for upload and also shown directly in the
			// right-hand logo view as a preview.
			bitmap = (Bitmap) extras.getParcelable("data");
			if (bitmap != null) {
				imagePath = ImageTools.saveBitmap(ModifyCommunityInfoActivity.this, bitmap,
						createImageFileName());
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				logoIvRight.setImageDrawable(drawable);
				Message message = new Message();
				message.what = 0;
				// Upload starts through the handler rather than by calling uploadImage directly;
				// message 0 is the only case handled.
				handler.sendMessage(message);
			} else {
				Toast.makeText(this, "失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void uploadImage(String path) {
		String key = IO.UNDEFINED_KEY;
		PutExtra extra = new PutExtra();
		extra.params = new HashMap<String, String>();
		extra.params.put("x:a", "测试中文信息");
		uploadToken = Token.getUploadToken(bucketName);
		IO.putFile(uploadToken, key, new File(path),
				extra, new JSONObjectRet() {

					@Override
					public void onProcess(long current, long total) {
						super.onProcess(current, total);
					}

					@Override
					public void onSuccess(JSONObject ret) {

						String url = ret.optString("hash", "");
						String url2 = ret.optString("x:a", "");
						// 请求修改社群logo
						url = "http://"+bucketDomain+"/" + url;
						Log.e("dev", url);
						try {
							sendIconUpdate(buildModifyJson(url));
						} catch (JSONException e) {
							// A failure building the request closes the progress dialog here,
							// because uploadCallback will never run.
							currentProgressDialog.cancel();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(QiniuException ex) {
						currentProgressDialog.cancel();
						Toast.makeText(ModifyCommunityInfoActivity.this, "上传失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Static and shared: handleCropResult writes the saved file path here, and the handler reads
	 * it when starting the upload.
	 */
	public static String imagePath = null;

	/**
	 * Created as an activity field, so it is bound to the main thread and handleMessage can touch
	 * the progress dialog. The dialog is made non-cancelable while the upload runs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 裁剪后的图片已保存，开始上传
			case 0:
				currentProgressDialog.showMessage("正在上传...");
				currentProgressDialog.setCancelable(false);
				uploadImage(imagePath);
				break;

			default:
				break;
			}
		}
	};
	public static String bucketName = "your-bucket";
	/**
	 * Computed once when the class loads, from bucketName's initial value; reassigning bucketName
	 * later does not change the domain.
	 */
	public static String bucketDomain = bucketName + ".qiniudn.example";
	public String uploadToken = "YOUR_UPLOAD_TOKEN";

	/**
	 * Writes the new logo into model first, so uploadCallback can broadcast it. The request
	 * resends the current name and an empty remark alongside the logo.
	 */
	public String buildModifyJson(String img) throws JSONException {
		model.setLogoImg(img);
		JSONObject json = new JSONObject();
		json.put("action", "modifyCommunity");
		json.put("user_id", MyApplication.getCurrentUserId());
		json.put("community_id", model.getCommunityId());
		json.put("community_name", model.getName());
		json.put("logo_img", img);
		json.put("remark", "");
		return json.toString();
	}

	private void sendIconUpdate(String content) {
		sendRequest("", content, uploadCallback);
	}

	/**
	 * The progress dialog is cancelled before parsing. A result of "0" broadcasts the community id
	 * and new logo URL so other screens can refresh their icon.
	 */
	AjaxCallBack<String> uploadCallback = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String msg) {
			super.onSuccess(msg);
			BaseActivity.currentProgressDialog.cancel();
			try {
				JSONObject json = new JSONObject(ResponseDecoder.decode(msg));
				Log.e("dev", "json >>> " + json);
				if ("0".equals(json.getString("result"))) {
					Intent intent = new Intent(MyApplication.actionPrefix
							+ "action.c.icon");
					intent.putExtra("community_id", model.getCommunityId());
					intent.putExtra("community_icon", model.getLogoImg());
					sendBroadcast(intent);
					Toast.makeText(ModifyCommunityInfoActivity.this, "上传成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ModifyCommunityInfoActivity.this, "上传失败",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				BaseActivity.currentProgressDialog.cancel();
				Toast.makeText(ModifyCommunityInfoActivity.this, "貌似出了点问题",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void onFailure(Throwable t, int responseCode, String responseMsg) {
			super.onFailure(t, responseCode, responseMsg);
			BaseActivity.currentProgressDialog.cancel();
			Toast.makeText(ModifyCommunityInfoActivity.this,
					"您的网络不给力～", Toast.LENGTH_LONG).show();
		}
	};
}
