/*
 * Lists all of the current user's classes, always fetching them from the server when the screen
 * opens. onCreate runs initViews before loadClasses because the response callback uses the views,
 * the Gson instance and the adapter that initViews creates. A successful reply replaces the
 * classes field, hands it to the adapter and stores the class count and raw class JSON in
 * MyApplication. InviteClassesActivity later reads that count and JSON instead of asking the
 * server again.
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
import com.lanlelia.nvchuang.responseModel.MyClassesModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyClassesActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView failText;
	private LinearLayout loadingLayout;
	private LinearLayout loadingFailLayout;
	private Gson gson;
	/**
	 * Stays null until a successful reply arrives.
	 */
	private List<MyClassesModel> classes;
	private MyClassesAdapter2 adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.classes);
		
		initViews();
		loadClasses();
	}
	
	private void initViews(){
		try {
			loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
			loadingFailLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
			failText = (TextView) findViewById(R.id.fail_txt);
			ListView myClassesListView = (ListView) findViewById(R.id.yun_classes_lv);
			TextView middleTextView = (TextView) findViewById(R.id.middle_tv);
			middleTextView.setText(getResources().getString(R.string.contact_my_class));
			Button leftButton = (Button) findViewById(R.id.left_btn);
			leftButton.setBackgroundResource(R.drawable.nv_back_selector);
			leftButton.setOnClickListener(this);
			
			gson = new Gson();
			adapter = new MyClassesAdapter2(this);
			myClassesListView.setAdapter(adapter);
			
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
			        // The loading view is hidden on every reply, so success and error paths only
			        // decide whether the fail view appears.
			        loadingLayout.setVisibility(View.GONE);
			        try {
			        	JSONObject temp = new JSONObject(ResponseDecoder.decode(data));
			    		if("0".equals(temp.getString("result"))){
			    			if(!"".equals(temp.getString("data"))&&temp.getString("data")!=null){
			    				// Unlike InviteClassesActivity, no status filter is applied here,
			    				// so every returned class is listed.
			    				classes = gson.fromJson(temp.getString("data"),new TypeToken<List<MyClassesModel>>(){}.getType());
			    				// The stored count is the full list size, for example 3 for three
			    				// classes even if one has status "0". InviteClassesActivity skips
			    				// the server request only when this count is not "0".
			    				MyApplication.setClassCount(classes.size()+"");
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
			        loadingLayout.setVisibility(View.GONE);
			        // On network failure the fail view shows whatever text failText already holds.
			        loadingFailLayout.setVisibility(View.VISIBLE);
		        }
			};
			
			JSONObject postData = new JSONObject();
			// Same request body as InviteClassesActivity, so both screens cache the same "data"
			// shape.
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
		// The back key finishes with a slide-out animation and then still reaches the base class.
		return super.onKeyUp(keyCode, event);
	}

}
