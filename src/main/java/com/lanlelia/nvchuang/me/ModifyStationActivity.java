/*
 * Lets the user change their city or native place by choosing from a province list, then saves the
 * choice to the server and returns it to the caller. Tapping the field starts ProvinceListActivity
 * for a result, and onActivityResult puts the readable name in the field text and a separate
 * "cityname" value in its tag. On submit, an unchanged text simply finishes; otherwise submitField
 * posts an editMyUserInfo request whose value is the tag, not the visible text. The response
 * callbacks dismiss the progress dialog, record an outcome in resultStatus and show a tip, and on
 * success they set the result and finish once the tip is done.
 */
package com.lanlelia.nvchuang.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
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

/**
 * Edits the city, or the native place when extra "key" is 7. The same key is used as the result
 * code returned to the caller.
 */
public class ModifyStationActivity extends BaseActivity implements
		View.OnClickListener {

	Context context;

	private Button leftButton, rightButton;
	private TextView titleView;
	private EditText stationEdit;
	private TextView tipView;// 提示信息

	/**
	 * 提交结果状态：0=成功，1=失败，-1=出错，-2=网络错误。
	 */
	private String resultStatus;

	/**
	 * 修改项标识（7 表示籍贯），同时作为返回的结果码
	 */
	private int mode;

	private Intent intent;
	private String originalValue;

	/**
	 * 过度条
	 */
	public CustomProDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.modify_station);
		initView();
		// context is only read in onClick, which cannot run before onCreate returns, so assigning
		// it after initView is enough.
		context = this;

	}

	/**
	 * 将被回调用来返回之前活动的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// With no data intent the current text and tag are kept; with one, a missing extra
			// clears the text or tag to an empty string instead of leaving the old value.
			if (data != null) {
				if (data.getStringExtra("city_value") != null) {
					stationEdit.setText(data.getStringExtra("city_value"));
				} else {
					stationEdit.setText("");
				}

				if (data.getStringExtra("cityname") != null) {
					stationEdit.setTag(data.getStringExtra("cityname"));
				} else {
					stationEdit.setTag("");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建选项菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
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
			extras = intent.getExtras();
			mode = extras.getInt("key");
			originalValue = extras.getString("value");

			stationEdit = (EditText) findViewById(R.id.modify_station);
			leftButton = (Button) findViewById(R.id.left_btn);
			leftButton.setBackgroundResource(R.drawable.nv_back_selector);
			titleView = (TextView) findViewById(R.id.middle_tv);
			// 按照修改项目动态设置文字
			titleView.setText(extras.getString("title"));
			rightButton = (Button) findViewById(R.id.right_btn);
			rightButton.setText("提交");
			// The header's image button is hidden and the separate text button right_text_btn
			// takes over as the submit control; rightButton keeps its listener but is not shown.
			rightButton.setVisibility(View.GONE);

			Button right_text_btn = (Button) findViewById(R.id.right_text_btn);
			right_text_btn.setVisibility(View.VISIBLE);
			right_text_btn.setText(R.string.add_exp_submit);
			right_text_btn.setOnClickListener(this);

			stationEdit.setText(originalValue);

			tipView = (TextView) findViewById(R.id.modify_station_tip_tv);

			leftButton.setOnClickListener(this);
			rightButton.setOnClickListener(this);
			// A click on the field opens the province picker in onClick.
			stationEdit.setOnClickListener(this);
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
			case R.id.modify_station:
				Intent intent = new Intent(context, ProvinceListActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.right_text_btn:
				// Only the visible text is compared with the original, so choosing the same city
				// again skips the request.
				if (stationEdit.getText().toString().trim()
						.equals(originalValue)) {
					finish();
				} else {
					if (mode == 7) {
						submitField("user_native");
					} else {
						submitField("user_city");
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

	/**
	 * 提交修改后的城市或籍贯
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
							// The result extra reuses the intent that started this activity, so
							// the extras it came with are carried back alongside the new "value".
							Intent intent = getIntent();
							intent.putExtra("value", stationEdit.getText()
									.toString().trim());
							setResult(mode, intent);
							ModifyStationActivity.this.resultStatus = "0";
							// The activity finishes from the tip's callback, so the success
							// message is seen before returning to the caller.
							showTextWithCallback(tipView, "修改成功",
									new Callback() {

										@Override
										public void onFinished() {
											finish();
										}
									});
						} else {
							ModifyStationActivity.this.resultStatus = "1";
							showText(tipView, "修改失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
						ModifyStationActivity.this.resultStatus = "-1";
						showText(tipView, "出错了:(");
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					ModifyStationActivity.this.resultStatus = "-2";
					showText(tipView, "网络错误:(");
					progressDialog.dismiss();
				}

			};
			JSONObject jobj = new JSONObject();
			jobj.put("current_uid", MyApplication.getCurrentUid());
			jobj.put("action", "editMyUserInfo");
			jobj.put("field", key);
			// The tag set in onActivityResult is sent, not the text shown in the field.
			jobj.put("value", stationEdit.getTag());
			ApiRequest.postToServer(jobj.toString(), ajaxCallBack);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}
}
