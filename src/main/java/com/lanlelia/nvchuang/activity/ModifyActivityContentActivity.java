/*
 * Adds itself to MyApplication's activity list and shows the modify_activity_content_view layout;
 * the screen itself has no other logic.
 */
package com.lanlelia.nvchuang.activity;

import android.os.Bundle;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseFragmentActivity;
import com.lanlelia.nvchuang.utils.MyApplication;

public class ModifyActivityContentActivity extends BaseFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MyApplication.getInstance().addActivity(this);
		
		setContentView(R.layout.modify_activity_content_view);
		
	}
	
}
