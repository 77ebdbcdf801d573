/*
 * Login entry screen with two WeChat areas and a phone-login button. Both WeChat areas blank the
 * base activity's progress dialog message and start a WeChat authorization request through
 * WeChatShare. The phone button opens LoginActivity and closes this screen. On resume, a progress
 * dialog still showing is dismissed.
 */
package com.lanlelia.nvchuang.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.utils.WeChatShare;

/**
 * 微信登录
 * 
 */
public class WechatLoginActivity extends BaseActivity implements View.OnClickListener {
	// 当前activity
	public static Activity currentActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechat_login);
		initViews();
	}

	private void initViews() {
		try {
			// Static reference to the latest instance; it is overwritten on each creation and
			// cleared when this instance is destroyed.
			currentActivity = this;
			TextView titleView = (TextView) findViewById(R.id.middle_tv);
			LinearLayout wechatButton = (LinearLayout) findViewById(R.id.wechat_login_ll);
			Button phoneButton = (Button) findViewById(R.id.wechat_phone_login_btn);
			LinearLayout wxLayout = (LinearLayout) findViewById(R.id.login_wx_ll);

			// 设置监听器
			wechatButton.setOnClickListener(this);
			phoneButton.setOnClickListener(this);
			wxLayout.setOnClickListener(this);
			titleView.setText(getResources().getString(R.string.login_btn));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.login_wx_ll:
				// Both WeChat ids take the same path, so either area starts the same
				// authorization.
				currentProgressDialog.setMessage("");
				WeChatShare.sendAuthRequest(this);
				break;
			case R.id.wechat_login_ll:
				currentProgressDialog.setMessage("");
				WeChatShare.sendAuthRequest(this);
				break;
			case R.id.wechat_phone_login_btn:
				openPhoneLogin();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 启动手机号登录
	 */
	private void openPhoneLogin() {
		try {
			Intent intent = new Intent();
			intent.setClass(WechatLoginActivity.this, LoginActivity.class);
			startActivity(intent);
			// This screen is closed after LoginActivity starts, so Back from phone login does not
			// return here.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Dismisses a dialog still showing when the user comes back, for example after leaving for
		// the authorization.
		if (currentProgressDialog.isShowing()) {
			currentProgressDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// Cleared only if it still points at this instance, so a newer screen's reference stays in
		// place.
		if (currentActivity == this) {
			currentActivity = null;
		}
		super.onDestroy();
	}

}
