/*
 * Shows the user's education and work history in one list and opens editor screens to add or
 * change entries. onCreate sets up the views, then sends two server requests; each success
 * callback fills its own list, hands both lists to the adapter, and hides the loading layout once
 * both lists are non-null. The adapter reports taps back through the handler: 0 edits an entry and
 * 1 adds one. Adding education first asks, in a bottom dialog, whether the entry is MBA/EMBA.
 * Editor screens return a model in onActivityResult, whose resultCode picks the list to append to
 * or update, and the adapter is then refreshed.
 */
package com.lanlelia.nvchuang.me;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的教育工作经历
 */
public class MyExpActivity extends BaseActivity implements OnClickListener{

	/**
	 * Stays null until the eduList response arrives. If the result is not "0", or the data parses
	 * to null, it becomes a one-item list holding an empty EduExpModel.
	 */
	private List<EduExpModel> eduExpList;
	
	/**
	 * Filled the same way as eduExpList, from the workList response.
	 */
	private List<WorkExpModel> workExpList;
	
	/**
	 * Holds both lists and turns a list position into a view type and an index, which the handler
	 * and dialog pass on to startExpActivity.
	 */
	private ExperienceListAdapter expAdapter;
	
	private LinearLayout loadingLayout;
	
	private LinearLayout loadingFailLayout;
	
