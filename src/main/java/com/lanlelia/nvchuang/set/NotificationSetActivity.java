/*
 * Lets the user turn new-message notifications on or off and choose sound and vibration, keeping
 * all three switches as one state string in MyApplication. onCreate binds the views and then
 * restores the switches from the stored string. onPause encodes the current switches back, so
 * changes are saved whenever the screen leaves the foreground. The master switch shows or hides
 * the sound and vibration options.
 */
package com.lanlelia.nvchuang.set;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.SwitchButton;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.MyApplication;

/** 消息通知设置界面 */
public class NotificationSetActivity extends BaseActivity implements View.OnClickListener {

	/** ui声明 */
	/** 新消息通知开关 */
	private SwitchButton notificationSwitch;
	/** 设置选项的布局 */
	private LinearLayout settingsLayout;
	/** 声音开关 */
	private SwitchButton soundSwitch;
	/** 震动开关 */
	private SwitchButton vibrateSwitch;

	/** 重载方法 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.notification_set);

		initViews();
		// Must come after initViews, which binds the switch and layout fields this method sets.
		restoreSwitchState();
	}

	/** 初始化界面 */
	private void initViews() {
		try {
			// 设置标题
			TextView title = (TextView) findViewById(R.id.middle_tv);
			title.setText("新消息通知");

			// 设置返回按钮
			Button backButton = (Button) findViewById(R.id.left_btn);
			backButton.setBackgroundResource(R.drawable.nv_back_selector);
			
			notificationSwitch = (SwitchButton) findViewById(R.id.notification_switch);
			settingsLayout = (LinearLayout) findViewById(R.id.notification_set_ll);
			soundSwitch = (SwitchButton) findViewById(R.id.notification_sound_switch);
			vibrateSwitch = (SwitchButton) findViewById(R.id.notification_vibrate_switch);
			// 设置按钮的监听器
			backButton.setOnClickListener(this);
			notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// GONE rather than INVISIBLE, so the options take no space while notifications
					// are off.
					if(isChecked) {
						settingsLayout.setVisibility(View.VISIBLE);
					} else {
						settingsLayout.setVisibility(View.GONE);
					}
				}
			});
		
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/** 按钮单击事件 */
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		
		}

	}
	
	/** 恢复每个开关的状态 */
	private void restoreSwitchState() {
		try {
			String state = MyApplication.getNotificationState();
			// Decoding of the stored string: "-1" turns the master switch off. Any other value
			// turns it on, and then "0" means neither, "1" both, "2" sound only and "3" vibration
			// only. Any other value, null included, also gives vibration only.
			if("-1".equals(state)) {
				// 总的开关没打开
				notificationSwitch.setChecked(false);
				settingsLayout.setVisibility(View.GONE);
			} else {
				// 总的开关打开
				notificationSwitch.setChecked(true);
				settingsLayout.setVisibility(View.VISIBLE);
				// 判断声音开关和震动开关是否打开
				if("0".equals(state)) {
					// 两个都没打开
					soundSwitch.setChecked(false);
					vibrateSwitch.setChecked(false);
				} else if("1".equals(state)) {
					// 两个都打开
					soundSwitch.setChecked(true);
					vibrateSwitch.setChecked(true);
				} else if("2".equals(state)) {
					// 声音开关打开，震动开关没打开
					soundSwitch.setChecked(true);
					vibrateSwitch.setChecked(false);
				} else if("3".equals(state)) {
					// 声音开关关闭，震动开关打开
					soundSwitch.setChecked(false);
					vibrateSwitch.setChecked(true);
				} else {
					soundSwitch.setChecked(false);
					vibrateSwitch.setChecked(true);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/** 重载方法 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// If initViews failed before binding the switches, nothing is stored.
			if(notificationSwitch!=null && soundSwitch!=null && vibrateSwitch!=null) {
				// The encoding mirrors restoreSwitchState: with the master switch on, sound and
				// vibration give "1", sound alone "2", vibration alone "3" and neither "0". With
				// the master switch off, "-1" is stored and the sub-switch states are not kept.
				if(notificationSwitch.isChecked()) {
					if(soundSwitch.isChecked() && vibrateSwitch.isChecked()) {
						MyApplication.setNotificationState("1");
					} else if(soundSwitch.isChecked()) {
						MyApplication.setNotificationState("2");
					} else if(vibrateSwitch.isChecked()) {
						MyApplication.setNotificationState("3");
					} else {
						MyApplication.setNotificationState("0");
					}
				} else {
					MyApplication.setNotificationState("-1");
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
}
