package com.lanlelia.nvchuang.main;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import http.AjaxCallBack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 * 
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	// 当前activity
	private static RegisterActivity instance;

	// 界面控件
	private TextView tipView;

	/**
	 * Passed to showTextWithAnimation as the area to animate when the phone number is missing or
	 * invalid; the other layouts play the same role for their fields.
	 */
	private LinearLayout usernameLayout;
	private EditText usernameEdit;
	private ImageButton usernameClearButton;

	private LinearLayout codeLayout;
	private EditText codeEdit;
	private ImageButton codeClearButton;
	/**
	 * Disabled while a code request is checked or in flight, and re-enabled by the validation
	 * branches or by the sendCode callbacks.
	 */
	public Button codeButton;

	private LinearLayout passwordLayout;
	private EditText passwordEdit;
	private ImageButton passwordClearButton;

	private LinearLayout confirmLayout;
	private EditText confirmEdit;
	private ImageButton confirmClearButton;

	private Button submitButton;
	/**
	 * Holds the code button label with a white span over its whole length.
	 */
	private SpannableString codeSpannable = null;

	/**
	 * Outcome of the last register call: "0" success, "1" rejected by the server, "-1" reply could
	 * not be processed, "-2" network failure.
	 */
	private String registerResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 加入到应用统一管理的List中
		MyApplication.getInstance().addActivity(this);
		// The layout must be set before initViews, because findViewById finds nothing until then.
		setContentView(R.layout.register);
		initViews();
	}

	private void initViews() {
		try {
			// Set first, so the static points at this screen even if a later lookup throws.
			instance = this;
			TextView titleTextView = (TextView) findViewById(R.id.middle_tv);
			titleTextView.setText(R.string.login_register);

			Button nvButton = (Button) findViewById(R.id.left_btn);
			nvButton.setBackgroundResource(R.drawable.nv_back_selector);

			// Makes this activity the listener of the app-wide countdown that sendCode starts
			// after a successful request.
			MyApplication.secondTimer.setListener(this);

			tipView = (TextView) findViewById(R.id.register_tip_tv);

			usernameLayout = (LinearLayout) findViewById(R.id.register_username_ll);
			usernameEdit = (EditText) findViewById(R.id.register_username_et);
			usernameClearButton = (ImageButton) findViewById(R.id.register_user_name_clear_ib);

			codeLayout = (LinearLayout) findViewById(R.id.register_code_ll);
			codeEdit = (EditText) findViewById(R.id.register_code_et);
			codeClearButton = (ImageButton) findViewById(R.id.register_code_clear_ib);
			codeButton = (Button) findViewById(R.id.register_get_code_btn);

			passwordLayout = (LinearLayout) findViewById(R.id.register_new_pwd_ll);
			passwordEdit = (EditText) findViewById(R.id.register_new_pwd_et);
			passwordClearButton = (ImageButton) findViewById(R.id.register_new_pwd_clear_ib);

			confirmLayout = (LinearLayout) findViewById(R.id.register_commit_pwd_ll);
			confirmEdit = (EditText) findViewById(R.id.register_commit_pwd_et);
			confirmClearButton = (ImageButton) findViewById(R.id.register_commit_pwd_clear_ib);

			submitButton = (Button) findViewById(R.id.register_submit_btn);

			// 设置监听器
			nvButton.setOnClickListener(this);

			usernameEdit.addTextChangedListener(usernameWatcher);
			codeEdit.addTextChangedListener(codeWatcher);
			passwordEdit.addTextChangedListener(passwordWatcher);
			confirmEdit.addTextChangedListener(confirmWatcher);

			usernameClearButton.setOnClickListener(this);
			codeClearButton.setOnClickListener(this);
			codeButton.setOnClickListener(this);
			submitButton.setOnClickListener(this);

			// The label always starts as the get-code text followed by "(60s)".
			codeSpannable = new SpannableString(getResources().getString(R.string.get_code) + "(60s)");
			codeSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, codeSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			codeButton.setText(codeSpannable);

			// 计时器剩余60秒时再设置一次按钮文字
			if (MyApplication.secondTimer.getRemaining() == 60) {
				// When the timer reports exactly 60 seconds left, the same label is built and set
				// again.
				codeSpannable = new SpannableString(getResources().getString(R.string.get_code) + "(60s)");
				codeSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, codeSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				codeButton.setText(codeSpannable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.register_user_name_clear_ib:
				// 清除用户名
				usernameEdit.setText("");
				usernameEdit.requestFocus();
				v.setVisibility(View.GONE);
				break;

			case R.id.register_code_clear_ib:
				// 清除验证码
				codeEdit.setText("");
				codeEdit.requestFocus();
				v.setVisibility(View.GONE);
				break;
			case R.id.register_get_code_btn:
				// Disabled before validating so repeated taps cannot send several requests; each
				// failed check below turns it back on.
				codeButton.setEnabled(false);
				// The phone is trimmed before each check, so surrounding spaces pass and are not
				// sent.
				if ("".equals(usernameEdit.getText().toString().trim())) {
					showTextWithAnimation(usernameLayout, tipView, "您还没有填写手机号");
					codeButton.setEnabled(true);
				} else if (!isValidPhone(usernameEdit.getText().toString().trim())) {
					showTextWithAnimation(usernameLayout, tipView, "手机号格式不正确");
					codeButton.setEnabled(true);
				} else {
					// 发送验证码
					sendCode();
				}
				break;
			case R.id.register_new_pwd_clear_ib:
				// 清除密码
				passwordEdit.setText("");
				passwordEdit.requestFocus();
				v.setVisibility(View.GONE);
				break;
			case R.id.register_commit_pwd_clear_ib:
				// 清除确认密码
				confirmEdit.setText("");
				confirmEdit.requestFocus();
				v.setVisibility(View.GONE);
				break;
			case R.id.register_submit_btn:
				// Checks run in order (phone empty, phone format, code, password, confirmation,
				// match) and stop at the first failure, so only one message appears.
				if ("".equals(usernameEdit.getText().toString().trim())) {
					showTextWithAnimation(usernameLayout, tipView, "您还没有填写手机号");
				} else if (!isValidPhone(usernameEdit.getText().toString().trim())) {
					showTextWithAnimation(usernameLayout, tipView, "手机号格式不正确");
				} else if ("".equals(codeEdit.getText().toString().trim())) {
					showTextWithAnimation(codeLayout, tipView, "您还没有填写验证码");
				} else if ("".equals(passwordEdit.getText().toString().trim())) {
					showTextWithAnimation(passwordLayout, tipView, "您还没有填写密码");
				} else if ("".equals(confirmEdit.getText().toString().trim())) {
					showTextWithAnimation(confirmLayout, tipView, "您还没有填写确认密码");
				} else if (!confirmEdit.getText().toString().trim().equals(passwordEdit.getText().toString().trim())) {
					showTextWithAnimation(confirmLayout, tipView, "两次密码不一致");
				} else {
					// 注册过程
					register();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 判断手机号是否有效
	public static boolean isValidPhone(String mobiles) {
		// Stays false for any length other than 10 or 11, and for null input, whose
		// NullPointerException is caught.
		boolean flag = false;
		try {
			String regphone = null;
			// The length picks the pattern. 11 characters: 13, 15 or 18 followed by any digits, or
			// 14 only with 5 or 7 next, 15 with any next digit but 4, and 17 with 0, 6, 7 or 8. 10
			// characters: 09 then eight digits. For example "13812345678" and "0912345678" pass,
			// but "14612345678" fails.
			if (11 == mobiles.length()) {
				regphone = "13\\d{9}|14[57]\\d{8}|15[012356789]\\d{8}|18\\d{9}|17[0678]\\d{8}";
			} else if (10 == mobiles.length()) {
				regphone = "09\\d{8}";
			} else {
				return flag;
			}
			Pattern p = Pattern.compile(regphone);
			Matcher m = p.matcher(mobiles);
			// matches() needs the whole string to fit, so extra characters fail.
			flag = m.matches();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Only ever shows the clear button; it is hidden again only when the button itself is pressed
	 * in onClick.
	 */
	private TextWatcher usernameWatcher = new TextWatcher() {

		public void afterTextChanged(Editable arg0) {

			if (!"".equals(arg0.toString())) {
				usernameClearButton.setVisibility(View.VISIBLE);
			}
		}

		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
	};
	/**
	 * Same rule for the verification code field.
	 */
	private TextWatcher codeWatcher = new TextWatcher() {

		public void afterTextChanged(Editable arg0) {

			if (!"".equals(arg0.toString())) {
				codeClearButton.setVisibility(View.VISIBLE);
			}
		}

		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
	};
	/**
	 * Same rule for the password field.
	 */
	private TextWatcher passwordWatcher = new TextWatcher() {

		public void afterTextChanged(Editable arg0) {

			if (!"".equals(arg0.toString())) {
				passwordClearButton.setVisibility(View.VISIBLE);
			}
		}

		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
	};
	/**
	 * Same rule for the confirmation field.
	 */
	private TextWatcher confirmWatcher = new TextWatcher() {

		public void afterTextChanged(Editable arg0) {

			if (!"".equals(arg0.toString())) {
				confirmClearButton.setVisibility(View.VISIBLE);
			}
		}

		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Back closes the screen on key release, and returning true keeps the parent class from
		// handling the key again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}

	}

	@Override
	public void onDestroy() {
		// Cleared only if it still points here, so a newer screen's reference is not wiped when an
		// older one is destroyed.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/*****************************************
	 * 加入验证码的获取逻辑
	 ***************************************/

	// 获取验证码按扭
	public Button getCodeButton() {
		return codeButton;
	}

	/**
	 * 发送验证码
	 */
	private void sendCode() {
		// Sends the trimmed phone with action "sendCode" and reg "0"; the reply arrives later in
		// the callback, not in this call.
		try {
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// Re-enabled on any reply before it is parsed, so a rejected request or a
					// parse error still lets the user try again.
					codeButton.setEnabled(true);
					try {
						JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(t));
						if ("0".equals(jsonObject.getString("result"))) {
							showText(tipView, "验证码已发送，请注意查收");
							// Only an accepted request starts the countdown.
							MyApplication.secondTimer.start();
						} else {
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
					// Network failure also re-enables the button so the user can retry.
					showText(tipView, "网络错误");
					codeButton.setEnabled(true);
				}
			};
			JSONObject json = new JSONObject();
			json.put("reg", "0");
			json.put("phone", usernameEdit.getText().toString().trim());
			json.put("action", "sendCode");

			ApiRequest.postToServer(json.toString(), callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册
	 * 
	 */
	private void register() {
		// Posts "userRegister" with source "0" and the trimmed code, password and phone read at
		// call time; the outcome is handled in the callback.
		try {
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(ResponseDecoder.decode(t));
						if ("0".equals(jsonObject.getString("result"))) {
							// 注册成功，保存帐号、密码和注册结果
							registerResult = "0";
							// The trimmed phone and password are saved before the success message,
							// so they are stored even if the screen closes early.
							MyApplication.saveUsername(usernameEdit.getText().toString().trim());
							MyApplication.savePassword(passwordEdit.getText().toString().trim());
							// finish is delayed until the success message has finished showing.
							showTextWithCallback(tipView, "注册成功", new Callback() {
								@Override
								public void onFinished() {
									finish();
								}
							});
						} else {
							registerResult = "1";
							// isNull is true both when "message" is missing and when it is JSON
							// null; then the generic failure text is shown.
							if (!jsonObject.isNull("message")) {
								showText(tipView, jsonObject.getString("message"));
							} else {
								showText(tipView, "注册失败");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						registerResult = "-1";
						showText(tipView, "出错了:(");
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					registerResult = "-2";
					showText(tipView, "网络错误");
				}
			};
			JSONObject json = new JSONObject();

			json.put("source", "0");
			json.put("code", codeEdit.getText().toString().trim());
			json.put("password", passwordEdit.getText().toString().trim());
			json.put("phone", usernameEdit.getText().toString().trim());
			json.put("action", "userRegister");

			ApiRequest.postToServer(json.toString(), callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
