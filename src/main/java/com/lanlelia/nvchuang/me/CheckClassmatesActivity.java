/*
 * Lists the classmates awaiting review in one class and lets the user approve or reject each one.
 * The class comes in through the intent extras "class_id" and "class_name". Adapter rows post a
 * message with what 0 to the handler, carrying the row position in arg1 and a serializable model
 * that holds that row's button and progress bar. The handler stores these in fields and opens a
 * bottom dialog whose two choices call submitExamine with operate "1" or "2". submitExamine swaps
 * the row button for its progress bar, marks the row in CheckClassmatesAdapter.selectedPosition
 * and posts "examineOperate". On result "0" the matching model's examine user is set to the
 * operate value and the list is redrawn.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.community.used.JoinBtnAndProgressBarModel;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.CheckClassmatesModel;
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
 * 查看校友（待审核）
 */
public class CheckClassmatesActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Pull-to-refresh and load-more are turned off in initViews, so the listener callbacks below
	 * are left empty.
	 */
	private XListView listView;
	
	private CheckClassmatesAdapter adapter;
	/**
	 * Starts as an empty list and is replaced by the parsed reply. Each replacement is also handed
	 * to the adapter, so the row positions in handler messages index this same list.
	 */
	private List<CheckClassmatesModel> students;
	
	// loading
	private LinearLayout loadingLayout, loadFailLayout;
	
	private Gson gson;
	
	/**
	 * classId is sent with the list request; className is used only as the title.
	 */
	private String classId, className;
	
	// 操作
	private Button approveButton;
	/**
	 * Hold the widgets of the most recently tapped row and are overwritten on every tap.
	 */
	private ProgressBar progressBar;
	
	/**
	 * A new dialog is built on each showAuditDialog call; the button listeners dismiss whichever
	 * one is current.
	 */
	private AlertDialog dialog;
	
	// 用来记录点击的item
	private int clickedPosition;
	
	/**
	 * Created on the activity's thread, so adapter messages are handled on the UI thread.
	 */
	private Handler handler = new Handler() { 
        @Override
        public void handleMessage(Message msg) { 
            super.handleMessage(msg);
            switch (msg.what) { 
			case 0:
				// 审核
				clickedPosition = msg.arg1;
				Bundle bundle2 = msg.getData();
				// The model carries the tapped row's own button and progress bar, so the result
				// can update that row.
				JoinBtnAndProgressBarModel model = (JoinBtnAndProgressBarModel) bundle2.getSerializable("model");
				approveButton = (Button) model.getBtn();
				progressBar = (ProgressBar) model.getProgressBar();
				
				showAuditDialog(students.get(clickedPosition).getId());
				break;
			}
        }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.check_classmates_view);
		initViews();
		// initViews must come first because initData calls the adapter. initData must come before
		// loadClassmates because it reads classId.
		initData();
		loadClassmates();
	}

	private void initViews() {
		gson = new Gson();
		
		Button backButton = (Button) this.findViewById(R.id.left_btn);

		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadFailLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
		
		listView = (XListView) this.findViewById(R.id.contact_view_lv);
		listView.setPullLoadEnable(false);
		listView.setCanRefresh(false);
		listView.setXListViewListener(this);
				
		backButton.setOnClickListener(this);
		backButton.setBackgroundResource(R.drawable.nv_back_selector);
		
		// The adapter gets the handler so its rows can report taps back to this activity.
		adapter = new CheckClassmatesAdapter(this, handler);
		listView.setAdapter(adapter);
	}
	
	private void initData() {
		// The adapter gets an empty, non-null list until the reply arrives.
		students = new ArrayList<CheckClassmatesModel>();
		classId = this.getIntent().getStringExtra("class_id");
		className = this.getIntent().getStringExtra("class_name");
		TextView titleView = (TextView) this.findViewById(R.id.middle_tv);
		titleView.setText(className);
		adapter.setClassmates(students);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		default:
			break;
		}
	}
	
	protected void showAuditDialog(final String examineId) {
		// The dialog is shown first, and then its window content is replaced with the custom
		// layout below.
		dialog = new AlertDialog.Builder(this).create();
		if (!dialog.isShowing()) {
			dialog.show();
		}
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL);
		window.setWindowAnimations(R.style.mystyle);
		window.setContentView(R.layout.dialog_delete_details_dynamic);
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics d = new DisplayMetrics(); 
		d = getResources().getDisplayMetrics();
		// The width is set to the full screen width, for example 1080 px on a 1080 px wide
		// display, and the dialog is anchored to the bottom.
		lp.width = d.widthPixels; 
		window.setAttributes(lp);
		// Buttons from the shared dialog layout are relabelled: "通过" sends operate "1", and "拒绝"
		// below sends "2".
		Button takePhotoButton = (Button) window.findViewById(R.id.share_wechat_dynamic_button);
		takePhotoButton.setText("通过");
		takePhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				submitExamine(examineId, "1");
			}
		});
		Button photoAlbumButton = (Button) window.findViewById(R.id.share_wechat_circle_dynamic_button);
		photoAlbumButton.setText("拒绝");
		photoAlbumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				submitExamine(examineId, "2");
			}
		});

		Button delete = (Button) window.findViewById(R.id.delete_dynamic_button);
		// The third button of the layout is not used here.
		delete.setVisibility(View.GONE);
		Button cancel = (Button) window.findViewById(R.id.delete_dynamic_cancel_button);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}
	
	/**
	 * 加载班级的校友列表
	 */
	private void loadClassmates() {
		try {
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// The list is shown before parsing; a result other than "0" leaves it empty
					// with no failure layout.
					loadingLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					try {
						JSONObject object = new JSONObject(ResponseDecoder.decode(t));
						String result = object.getString("result");
						if ("0".equals(result)) {
							String data = object.getString("data");
							if (!"".equals(data) && object.getString("data") != null) {
								// The list is replaced rather than filled in, and the new
								// reference goes to the adapter so both stay the same list.
								students = gson.fromJson(object.getString("data"), new TypeToken<List<CheckClassmatesModel>>(){}.getType());
								adapter.setClassmates(students);
							}

						}

					} catch (Exception e) {
						e.printStackTrace();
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
			
			JSONObject requestObject = new JSONObject();
			requestObject.put("class_id", classId);
			requestObject.put("current_uid", MyApplication.getCurrentUid());
			requestObject.put("action", "examine");
			ApiRequest.postToServer(requestObject.toString(), callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 提交审核
	 */
	private void submitExamine(final String examineId, final String operate) {
		try {
			// The row widgets and position are copied into locals, so a later tap that overwrites
			// the fields cannot redirect this request's callbacks.
			final Button rowButton = approveButton;
			final ProgressBar rowProgressBar = progressBar;
			final int rowPosition = clickedPosition;
			// The row shows progress in place of its button until a callback restores it.
			rowButton.setVisibility(View.GONE);
			rowProgressBar.setVisibility(View.VISIBLE);
			// The static selectedPosition marks the row that is in flight. Every outcome resets it
			// to -1 while it still marks this row.
			CheckClassmatesAdapter.selectedPosition = rowPosition;
			
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						// The marker is cleared only if no other row was submitted since. For
						// example, if row 2 is sent and then row 5, selectedPosition is 5 and row
						// 2's reply leaves it at 5.
						if (CheckClassmatesAdapter.selectedPosition == rowPosition) {
							CheckClassmatesAdapter.selectedPosition = -1;
						}
						rowProgressBar.setVisibility(View.GONE);
						rowButton.setVisibility(View.VISIBLE);
						JSONObject object = new JSONObject(ResponseDecoder.decode(t));
						String result = object.getString("result");
						if ("0".equals(result)) {
							// Finds the model by id and stops at the first match, so only one
							// entry is updated.
							for (CheckClassmatesModel checkClassmatesModel : students) {
								if (examineId.equals(checkClassmatesModel.getId())) {
									checkClassmatesModel.setExamineUser(operate);
									break;
								}
							}
							// Redraws the rows so the updated examine state shows.
							adapter.notifyDataSetChanged();
						}else {
							// A result other than "0" restores the button label so the row can be
							// reviewed again.
							rowButton.setText("审核");
						}

					} catch (Exception e) {
						e.printStackTrace();
						if (CheckClassmatesAdapter.selectedPosition == rowPosition) {
							CheckClassmatesAdapter.selectedPosition = -1;
						}
						rowProgressBar.setVisibility(View.GONE);
						rowButton.setVisibility(View.VISIBLE);
						rowButton.setText("审核");
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// The same guarded reset as on success, so a newer in-flight row keeps its
					// marker.
					if (CheckClassmatesAdapter.selectedPosition == rowPosition) {
						CheckClassmatesAdapter.selectedPosition = -1;
					}
					rowProgressBar.setVisibility(View.GONE);
					rowButton.setVisibility(View.VISIBLE);
					rowButton.setText("审核");
				}
			};
			
			// The request body carries the choice ("1" or "2"), the record id, the current uid and
			// the action.
			JSONObject requestObject = new JSONObject();
			requestObject.put("operate", operate);
			requestObject.put("examine_id", examineId);
			requestObject.put("current_uid", MyApplication.getCurrentUid());
			requestObject.put("action", "examineOperate");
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
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key leaves with the same animation as the back button, and the event is then
		// passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyUp(keyCode, event);
	}

}
