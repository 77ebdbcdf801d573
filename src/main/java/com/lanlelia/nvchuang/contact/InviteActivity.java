/*
 * Opens the invite flow from a single tappable row, after two checks on the user's state. An
 * unverified user gets a notice dialog, a user without a class is sent to ApplyClassActivity, and
 * anyone else goes to InviteClassesActivity. The back button just closes the screen.
 */
package com.lanlelia.nvchuang.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.CustomDialog;
import com.lanlelia.nvchuang.main.ApplyClassActivity;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.MyApplication;

public class InviteActivity extends BaseActivity implements View.OnClickListener{
	
	private CustomDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.invite);
		initViews();
	}
	
	private void initViews(){
		try {
			Button btnBack = (Button) findViewById(R.id.left_btn);
			TextView pageTitle = (TextView) findViewById(R.id.middle_tv);
			LinearLayout inviteLL = (LinearLayout) findViewById(R.id.invite_ll);
			btnBack.setBackgroundResource(R.drawable.nv_back_selector);
			btnBack.setOnClickListener(this);
			inviteLL.setOnClickListener(this);
			
			pageTitle.setText(getResources().getString(R.string.invite));
			
			// Created once here and reused on every tap. The dialog theme is looked up by name at
			// runtime.
			dialog = new CustomDialog(this, getResources().getIdentifier("Theme_dialog", "style", getPackageName()));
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
			case R.id.invite_ll:
				// Unverified users may not invite
				if("0".equals(MyApplication.getVerifyState())){
					dialog.showConfirm("提示", "非认证用户无法执行该操作","确定", "取消", false);
					// The notice cannot be dismissed with the back key, so only the sure button,
					// which dismisses it, closes it.
					dialog.setCancelable(false);
					dialog.getSureBtn().setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
				}
				else {
					// Users without a class are sent to apply for one first
					if("0".equals(MyApplication.getClassState()))
					{
						Intent intent = new Intent(this,ApplyClassActivity.class);
						startActivity(intent);
					}
					else
					{
						Intent intent = new Intent();
						intent.setClass(this, InviteClassesActivity.class);
						startActivity(intent);
					}
				}
				
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
