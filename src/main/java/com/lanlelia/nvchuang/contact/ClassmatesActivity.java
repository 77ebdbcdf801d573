/*
 * Shows the members of one class. onCreate reads the school, class and is_has extras. It checks
 * the cached class list to decide whether the top-right button is shown, then posts a "schoolUser"
 * request. A successful reply fills the member adapter and stores the school's invite URL, names
 * and begin year, which later build the invitation text. The top-right button either applies to
 * join through an "applyJoinClass" request, with the outcome shown in addClassTip, or opens a
 * bottom sheet. That sheet shares the invitation through WeChat or an SMS.
 */
package com.lanlelia.nvchuang.contact;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.SchoolModel;
import com.lanlelia.nvchuang.responseModel.FriendsModel;
import com.lanlelia.nvchuang.responseModel.MyClassesModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.lanlelia.nvchuang.utils.WeChatShare;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassmatesActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private XListView listView;
	private ContactListAdapter friendsAdapter;
	private List<FriendsModel> friends;
	private View headerView;
	private Button rightButton;
	private Gson gson;
	private String schoolId;
	private String classId;
	private String className;
	private LinearLayout loadingLayout;
	private LinearLayout loadingFailLayout;
	private TextView addClassTip;
	private TextView failTxt;
	/**
	 * "0" selects the apply path and its label. Any other value, including a missing extra,
	 * selects the invite path.
	 */
	private String isHas;
	private AlertDialog inviteDialog;
	private Button inviteButton;
	/**
	 * Despite its name, this holds the school's invite URL from the member reply. It serves as the
	 * shared link and is appended to the SMS text.
	 */
	private String schoolIcon;
	private String schoolName;
	private String schoolShortName;
	/**
	 * The begin year from the member reply; an empty value leaves the "级" part out of the
	 * invitation text.
	 */
	private String grade;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(ClassmatesActivity.this);
		setContentView(R.layout.classmates_view);
		// Order matters. initViews creates gson and inviteButton, which loadClassInfo uses.
		// loadClassInfo sets schoolId and classId before loadMembers sends them.
		initViews();
		loadClassInfo();
		loadMembers();
	}

	private void initViews() {
		try {
			gson = new Gson();
			Button leftButton = (Button) findViewById(R.id.left_btn);
			rightButton = (Button) findViewById(R.id.right_btn);
			rightButton.setVisibility(View.GONE);
			inviteButton = (Button) findViewById(R.id.right_text_btn);
			inviteButton.setVisibility(View.GONE);
			inviteButton.setOnClickListener(this);
			loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
			failTxt = (TextView) findViewById(R.id.fail_txt);
			loadingFailLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
			addClassTip = (TextView) findViewById(R.id.add_class_tip_tv);
			listView = (XListView) findViewById(R.id.contact_view_lv);
			headerView = View.inflate(this, R.layout.classmates_head, null);
			listView.addHeaderView(headerView);
			// Pull-to-load and refresh are turned off; the matching listener methods below are
			// empty.
			listView.setPullLoadEnable(false);
			listView.setCanRefresh(false);
			listView.setXListViewListener(this);
			leftButton.setOnClickListener(this);
			rightButton.setOnClickListener(this);
			leftButton.setBackgroundResource(R.drawable.nv_back_selector);
			friendsAdapter = new ContactListAdapter(ClassmatesActivity.this);
			listView.setAdapter(friendsAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void loadClassInfo() {
		try {
			boolean isAdd = false;
			// friends starts as an empty list, so the adapter shows no rows until the members
			// arrive.
			friends = new ArrayList<FriendsModel>();
			schoolId = getIntent().getStringExtra("school_id");
			classId = getIntent().getStringExtra("class_id");
			className = getIntent().getStringExtra("class_name");
			isHas = getIntent().getStringExtra("is_has");
			((TextView) findViewById(R.id.middle_tv)).setText(className);
			Type type = new TypeToken<List<MyClassesModel>>() {
			}.getType();
			// Gson returns null for a null cached string, and that is replaced by an empty list.
			// The loop then finds nothing and the button stays hidden.
			List<MyClassesModel> classes = gson.fromJson(
					MyApplication.getCachedClassesJson(), type);
			if (classes == null) {
				classes = new ArrayList<MyClassesModel>();
			}
			// The user counts as joined to this school if any cached class has the same school id.
			for (MyClassesModel c : classes) {
				if (schoolId.equals(c.getSchoolId())) {
					isAdd = true;
				}
			}
			// The button is shown only for a school the user belongs to. Its label follows is_has,
			// matching the two branches in onClick.
			if (isAdd) {
				inviteButton.setVisibility(View.VISIBLE);
				if ("0".equals(isHas)) {
					inviteButton.setText(R.string.cloud_community_application);
				} else {
					inviteButton.setText(R.string.cloud_community_add);
				}
			} else {
				inviteButton.setVisibility(View.GONE);
			}
			friendsAdapter.setData(friends);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void loadMembers() {
		try {
			AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// Loading is hidden before parsing, so it disappears whatever the outcome.
					loadingLayout.setVisibility(View.GONE);
					try {
						JSONObject jsonObject = new JSONObject(
								ResponseDecoder.decode(t));
						String result = jsonObject.getString("result");
						if ("0".equals(result)) {
							if (!"".equals(jsonObject.getString("data"))
									&& jsonObject.getString("data") != null) {
								// The right button is enabled only when the reply carries a
								// non-empty data string; every error branch disables it.
								rightButton.setEnabled(true);
								friends = gson.fromJson(
										jsonObject.getString("data"),
										new TypeToken<List<FriendsModel>>() {
										}.getType());
								// getString throws when the reply has no "school" key. The catch
								// then shows "出错了:(" even though the member data itself parsed.
								SchoolModel school = gson.fromJson(
										jsonObject.getString("school"),
										SchoolModel.class);
								// These values must be set before showInviteDialog runs, or the
								// invitation text and link contain "null".
								schoolIcon = school.getInviteUrl();
								schoolName = school.getSchoolName();
								schoolShortName = school.getDepartmentName();
								grade = school.getBeginYear();
								friendsAdapter.setData(friends);
								listView.setVisibility(View.VISIBLE);
							}
						} else {
							// Any result other than "0" shows "暂无数据" and leaves the list hidden.
							rightButton.setEnabled(false);
							failTxt.setText("暂无数据");
							loadingFailLayout.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						rightButton.setEnabled(false);
						failTxt.setText("出错了:(");
						loadingFailLayout.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					rightButton.setEnabled(false);
					loadingLayout.setVisibility(View.GONE);
					loadingFailLayout.setVisibility(View.VISIBLE);
				}

			};
			// The request sends the school and class ids read in loadClassInfo, so that method
			// must run first.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("school_id", schoolId);
			jsonObject.put("class_id", classId);
			jsonObject.put("current_uid", MyApplication.getCurrentUid());
			jsonObject.put("action", "schoolUser");
			Log.e("dev", jsonObject.toString());
			ApiRequest.postToServer(jsonObject.toString(), ajaxCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.left_btn:
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			// The class name travels as ClassesActivity's school_name extra, so it becomes that
			// screen's title. No school_icon is passed.
			case R.id.class_rl:
				Intent intent = new Intent();
				intent.setClass(ClassmatesActivity.this, ClassesActivity.class);
				intent.putExtra("school_id", schoolId);
				intent.putExtra("school_name", className);
				startActivity(intent);
				break;
			case R.id.right_text_btn:
				// Mirrors the label choice in loadClassInfo: "0" applies to join, anything else
				// invites.
				if ("0".equals(isHas)) {
					applyToJoinClass(classId);
				} else {
					showInviteDialog();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按返回键时返回动画
	 */
	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return super.onKeyUp(keyCode, event);
	};

	/**
	 * Builds the invitation text, then shows a full-width bottom sheet with WeChat, SMS and cancel
	 * buttons. With real name A, school S, short name D, grade G and class C, the text is
	 * "A邀请您加入SDG级C通讯录". With an empty grade it is "A邀请您加入SDC通讯录".
	 */
	protected void showInviteDialog() {
		try {
			final String inviteText = MyApplication.getLoginUser()
					.getRealName()
					+ "邀请您加入"
					+ schoolName
					+ schoolShortName
					+ ("".equals(grade) ? "" : (grade + "级"))
					+ className
					+ "通讯录";
			// A new dialog is created on every call, so the isShowing check below always passes.
			inviteDialog = new AlertDialog.Builder(this).create();

			if (!inviteDialog.isShowing()) {

				inviteDialog.show();
			}
			// The gravity, animation, content view and width are applied after show(), so the
			// custom layout replaces the default alert content.
			Window window = inviteDialog.getWindow();
			window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
			window.setWindowAnimations(R.style.mystyle); // 添加动画
			window.setContentView(R.layout.dialog_delete_details_dynamic);
			WindowManager.LayoutParams lp = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			// The sheet is as wide as the screen in pixels, so it spans the full display.
			lp.width = getResources().getDisplayMetrics().widthPixels;
			window.setAttributes(lp);
			Button wechat_button = (Button) window
					.findViewById(R.id.share_wechat_dynamic_button);
			wechat_button.setText(getResources().getString(
					R.string.invite_classmates_wechat));
			wechat_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					inviteDialog.dismiss();

					// The sheet closes first, then the invite text and the schoolIcon value go to
					// WeChatShare.shareWebpage.
					WeChatShare.shareWebpage(ClassmatesActivity.this,
							0,
							0, schoolIcon, inviteText,
							inviteText, null);
					
				}
			});
			Button wechat_circle_button = (Button) window
					.findViewById(R.id.share_wechat_circle_dynamic_button);
			wechat_circle_button.setText(getResources().getString(
					R.string.invite_classmates_message));
			wechat_circle_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					inviteDialog.dismiss();
					// An sms: URI with no recipient opens the messaging app with the body
					// prefilled as the invite text, two spaces, then the link.
					Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("sms:"));
					smsIntent.putExtra("sms_body", inviteText + "  "
							+ schoolIcon);
					startActivity(smsIntent);
				}
			});
			Button delete_button = (Button) window
					.findViewById(R.id.delete_dynamic_button);
			// The layout is shared with a delete dialog, so its delete button is hidden here.
			delete_button.setVisibility(View.GONE);
			Button delete_cancel_button = (Button) window
					.findViewById(R.id.delete_dynamic_cancel_button);
			delete_cancel_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					inviteDialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts the user id and the class id as an "applyJoinClass" request. Each outcome is shown
	 * through showText in addClassTip: "申请已提交, 请耐心等待审核" on result "0", otherwise the server's
	 * message.
	 */
	private void applyToJoinClass(String cid) {
		try {
			AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						JSONObject jsonObject = new JSONObject(
								ResponseDecoder.decode(t));
						String result = jsonObject.getString("result");
						if ("0".equals(result)) {
							showText(addClassTip, "申请已提交, 请耐心等待审核");
						} else {
							// getString throws when "message" is absent, so a failure without a
							// message ends in the catch and shows "出错了:(".
							if (jsonObject.getString("message") != null) {
								showText(addClassTip,
										jsonObject.getString("message"));
							} else {
								showText(addClassTip, "申请失败");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						showText(addClassTip, "出错了:(");
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A transport failure reports "网络错误:(" rather than a server message.
					showText(addClassTip, "网络错误:(");
				}

			};
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("current_uid", MyApplication.getCurrentUid());
			jsonObject.put("class_id", cid);
			jsonObject.put("action", "applyJoinClass");
			ApiRequest.postToServer(jsonObject.toString(), ajaxCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
