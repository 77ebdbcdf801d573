/*
 * Lists the classes of one school. onCreate sets up the title, back button and adapter, then posts
 * a "schoolClass" request carrying the intent's school_id and the current uid. The callback
 * decodes the reply and hides the loading view. It then either hands the parsed classes to the
 * adapter or shows the fail layout with a message. The back key and the left button both finish
 * with a slide-right animation.
 */
package com.lanlelia.nvchuang.contact;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.responseModel.YunClassesModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassesActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout loadingLayout;
	private LinearLayout loadingFailLayout;
	private TextView failTxt;
	private YunClassesAdapter adapter;
	private Gson gson;
	/**
	 * Holds the last parsed list, which is also handed to the adapter together with the intent's
	 * school_id.
	 */
	private List<YunClassesModel> classes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(ClassesActivity.this);
		setContentView(R.layout.classes);
		initViews();
		// initViews must run first, because the callback in loadClasses uses adapter, gson and
		// the layouts it sets.
		loadClasses();
	}

	private void initViews() {
		try {
			loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
			loadingFailLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
			failTxt = (TextView) findViewById(R.id.fail_txt);
			ListView classesLv = (ListView) findViewById(R.id.yun_classes_lv);
			// The caller's school_name extra becomes the title; without it the title falls back to
			// "班级".
			if (getIntent().getStringExtra("school_name") != null) {
				((TextView) findViewById(R.id.middle_tv)).setText(getIntent()
						.getStringExtra("school_name"));
			} else {
				((TextView) findViewById(R.id.middle_tv)).setText("班级");
			}
			Button leftBtn = (Button) findViewById(R.id.left_btn);
			leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
			leftBtn.setOnClickListener(this);
			adapter = new YunClassesAdapter(ClassesActivity.this);
			// The icon is handed to the adapter only when the extra is present, so the adapter
			// keeps its own default otherwise.
			if (getIntent().getStringExtra("school_icon") != null) {
				adapter.setSchoolIcon(getIntent().getStringExtra("school_icon"));
			}
			classesLv.setAdapter(adapter);
			gson = new Gson();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void loadClasses() {
		try {
			AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// The loading view is hidden before parsing, so it disappears whatever the
					// outcome.
					loadingLayout.setVisibility(View.GONE);
					try {
						JSONObject jsonObject = new JSONObject(
								ResponseDecoder.decode(t));
						String result = jsonObject.getString("result");
						// Only result "0" counts as success; any other value shows "暂无数据" in the
						// fail layout.
						if ("0".equals(result)) {
							// An empty data string leaves the list as it was, and no fail layout
							// is shown.
							if (!"".equals(jsonObject.getString("data"))
									&& jsonObject.getString("data") != null) {

								// A TypeToken carries the generic element type past erasure, so
								// Gson builds YunClassesModel objects rather than maps.
								classes = gson.fromJson(
										jsonObject.getString("data"),
										new TypeToken<List<YunClassesModel>>() {
										}.getType());
								adapter.setClasses(classes,
										getIntent().getStringExtra("school_id"));
							}
						} else {
							failTxt.setText("暂无数据");
							loadingFailLayout.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						failTxt.setText("出错了:(");
						loadingFailLayout.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// On a network failure the fail layout is shown with whatever failTxt already
					// holds.
					loadingLayout.setVisibility(View.GONE);
					loadingFailLayout.setVisibility(View.VISIBLE);
				}

			};
			// The request is one JSON object. For example, school_id "7" produces
			// {"school_id":"7","current_uid":…,"action":"schoolClass"}.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("school_id", getIntent().getStringExtra("school_id"));
			jsonObject.put("current_uid", MyApplication.getCurrentUid());
			jsonObject.put("action", "schoolClass");
			ApiRequest.postToServer(jsonObject.toString(), ajaxCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按返回键时返回动画
	 */
	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		// finish() runs first and the transition is overridden right after it, so the slide-right
		// animation replaces the default exit. The key still goes on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return super.onKeyUp(keyCode, event);
	};

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.left_btn:
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
