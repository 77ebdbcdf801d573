/*
 * Shows the user's education and work history. onCreate sets up the views and then sends two POST
 * requests, with actions "eduList" and "workList", for the current user. Each success callback
 * decodes the reply with ResponseDecoder, requires a result of "0", parses "data" with Gson and
 * inflates one row per entry into the matching LinearLayout; an empty list or a parse error hides
 * that section. The add text and each education row open AddExpActivity for a result, with the
 * tapped model passed when editing. The back button and the back key both finish with a
 * slide-right animation.
 */
package com.lanlelia.nvchuang.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.EduExpModel;
import com.lanlelia.nvchuang.model.WorkExpModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑个人履历
 */
public class OldMyExpActivity extends BaseActivity implements OnClickListener {

	private TextView eduAddTv, workAddTv;

	private LinearLayout eduLayout, workLayout;

	/**
	 * Created in initViews; the network callbacks parse with it, so it must exist before
	 * loadEduList and loadWorkList run.
	 */
	private Gson gson;

	private List<EduExpModel> eduList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.my_exp);

		// Must come before the loads, because their callbacks use gson and the two layouts
		// assigned here.
		initViews();

		loadEduList();
		loadWorkList();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		((TextView) this.findViewById(R.id.middle_tv)).setText("我的履历");
		Button backButton = (Button) this.findViewById(R.id.left_btn);
		backButton.setBackgroundResource(R.drawable.nv_back_selector);
		backButton.setOnClickListener(this);

		eduAddTv = (TextView) this.findViewById(R.id.my_exp_edu_add_tv);
		eduLayout = (LinearLayout) this.findViewById(R.id.my_exp_edu_ll);
		workAddTv = (TextView) this.findViewById(R.id.my_exp_work_add_tv);
		workLayout = (LinearLayout) this.findViewById(R.id.my_exp_work_ll);

		eduAddTv.setOnClickListener(this);
		workAddTv.setOnClickListener(this);

		gson = new Gson();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.my_exp_edu_add_tv:
			Intent intent = new Intent();
			intent.setClass(this, AddExpActivity.class);
			// Adding and editing use the same request code, 0, so onActivityResult cannot tell
			// them apart by code.
			startActivityForResult(intent, 0);
			break;
		}
	}

	/**
	 * 显示教育经历
	 * 
	 * @param eduExpModels
	 */
	private void showEduList(List<EduExpModel> eduExpModels) {
		try {
			// A null list throws on toString here and goes to the catch block, which hides the
			// education section.
			Log.d("MyExp", "eduExpModels : " + eduExpModels.toString());
			eduList = eduExpModels;

			// An empty list hides the section instead of leaving an empty container on screen.
			if (eduExpModels.size() != 0) {
				// Final so each row's click listener keeps its own entry.
				for (final EduExpModel model : eduExpModels) {
					View eduView = View.inflate(this, R.layout.contact_detail_edu_work_layout, null);
					TextView eduNameTv = (TextView) eduView.findViewById(R.id.edu_work_name_tv);
					TextView eduInfoTv = (TextView) eduView.findViewById(R.id.edu_work_info_tv);

					eduNameTv.setText(model.getSchoolName());
					// A null department or class name becomes empty; for example, department
					// "Math" with no class name gives "Math ".
					eduInfoTv.setText((model.getDepartmentName() == null ? "" :	model.getDepartmentName())
									+ " "
									+ (model.getClassName() == null ? "" : 	model.getClassName()));
					// Rows are appended to whatever the layout already holds; the layout is not
					// cleared first.
					eduLayout.addView(eduView);

					eduView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							openEduEdit(model);
						}
					});
				}
			} else {
				eduLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			eduLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 打开学校编辑框
	 * 
	 * @param model
	 */
	private void openEduEdit(EduExpModel model) {
		Intent intent = new Intent();
		intent.setClass(this, AddExpActivity.class);
		// The model can be put in the intent only because EduExpModel is Serializable or
		// Parcelable, as putExtra requires.
		intent.putExtra("model", model);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code; 0 equals Activity.RESULT_CANCELED,
		// and it only shows a toast, so the lists are not reloaded.
		switch (resultCode) {
		case 0:
			Toast.makeText(this, "resultCode : " + resultCode, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 加载工作经历
	 */
	private void showWorkList(JSONObject data) {
		try {
			if (data != null) {
				// Receives the whole response object and reads "data" from it again before parsing
				// it into work entries.
				List<WorkExpModel> workExpModels = gson.fromJson(data.getString("data"),
						new TypeToken<List<WorkExpModel>>() {
				}.getType());

				if (workExpModels.size() != 0) {
					for (WorkExpModel model : workExpModels) {
						View workView = View.inflate(this, R.layout.contact_detail_edu_work_layout, null);
						TextView workNameTv = (TextView) workView.findViewById(R.id.edu_work_name_tv);
						TextView workInfoTv = (TextView) workView.findViewById(R.id.edu_work_info_tv);

						workNameTv.setText(model.getCompany());
						// For example, job "Engineer" with years 2010 and 2015 shows "Engineer
						// 2010 - 2015"; a null field prints as "null".
						workInfoTv.setText(model.getJob() + " " + model.getBeginYear() + " - " + model.getEndYear());
						workLayout.addView(workView);
					}
				} else {
					workLayout.setVisibility(View.GONE);
				}
			} else {
				workLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			workLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载教育经历
	 */
	private void loadEduList() {
		try {
			AjaxCallBack<String> cb = new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						JSONObject json = new JSONObject(ResponseDecoder.decode(t));

						// Only "0" counts as success; any other result is ignored, so the section
						// stays visible with no rows.
						if ("0".equals(json.getString("result"))) {
							// An empty data string skips parsing; a missing "result" or "data" key
							// throws JSONException, which the catch block below prints.
							if (!"".equals(json.getString("data")) && json.getString("data") != null) {
								List<EduExpModel> eduExpModels = gson.fromJson(
										json.getString("data"),
										new TypeToken<List<EduExpModel>>() {
								}.getType());
								showEduList(eduExpModels);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// Failure only calls the base class, and the section is left as it was.
					super.onFailure(t, errorNo, strMsg);
				}

			};

			JSONObject json = new JSONObject();
			// The request body is a JSON object holding the current uid and the action name,
			// posted by ApiRequest with this callback.
			json.put("current_uid", MyApplication.getCurrentUid());
			json.put("action", "eduList");

			ApiRequest.postToServer(json.toString(), cb);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载工作经历
	 */
	private void loadWorkList() {
		try {
			AjaxCallBack<String> cb = new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						JSONObject json = new JSONObject(ResponseDecoder.decode(t));
						if ("0".equals(json.getString("result"))) {
							if (!"".equals(json.getString("data")) && json.getString("data") != null) {
								// Passes the whole response, so showWorkList takes its own "data"
								// field from it.
								showWorkList(json);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}

			};

			JSONObject json = new JSONObject();
			json.put("current_uid", MyApplication.getCurrentUid());
			json.put("action", "workList");

			ApiRequest.postToServer(json.toString(), cb);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Finishes with the same slide-right animation as the back button, then still passes
			// the event to the base class.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

}
