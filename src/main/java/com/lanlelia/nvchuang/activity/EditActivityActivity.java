/*
 * Registers this screen with the application-wide activity list, then shows the edit_activity
 * layout; that is its only setup as a fragment-capable screen.
 */
package com.lanlelia.nvchuang.activity;

import android.os.Bundle;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseFragmentActivity;
import com.lanlelia.nvchuang.utils.MyApplication;

/**
 * 上传 编辑 活动
 */
public class EditActivityActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.edit_activity);
	}
	
}
