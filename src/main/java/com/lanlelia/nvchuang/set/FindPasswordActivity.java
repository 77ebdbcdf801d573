/*
 * Resets a forgotten password with an SMS code in two requests. The user enters a phone number and
 * taps the code button. sendCode posts a "sendCode" request, and a "0" result starts the shared
 * MyApplication.firstTimer. The user then submits the code and the new password twice, and
 * resetPassword posts them as "pwdForget". On success it stores the phone and password in
 * MyApplication and closes the screen. Both actions check the phone with isValidPhone first;
 * submit also checks every field and that the two passwords match. The static instance and the
 * public codeButton and getCodeButton expose the live activity and its code button to outside
 * code. initViews binds firstTimer to this activity.
 */
package com.lanlelia.nvchuang.set;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import http.AjaxCallBack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 * 
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Set in initViews. onDestroy clears it only while it still points to this object, so
	 * destroying an older screen does not wipe the reference held by a newer one.
	 */
	private static FindPasswordActivity instance;
	/**
	 * 提示文字
	 */
	private TextView tipTextView;
	/**
	 * 用户名区域
	 */
	private LinearLayout usernameLayout;
	/**
	 * 用户名
	 */
	private EditText usernameEditText;
	/**
	 * 清除用户名
	 */
	private ImageButton usernameClearButton;
	/**
	 * 验证码区域
	 */
	private LinearLayout codeLayout;
	/**
	 * 验证码
	 */
	private EditText codeEditText;
	/**
	 * 清除验证码
	 */
	private ImageButton codeClearButton;
	/**
	 * 验证码按钮
	 */
	public Button codeButton;
	/**
	 * 新密码区域
	 */
	private LinearLayout newPwdLayout;
	/**
	 * 新密码
	 */
	private EditText newPwdEditText;
	/**
	 * 清除新密码
	 */
	private ImageButton newPwdClearButton;
	/**
	 * 确认密码区域
	 */
	private LinearLayout confirmPwdLayout;
	/**
	 * 确认密码
	 */
	private EditText confirmPwdEditText;
	/**
	 * 清除确认密码
	 */
	private ImageButton confirmPwdClearButton;
	/**
	 * 重置状态  0-成功   1-失败
	 */
	private String resetState;
	
	/**
	 * Label for the code button: the get_code string followed by "(60s)", painted white over its
	 * whole length.
	 */
	private SpannableString countdownText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		initViews();
	}

	@Override
	public void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	/**
	 * UI初始化
	 */
	private void initViews() {
		try {
			instance = this;
			TextView topTextView = (TextView) findViewById(R.id.middle_tv); 
			topTextView.setText("找回密码");
			Button topButton = (Button) findViewById(R.id.left_btn);
			topButton.setBackgroundResource(R.drawable.nv_back_selector);
			
			// The timer is application-wide, so a countdown started from an earlier instance of
			// this screen can still be running when this one binds to it.
			MyApplication.firstTimer.setActivity(this); // 绑定全局计时器
			
			tipTextView = (TextView) findViewById(R.id.find_pwd_tip_tv);
			usernameLayout = (LinearLayout) findViewById(R.id.find_pwd_username_ll);
			usernameEditText = (EditText) findViewById(R.id.find_pwd_username_et);
			usernameClearButton = (ImageButton) findViewById(R.id.find_pwd_user_name_clear_ib);
			codeLayout = (LinearLayout) findViewById(R.id.find_pwd_code_ll);
			codeEditText = (EditText) findViewById(R.id.find_pwd_code_et);
			codeClearButton = (ImageButton) findViewById(R.id.find_pwd_code_clear_ib);
			codeButton = (Button) findViewById(R.id.find_pwd_get_code_btn);
			newPwdLayout = (LinearLayout) findViewById(R.id.find_pwd_new_pwd_ll);
			newPwdEditText = (EditText) findViewById(R.id.find_pwd_new_pwd_et);
			newPwdClearButton = (ImageButton) findViewById(R.id.find_pwd_new_pwd_clear_ib);
			confirmPwdLayout = (LinearLayout) findViewById(R.id.find_pwd_commit_pwd_ll);
			confirmPwdEditText = (EditText) findViewById(R.id.find_pwd_commit_pwd_et);
			confirmPwdClearButton = (ImageButton) findViewById(R.id.find_pwd_commit_pwd_clear_ib);
			Button submitButton = (Button) findViewById(R.id.find_pwd_submit_btn);
			
			topButton.setOnClickListener(this);
			usernameEditText.addTextChangedListener(usernameWatcher);
			codeEditText.addTextChangedListener(codeWatcher);
			newPwdEditText.addTextChangedListener(newPwdWatcher);
			confirmPwdEditText.addTextChangedListener(confirmPwdWatcher);
			
			usernameClearButton.setOnClickListener(this);
			codeClearButton.setOnClickListener(this);
			newPwdClearButton.setOnClickListener(this);
			confirmPwdClearButton.setOnClickListener(this);
			codeButton.setOnClickListener(this);
			submitButton.setOnClickListener(this);
			
			countdownText = new SpannableString(getResources().getString(R.string.get_code) + "(" + 60 + "s" + ")");
			// SPAN_EXCLUSIVE_EXCLUSIVE over 0..length colours every character of the label white.
			countdownText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, countdownText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			codeButton.setText(countdownText);
			
			// When the shared timer reads 60, the same 60-second label is built and set again; for
			// any other reading, the label from just above stays.
			if (MyApplication.firstTimer.getSeconds() == 60) {
				countdownText = new SpannableString(getResources().getString(R.string.get_code) + "(" + 60 + "s" + ")");
				countdownText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, countdownText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				codeButton.setText(countdownText);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.left_btn: // 左上角返回按钮
				finish();// 销毁当前activity,这样就可以回到上一界面了.
				break;
			case R.id.find_pwd_user_name_clear_ib:
				usernameEditText.setText("");
				break;
			case R.id.find_pwd_code_clear_ib: // 清除验证码
				codeEditText.setText("");
				break;
			case R.id.find_pwd_get_code_btn: // 获取验证码
				// The button is disabled before validation. Each validation failure turns it back
				// on. A valid number goes to sendCode, whose success and failure callbacks both
				// turn it back on.
				codeButton.setEnabled(false);
				if ("".equals(usernameEditText.getText().toString().trim())) {
					showTextWithAnimation(usernameLayout, tipTextView, "您还没有填写手机号");
					codeButton.setEnabled(true);
				} else if (!isValidPhone(usernameEditText.getText().toString().trim())) {
					showTextWithAnimation(usernameLayout, tipTextView, "手机号格式不正确");
					codeButton.setEnabled(true);
				} else {
					sendCode(); // 发送验证码
				}
				break;
			case R.id.find_pwd_new_pwd_clear_ib: // 清除新密码
				newPwdEditText.setText("");
				break;
			case R.id.find_pwd_commit_pwd_clear_ib: // 清除确认密码
				confirmPwdEditText.setText("");
				break;
			case R.id.find_pwd_submit_btn: // 提交
				// Checks run in this order, and the first failure shakes its own row and shows its
				// message: empty phone, bad phone format, empty code, empty new password, empty
				// confirm password, mismatch. Comparison is after trimming, so "abc " and "abc"
				// match. Only when all checks pass is resetPassword called.
				if ("".equals(usernameEditText.getText().toString().trim())) {
					showTextWithAnimation(usernameLayout, tipTextView, "您还没有填写手机号");
				} else if (!isValidPhone(usernameEditText.getText().toString().trim())) {
					showTextWithAnimation(usernameLayout, tipTextView, "手机号格式不正确");
				} else if ("".equals(codeEditText.getText().toString().trim())) {
					showTextWithAnimation(codeLayout, tipTextView, "您还没有填写验证码");
				} else if ("".equals(newPwdEditText.getText().toString().trim())) {
					showTextWithAnimation(newPwdLayout, tipTextView, "您还没有填写新密码");
				} else if ("".equals(confirmPwdEditText.getText().toString().trim())) {
					showTextWithAnimation(confirmPwdLayout, tipTextView, "您还没有填写确认密码");
				} else if (!confirmPwdEditText.getText().toString().trim().equals(newPwdEditText.getText().toString().trim())) {
					showTextWithAnimation(confirmPwdLayout, tipTextView, "两次密码不一致");
				} else {
					resetPassword(); // 重置密码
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
	 * 输入框Watcher  用户名
	 */
	private TextWatcher usernameWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Each watcher only ever makes its clear button visible. Emptying a field, by typing
			// or by its clear button, leaves the button as it is.
			if (!"".equals(s.toString())) {
				usernameClearButton.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * 输入框Watcher 验证码
	 */
	private TextWatcher codeWatcher= new TextWatcher() {
		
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
	/**
	 * 输入框Watcher  新密码
	 */
	private TextWatcher newPwdWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (!"".equals(s.toString())) {
				newPwdClearButton.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * 输入框Watcher  确认密码
	 */
	private TextWatcher confirmPwdWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (!"".equals(s.toString())) {
				confirmPwdClearButton.setVisibility(View.VISIBLE);
			}
		}
	};
	
	
	/**
	 * 判断手机号是否正确
	 * @param phone
	 * @return
	 */
	public static boolean isValidPhone(String phone) {
		// Only lengths 11 and 10 are tested; any other length returns false. An 11-digit number
		// must start with 13, 145, 147, 15 followed by any digit but 4, 18, or 170, 176, 177 or
		// 178. A 10-digit number must be "09" plus eight digits. For example, "14712345678"
		// matches 14[57]\d{8} and "15412345678" matches nothing. A null phone throws inside the
		// try and returns false.
		boolean isValid = false;

		try {
			String expression = "";
			if (11 == phone.length()) {
				expression = "13\\d{9}|14[57]\\d{8}|15[012356789]\\d{8}|18\\d{9}|17[0678]\\d{8}";
			} else if (10 == phone.length()) {
				expression = "09\\d{8}";
			} else {
				return isValid;
			}
			CharSequence inputStr = phone;
			Pattern pattern = Pattern.compile(expression);
			Matcher matcher = pattern.matcher(inputStr);

			// matches() needs the whole string to fit one alternative, so a valid prefix followed
			// by letters still fails.
			if (matcher.matches()) {
				isValid = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isValid;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key finishes the screen on release and consumes the event, so the default
		// handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 获取 验证码按钮
	 * @return
	 */
	public Button getCodeButton() {
		return codeButton;
	}
	
	/**
	 * 发送验证码
	 */
	private void sendCode() {
		try {
			AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// The button is re-enabled before parsing, so it comes back on even when the
					// reply cannot be read.
					codeButton.setEnabled(true);
					try {
						JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(t));
						if ("0".equals(jsonObject.getString("result"))) {
							showText(tipTextView, "验证码已发送，请注意查收");
							// The shared countdown starts only after the server confirms with
							// result "0".
							MyApplication.firstTimer.start();
						} else {
							showText(tipTextView, "验证码发送失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
						showText(tipTextView, "出错了:(");
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					showText(tipTextView, "网络错误");
					codeButton.setEnabled(true);
				}
			};
			// The body has the form {"reg":"0","phone":"<trimmed number>","action":"sendCode"};
			// "reg" is sent as the string "0".
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("reg", "0");
			jsonObject.put("phone", usernameEditText.getText().toString().trim());
			jsonObject.put("action", "sendCode");
			ApiRequest.postToServer(jsonObject.toString(), ajaxCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 重置密码
	 */
	private void resetPassword() {
		try {
			// Kept as final locals so the anonymous callback can read the exact values posted
			// below.
			final String sentPhone = usernameEditText.getText().toString().trim();
			final String sentPassword = newPwdEditText.getText().toString().trim();
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(t));
						if ("0".equals(jsonObject.getString("result"))) {
							resetState = "0";
							// The values sent with the request are stored, so edits made while
							// waiting are ignored.
							MyApplication.setUsername(sentPhone);
							MyApplication.setPassword(sentPassword);
							// The success message's callback closes the screen once it has been
							// shown.
							showTextWithCallback(tipTextView, "新密码设置成功", new Callback() {
								
								@Override
								public void onFinished() {
									FindPasswordActivity.this.finish();
								}
							});
						}else{
							resetState = "1";
							// If "message" is absent, getString throws, and the catch below sets
							// resetState to "-1" and shows "出错了:(".
							showText(tipTextView, jsonObject.getString("message"));	
						}
					} catch (Exception e) {
						e.printStackTrace();
						resetState = "-1";
						showText(tipTextView, "出错了:(");
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// "-2" marks a transport failure, separate from "1" (server rejection) and
					// "-1" (unreadable reply).
					resetState = "-2";
					showText(tipTextView, "网络错误");
				}
			};
			JSONObject jsonObject = new JSONObject();
			// The code goes to the server exactly as typed, trimmed; it is checked only for being
			// non-empty before this call.
			jsonObject.put("code", codeEditText.getText().toString().trim());
			jsonObject.put("password", sentPassword);
			jsonObject.put("phone", sentPhone);
			jsonObject.put("action", "pwdForget");
			ApiRequest.postToServer(jsonObject.toString(), callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
