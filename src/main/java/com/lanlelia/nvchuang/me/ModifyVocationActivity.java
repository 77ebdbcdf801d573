/*
 * Lets the user change their industry by picking it from VocationContactsActivity, then saves the
 * pick to the server and returns it to the caller. Tapping the field opens the picker, and a
 * result code of 0 puts the chosen name in the field text and its id in the field tag. On submit
 * an unchanged text just finishes; otherwise submitField posts an editMyUserInfo request for
 * "user_industry" carrying the tag. The response callbacks dismiss the progress dialog, record the
 * outcome in resultStatus and show a tip, and on success they return both name and id before
 * finishing.
 */
package com.lanlelia.nvchuang.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class ModifyVocationActivity extends BaseActivity implements
		View.OnClickListener {

	Context context;

	private Button leftButton, rightButton;
	private TextView titleView;
	private EditText vocationEdit;
	private TextView tipView;// 提示信息
	/**
	 * 提交结果状态：0=成功，1=失败，-1=出错，-2=网络错误。
	 */
	private String resultStatus;

	private Intent intent;
	private String originalValue;
	private int resultCode;

	/**
	 * 过度条
	 */
	public CustomProDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.modify_vocation);
		// context is set before initView here; onClick uses it to build the picker intent.
		context = this;
		initView();
	}

	/**
	 * 初始化UI组件和数据
	 */
	public void initView() {
		try {
			int style = getResources().getIdentifier("Theme_dialog", "style",
					getPackageName());
			progressDialog = new CustomProDialog(this, style);

			intent = getIntent();
			if (intent != null && intent.getExtras() != null) {
				extras = intent.getExtras();
				// Without a "key" extra the result code defaults to 5, and a missing "value"
				// becomes an empty string rather than null.
				resultCode = extras.getInt("key", 5);
				originalValue = extras.getString("value", "");
			}

			vocationEdit = (EditText) findViewById(R.id.modify_vocation);
			leftButton = (Button) findViewById(R.id.left_btn);
			leftButton.setBackgroundResource(R.drawable.nv_back_selector);
			titleView = (TextView) findViewById(R.id.middle_tv);
			// 按照修改项目动态设置文字
			titleView.setText(extras.getString("title"));
			rightButton = (Button) findViewById(R.id.right_btn);
			rightButton.setText("提交");
			rightButton.setVisibility(View.GONE);

			Button right_text_btn = (Button) findViewById(R.id.right_text_btn);
			right_text_btn.setVisibility(View.VISIBLE);
			right_text_btn.setText(R.string.add_exp_submit);
			right_text_btn.setOnClickListener(this);

			tipView = (TextView) findViewById(R.id.modify_vocation_tip_tv);

			vocationEdit.setText(originalValue);
			leftButton.setOnClickListener(this);
			rightButton.setOnClickListener(this);
			vocationEdit.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.modify_vocation:
				Intent intent_vocation = new Intent(context,
						VocationContactsActivity.class);
				extras.putInt("key", 1);
				// Request code 1 is not checked in onActivityResult, which branches on the result
				// code only.
				startActivityForResult(intent_vocation, 1);
				break;
			case R.id.right_text_btn:
				if (vocationEdit.getText().toString().trim()
						.equals(originalValue)) {
					finish();
				} else {
					submitField("user_industry");
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 0 from the picker is applied; any other code leaves the field as it was
		// before super is called.
		switch (resultCode) {
		case 0:
			if (data != null) {
				try {
					String id = data.getStringExtra("id");
					vocationEdit.setText(data.getStringExtra("value"));
					// The id goes in the tag because submitField sends the tag as the value, while
					// the text is only displayed and compared.
					vocationEdit.setTag(id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 提交修改后的行业
	 * 
	 * @param key
	 */
	private void submitField(String key) {
		try {
			progressDialog.showLoading(""); // 加载转轮时需要显示的文字内容

			AjaxCallBack ajaxCallBack = new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					progressDialog.dismiss();

					try {
						String jsonString = ResponseDecoder.decode(t);
						JSONObject jobj = new JSONObject(jsonString);
						String resultStatus = jobj.getString("result");
						if ("0".equals(resultStatus)) {
							ModifyVocationActivity.this.resultStatus = "0";
							Intent intent = new Intent();
							intent.putExtra("value", vocationEdit.getText()
									.toString().trim());
							// The tag is cast back to String, matching the id string stored in
							// onActivityResult.
							intent.putExtra("id",
									(String) vocationEdit.getTag());
							// resultCode here is the activity field read from "key", not the
							// parameter of onActivityResult.
							setResult(resultCode, intent);
							showTextWithCallback(tipView, "修改成功",
									new Callback() {

										@Override
										public void onFinished() {
											// Finishing waits for the tip to complete so the
											// success message is visible.
											finish();
										}
									});
						} else {
							ModifyVocationActivity.this.resultStatus = "1";
							showText(tipView, "修改失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
						ModifyVocationActivity.this.resultStatus = "-1";
						showText(tipView, "修改失败");
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					ModifyVocationActivity.this.resultStatus = "-2";
					showText(tipView, "网络错误:(");
					progressDialog.dismiss();
				}

			};
			JSONObject jobj = new JSONObject();
			jobj.put("current_uid", MyApplication.getCurrentUid());
			jobj.put("action", "editMyUserInfo");
			jobj.put("field", key);
			// With no tag, meaning no pick was made since opening, the request is sent without a
			// "value" key.
			if (vocationEdit.getTag() != null)
				jobj.put("value", vocationEdit.getTag().toString());
			ApiRequest.postToServer(jobj.toString(), ajaxCallBack);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}
}
