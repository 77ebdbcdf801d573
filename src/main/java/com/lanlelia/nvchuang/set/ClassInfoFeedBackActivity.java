/*
 * Sends a class name the user types to the server as a "feedbackClass" request and shows the
 * result in the tip label. onCreate registers the activity with the application and builds the
 * views. onClick checks that the text is not empty, then disables the submit button before
 * submitFeedback posts the request. The callbacks and the JSON-building catch turn the button back
 * on. On a "0" result, the success message's callback closes the screen, adding a push-up
 * transition when type is "1".
 */
package com.lanlelia.nvchuang.set;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈
 * 
 */

public class ClassInfoFeedBackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Comes from the "type" intent extra, or "1" when the extra is absent; it is only read on a
	 * successful close to choose the push-up exit animation.
	 */
	private String type;

	/**
	 * 提示文字
	 */
	private TextView tipTextView;
	/**
	 * 反馈内容
	 */
	private EditText nameEditText;
	/**
	 * 提交
	 */
	private Button submitButton;
	
	/**
	 * Written by the callbacks: "0" the server accepted, "1" the server replied with another
	 * result, "-1" the reply could not be parsed, "2" the network request failed.
	 */
	private String submitState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.class_info_feed_back);
		initViews();
	}

	/**
	 * UI 初始化
	 */
	private void initViews() {
		try {
			Button topButton = (Button) findViewById(R.id.left_btn);
			TextView topTextView = (TextView) findViewById(R.id.middle_tv);
			tipTextView = (TextView) findViewById(R.id.class_info_feed_back_tip_tv);
			nameEditText = (EditText) findViewById(R.id.class_info_feed_back_name_et);
			submitButton = (Button) findViewById(R.id.class_info_feed_back_submit_btn);
			
			topButton.setBackgroundResource(R.drawable.nv_back_selector);
			topTextView.setText(getResources().getString(R.string.class_info_feed_back));
			
			topButton.setOnClickListener(this);
			submitButton.setOnClickListener(this);
			
			if (getIntent().getStringExtra("type") != null) {
				type = getIntent().getStringExtra("type");
			} else {
				type = "1";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.left_btn: // 左上角返回按钮
				finish();// 销毁当前activity,这样就可以回到上一界面了.
				break;
			case R.id.class_info_feed_back_submit_btn: // 提交
				if ("".equals(nameEditText.getText().toString().trim())) {
					showTextWithAnimation(nameEditText, tipTextView, "您还没有填写班级名称");
				} else {
					// Disabling before the request blocks repeat taps while it is in flight;
					// onSuccess, onFailure and the JSONException catch below each enable it again.
					submitButton.setEnabled(false);
					submitFeedback(nameEditText.getText().toString().trim());
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 提交反馈
	 * @param content
	 */
	private void submitFeedback(String content) {
		try {
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					submitButton.setEnabled(true);
					try {
						JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(t));
						// Any "result" other than the exact string "0" is handled as a rejection.
						if ("0".equals(jsonObject.getString("result"))) {
							submitState = "0";
							showTextWithCallback(tipTextView, "提交成功, 请耐心等待审核", new Callback() {
								
								@Override
								public void onFinished() {
									ClassInfoFeedBackActivity.this.finish();
									if ("1".equals(type)) {
										ClassInfoFeedBackActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
									}
								}
							});
						} else {
							submitState = "1";
							if (jsonObject.getString("message") != null) {
								showText(tipTextView, jsonObject.getString("message"));
							} else {
								showText(tipTextView, "提交失败");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						submitState = "-1";
						showText(tipTextView, "出错了:(");
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					submitState = "2";
					submitButton.setEnabled(true);
					showText(tipTextView, "网络错误");
				}
			};
			// The request body has the form {"current_uid":<uid>,"content":"<trimmed
			// text>","action":"feedbackClass"}.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("current_uid", MyApplication.getCurrentUid());
			jsonObject.put("content", content);
			jsonObject.put("action", "feedbackClass");
			ApiRequest.postToServer(jsonObject.toString(), callBack);
		} catch (JSONException e) {
			e.printStackTrace();
			submitButton.setEnabled(true);
		}
	}

}
