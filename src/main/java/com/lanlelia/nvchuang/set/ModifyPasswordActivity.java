/*
 * Lets the signed-in user change their password: three input fields are checked on submit, then
 * the old and new values go to the server as one JSON request. initViews binds the views and
 * listeners, onClick routes back, clear and submit taps, and submitPassword builds the request and
 * handles the reply through an AjaxCallBack. Each field's TextWatcher shows that field's clear
 * button once it holds text. Problems at every stage are reported in the shared tip TextView
 * through BaseActivity helpers, and on success the screen closes after the message has been shown.
 */
package com.lanlelia.nvchuang.set;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import org.json.JSONException;
import org.json.JSONObject;

/** 修改密码界面 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

	/** ui声明 */
	/** 提示文字 */
	private TextView pwdTip;
	/** 原密码的布局 */
	private LinearLayout oldPwdLayout;
	/** 原密码 */
	private EditText oldPwdEdit;
	/** 清空原密码按钮 */
	private ImageButton oldPwdClearBtn;
	/** 新密码的布局 */
	private LinearLayout newPwdLayout;
	/** 新密码 */
	private EditText newPwdEdit;
	/** 清空新密码按钮 */
	private ImageButton newPwdClearBtn;
	/** 确认密码的布局 */
	private LinearLayout confirmPwdLayout;
	/** 确认密码 */
	private EditText confirmPwdEdit;
	/** 清空确认密码按钮 */
	private ImageButton confirmPwdClearBtn;
	
	/** 状态值，0代表成功，1代表失败，-1代表解析出错，-2代表网络错误 */
	private String resultCode;

	
	/** 重载方法 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the application, so a global finish of activities, such as
		// the one logout in SetActivity triggers, also closes it.
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.modity_password);
		
		// Must follow setContentView, because every findViewById in initViews looks up views in
		// that layout.
		initViews();
	}
	
	/** 初始化界面 */
	private void initViews(){
		// A failure here is only printed, so the screen still opens with whatever views were bound
		// before it.
		try {
			// 设置标题
			TextView title = (TextView) findViewById(R.id.middle_tv);
			title.setText("修改密码");

			// 设置返回键
			Button backButton = (Button) findViewById(R.id.left_btn);
			backButton.setBackgroundResource(R.drawable.nv_back_selector);
			
			// 初始化控件
			pwdTip = (TextView) findViewById(R.id.modify_pwd_tip_tv);
			oldPwdLayout = (LinearLayout) findViewById(R.id.modify_pwd_old_password_ll);
			oldPwdEdit = (EditText) findViewById(R.id.modify_pwd_old_password_et);
			oldPwdClearBtn = (ImageButton) findViewById(R.id.modify_pwd_old_password_clear_ib);
			newPwdLayout = (LinearLayout) findViewById(R.id.modify_pwd_new_pwd_ll);
			newPwdEdit = (EditText) findViewById(R.id.modify_pwd_new_pwd_et);
			newPwdClearBtn = (ImageButton) findViewById(R.id.modify_pwd_new_pwd_clear_ib);
			confirmPwdLayout = (LinearLayout) findViewById(R.id.modify_pwd_commit_pwd_ll);
			confirmPwdEdit = (EditText) findViewById(R.id.modify_pwd_commit_pwd_et);
			confirmPwdClearBtn = (ImageButton) findViewById(R.id.modify_pwd_commit_pwd_clear_ib);
			Button submitBtn = (Button) findViewById(R.id.modify_pwd_submit_btn);
		
			// 设置控件监听器
			backButton.setOnClickListener(this);
			// Each watcher controls only the clear button of its own field.
			oldPwdEdit.addTextChangedListener(oldPwdWatcher);
			newPwdEdit.addTextChangedListener(newPwdWatcher);
			confirmPwdEdit.addTextChangedListener(confirmPwdWatcher);
			oldPwdClearBtn.setOnClickListener(this);
			newPwdClearBtn.setOnClickListener(this);
			confirmPwdClearBtn.setOnClickListener(this);
			submitBtn.setOnClickListener(this);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 按钮单击事件 */
	@Override
	public void onClick(View v) {
		try {
			// A clear button empties its own field; that text change also runs the field's
			// watcher, which leaves the button's visibility as it is because the text is now
			// empty.
			switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.modify_pwd_old_password_clear_ib:
				oldPwdEdit.setText("");
				break;
			case R.id.modify_pwd_new_pwd_clear_ib:
				newPwdEdit.setText("");
				break;
			case R.id.modify_pwd_commit_pwd_clear_ib:
				confirmPwdEdit.setText("");
				break;
			case R.id.modify_pwd_submit_btn:

				// Checks run in a fixed order and stop at the first failure, and each tip targets
				// the layout of the offending field. Values are trimmed, so a field of only spaces
				// counts as empty, and "abc " matches "abc" in the comparison.
				if("".equals(oldPwdEdit.getText().toString().trim())){
					// 您还没有填写原密码
					showTextWithAnimation(oldPwdLayout, pwdTip, "您还没有填写原密码");
				} else if("".equals(newPwdEdit.getText().toString().trim())){
					// 您还没有填写新密码
					showTextWithAnimation(newPwdLayout, pwdTip, "您还没有填写新密码");
				} else if("".equals(confirmPwdEdit.getText().toString().trim())){
					// 您还没有填写确认密码
					showTextWithAnimation(confirmPwdLayout, pwdTip, "您还没有填写确认密码");
				} else if(!confirmPwdEdit.getText().toString().trim().equals(newPwdEdit.getText().toString().trim())) {
					// 两次密码不一致
					showTextWithAnimation(confirmPwdLayout, pwdTip, "两次密码不一致");
				} else {
					// Reached only when all three fields are non-empty and the trimmed new and
					// confirm values are equal.
					submitPassword();
				}
				break;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 原密码输入框的监听器 */
	private TextWatcher oldPwdWatcher = new TextWatcher() {
		
		// Of the three TextWatcher callbacks, only afterTextChanged has a body; the other two are
		// required by the interface.
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}
		
		@Override
		public void afterTextChanged(Editable arg0) {
			// Only makes the button visible; empty text leaves its visibility unchanged.
			if(!"".equals(arg0.toString())) {
				oldPwdClearBtn.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/** 新密码输入框的监听器 */
	private TextWatcher newPwdWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}
		
		@Override
		public void afterTextChanged(Editable arg0) {
			if(!"".equals(arg0.toString())) {
				newPwdClearBtn.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/** 确认密码输入框的监听器 */
	private TextWatcher confirmPwdWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}
		
		@Override
		public void afterTextChanged(Editable arg0) {
			if(!"".equals(arg0.toString())) {
				confirmPwdClearBtn.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/** 重写onKeyUp方法，按下Back键时结束界面 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		// The back key is handled on release by finishing, and returning true marks the event as
		// consumed; other keys get the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
	
	/** 提交密码 */
	private void submitPassword() {
		try {
			/** ajax回调 */
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					
					try {
						// The body goes through ResponseDecoder before parsing. A body that fails
						// to decode or parse, or that lacks "result" or "message", throws and ends
						// in the catch below with code "-1".
						JSONObject obj = new JSONObject(ResponseDecoder.decode(t));
						if("0".equals(obj.getString("result"))) {
							// 修改成功
							resultCode = "0";
							// On "0" the activity finishes only from onFinished, so the success
							// message is shown before the screen closes.
							showTextWithCallback(pwdTip, "修改成功", new BaseActivity.Callback(){

								@Override
								public void onFinished() {
									ModifyPasswordActivity.this.finish();
								}
								
							});
						} else {
							resultCode = "1";
							showText(pwdTip, obj.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						resultCode = "-1";
						showText(pwdTip, "出错了:(");
					}
				}

				@Override
				public void onFailure(Throwable t, int strMsg, String str) {
					super.onFailure(t, strMsg, str);
					// Transport errors never reach the parser, so they get their own code, "-2".
					resultCode = "-2";
					showText(pwdTip, "网络错误");
				}
			};
			
			// 构建JSON请求
			JSONObject obj = new JSONObject();
			obj.put("current_uid", MyApplication.getCurrentUid());
			obj.put("pwd_old", oldPwdEdit.getText().toString().trim());
			// The confirm field is sent as the new password; onClick has already checked that it
			// equals the trimmed new field.
			obj.put("pwd_new", confirmPwdEdit.getText().toString().trim());
			obj.put("action", "pwdReset");
			
			// 执行请求
			ApiRequest.postToServer(obj.toString(), callBack);
			
		} catch (JSONException e) {
			// Only a JSONException raised while building the request object is caught here.
			e.printStackTrace();
		}
	}
	
}