	/**
	 * Created in initViews, which runs before either request is sent, so both callbacks find it
	 * set.
	 */
	private Gson gson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.my_exp2);
		
		// Must run before the loads, because their callbacks use expAdapter, gson and the two
		// loading layouts.
		initViews();
		loadEduList();
		loadWorkList();
	}

	private void initViews() {
		// Any exception is only printed, so a missing view leaves the later fields unassigned.
		try {
			loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
			loadingFailLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
			
			TextView middle_tv = (TextView) findViewById(R.id.middle_tv);
			middle_tv.setText("我的履历");
			Button left_btn = (Button) findViewById(R.id.left_btn);
			left_btn.setBackgroundResource(R.drawable.nv_back_selector);
			left_btn.setOnClickListener(this);
			ListView myExpLv = (ListView) findViewById(R.id.my_exp2_lv);
			// The handler field is set when the activity object is built, so it is already
			// non-null when passed here.
			expAdapter = new ExperienceListAdapter(MyExpActivity.this, handler);
			myExpLv.setAdapter(expAdapter);
			gson = new Gson();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * 列表通过此handler通知这个activity，arg1为列表项的位置
	 * 消息为0：编辑已有经历
	 * 消息为1：新增经历
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// msg.arg1 is the tapped list position; getItemViewType gives 0 for education and
				// 1 for work.
				switch (msg.what) {
                case 0:
                    startExpActivity(false, expAdapter.getItemViewType(msg.arg1), expAdapter.toWorkIndex(msg.arg1));
                    break;
				case 1:
					// 新增教育经历时，先选择MBA/EMBA或非MBA/EMBA经历
					if (expAdapter.getItemViewType(msg.arg1) == 0)
						openPermissionSettings(msg.arg1);
					else
						startExpActivity(true, expAdapter.getItemViewType(msg.arg1), expAdapter.toWorkIndex(msg.arg1));
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// Leaves with the same slide animation as the back key in onKeyUp.
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}
	
	/**
	 * 打开编辑教育或工作经历界面
	 * @param isNew 是否新增
	 * @param type 经历类型（0：教育经历；1：工作经历；2：MBA/EMBA经历）
	 * @param index 索引
	 */
	private void startExpActivity(boolean isNew, int type, int index) {
		try {
			Intent intent = new Intent();
			// The type is sent as a string, for example 1 becomes "1".
			intent.putExtra("type", type + "");
			switch (type) {
                case 0:
                    // The item's isMba picks the editor. For example, "1" opens AddMBAExpActivity,
                    // while null, "" or "0" opens AddExpActivity. The item is read even for a new
                    // entry, so an index outside eduExpList throws; the exception is caught and no
                    // screen opens.
                    if (eduExpList.get(index) != null && eduExpList.get(index).getIsMba() != null && !"".equals(eduExpList.get(index).getIsMba()) && !"0".equals(eduExpList.get(index).getIsMba()))
                        intent.setClass(this, AddMBAExpActivity.class);
                    else
                        intent.setClass(this, AddExpActivity.class);
                    // Only edits send the existing model; a new entry opens an empty editor.
                    if (!isNew)
                        intent.putExtra("model", eduExpList.get(index));
                    break;
                case 1:
                    intent.setClass(this, AddExpActivity.class);
                    if (!isNew)
                        intent.putExtra("model", workExpList.get(index));
                    break;
                // Type 2 comes only from the dialog's MBA button, which passes index -1, so no
                // list lookup or model is used here.
                case 2:
                    intent.setClass(this, AddMBAExpActivity.class);
                    break;
                default:
                    break;
            }
			// Every editor uses request code 0; onActivityResult tells the cases apart by
			// resultCode instead.
			startActivityForResult(intent, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Kept in a field so the button listeners can dismiss it.
	 */
	private AlertDialog dialog;
	/**
	 * 提示选择MBA/EMBA或非MBA/EMBA教育经历
	 * @param index
	 */
	protected void openPermissionSettings(final int index) {

		try {
			// A newly created dialog is not showing yet, so show always runs here, before its
			// window is given the custom layout.
			dialog = new AlertDialog.Builder(this).create();
			if (!dialog.isShowing()) {
				dialog.show();
			}
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
			window.setWindowAnimations(R.style.mystyle);
			window.setContentView(R.layout.dialog_delete_details_dynamic);
			WindowManager.LayoutParams wl = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			// Stretches the dialog to the full screen width; it sits at the bottom because of the
			// gravity set above.
			wl.width = getResources().getDisplayMetrics().widthPixels;
			window.setAttributes(wl);
			Button share_wechat_dynamic_button = (Button) window.findViewById(R.id.share_wechat_dynamic_button);
			share_wechat_dynamic_button.setText("MBA/EMBA教育履历");
			share_wechat_dynamic_button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					// Opens the MBA/EMBA editor as a new entry, with type 2.
					startExpActivity(true, 2, -1);
				}
			});
			Button share_wechat_circle_dynamic_button = (Button) window.findViewById(R.id.share_wechat_circle_dynamic_button);
			share_wechat_circle_dynamic_button.setText("非MBA/EMBA教育履历");
			share_wechat_circle_dynamic_button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					// Uses the original position's type and index, so case 0 of startExpActivity
					// again picks the editor from that item's isMba.
					startExpActivity(true, expAdapter.getItemViewType(index), expAdapter.toWorkIndex(index));
				}
			});
			Button delete_dynamic_button = (Button) window.findViewById(R.id.delete_dynamic_button);
			// The shared dialog layout has a delete button, which this choice dialog hides.
			delete_dynamic_button.setVisibility(View.GONE);
			Button delete_dynamic_cancel_button = (Button) window.findViewById(R.id.delete_dynamic_cancel_button);
			delete_dynamic_cancel_button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 当从编辑页面返回结果时，会同步更新视图
	 *  编辑教育经历：更新数据列表并同步更新视图数据
	 *  新增教育经历：加入到数据列表并同步更新视图数据
	 *  编辑工作经历：更新数据列表并同步更新视图数据
     *  新增工作经历：加入到数据列表并同步更新视图数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns with no data or no result_model, such as a cancelled editor, leave the lists
		// unchanged.
		if (data == null || data.getSerializableExtra("result_model") == null)
			return;
		// The editor sets the code: 0 adds education, 1 edits education, 2 adds work, 3 edits
		// work.
		switch (resultCode) {
		case 0:
			try {
				// 新增教育经历
				eduExpList.add((EduExpModel) data.getSerializableExtra("result_model"));
				expAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			// 编辑教育经历
			try {
				EduExpModel eduModel = (EduExpModel) data.getSerializableExtra("result_model");
				if (eduModel != null) {
					EduExpModel mEduModel = null;
					for(int i = 0; i < eduExpList.size(); i++) {
						// Finds the stored entry by id; stops at the first match.
						if (eduModel.getId().equals(eduExpList.get(i).getId())) {
							mEduModel = eduExpList.get(i);
							break;
						}
					}
					// Copies the six edited fields into the object the adapter already holds, so
					// the list updates without swapping references; isMba is not copied.
					if (mEduModel != null) {
						mEduModel.setSchoolName(eduModel.getSchoolName());
						mEduModel.setDepartmentName(eduModel.getDepartmentName());
						mEduModel.setBeginYear(eduModel.getBeginYear());
						mEduModel.setEndYear(eduModel.getEndYear());
						mEduModel.setDescription(eduModel.getDescription());
						mEduModel.setClassName(eduModel.getClassName());
						expAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				// 新增工作经历
				workExpList.add((WorkExpModel) data.getSerializableExtra("result_model"));
				expAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			// 编辑工作经历
			try {
				WorkExpModel workModel = (WorkExpModel) data.getSerializableExtra("result_model");
				if (workModel != null) {
					WorkExpModel mWorkModel = null;
					for(int i = 0; i < workExpList.size(); i++) {
						if (workModel.getId().equals(workExpList.get(i).getId())) {
							mWorkModel = workExpList.get(i);
							break;
						}
					}
					// Same in-place update for work entries, with five fields copied.
					if (mWorkModel != null) {
						mWorkModel.setCompany(workModel.getCompany());
						mWorkModel.setJob(workModel.getJob());
						mWorkModel.setBeginYear(workModel.getBeginYear());
						mWorkModel.setEndYear(workModel.getEndYear());
						mWorkModel.setDescription(workModel.getDescription());
						expAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		
	}
	
	/**
	 * 加载教育经历
	 */
	private void loadEduList() {
		try {
			AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String arg0) {
					super.onSuccess(arg0);
					try {
						// The response is decoded before parsing; a result of "0" means the data
						// field holds the list.
						JSONObject resultJson = new JSONObject(ResponseDecoder.decode(arg0));
						if ("0".equals(resultJson.getString("result"))) {
							eduExpList = gson.fromJson(resultJson.getString("data"), new TypeToken<List<EduExpModel>>() {}.getType());
						}
						// The placeholder entry keeps the list non-null, so the loading check
						// below can pass.
						if (eduExpList == null) {
							eduExpList = new ArrayList<EduExpModel>();
							eduExpList.add(new EduExpModel());
						}
						// If this response arrives first, workExpList may still be null here; the
						// work callback calls setData again with both lists.
						expAdapter.setData(eduExpList, workExpList);
						// Example: education arrives first, so workExpList is null and the spinner
						// stays; when work arrives both are set and it is hidden.
						if (eduExpList != null && workExpList != null)
							loadingLayout.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
						loadingLayout.setVisibility(View.GONE);
						loadingFailLayout.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					loadingLayout.setVisibility(View.GONE);
					loadingFailLayout.setVisibility(View.VISIBLE);
				}
			};
			JSONObject json = new JSONObject();
			// The request body carries the current user's id and the action name.
			json.put("current_uid", MyApplication.getCurrentUid());
			json.put("action", "eduList");
			ApiRequest.postToServer(json.toString(), ajaxCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载工作经历
	 */
	private void loadWorkList() {
		try {
			AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String arg0) {
					super.onSuccess(arg0);
					try {
						JSONObject resultJson = new JSONObject(ResponseDecoder.decode(arg0));
						if ("0".equals(resultJson.getString("result")))
							workExpList = gson.fromJson(resultJson.getString("data"), new TypeToken<List<WorkExpModel>>() {}.getType());
						if (workExpList == null) {
							workExpList = new ArrayList<WorkExpModel>();
							workExpList.add(new WorkExpModel());
						}
						expAdapter.setData(eduExpList, workExpList);
						if (eduExpList != null && workExpList != null)
							loadingLayout.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
						loadingLayout.setVisibility(View.GONE);
						loadingFailLayout.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					loadingLayout.setVisibility(View.GONE);
					loadingFailLayout.setVisibility(View.VISIBLE);
				}
			};
			JSONObject json = new JSONObject();
			json.put("current_uid", MyApplication.getCurrentUid());
			// Same request as loadEduList, asking for work history.
			json.put("action", "workList");
			ApiRequest.postToServer(json.toString(), ajaxCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key closes the screen with a slide animation; super.onKeyUp still runs
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyUp(keyCode, event);
	}
	
}
