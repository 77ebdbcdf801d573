/*
 * Lets the user switch their gender between two radio buttons and send the choice to the server.
 * The current value from the launching intent preselects a button. The submit button posts an
 * editMyUserInfo request through ApiRequest. When the server answers "0", the chosen label goes
 * back to the caller via setResult, a success tip is shown, and then the screen closes. Any other
 * answer, a response that cannot be parsed, or a network failure shows a failure tip and leaves
 * the screen open for another try.
 */
package com.lanlelia.nvchuang.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyGenderActivity extends BaseActivity implements View.OnClickListener {
	private Button leftButton;
	private Button rightButton;
	private TextView middleTextView;	

	private Intent intent;
	private String value;
	private RadioButton selectedRadio;
	private RadioButton maleRadio;
	private RadioButton femaleRadio;
	private TextView tipText;
	public CustomProDialog loadingDialog;
	private String resultStatus;
	/**
	 * Read from the intent's "key" extra and passed straight to setResult, so the caller receives
	 * it as the result code.
	 */
	private int resultCode;
	private int checkedId;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.modify_sex);
		initViews();
		selectedRadio = (RadioButton) findViewById(checkedId);
	}
	
	/**
	 * 初始化
	 */
	public void initViews(){
		// The dialog style is looked up by name at runtime rather than through a generated R
		// constant.
		loadingDialog = new CustomProDialog(this,getResources().getIdentifier("Theme_dialog", "style", getPackageName()));
		intent = getIntent();
		extras = intent.getExtras();
		// Bundle.getInt returns 0 when "key" is absent.
		resultCode = extras.getInt("key");
		value = extras.getString("value");
		//初始化控件
		leftButton = (Button) findViewById(R.id.left_btn);
		leftButton.setBackgroundResource(R.drawable.nv_back_selector);
		middleTextView = (TextView) findViewById(R.id.middle_tv);
		middleTextView.setText("性别");
		rightButton = (Button) findViewById(R.id.right_btn);
		rightButton.setText("提交");
		// The visible submit control is right_text_btn; right_btn stays hidden even though it also
		// gets this listener below.
		rightButton.setVisibility(View.GONE);
		Button right = (Button) findViewById(R.id.right_text_btn);
		right.setVisibility(View.VISIBLE);
		right.setText(R.string.add_exp_submit);
		right.setOnClickListener(this);
		tipText = (TextView) findViewById(R.id.modify_gender_tip_tv);
		maleRadio = (RadioButton) findViewById(R.id.radioMale);
		femaleRadio = (RadioButton) findViewById(R.id.radioFemale);
		// Only the exact string "男" preselects male; any other value, including null, preselects
		// female.
		if ("男".equals(value)) {
			maleRadio.setChecked(true);
		} else {
			femaleRadio.setChecked(true);
		}
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		// 初始化RadioGroup
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int chkId) {
						// 获取当前选中RadioButton的id
						checkedId = group.getCheckedRadioButtonId();
						// 跟新RadioButton
						selectedRadio = (RadioButton) findViewById(checkedId);
					}
				});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_text_btn:
			// "user_sex" is sent as the "field" of the request, naming which profile attribute to
			// change.
			submitGender("user_sex");
			break;
		default:
			break;
		}

	}
	
	private void submitGender(String type){
		try {
			// The dialog is dismissed in both the success and the failure callbacks.
			loadingDialog.showLoading("");
			
			AjaxCallBack<String> modifyCB = new AjaxCallBack<String>(){

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					loadingDialog.dismiss();
					try {
						JSONObject objResponse = new JSONObject(
								ResponseDecoder.decode(t));

						String result = objResponse.getString("result");
						
						// Only the string "0" counts as success; any other result keeps the
						// activity open.
						if ("0".equals(result)) {
							resultStatus = "0";
							// 性别
							Intent intent = new Intent();
							if (maleRadio.isChecked()) {
								// The caller gets the button's display text, not the numeric code
								// that was sent to the server.
								intent.putExtra("value", maleRadio.getText().toString());
							} else {
								intent.putExtra("value", femaleRadio.getText().toString());
							}
							setResult(resultCode,intent);
							// finish runs only after the tip's callback completes, so the success
							// message is seen first.
							showTextWithCallback(tipText, "修改成功", new Callback(){
								@Override
								public void onFinished(){
									finish();
								}
							});
						} else {
							resultStatus = "1";
							showText(tipText, "修改失败");
						}

					} catch (Exception e) {
						e.printStackTrace();
						// The status codes are "0" for success, "1" for a server refusal, "-1" for
						// an unparsable response and "-2" for a network failure.
						resultStatus = "-1";
						showText(tipText, "修改失败");
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					resultStatus = "-2";
					showText(tipText, "修改失败");
					loadingDialog.dismiss();
				}
				
			};
			
			// With male checked, the body is {"current_uid":…, "action":"editMyUserInfo",
			// "field":"user_sex", "value":"1"}.
			org.json.JSONObject requestObj = new org.json.JSONObject();
			requestObj.put("current_uid", MyApplication.getCurrentUid());
			requestObj.put("action", "editMyUserInfo");                //固定参数
			requestObj.put("field", type);
			//性别
			if (maleRadio.isChecked()) {
				// The server encodes male as "1" and female as "2", unlike the text labels used on
				// screen.
				requestObj.put("value", "1");
			} else {
				requestObj.put("value", "2");
			}
			
			ApiRequest.postToServer(requestObj.toString(),modifyCB);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
}
