/*
 * Binds a phone number to the current account: the user enters a number, requests an SMS code,
 * types the code and submits. onClick checks the input with isValidPhone and then calls either
 * requestCode or bindWeChat. requestCode posts a sendCode action and starts the shared
 * MyApplication.codeTimer on success. bindWeChat posts bindWX with the current user id, any stored
 * openid, the phone and the code. After a successful bind, loadUserInfo fetches the profile,
 * converts it with toLoginUser, stores it in MyApplication and closes the screen after the success
 * message. The static instance refers to the live screen from initView until onDestroy.
 */
package com.lanlelia.nvchuang.set;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.LoginUserModel;
import com.lanlelia.nvchuang.model.MyUserInfoModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import http.AjaxCallBack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

	// 基本控件
	private LinearLayout usernameLayout, codeLayout;
	private EditText usernameEdit, codeEdit;
	private ImageButton usernameClearButton, codeClearButton;
	/**
	 * Public and also returned by getCodeButton(), so code outside this class can reach it. It is
	 * disabled while a code request is in flight and enabled again when that request returns.
	 */
	public Button getCodeButton;
	private TextView tipView;

	// 输入提示
	private SpannableString codeText = null;

	/**
	 * Set in initView and cleared in onDestroy only if it still refers to this screen, so an older
	 * screen that finishes late does not clear a newer one.
	 */
	private static BindPhoneActivity instance = null;

	/**
	 * Outcome of the last bind request: "0" bound, "1" refused by the server, "-1" reply could not
	 * be read, "-2" network failure.
	 */
	private String bindStatus;

	// ///////////////////////////////////////////////////////////////////////////
	// onCreate
	// //////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.bind_phone);
		initView();
	}

	@Override
	public void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	// ///////////////////////////////////////////////////////////////////////////
	// initView
	// //////////////////////////////////////////////////////////////////////////////////
	private void initView() {
		
		try {
			
			// Published before the views are looked up, so the instance is set even if a later
			// lookup throws into the catch below.
			instance = this;
			
			// 标题
			TextView title = (TextView) findViewById(R.id.middle_tv);
			title.setText(R.string.bind_phone);
			// 返回
			Button leftButton = (Button) findViewById(R.id.left_btn);
			leftButton.setBackgroundResource(R.drawable.nv_back_selector);
			
			// Gives the shared countdown this activity before any code request can start it.
			MyApplication.codeTimer.setActivity(this);
			
			tipView = (TextView) findViewById(R.id.bind_phone_tip_tv);
			
			// 输入框
			usernameLayout = (LinearLayout) findViewById(R.id.bind_phone_username_ll);
			usernameEdit = (EditText) findViewById(R.id.bind_phone_username_et);
			usernameClearButton = (ImageButton) findViewById(R.id.bind_phone_user_name_clear_ib);
			codeLayout = (LinearLayout) findViewById(R.id.bind_phone_code_ll);
			codeEdit = (EditText) findViewById(R.id.bind_phone_code_et);
			codeClearButton = (ImageButton) findViewById(R.id.bind_phone_code_clear_ib);
			getCodeButton = (Button) findViewById(R.id.bind_phone_get_code_btn);
			
			// 提交按钮
			Button submitButton = (Button) findViewById(R.id.bind_phone_submit_btn);
			
			// 设置监听
			leftButton.setOnClickListener(this); //返回
			usernameEdit.addTextChangedListener(usernameWatcher);
			codeEdit.addTextChangedListener(codeWatcher);
			usernameClearButton.setOnClickListener(this);
			codeClearButton.setOnClickListener(this);
			getCodeButton.setOnClickListener(this);
			submitButton.setOnClickListener(this);

			// 默认验证码
			codeText = new SpannableString(getResources().getString(R.string.get_code) + "(60s)");
			// Colours the whole label white: the span runs from 0 to the full length, for example
			// over the get-code text plus "(60s)".
			codeText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, codeText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			getCodeButton.setText(codeText);
			if (MyApplication.codeTimer.getSeconds() == 60) {
				codeText = new SpannableString(getResources().getString(R.string.get_code) + "(60s)");
				codeText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, codeText.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				getCodeButton.setText(codeText);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// onClick
	// ////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.left_btn: /* 返回 */
				finish();
				break;
			case R.id.bind_phone_user_name_clear_ib: {
				usernameEdit.setText("");
				usernameEdit.requestFocus();
				// Hides the clear button itself. The text watcher shows it again once text is
				// entered.
				view.setVisibility(View.GONE);
				break;
			}
			case R.id.bind_phone_code_clear_ib: {
				codeEdit.setText("");
				codeEdit.requestFocus();
				view.setVisibility(View.GONE);
				break;
			}
			case R.id.bind_phone_get_code_btn: { // 获取验证码
				// An empty or malformed number shows a tip and leaves the button enabled. Only a
				// valid number disables it, and requestCode's callbacks enable it again.
				if ("".equals(usernameEdit.getText().toString().trim())) {
					showTextWithAnimation(usernameLayout, tipView, "您还没有填写手机号");
					getCodeButton.setEnabled(true);
				} else if (!isValidPhone(usernameEdit.getText().toString().trim())) {
					showTextWithAnimation(usernameLayout, tipView, "手机号格式不正确");
					getCodeButton.setEnabled(true);
				} else {
					getCodeButton.setEnabled(false);
					requestCode();
				}
				break;
			}
			case R.id.bind_phone_submit_btn: { // 提交
				// Checks run in order (phone empty, phone format, code empty), so only the first
				// problem is shown. The code is checked only for being non-empty.
				if ("".equals(usernameEdit.getText().toString().trim())) {
					showTextWithAnimation(usernameLayout, tipView, "您还没有填写手机号");
				} else if (!isValidPhone(usernameEdit.getText().toString().trim())) {
					showTextWithAnimation(usernameLayout, tipView, "手机号格式不正确");
				} else if ("".equals(codeEdit.getText().toString().trim())) {
					showTextWithAnimation(codeLayout, tipView, "您还没有填写验证码");
				} else {
					bindWeChat();
				}
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// TextWatcher
	// ///////////////////////////////////////////////////////////////////////////////
	private TextWatcher usernameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only ever shows the clear button. Deleting the text by typing does not hide it; only
			// a click on the clear button does.
			if (!"".equals(s.toString())) {
				usernameClearButton.setVisibility(View.VISIBLE);
			}
		}
	};

	private TextWatcher codeWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!"".equals(s.toString())) {
				codeClearButton.setVisibility(View.VISIBLE);
			}
		}
	};

	// ///////////////////////////////////////////////////////////////////////////
	// isValidPhone
	// ///////////////////////////////////////////////////////////////////////////////
	public static boolean isValidPhone(String phoneStr) {
		// Only lengths 11 and 10 can pass; every other length returns false. A null argument
		// throws at length(), and the catch turns that into false.
		boolean validFlag;
		try {
			if (11 == phoneStr.length()) {
				// 11位号码
				String regExp1 = "13\\d{9}|14[57]\\d{8}|15[012356789]\\d{8}|18\\d{9}|17[0678]\\d{8}";
				Pattern pattern = Pattern.compile(regExp1);
				Matcher matcher = pattern.matcher(phoneStr);
				validFlag = matcher.matches();
			} else if (10 == phoneStr.length()) {
				// 10位以09开头的号码
				String regExp1 = "09\\d{8}";
				Pattern pattern = Pattern.compile(regExp1);
				Matcher matcher = pattern.matcher(phoneStr);
				validFlag = matcher.matches();
			} else {
				validFlag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			validFlag = false;
		}
		return validFlag;
	}
	
	// /////////////////////////////////////////////////////////////////////////////
	// onKeyUp
	// ///////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handle = false;
		// KEYCODE_BACK is the static KeyEvent constant, read through the instance. Back finishes
		// the screen and reports the key as handled; other keys go to the superclass.
		if (keyCode == event.KEYCODE_BACK) {
			handle = true;
			finish();
		} else {
			handle = super.onKeyUp(keyCode, event);
		}
		return handle;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// getCodeButton
	// ///////////////////////////////////////////////////////////////////////////////
	public Button getCodeButton() {
		return getCodeButton;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// requestCode
	// ///////////////////////////////////////////////////////////////////////////////
	private void requestCode() {
		try {
			AjaxCallBack<String> sendBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// Enabled again before parsing, so the button works even when the reply cannot
					// be read.
					getCodeButton.setEnabled(true);
					try {
						JSONObject json = new JSONObject(ResponseDecoder.decode(t));
						Log.e("dev", "json >>> " + json);
						// A result of "0" means the code was sent. Only then does the shared
						// countdown start, so a failed send leaves the timer untouched.
						if ("0".equals(json.getString("result"))) { // 发送成功
							showText(tipView, "验证码已发送，请注意查收");
							MyApplication.codeTimer.start();
						} else { // 发送失败
							showText(tipView, "验证码发送失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
						showText(tipView, "出错了:(");
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					showText(tipView, "网络错误");
					getCodeButton.setEnabled(true);
				}
			};
			JSONObject json = new JSONObject();
			// The body sent is like {"reg":"0","phone":"13812345678","action":"sendCode"}, and the
			// reply arrives in sendBack.
			json.put("reg", "0");
			json.put("phone", usernameEdit.getText().toString().trim());
			json.put("action","sendCode");
			ApiRequest.postToServer(json.toString(), sendBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// bindWeChat
	// //////////////////////////////////////////////////////////////////////////////////
	private void bindWeChat() {
		try {
			AjaxCallBack<String> loginBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						JSONObject json = new JSONObject(ResponseDecoder.decode(t));
						// On "0", the user_id from the reply is used to load the profile, and the
						// screen stays open until loadUserInfo finishes.
						if ("0".equals(json.getString("result"))) { // 正常绑定
							// 保存绑定结果
							bindStatus = "0";
							// 加载用户信息
							loadUserInfo(json.getString("user_id"));
						} else { // 绑定错误
							bindStatus = "1";
							// getString throws when the reply has no message key. That case goes
							// to the catch below, which shows 出错了:( and sets bindStatus to "-1".
							if (json.getString("message") != null) {
								showText(tipView, json.getString("message"));
							} else {
								showText(tipView, "绑定失败");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						bindStatus = "-1";
						showText(tipView, "出错了:(");
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					bindStatus = "-2";
					showText(tipView, "网络错误");
				}
			};
			JSONObject json = new JSONObject();
			// openid is added only when a logged-in user with an openid is stored. Phone and code
			// are trimmed the same way as in the checks in onClick.
			json.put("current_uid", MyApplication.getCurrentUserId());
			if (MyApplication.getLoginUser() != null && MyApplication.getLoginUser().getOpenId() != null)
				json.put("openid", MyApplication.getLoginUser().getOpenId());
			json.put("phone", usernameEdit.getText().toString().trim());
			json.put("code", codeEdit.getText().toString().trim());
			json.put("action","bindWX");
			ApiRequest.postToServer(json.toString(), loginBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// loadUserInfo
	// //////////////////////////////////////////////////////////////////////////////////
	private void loadUserInfo(final String userId) {
		try {
			JSONObject json = new JSONObject();
			json.put("action", "getMyUserInfo");
			json.put("current_uid", userId);
			DebugLog.logIf(true, "getMyUserInfo", "" + json);

			// Posts the body with request code 0. Every callback branch ends with a message on
			// tipView.
			ApiRequest.requestDataWithCode(0, json.toString(),
					new ApiRequest.ResultCallback<String>() {

						@Override
						public void onSuccess(int code, String result) {
							DebugLog.logIf(true, "getMyUserInfo", result);
							try {
								MyUserInfoModel infoModel = gson.fromJson(result, MyUserInfoModel.class);
								LoginUserModel userModel = toLoginUser(infoModel);
								// Null phone and icon become empty strings. The openid is then
								// cleared, so the stored user never keeps the value toLoginUser
								// copied from getUserWeixin.
								if (userModel.getPhone() == null)
									userModel.setPhone("");
								if (userModel.getIcon() == null)
									userModel.setIcon("");
								userModel.setOpenId("");
								// The user is stored first, and the real name and icon are then
								// read back through getLoginUser, so they follow whatever
								// setLoginUser stored.
								MyApplication.setLoginUser(userModel); // 保存用户信息
								MyApplication.setRealName(MyApplication.getLoginUser().getRealName()); // 保存真实姓名
								MyApplication.setUserIcon(MyApplication.getLoginUser().getIcon()); // 保存用户头像
								MyApplication.setIsAuth(userModel.getIsAuth()); // 保存是否认证
								// Saves the id from the bind reply, which is also the id the
								// profile was requested for.
								MyApplication.setUserId(userId); // 保存用户id
								// finish runs only from the message's callback, so the success
								// text is shown before the screen closes.
								showTextWithCallback(tipView, "绑定成功", new Callback() {
									@Override
									public void onFinished() {
										finish();
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								showText(tipView, "出错了:(");
							}
						}

						@Override
						public void openPermissionSettings(int code) {
							// This response counts as a failed bind, and nothing is stored.
							showText(tipView, "绑定失败");
						}

						@Override
						public void onError(int code) {
							showText(tipView, "网络错误");
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// toLoginUser : 转换成LoginUserModel
	// //////////////////////////////////////////////////////////////////////////////////
	private LoginUserModel toLoginUser(MyUserInfoModel model) {
		// Copies field by field, mapping getUserName to setRealName, getUserNative to
		// setNativeCity and getUserWeixin to setOpenId. The other getUserX values go to the setter
		// with the same base name.
		LoginUserModel loginUser = new LoginUserModel();
		loginUser.setUserId(model.getUserId());
		loginUser.setBirthday(model.getUserBirthday());
		loginUser.setCity(model.getUserCity());
		loginUser.setCompany(model.getUserCompany());
		loginUser.setIcon(model.getUserIcon());
		loginUser.setIndustry(model.getUserIndustry());
		loginUser.setIsAuth(model.getIsAuth());
		loginUser.setJob(model.getUserJob());
		loginUser.setNativeCity(model.getUserNative());
		loginUser.setPhone(model.getUserPhone());
		loginUser.setRealName(model.getUserName());
		loginUser.setSex(model.getUserSex());
		loginUser.setOpenId(model.getUserWeixin());
		return loginUser;
	}

}
