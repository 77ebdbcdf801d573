/*
 * Loads and shows the current user's classes. onCreate wires the title bar and list adapter, then
 * loadClasses posts an "userEducation" request for the current uid. The callback decodes the
 * reply, parses it as JSON, and on result "0" parses the data array with Gson. It keeps only
 * classes whose status is "1" and hands them to the adapter; other outcomes show the failure
 * layout. The back button and the back key both finish with the same slide animation.
 */
package com.lanlelia.nvchuang.me;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.responseModel.MyClassesModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看我的班级
 */
public class CheckActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Rebuilt on each successful reply, so it never mixes entries from earlier replies.
	 */
	private List<MyClassesModel> classes;
	private MyClassesAdapter adapter;
	
	// loading
	private LinearLayout loadingLayout, loadFailLayout;
	/**
	 * Set to "暂无数据" when the result is not "0" and to "出错了:(" when parsing throws; a network
	 * failure leaves its layout text unchanged.
	 */
	private TextView failText;
	
	/**
	 * Created in initViews; the network callback uses it, so initViews must run before
	 * loadClasses.
	 */
	private Gson gson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.classes);
		// Views, adapter and gson must exist before the request starts, because its callbacks
		// write to them.
		initViews();
		loadClasses();
	}

	private void initViews() {
		// One catch covers all lookups; a failure here leaves the later fields null, and the
		// callbacks then fail on them.
		try {
			loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
			failText = (TextView) findViewById(R.id.fail_txt);
			loadFailLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
			ListView ycListView = (ListView)this.findViewById(R.id.yun_classes_lv);

			TextView titleView = (TextView) this.findViewById(R.id.middle_tv);
			titleView.setText("我的班级");
			Button backButton = (Button)findViewById(R.id.left_btn);
			backButton.setBackgroundResource(R.drawable.nv_back_selector);
			backButton.setOnClickListener(this);
			
			gson = new Gson();
			
			adapter = new MyClassesAdapter(this);
			ycListView.setAdapter(adapter);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 请求数据
	 */
	private void loadClasses() {
		try {
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// Hidden before parsing, so the spinner goes away whatever the reply holds.
					loadingLayout.setVisibility(View.GONE);
					try {
						// The raw body goes through ResponseDecoder.decode before it is read as
						// JSON.
						JSONObject object = new JSONObject(ResponseDecoder.decode(t));
						String result = object.getString("result");
						if ("0".equals(result)) {
							String data = object.getString("data");
							// An empty data string leaves the adapter untouched, so the list stays
							// empty and no failure layout appears.
							if (!"".equals(data) && object.getString("data") != null) {
								classes = new ArrayList<MyClassesModel>();
								// The TypeToken carries the generic List type for Gson. For
								// example, three entries with statuses "1", "0" and "1" leave two
								// rows.
								List<MyClassesModel> models = gson.fromJson(object.getString("data"), new TypeToken<List<MyClassesModel>>(){}.getType());
								for (MyClassesModel myClassesModel : models) {
									// 只保留状态为 "1" 的班级
									if ("1".equals(myClassesModel.getStatus())) {
										classes.add(myClassesModel);
									}
								}
								adapter.setClasses(classes);
							}
							
						}else {
							failText.setText("暂无数据");
							loadFailLayout.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						failText.setText("出错了:(");
						loadFailLayout.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					loadingLayout.setVisibility(View.GONE);
					loadFailLayout.setVisibility(View.VISIBLE);
				}
			};
			
			// The request body carries the auth flag, the current uid and the action name.
			JSONObject requestObject = new JSONObject();
			requestObject.put("is_auth", "1");
			requestObject.put("current_uid", MyApplication.getCurrentUid());
			requestObject.put("action", "userEducation");
			// The call returns at once; results arrive later through the callback above.
			ApiRequest.postToServer(requestObject.toString(), callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// 返回
			this.finish();
			// Called after finish so the exit uses the slide-right animation.
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The activity finishes here, and the event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyUp(keyCode, event);
	}

}
