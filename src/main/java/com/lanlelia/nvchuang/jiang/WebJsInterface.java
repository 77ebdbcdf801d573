/*
 * Exposes methods to JavaScript in a WebView through @JavascriptInterface. A page can read the
 * current user ID and the app's version name, toggle the top-right menu, and open a contact's
 * detail screen. JavaScript calls arrive off the UI thread, so the menu methods never touch views
 * themselves; they post delayed messages to the Handler supplied by the host instead.
 */
package com.lanlelia.nvchuang.jiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.contact.ContactDetailActivity;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;

public class WebJsInterface {
	private Context context;
	private Handler handler;

	public WebJsInterface(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	/**
	 * 获取用户ID
	 */
	@JavascriptInterface
	public String getUserID() {
		return MyApplication.getCurrentUserId();
	}
	
	/**
	 * 获取版本号
	 */
	@JavascriptInterface
	public String getVersion() {
		// If the package lookup fails, the page receives "error" instead of a version name.
		String version = "error";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// 当前应用的版本名称
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return version;
	}
	
	/**
	 * 显示右上角菜单
	 */
	@JavascriptInterface
	public void showOptionMenu() {
		Message msg = new Message();
		msg.what = 15;
		msg.obj = true;
		// What 15 with a Boolean obj is the code that WebViewActivity's handler reads as
		// right-button visibility. Both show and hide take effect after 500 ms.
		handler.sendMessageDelayed(msg, 500);
	}

	/**
	 * 隐藏右上角菜单
	 */	
	@JavascriptInterface
	public void hideOptionMenu() {
		Message msg = new Message();
		msg.what = 15;
		msg.obj = false;
		handler.sendMessageDelayed(msg, 500);		
	}
	
	/**
	 * 查看用户
	 */	
	@JavascriptInterface
	public void showUserInfo(String user_id) {
		try {
			DebugLog.trace("id",user_id);
			// Only the empty string is skipped, so a null id still starts the activity. If context
			// is not an Activity, the cast for the transition throws after startActivity has run,
			// and the catch only logs it.
			if (!"".equals(user_id)) {
				Intent intent = new Intent();
				intent.setClass(context, ContactDetailActivity.class);
				intent.putExtra(ContactDetailActivity.friendIdKey, user_id);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}	
}
