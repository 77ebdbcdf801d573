/*
 * Shows the user's classes as a list and, on a tap, opens a bottom dialog for inviting classmates
 * to that class's contact book by WeChat or SMS. The list comes from the class JSON kept in
 * MyApplication when the stored class count is not "0". Otherwise it is fetched from the server
 * through loadClasses, which writes the count and the raw JSON back to MyApplication. In both
 * paths classes whose status is "0" are dropped. The classes field is the list that the adapter
 * shows and that tap positions index into.
 */
package com.lanlelia.nvchuang.contact;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.responseModel.MyClassesModel;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.lanlelia.nvchuang.utils.WeChatShare;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteClassesActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView failText;
	private LinearLayout loadingLayout;
	private LinearLayout loadingFailLayout;
	private Gson gson;
	/**
	 * Same list object the adapter gets, so a tapped row's position is its index here; it holds
	 * only classes whose status is not "0".
	 */
	private List<MyClassesModel> classes;
	private MyClassesAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.classes);
		
		initViews();
	}
	
	private void initViews(){
		try {
			loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
			loadingFailLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
			failText = (TextView) findViewById(R.id.fail_txt);
			ListView myClassesListView = (ListView) findViewById(R.id.yun_classes_lv);
			TextView middleTextView = (TextView) findViewById(R.id.middle_tv);
			middleTextView.setText(getResources().getString(R.string.select_my_class));
			Button leftButton = (Button) findViewById(R.id.left_btn);
			leftButton.setBackgroundResource(R.drawable.nv_back_selector);
			leftButton.setOnClickListener(this);
			
			gson = new Gson();
			adapter = new MyClassesAdapter(this);
			myClassesListView.setAdapter(adapter);
			classes = new ArrayList<MyClassesModel>();
			// 没有缓存的班级时从服务器加载，否则使用缓存
			if("0".equals(MyApplication.getClassCount())){
				loadClasses();
			}else{
				// Gson gives null for an empty or null cached string, which the next check turns
				// into an empty list.
				List<MyClassesModel> cl = gson.fromJson(MyApplication.getClassesJson(),new TypeToken<List<MyClassesModel>>() {}.getType());
				if(cl==null){
					cl = new ArrayList<MyClassesModel>(); 
				}
				for(int i=0;i<cl.size();i++){
					// Example: three cached classes, one with status "0", leaves two rows.
					if(!"0".equals(cl.get(i).getStatus())){
						classes.add(cl.get(i));
					}
				}
				adapter.setClasses(classes);
			}
			// Runs at once, so the loading view is hidden even while a server request from
			// loadClasses is still pending.
			loadingLayout.setVisibility(View.GONE);
			adapter.setClasses(classes);
			
			myClassesListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> adapterView,
						View v, int i, long arg3) {
					// The row index goes straight to classes.get in openPermissionSettings.
					openPermissionSettings(i);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadClasses(){
		try {
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
				@Override
		        public void onSuccess(String data) {
			        super.onSuccess(data);
			        loadingLayout.setVisibility(View.GONE);
			        try {
			        	// The raw reply is decoded before parsing, and a "result" of "0" counts as
			        	// success; any other result shows "暂无数据".
			        	JSONObject temp = new JSONObject(ResponseDecoder.decode(data));
			    		if("0".equals(temp.getString("result"))){
			    			if(!"".equals(temp.getString("data"))&&temp.getString("data")!=null){
			    				List<MyClassesModel> cl = gson.fromJson(temp.getString("data"),new TypeToken<List<MyClassesModel>>(){}.getType());
			    				int count=0;
			    				// The count includes only kept classes, but the unfiltered "data"
			    				// JSON is cached, so the status filter in initViews runs again on
			    				// the next open.
			    				for(int i=0;i<cl.size();i++){
			    					if(!"0".equals(cl.get(i).getStatus())){
			    						count++;
			    						classes.add(cl.get(i));
			    					}
			    				}
			    				MyApplication.setClassCount(count+"");
			    				MyApplication.setClassesJson(temp.getString("data"));
			    				adapter.setClasses(classes);
			    			}
			         	}else{
			         		failText.setText("暂无数据");
			         		loadingFailLayout.setVisibility(View.VISIBLE);
			         	}
					} catch (Exception e) {
						e.printStackTrace();
						failText.setText("出错了:(");
						loadingFailLayout.setVisibility(View.VISIBLE);
					}
		        }
				
				@Override
		        public void onFailure(Throwable t, int errorNO, String strMsg) {
			        super.onFailure(t, errorNO, strMsg);
			        // A network failure shows the fail view but leaves failText as it was.
			        loadingLayout.setVisibility(View.GONE);
			        loadingFailLayout.setVisibility(View.VISIBLE);
		        }
			};
			
			// Request asks the "userEducation" action for the current user's classes.
			JSONObject postData = new JSONObject();
			postData.put("is_auth", "1");
			postData.put("current_uid", MyApplication.getCurrentUid());
			postData.put("action", "userEducation");
			
			ApiRequest.postToServer(postData.toString(), callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.left_btn:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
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
			try {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// After finishing, the key event still goes on to the base class.
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Holds the most recently opened dialog; each button listener dismisses through this field.
	 */
	private AlertDialog inviteDialog;
	protected void openPermissionSettings(int position) {
		try {
			// 弹出邀请同学的dialog
			MyClassesModel chooseClass = classes.get(position);
			String inviteUrl = chooseClass.getInviteUrl();
			// Builds the invite text; with a begin year of "2012" it adds "2012级" between
			// department and class name, and an empty begin year adds nothing.
			String message = MyApplication.getUserInfo().getRealName()+"邀请您加入"+chooseClass.getSchoolName()+chooseClass.getDepartmentName()+("".equals(chooseClass.getBeginYear())?"":chooseClass.getBeginYear()+"级")+chooseClass.getClassName()+"通讯录";
			inviteDialog = new AlertDialog.Builder(this).create();
		    // The dialog is shown before its window content is replaced, so AlertDialog's own
		    // setup on first show cannot overwrite the custom layout.
		    if(!inviteDialog.isShowing()){
		    	inviteDialog.show();
		    }
		    Window window = inviteDialog.getWindow();
		    window.setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL);
		    window.setWindowAnimations(R.style.mystyle);
		    window.setContentView(R.layout.dialog_delete_details_dynamic);
		    WindowManager.LayoutParams wl = window.getAttributes();
		    DisplayMetrics d = new DisplayMetrics();
		    // Stretches the dialog to the full screen width so that, with bottom gravity, it sits
		    // as a panel along the bottom edge.
		    wl.width = getResources().getDisplayMetrics().widthPixels;
		    window.setAttributes(wl);
		    
		    Button wechatBtn = (Button) window.findViewById(R.id.share_wechat_dynamic_button);
		    wechatBtn.setText(getResources().getString(R.string.invite_classmates_wechat));
		    wechatBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					inviteDialog.dismiss();
					// Shares the invite URL as a web page, with the message as both title and
					// description.
					WeChatShare.shareWebpage(InviteClassesActivity.this, 0, 
							0, inviteUrl, message, message, null);}
		    	});
		    
		    Button wechatCircleBtn = (Button) window.findViewById(R.id.share_wechat_circle_dynamic_button);
		    wechatCircleBtn.setText(getResources().getString(R.string.invite_classmates_message));
		    wechatCircleBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					inviteDialog.dismiss();
					// Opens an SMS composer with no recipient and a body of the message, two
					// spaces and the URL.
					Intent showDetailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + ""));
					showDetailIntent.putExtra("sms_body", message+"  "+inviteUrl);
					startActivity(showDetailIntent);
				}
			});
		    
		    Button deleteButton = (Button) window.findViewById(R.id.delete_dynamic_button);
		    // The reused layout's delete button has no role in inviting and is hidden.
		    deleteButton.setVisibility(View.GONE);
		    
		    Button cancelButton = (Button) window.findViewById(R.id.delete_dynamic_cancel_button);
		    cancelButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					inviteDialog.dismiss();
				}
		    });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
