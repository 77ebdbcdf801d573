/*
 * Lets the user change their birthday. The current value comes from the launching intent's "value"
 * extra, and a date picker pops up 200 ms after the screen opens. A picked date is written into
 * birthdayText. On submit the screen closes right away if the text equals the original; otherwise
 * it posts an "editMyUserInfo" request for field "user_birthday". On success the new value goes
 * back in the intent with the result code taken from the "key" extra, and the screen finishes once
 * the success message is done; failures only show a message.
 */
package com.lanlelia.nvchuang.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.DatePickerPopWin2;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import http.AjaxCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyDateActivityNew extends BaseActivity implements View.OnClickListener {

	public CustomProDialog loadingDialog;
	private Intent intent;
	private TextView titleText;
	private Button rightButton;
	private TextView birthdayText;
	private String originalValue;
	/**
	 * Outcome of the last submit: "0" success, "1" server rejected, "-1" reply could not be
	 * parsed, "-2" network failure.
	 */
	private String resultStatus;
	private TextView tipText;
	/**
	 * Taken from the "key" extra and used as the result code when returning the new birthday.
	 */
	private int resultCode;
	
	/**
	 * Date parts parsed in initViews; month is zero-based, so May is stored as 4.
	 */
	private int year;
	private int month;
	private int day;

	private DatePickerPopWin2 datePicker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.modify_date);
		initViews();
	}
	
	@Override
	public void onClick(View v) {
		
		try {
		
			switch(v.getId()) {
			case R.id.left_btn:
				this.finish();
				break;
			case R.id.modify_birthday:
				
				datePicker.show(ModifyDateActivityNew.this);
				
				break;
			case R.id.right_text_btn:
				// Unchanged text, compared after trimming, closes the screen without a request.
				if(birthdayText.getText().toString().trim().equals(originalValue)) {
					this.finish();
				} 
				else {
					
					if(loadingDialog.isShowing())
						loadingDialog.dismiss();
					else
						loadingDialog.showLoading("");
					submitField("user_birthday");
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initViews() {
		
		try {
		
			loadingDialog = new CustomProDialog(ModifyDateActivityNew.this, this.getResources().getIdentifier("Theme_dialog", "style", this.getPackageName()));
			intent = ModifyDateActivityNew.this.getIntent();
			Bundle extras = intent.getExtras();
			// Both extras are required; if the intent carries none, the catch below swallows the
			// error and the rest of setup is skipped.
			resultCode = extras.getInt("key");
			originalValue = extras.getString("value");
			
	
			//获取标题生日
			titleText = (TextView) findViewById(R.id.middle_tv);
			titleText.setText("生日");
			
			// 右侧提交
			rightButton = (Button) findViewById(R.id.right_btn);
			rightButton.setText("提交");
			rightButton.setVisibility(View.GONE);
			Button rightTextButton = (Button) findViewById(R.id.right_text_btn);
			rightTextButton.setVisibility(View.VISIBLE);
			rightTextButton.setText(R.string.add_exp_submit);
			rightTextButton.setOnClickListener(this);
	
			// 左侧返回
			Button leftButton = (Button) findViewById(R.id.left_btn);
			leftButton.setBackgroundResource(R.drawable.nv_back_selector);
			leftButton.setOnClickListener(this);
	
			// 提示前缀
			tipText = (TextView) findViewById(R.id.modify_birthday_tip_tv);
	
			// 输入区
			birthdayText = (TextView) findViewById(R.id.modify_birthday);
			birthdayText.setText(originalValue);
			// A 10-character value is taken as yyyy-MM-dd; e.g. "1990-05-17" gives year 1990,
			// month 4, day 17. Any other length falls back to today's date.
			if(10 == originalValue.length()) {
				String[] birthdayArray = originalValue.split("-");
				year = Integer.valueOf(birthdayArray[0].replace("[", ""));
				month = Integer.valueOf(birthdayArray[1]) - 1;
				day = Integer.valueOf(birthdayArray[2].replace("[", ""));
			} else {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				String dateString = format.format(new Date(System.currentTimeMillis()));
				String[] birthdayArray = dateString.split("-");
				year = Integer.valueOf(birthdayArray[0].replace("[", ""));
				month = Integer.valueOf(birthdayArray[1]) - 1;
				day = Integer.valueOf(birthdayArray[2].replace("[", ""));
			}
			// 给提交按钮设置事件
			rightButton.setOnClickListener(this);
			// 给输入框选择时间
			birthdayText.setOnClickListener(this);
			
					
			initDatePicker();
			// Message 1, handled below, opens the picker once the delay has passed.
			handler.sendEmptyMessageDelayed(1, 200);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initDatePicker() { 
		datePicker = new DatePickerPopWin2(this, new DatePickerPopWin2.OnDatePickedListener() {
	         @Override
	         public void onDatePicked(int yearInt, int monthInt, int dayInt, String dateDesc) {
	             // Only the formatted description is kept; that text is what gets compared and
	             // submitted.
	             birthdayText.setText(dateDesc);
	         }
		});
	}
	
	/**
	 * 提交用户资料到服务器
	 * @param field
	 */
	private void submitField(final String field) {
		
		try {
			
			loadingDialog.showLoading("");
			AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
	
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
	
					loadingDialog.dismiss();
					try {
						JSONObject json = new JSONObject(ResponseDecoder.decode(t));
						if ("0".equals(json.getString("result"))) {
							
							resultStatus = "0";
							Intent intent = getIntent();
							// The launching intent is returned with its "value" extra overwritten
							// by the new birthday.
							intent.putExtra("value",birthdayText.getText().toString().trim());
							setResult(resultCode, intent);
							// 成功状态
							showTextWithCallback(tipText, "修改成功", new Callback() {

								@Override
								public void onFinished() {
									finish();
								}
							});
	
						} else {
							// 服务器错误状态
							resultStatus = "1";
							showText(tipText, "修改失败");
	
						}
	
					} catch (Exception e) {
						e.printStackTrace();
						// 解析错误状态
						resultStatus = "-1";
						showText(tipText, "修改失败");
					}
				}
	
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// 网络错误状态
					resultStatus = "-2";
					showText(tipText, "修改失败");
					loadingDialog.dismiss();
				}
	
			};
	
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("current_uid", MyApplication.getCurrentUid());
			jsonObj.put("action", "editMyUserInfo");
			jsonObj.put("field", field);
			
			jsonObj.put("value", birthdayText.getText().toString().trim());
			
			ApiRequest.postToServer(jsonObj.toString(), ajaxCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {

				// 延迟弹出日期选择
				case 1:
					datePicker.show(ModifyDateActivityNew.this);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		// Back closes the picker when it is open; the key is still passed to super.
		if(keyCode == KeyEvent.KEYCODE_BACK && datePicker != null && datePicker.isShowing()) {
			datePicker.closePicker();
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
	    // Called for both the down and up events of back, before onKeyUp, so the picker is closed
	    // as early as the key press.
	    if (keyCode == KeyEvent.KEYCODE_BACK && datePicker != null && datePicker.isShowing()) {//点击返回键，如果显示日期选择就隐藏日期选择
	    	datePicker.closePicker();
	    }
		return super.dispatchKeyEvent(event);
	}
}
