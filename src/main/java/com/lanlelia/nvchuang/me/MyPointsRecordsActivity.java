/*
 * Lists the current user's points history. initViews attaches a PointsRecordsAdapter to the list
 * view and starts records as an empty list. loadRecords then posts "getScoreRecordList"; a "0"
 * result with non-empty data is parsed by Gson and handed to the adapter. A non-"0" result, a
 * parse error or a network failure each show the fail layout, with "暂无数据", "出错了:(" or the layout's
 * existing text. The back button and back key finish with a slide animation.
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
import com.lanlelia.nvchuang.model.PointsRecordsModel;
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

public class MyPointsRecordsActivity extends BaseActivity implements View.OnClickListener {
	private Gson gson;
	private PointsRecordsAdapter adapter;
	private List<PointsRecordsModel> records;
	private TextView failTxt;
	private LinearLayout loadingLayout,loadingFailLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this); 
		setContentView(R.layout.my_points_records);
		
		initViews();
		loadRecords();
	}
	private void initViews(){
		try {
			loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
			failTxt = (TextView) findViewById(R.id.fail_txt);
			loadingFailLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
			ListView mListView = (ListView) findViewById(R.id.my_points_records_lv);
			((TextView) findViewById(R.id.middle_tv)).setText(getResources().getString(R.string.my_points_records));
			Button leftBtn = (Button) findViewById(R.id.left_btn);
			leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
			leftBtn.setOnClickListener(this);
			gson = new Gson();
			adapter = new PointsRecordsAdapter(this);
			mListView.setAdapter(adapter);
			// Starts empty so the field is non-null before the server replies.
			records = new ArrayList<PointsRecordsModel>();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private void loadRecords(){
		try {
			AjaxCallBack<String> callBack = new AjaxCallBack<String>(){

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					// Hidden before parsing, so the loading layout goes away whatever the reply
					// contains.
					loadingLayout.setVisibility(View.GONE);
					try {
						JSONObject json = new JSONObject(ResponseDecoder.decode(result));
						if("0".equals(json.getString("result"))){
							// An empty data string skips parsing and leaves the list blank with no
							// message.
							if(!"".equals(json.getString("data")) && (json.getString("data") != null)){
								records = gson.fromJson(json.getString("data"), new TypeToken<List<PointsRecordsModel>>(){}.getType());
								// The parsed list replaces the adapter's contents in one call;
								// nothing is appended to earlier records.
								adapter.setRecords(records);
							}
						}else{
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
					// On network failure the fail layout keeps the text already in fail_txt.
					loadingLayout.setVisibility(View.GONE);
					loadingFailLayout.setVisibility(View.VISIBLE);
				}
				
			};
			JSONObject params = new JSONObject();
			params.put("user_id", MyApplication.getCurrentUid());
			params.put("action", "getScoreRecordList");
			ApiRequest.postToServer(params.toString(), callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Same exit as the back button: finish, slide animation, then the superclass still gets
		// the event.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyUp(keyCode, event);
	}

}
