/*
 * Phone-and-password login screen that also offers register, find-password and WeChat entry
 * points. Submitting validates the input and posts a login request. On a "0" result it stores the
 * user id and login name, then requests the full user info. That second callback copies the info
 * into a LoginUserModel, saves it to MyApplication, starts DService and the IM login, opens
 * MainTabActivity and finishes. progressDialog is shown when a request starts and dismissed on
 * each outcome path, and again on resume. currentActivity holds this instance statically from
 * initViews until onDestroy clears it.
 */
package com.lanlelia.nvchuang.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.model.LoginUserModel;
import com.lanlelia.nvchuang.model.MyUserInfoModel;
import com.lanlelia.nvchuang.receiver.DService;
import com.lanlelia.nvchuang.set.FindPasswordActivity;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.lanlelia.nvchuang.utils.WeChatShare;

import http.AjaxCallBack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login module
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Set in initViews and cleared in onDestroy only while it still points at that instance, so an
	 * older instance's destroy does not clear a newer one.
	 */
	public static Activity currentActivity;
	private EditText usernameInput, passwordInput;
	private LinearLayout usernameLayout, passwordLayout;
	private ImageButton clearUsernameButton, clearPasswordButton;
	private TextView tipText;
	private CheckBox rememberPasswordCheck;
	public CustomProDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initViews();
		restoreUsername();
	}
	
	/**
	 * Initial activity views
	 */
	private void initViews() {
		try {
			currentActivity = this;
			
			TextView middleText = (TextView) findViewById(R.id.middle_tv);
			middleText.setText(getResources().getString(R.string.login_btn));
			// The view looked up here is right_btn; it is hidden but still gets this click
			// listener, which has no case for its id.
			Button leftButton = (Button) findViewById(R.id.right_btn);
			leftButton.setVisibility(View.GONE);
			Button rightButton = (Button) findViewById(R.id.right_text_btn);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(R.string.login_register);
			rightButton.setOnClickListener(this);
			
			tipText = (TextView) findViewById(R.id.login_tip_tv);
			usernameLayout = (LinearLayout) findViewById(R.id.login_username_ll);
			usernameInput = (EditText)findViewById(R.id.login_username_et);
			passwordLayout = (LinearLayout) findViewById(R.id.login_password_ll);
			passwordInput = (EditText)findViewById(R.id.login_password_et);
			clearUsernameButton = (ImageButton)findViewById(R.id.login_user_name_clear_ib);
			clearPasswordButton = (ImageButton)findViewById(R.id.login_password_clear_ib);
			Button loginButton = (Button)findViewById(R.id.login_submit_btn);
			RelativeLayout rememberPasswordLayout = (RelativeLayout)findViewById(R.id.login_save_pwd_rl);
			rememberPasswordCheck = (CheckBox)findViewById(R.id.login_save_pwd_cb);
			TextView registerText = (TextView)findViewById(R.id.login_register_tv);
			TextView findPasswordText = (TextView)findViewById(R.id.login_find_pwd_tv);
			LinearLayout wxLogin = (LinearLayout) findViewById(R.id.login_wx_ll);
			
			findPasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			
			leftButton.setOnClickListener(this);
			loginButton.setOnClickListener(this);
			clearUsernameButton.setOnClickListener(this);
			clearPasswordButton.setOnClickListener(this);
			rememberPasswordLayout.setOnClickListener(this);
			usernameInput.addTextChangedListener(this.usernameWatcher);
			passwordInput.addTextChangedListener(this.passwordWatcher);
			registerText.setOnClickListener(this);
			findPasswordText.setOnClickListener(this);
			wxLogin.setOnClickListener(this);
			
			// The dialog theme is looked up by name at runtime; getIdentifier returns 0 when no
			// such style exists.
			progressDialog = new CustomProDialog(LoginActivity.this,getResources().getIdentifier("Theme_dialog", "style", getPackageName()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Controls login TextView event
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.login_user_name_clear_ib:
				usernameInput.setText("");
				usernameInput.requestFocus();
				// Hides the clear button; the text watchers show it again as soon as the field
				// becomes non-empty.
				v.setVisibility(View.GONE);
				break;

			case R.id.login_password_clear_ib:
				passwordInput.setText("");
				passwordInput.requestFocus();
				v.setVisibility(View.GONE);
				break;		
			// Tapping anywhere in the row toggles the checkbox.
			case R.id.login_save_pwd_rl:
				if (rememberPasswordCheck.isChecked()) {
					rememberPasswordCheck.setChecked(false);
				} else {
					rememberPasswordCheck.setChecked(true);
				}
				break;
			case R.id.login_register_tv:
			// The register link and the title-bar text button both open registration.
			case R.id.right_text_btn:
				Intent registerIntent = new Intent();
				registerIntent.setClass(this, RegisterActivity.class);
				startActivity(registerIntent);
				break;
			case R.id.login_find_pwd_tv:
				Intent fPasswordIntent = new Intent();
				fPasswordIntent.setClass(this, FindPasswordActivity.class);
				startActivity(fPasswordIntent);
				break;
			case R.id.login_submit_btn:
				String username = usernameInput.getText().toString().trim();
				String password = passwordInput.getText().toString().trim();
				// Checks run in order: empty phone, phone format, then empty password. The first
				// failure shows its message and animates that field's layout, so "12345678901"
				// stops at the format check.
				if("".equals(username)) {
					
					showTextWithAnimation(usernameLayout, tipText, "您还没有填写手机号");
					break;
					
				} else if(!isValidPhone(username)) {
					
					showTextWithAnimation(usernameLayout, tipText, "手机号格式不正确");
					break;
					
				} else if("".equals(password)){
					
					showTextWithAnimation(passwordLayout, tipText, "您还没有填写密码");
					break;
					
				} else {
					
					login(username, password);
					
				}
				break;
			case R.id.wechat_login_submit_btn:
				// The dialog is shown before the WeChat auth request; onResume dismisses it when
				// the user comes back.
				progressDialog.showLoading("");
				WeChatShare.sendAuthRequest(this);
				break;
			case R.id.login_wx_ll:
				progressDialog.showLoading("");
				WeChatShare.sendAuthRequest(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Text changes of username input event listener
	 */
	private TextWatcher usernameWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Only shows the button; clearing the text by hand does not hide it, only the clear
			// button's own click does.
			if(!"".equals(s.toString())){
				clearUsernameButton.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Text changes of password input event listener
	 */
	private TextWatcher passwordWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (!"".equals(s.toString())) {
				clearPasswordButton.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Handles the login response. A "0" result with non-empty "data" leads on to fetchUserInfo
	 * with the dialog still up; every other path shows a message and dismisses the dialog.
	 */
	AjaxCallBack<String> loginAjaxCallBack = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String s) {
			super.onSuccess(s);
			try {
				JSONObject respObjt = new JSONObject(ResponseDecoder.decode(s));
				if ("0".equals(respObjt.getString("result"))) {
					JSONObject dataObj;
					// An empty data string skips the user setup and shows an error.
					if(!"".equals(respObjt.getString("data")) && respObjt.getString("data") != null){
						dataObj = new JSONObject(respObjt.getString("data"));
						// The stored password is reset to "" on each successful login.
						MyApplication.setUserId(dataObj.getString("_id"));
						MyApplication.setUserLogin(dataObj.getString("user_login"));
						MyApplication.setSavedPassword("");
						fetchUserInfo();
					} else {
						showText(tipText, "出错了:(");
						progressDialog.dismiss();
					}
				} else {
					// On a non-"0" result the server's text is read from "msg".
					showText(tipText, respObjt.getString("msg"));
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showText(tipText, "出错了:(");
				progressDialog.dismiss();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			
			showText(tipText, "网络错误");
			progressDialog.dismiss();
		}
	};
	
	/**
	 * check the phone valid or not
	 * @param phone
	 * @return boolean of phone valid
	 */
	public static boolean isValidPhone(String phone) {
		boolean isValid = false;
		String str = "";
		try {
			// 11 digits must start with 13, 145/147, 15 (but not 154), 18, or 170/176/177/178; 10
			// digits must start with 09; any other length returns false. "13812345678" matches,
			// "14612345678" does not. A null phone throws on length() and the catch returns false.
			if(11 == phone.length()){
                // 判断11位的手机号码
				str = "13\\d{9}|14[57]\\d{8}|15[012356789]\\d{8}|18\\d{9}|17[0678]\\d{8}";
			} else if(10 == phone.length()) {
				// 判断10位的手机号码
				str = "09\\d{8}";
			} else {
				return isValid;
			}
		       // 验证手机号与之对应的运营商是否使用
		       Pattern p;
		       Matcher m;
		      
		       p = Pattern.compile(str);
		       m = p.matcher(phone);
		       isValid = m.matches();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return isValid;
	}

	/**
	 * Back key moves the task to the background instead of closing the login screen
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the superclass never sees it.
			moveTaskToBack(true);
			flag = true;
		} else {
			flag = super.onKeyUp(keyCode, event);			
		}
		return flag;
	}
	
	private void restoreUsername(){
		try {
			// Runs in onCreate and onResume, so on returning to this screen a non-empty stored
			// login replaces whatever was typed.
			if(!"".equals(MyApplication.getUserLogin())){
				usernameInput.setText(MyApplication.getUserLogin());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * build login params
	 * @param userName
	 * @param userPwd
	 * @return the params in JSON string
	 */
	public String buildLoginParams(String userName, String userPwd){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "login");
			jsonObject.put("user_login", userName);
			jsonObject.put("user_pwd", userPwd);
			// "first" is "1" only when the stored user id is the empty string; "-1" or any other
			// id gives "0".
			jsonObject.put("first", "".equals(MyApplication.getCurrentUserId()) ? "1" : "0");
			jsonObject.put("phone_type", "1");
			jsonObject.put("source", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return jsonObject.toString();
	}
	
	/**
	 * post login params to server
	 * @param userName
	 * @param userPwd
	 */
	public void login(final String userName, final String userPwd) {
		// Shown before posting; each branch of loginAjaxCallBack and fetchUserInfo's callbacks
		// dismisses it.
		progressDialog.showLoading("");
		ApiRequest.postToServer(buildLoginParams(userName, userPwd), loginAjaxCallBack);
	}
	
	/**
	 * fetch user info from remote server
	 */
	private void fetchUserInfo() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("action", "getMyUserInfo");
			jsonObject.put("current_uid", MyApplication.getCurrentUserId());
			// Logs the request body.
			DebugLog.logIf(true, "getMyUserInfo" , "" + jsonObject);
			
			ApiRequest.requestDataWithCode(0, jsonObject.toString(), new ApiRequest.ResultCallback<String>() {
				@Override
				public void onSuccess(int code, String response) {
					DebugLog.logIf(true, "getMyUserInfo", response);
					
					try {
						// Set before parsing, so it stays true even when parsing below fails.
						MainTabActivity.isDialogShowing = true;
						MyUserInfoModel model = gson.fromJson(response, MyUserInfoModel.class);
						LoginUserModel user = toLoginUserModel(model);
						// Null phone and icon become "" before storing. openId is always set to
						// "", replacing the WeChat value copied in toLoginUserModel.
						if(user.getPhone() == null){
							user.setPhone("");
						}
						if(user.getIcon() == null){
							user.setIcon("");
						}
						user.setOpenId("");
						MyApplication.setLoginUser(user);
						MyApplication.setRealName(MyApplication.getLoginUser().getRealName());
						MyApplication.setUserIcon(MyApplication.getLoginUser().getIcon());
						MyApplication.setIsAuth(user.getIsAuth());
						
						// Order here: start DService, run the IM login, open the main screen,
						// dismiss the dialog, then finish with a fade-out.
						Intent serviceIntent = new Intent(LoginActivity.this, DService.class);
						startService(serviceIntent);
						
						ImLoginHelper loginHelper = new ImLoginHelper();
						loginHelper.login(getApplicationContext());
						
						Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
						startActivity(intent);
						progressDialog.dismiss();
						finish();
						overridePendingTransition(R.anim.no_change, R.anim.fade_out);
					} catch (Exception e) {
						e.printStackTrace();
						showText(tipText, "出错了:(");
						progressDialog.dismiss();
					}
					
				}
				
				@Override
				public void openPermissionSettings(int errorNo) {
					showText(tipText, "登录失败");
					progressDialog.dismiss();
				}
				
				@Override
				public void onError(int errorNo) {
					showText(tipText, "网络错误");
					progressDialog.dismiss();
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Copies each profile field into a new LoginUserModel.
	 */
	private LoginUserModel toLoginUserModel(MyUserInfoModel model){
		LoginUserModel user = new LoginUserModel();
		user.setUserId(model.getUserId());
		user.setBirthday(model.getUserBirthday());
		user.setCity(model.getUserCity());
		user.setCompany(model.getUserCompany());
		user.setIcon(model.getUserIcon());
		user.setIndustry(model.getUserIndustry());
		user.setIsAuth(model.getIsAuth());
		user.setJob(model.getUserJob());
		user.setNativeCity(model.getUserNative());
		user.setPhone(model.getUserPhone());
		user.setRealName(model.getUserName());
		user.setSex(model.getUserSex());
		user.setOpenId(model.getUserWeixin());
		return user;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		restoreUsername();
		// Clears a dialog left showing, for example after returning from the WeChat auth screen.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (currentActivity == this) {
			currentActivity = null;
		}
	}
}
