/*
 * Shows the About screen: the app name with the installed version name, a notice when
 * MyApplication reports a newer version, and entries for the guide, an update check and the
 * disclaimer page. onCreate registers the activity with MyApplication, inflates the layout and
 * lets initViews wire the clicks to this class. onClick turns each click into a finish, an
 * UpdateChecker call or an Intent that is started at the end. Both initViews and onClick catch
 * every Exception and only print it, so a missing view or a failed start leaves the screen as it
 * is.
 */
package com.lanlelia.nvchuang.set;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.jiang.WebViewActivity;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.main.GuideActivity;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.UpdateChecker;

/** 关于 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Kept as a field because its text is replaced only when a newer version is known. Otherwise
	 * it keeps the layout's text.
	 */
	private TextView versionValueView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.about);
		initViews();
	}

	/*
	 * 初始化
	 */
	private void initViews() {
		try {
			// 标题
			TextView title = (TextView) findViewById(R.id.middle_tv);
			title.setText("关于");
			// 返回
			Button leftButton = (Button) findViewById(R.id.left_btn);
			leftButton.setBackgroundResource(R.drawable.nv_back_selector);
			
			TextView versionInfoTextView = (TextView) findViewById(R.id.about_info_tv);
			LinearLayout welcomeView = (LinearLayout)findViewById(R.id.about_welcome_ll);
			LinearLayout updateView = (LinearLayout) findViewById(R.id.about_version_ll);
			versionValueView = (TextView) findViewById(R.id.about_version_value_tv);
			TextView set_cache = (TextView) findViewById(R.id.set_cache_tv);
			TextView noteView = (TextView) findViewById(R.id.about_note_tv);

			leftButton.setOnClickListener(this);
			welcomeView.setOnClickListener(this);
			updateView.setOnClickListener(this);
		    noteView.setOnClickListener(this);

			// "0" means no newer version is known. Any other value is shown; for example, "2.1"
			// becomes "新版本 V 2.1".
			if (!"0".equals(MyApplication.getNewVersion())) {
				versionValueView.setText("新版本 V " + MyApplication.getNewVersion());
			}
			// If the package lookup fails, versionName stays empty and the label shows only the
			// app name followed by a space.
			PackageInfo packageInfo = null;
			String versionName = "";
			try {
				packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				versionName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			versionInfoTextView.setText(getResources().getString(R.string.app_name) + " " + versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		// intent stays null for back and for the update check, so nothing is started for them. The
		// other cases point it at aboutIntent.
		Intent intent = null;
		Intent aboutIntent = new Intent();

		try {
			switch (view.getId()) {
			case R.id.left_btn:
				finish();
				break;

			case R.id.about_welcome_ll:
				//功能介绍
				aboutIntent.setClass(this, GuideActivity.class);
				// GuideActivity receives the string "1" under the key "type".
				aboutIntent.putExtra("type", "1");
				intent = aboutIntent;
				break;
			case R.id.about_version_ll: // 检查更新
				// Hands this activity and 1 to UpdateChecker. No Intent is set, so nothing is
				// started afterwards.
				UpdateChecker.getInstance().checkUpdate(this, 1);
				break;
			case R.id.about_note_tv: // 免责声明
				aboutIntent.setClass(this, WebViewActivity.class);
				// WebViewActivity receives a type, a page title and the disclaimer URL as string
				// extras.
				aboutIntent.putExtra("type", "0");
				aboutIntent.putExtra("name", "免责声明");
				aboutIntent.putExtra("url",
						"http://app-interface.example/index.php?s=/About/disclaimers");
				intent = aboutIntent;
				break;


			default:
				// Any other view gets the bare aboutIntent, with no class or action set. Any
				// exception from starting it is caught below.
				intent = aboutIntent;
				break;
			}
			if (intent != null) {
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
