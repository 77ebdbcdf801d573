/*
 * Shows the user's points score and an HTML description of the points rules. The cached score from
 * MyApplication is shown first. Then "getUserScoreAndRuleIntro" is requested; on success the new
 * score is written back to MyApplication and displayed, and the intro goes into both a TextView
 * and a WebView. The loading layout is hidden when the WebView finishes its page, or directly when
 * the intro is blank or the request fails. The records button opens MyPointsRecordsActivity.
 */
package com.lanlelia.nvchuang.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.MyPointsModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPointsActivity extends BaseActivity implements View.OnClickListener{

	private TextView pointsValueTv,webValueTv;
	private MyPointsModel points;
	private WebView rulesWebView;
	private TextView failTxt;
	private View loadingLayout,loadingFailLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);  
		setContentView(R.layout.my_points);
		
		initViews();
		loadPoints();
	}
	
	public void initViews(){
		try {
			loadingLayout = findViewById(R.id.loading_layout);
			failTxt = (TextView) findViewById(R.id.fail_txt);
			loadingFailLayout = findViewById(R.id.loading_fail_layout);
			TextView leftBtn = (TextView) findViewById(R.id.left_btn);
			TextView mTextView = (TextView) findViewById(R.id.middle_tv);
			
			// The plain right button is shown, labelled and then hidden, so only right_text_btn is
			// visible and handled in onClick.
			Button rightBtn = (Button) findViewById(R.id.right_btn);
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText(getResources().getString(R.string.my_points_records));
			rightBtn.setVisibility(View.GONE);
			
			Button rightBtn2 = (Button) findViewById(R.id.right_text_btn);
			rightBtn2.setVisibility(View.VISIBLE);
			rightBtn2.setText(R.string.my_points_records);
			rightBtn2.setOnClickListener(this);
			
			rightBtn.setOnClickListener(this);
			leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
			leftBtn.setOnClickListener(this);
			rightBtn.setOnClickListener(this);
			
			mTextView.setText(getResources().getString(R.string.me_my_points));
			pointsValueTv = (TextView) findViewById(R.id.my_points_value_tv);
			rulesWebView = (WebView) findViewById(R.id.my_points_wv);
			// Shows the cached score at once; loadPoints overwrites it once the server replies.
			pointsValueTv.setText(MyApplication.getPoints());
			webValueTv = (TextView) findViewById(R.id.my_points_web_value_tv);
			// The loading layout is left visible until the rules page has loaded, through this
			// client's onPageFinished.
			rulesWebView.setWebViewClient(new PageLoadClient());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    // Unlike the back button on the labels and records screens, this one finishes with no
	    // custom transition.
	    case R.id.left_btn:
	        finish();
	        break;
	    case R.id.right_text_btn:
	    	openRecords();
	        break;
	    default:
	        break;
	    }
	}
	private void openRecords(){
		try {
			Intent intent = new Intent();
			intent.setClass(MyPointsActivity.this, MyPointsRecordsActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private void loadPoints(){
		try {
			
			AjaxCallBack<String> callBack = new AjaxCallBack<String>(){

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					try {
						JSONObject json = new JSONObject(ResponseDecoder.decode(result));
						if("0".equals(json.getString("result"))){
							// The score is stored in MyApplication before being read back into the
							// view, so other screens reading getPoints see the new value.
							points = gson.fromJson(json.getString("data"), MyPointsModel.class);
							MyApplication.setPoints(points.getScore());
							pointsValueTv.setText(MyApplication.getPoints());
							// A null intro makes trim() throw inside showRuleIntro; this
							// callback's catch then shows "出错了:(".
							showRuleIntro(points.getIntro());
						}else{
							// A non-"0" result shows "暂无数据" in place of the rules.
							loadingLayout.setVisibility(View.GONE);
							failTxt.setText("暂无数据");
							loadingFailLayout.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						loadingLayout.setVisibility(View.GONE);
						failTxt.setText("出错了:(");
						loadingFailLayout.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Network failure shows the fail layout with whatever text fail_txt already
					// holds.
					loadingLayout.setVisibility(View.GONE);
					loadingFailLayout.setVisibility(View.VISIBLE);
				}
				
			};
			JSONObject params = new JSONObject();
			params.put("user_id", MyApplication.getCurrentUid());
			params.put("action", "getUserScoreAndRuleIntro");
			ApiRequest.postToServer(params.toString(), callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hides the loading layout once the WebView reports its page finished.
	 */
	private class PageLoadClient extends WebViewClient{

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loadingLayout.setVisibility(View.GONE);
		}
		
	}
	
	protected void showRuleIntro(String intro){
		// A whitespace-only intro loads no page, so the loading layout is hidden here.
		if (!TextUtils.isEmpty(intro.trim())) { // 有内容执行
            try{
             // The same HTML is shown twice: as styled text through Html.fromHtml and as a page in
             // the WebView.
             webValueTv.setText(Html.fromHtml(intro));
             rulesWebView.getSettings().setDefaultTextEncodingName("UTF -8");//设置默认为utf-8
             // With a null base URL the HTML is loaded as inline data; finishing it triggers
             // PageLoadClient, which clears the loading layout.
             rulesWebView.loadDataWithBaseURL(null, intro, "text/html; charset=UTF-8", "UTF-8", null);
	    } catch (Exception e) {
	    e.printStackTrace();
	    }
	    } else {
	    loadingLayout.setVisibility(View.GONE);
	    }
	}
}
