/*
 * Shows the classes the current user may ask to join, with school names in a list header and a
 * feedback link in the footer, and sends a join request for a chosen row. onCreate builds the
 * views and then posts a list request. Its success callback parses "classes" and "schools", fills
 * the header text and hands the list to the adapter. The adapter posts message 1 to the handler
 * with that row's button and progress bar; the handler swaps them, records the row in the
 * adapter's static joiningPosition, and calls applyToJoin. applyToJoin's callbacks set
 * joiningPosition back to -1, restore the button and mark the matching class as applied.
 * classList, applyButton and progressBar are shared between the handler and these callbacks, so a
 * join callback relies on the handler having set them first.
 */
package com.lanlelia.nvchuang.main;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.JoinBtnAndProgressBarModel;
import com.lanlelia.nvchuang.model.AddClassTipModel;
import com.lanlelia.nvchuang.model.AddClassTipSchoolModel;
import com.lanlelia.nvchuang.set.ClassInfoFeedBackActivity;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyClassActivity extends BaseActivity implements View.OnClickListener{

	
	private TextView tipText, schoolsText;
	private List<AddClassTipModel>classList;
	private AddClassTipAdapter adapter;
	private LinearLayout loadingLayout, loadFailLayout;
	private TextView failText;
	private Button applyButton; 
	private ProgressBar progressBar;
	private String selectedClassId;
	private int selectedPosition;
	/**
	 * Built during activity construction, so it is tied to the main thread's looper and can change
	 * views directly in handleMessage.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				// Message 1 carries the row position in arg1, a Bundle entry "model" holding that
				// row's button and progress bar, and the row's AddClassTipModel in obj. If
				// classList has not loaded yet, the get below throws before the button is hidden,
				// and the catch swallows it.
				case 1:
					// Apply to join class
					selectedPosition = msg.arg1;
					Bundle b = msg.getData();
					JoinBtnAndProgressBarModel model = (JoinBtnAndProgressBarModel)b.getSerializable("model");
					applyButton = (Button) model.getBtn();
					progressBar = (ProgressBar) model.getProgressBar();
					selectedClassId = classList.get(selectedPosition).getClassId();
					applyButton.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					// Static field on the adapter; both join callbacks set it back to -1 whatever
					// the outcome.
					AddClassTipAdapter.joiningPosition = selectedPosition;
					// The request uses the class id from msg.obj; selectedClassId is read
					// separately from classList at arg1.
					applyToJoin(((AddClassTipModel)msg.obj).getClassId());
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.apply_class);
		initViews();
		loadClassList();
	}
	
	private void initViews(){
		try {
			Button leftButton = (Button)findViewById(R.id.left_btn);
			TextView titleText = (TextView)findViewById(R.id.middle_tv);
			loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
			loadFailLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
			failText = (TextView) findViewById(R.id.fail_txt);
			tipText = (TextView) findViewById(R.id.apply_class_tip_tv);
			ListView listView = (ListView) findViewById(R.id.apply_class_tip_lv);
			View headerView = View.inflate(this, R.layout.add_class_tip_header, null);
			TextView headerTipText = (TextView) headerView.findViewById(R.id.add_class_tip_header_tip_tv);
			schoolsText = (TextView) headerView.findViewById(R.id.add_class_tip_header_schools_tv);
			TextView headerClassesText = (TextView) headerView.findViewById(R.id.add_class_tip_header_classes_tv);
			View footerView = View.inflate(this, R.layout.add_class_tip_footer, null);
			TextView footerTipText = (TextView) footerView.findViewById(R.id.add_class_tip_footer_tip_tv);
			// Underlines the footer text so it reads as a link; it opens the feedback screen in
			// onClick.
			footerTipText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			titleText.setText(getResources().getString(R.string.add_class_tip));
			
			leftButton.setBackgroundResource(R.drawable.nv_back_selector);
			leftButton.setOnClickListener(this);
			footerTipText.setOnClickListener(this);
			
			headerTipText.setText(getResources().getString(R.string.apply_class_tip_header_tip));
			headerClassesText.setText(getResources().getString(R.string.add_class_tip_header_classes));
			
			// Header and footer are added before setAdapter; older Android versions refuse headers
			// added after the adapter is set.
			listView.addHeaderView(headerView);
			listView.addFooterView(footerView);
			
			// The adapter receives the handler so each row's apply button can post message 1 back
			// here.
			adapter = new AddClassTipAdapter(this, handler);
			listView.setAdapter(adapter);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.add_class_tip_footer_tip_tv:
				Intent intent = new Intent();
				intent.setClass(this, ClassInfoFeedBackActivity.class);
				// Extra "type" is passed as the string "2" to the feedback screen.
				intent.putExtra("type", "2");
				startActivity(intent);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();	
		} 
		// The activity finishes on back, and the key event is still passed to the superclass.
		return super.onKeyUp(keyCode, event);
	};
	
	private void loadClassList(){
		try {
			AjaxCallBack<String> loadListCallback = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String s) {
					super.onSuccess(s);
					// The loading layout is hidden on both success and failure, before any
					// parsing.
					loadingLayout.setVisibility(View.GONE);
					try {
						JSONObject respObjt = new JSONObject(ResponseDecoder.decode(s));
						// A "result" of "0" means success; any other value shows the no-data
						// message instead of the list.
						if("0".equals(respObjt.getString("result"))){
							classList = gson.fromJson(respObjt.getString("classes"), new TypeToken<List<AddClassTipModel>>(){}.getType());
							List<AddClassTipSchoolModel> schools = gson.fromJson(respObjt.getString("schools"), new TypeToken<List<AddClassTipSchoolModel>>(){}.getType());
							String school = "";
							// Joins school names with newlines and no trailing newline: three
							// schools A, B, C give "A\nB\nC", a single school gives just its name,
							// an empty list gives "".
							for(int i=0; i<schools.size(); i++){
								if(1 != schools.size() && i != schools.size()-1){
									school += schools.get(i).getSchoolName() + "\n";
								} else {
									school += schools.get(i).getSchoolName();
								}
							}
							schoolsText.setText(school);
							adapter.setModels(classList);
						} else {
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
					// Only the fail layout is shown here; failText keeps whatever text it already
					// had.
					super.onFailure(t, errorNo, strMsg);
					loadingLayout.setVisibility(View.GONE);
					loadFailLayout.setVisibility(View.VISIBLE);
				}
			};
			JSONObject loadListObjt = new JSONObject();
			loadListObjt.put("current_uid", MyApplication.getCurrentUserId());
			loadListObjt.put("action", "getToBeAddClassList");
			ApiRequest.postToServer(loadListObjt.toString(), loadListCallback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void applyToJoin(final String classId){
		try {
			AjaxCallBack<String> applyCallback = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String s) {
					super.onSuccess(s);
					// Reset before parsing, so the row leaves its progress state whatever the
					// response holds.
					AddClassTipAdapter.joiningPosition = -1;
					progressBar.setVisibility(View.GONE);
					applyButton.setVisibility(View.VISIBLE);
					try {
						JSONObject respObjt = new JSONObject(ResponseDecoder.decode(s));
						if("0".equals(respObjt.getString("result"))){
							showText(tipText, "申请已提交, 请耐心等待审核");
							// Every entry whose id equals the requested one gets app status "1",
							// and notifyDataSetChanged redraws the rows with that status.
							for(AddClassTipModel model : classList){
								if(classId.equals(model.getClassId())){
									model.setAppStatus("1");
								}
							}
							adapter.notifyDataSetChanged();
						} else {
							// getString throws when "message" is absent, which falls into the
							// catch below and shows the generic error.
							if (respObjt.getString("message") != null) {
								showText(tipText, respObjt.getString("message"));
							} else {
								showText(tipText, "申请失败");
							}
							// After a refused request, the button is restored to the application
							// label.
							applyButton.setText(R.string.cloud_community_application);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showText(tipText, "出错了:(");
						progressBar.setVisibility(View.GONE);
						applyButton.setVisibility(View.VISIBLE);
						applyButton.setText(R.string.cloud_community_application);
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					AddClassTipAdapter.joiningPosition = -1;
					progressBar.setVisibility(View.GONE);
					applyButton.setVisibility(View.VISIBLE);
					showText(tipText, "网络错误:(");
				}
			};
			// Request body is the current user id, the class id and the action name, sent as one
			// JSON string.
			JSONObject applyObjt = new JSONObject();
			applyObjt.put("current_uid", MyApplication.getCurrentUserId());
			applyObjt.put("class_id", classId);
			applyObjt.put("action", "applyJoinClass");
			ApiRequest.postToServer(applyObjt.toString(), applyCallback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
