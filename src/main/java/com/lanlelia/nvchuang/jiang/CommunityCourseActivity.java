/*
 * Shows the course list for one community. onCreate wires the views, reads the community id, name
 * and icon from the launching intent, and posts a communityCourseList request with the current
 * user id. The decoded reply fills both the adapter and the courses field. Tapping a row opens
 * WebViewActivity with that course's detail url and name. The loading layout hides on any reply;
 * the fail layout shows for a request failure, a non-zero result, an empty list or a parse error.
 */
package com.lanlelia.nvchuang.jiang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.CommunityCourseListModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityCourseActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private View loadingLayout;
	private View loadingFailLayout;
	private TextView titleView;
	private TextView failText;
	private CommunityCourseAdapter adapter;
	private List<CommunityCourseListModel> courses;

	private String communityId;
	private String communityIcon;
	private String communityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.community_course);
		// initViews must run first: readIntentExtras sets the title on titleView, and the request
		// callback uses the layouts and adapter it creates.
		initViews();
		readIntentExtras();
		loadCourseList();
	}

	/*
	 * 实例化在布局文件里的view；
	 */
	private void initViews() {
		try {
			loadingLayout = findViewById(R.id.loading_layout);
			loadingFailLayout = findViewById(R.id.loading_fail_layout);
			failText = (TextView) findViewById(R.id.fail_txt);
			Button leftBack = (Button) findViewById(R.id.left_btn);
			titleView = (TextView) findViewById(R.id.middle_tv);
			leftBack.setOnClickListener(this);
			leftBack.setBackgroundResource(R.drawable.nv_back_selector);
			ListView listView = (ListView) findViewById(R.id.community_course_lv);
			adapter = new CommunityCourseAdapter(this);
			listView.setOnItemClickListener(this);
			listView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取intent里面的信息；
	 */
	private void readIntentExtras() {
		try {
			// Each extra is copied only when present, so a missing one leaves its field null; a
			// null communityId still goes into the request.
			if (getIntent().getStringExtra("community_id") != null) {
				communityId = getIntent().getStringExtra("community_id");
			}
			if (getIntent().getStringExtra("community_name") != null) {
				communityName = getIntent().getStringExtra("community_name");
			}
			if (getIntent().getStringExtra("community_icon") != null) {
				communityIcon = getIntent().getStringExtra("community_icon");
			}
			titleView.setText(communityName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载数据；
	 */
	private void loadCourseList() {
		try {
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String s) {
					super.onSuccess(s);
					loadingLayout.setVisibility(View.GONE);
					try {
						JSONObject jsonObject = new JSONObject(
								ResponseDecoder.decode(s));
						// Result "0" means success; data is parsed as a JSON array of course
						// models.
						if ("0".equals(jsonObject.getString("result"))) {
							courses = gson.fromJson(jsonObject.getString("data"),
									new TypeToken<List<CommunityCourseListModel>>() {
									}.getType());
							// The adapter receives the list even when it is null or empty, before
							// the empty check shows the fail text.
							adapter.setCourses(courses);
							if (courses == null || courses.size() == 0) {
								loadingFailLayout.setVisibility(View.VISIBLE);
								failText.setText("暂无数据");
							}
						} else {
							loadingFailLayout.setVisibility(View.VISIBLE);
							failText.setText("暂无数据");
						}
					} catch (Exception e) {
						// A bad reply, including a missing result or data key, shows the error
						// text instead of the empty text.
						e.printStackTrace();
						loadingFailLayout.setVisibility(View.VISIBLE);
						failText.setText("出错了 :(");
					}
				}

				@Override
				public void onFailure(Throwable t, int errorCode, String strMsg) {
					super.onFailure(t, errorCode, strMsg);
					loadingLayout.setVisibility(View.GONE);
					// On request failure the fail text is not set here, so it keeps whatever the
					// layout already shows.
					loadingFailLayout.setVisibility(View.VISIBLE);
				}
			};
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", MyApplication.getCurrentUserId());
			jsonObject.put("community_id", communityId);
			jsonObject.put("action", "communityCourseList");
			ApiRequest.postToServer(jsonObject.toString(), callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			Intent intent = new Intent();
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("type", "1");
			// position indexes courses directly; a tap before data has arrived throws, and the
			// exception is only logged.
			intent.putExtra("url", courses.get(position).getDetailUrl());
			intent.putExtra("name", courses.get(position).getName());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
