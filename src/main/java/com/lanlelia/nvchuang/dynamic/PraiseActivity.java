package com.lanlelia.nvchuang.dynamic;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.community.used.Loger;
import com.lanlelia.nvchuang.community.used.Utils;
import com.lanlelia.nvchuang.dynamic.used.PraiseListAdapter;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.PraiseModel;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows who liked a topic. It runs inside NewDynamicDetailsActivity and reports progress to that
 * screen's updateHandler.
 */
public class PraiseActivity extends BaseActivity {

	private Context context;
	private Type listType;
	private ListView listView;
	private LinearLayout listContainer;
	private LinearLayout emptyLayout;
	private List<PraiseModel> praises;
	private PraiseListAdapter adapter;
	private String topicId;
	private NewDynamicDetailsActivity detailsActivity;

	private String tag = "PraiseActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_praise);
		initViews();
		loadPraises();
	}

	public void loadPraises() {
		try {
			requestPraises(buildPraiseRequest());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void initViews() {
		try {
			context = this;
			// getParent is non-null only when this screen is embedded in a host. The cast assumes
			// the host is NewDynamicDetailsActivity.
			detailsActivity = (NewDynamicDetailsActivity) this.getParent();
			topicId = getIntent().getStringExtra("id");
			listType = new TypeToken<ArrayList<PraiseModel>>() {
			}.getType();
			praises = new ArrayList<PraiseModel>();
			listView = (ListView) findViewById(R.id.dynamic_praise_listview);
			listContainer = (LinearLayout) findViewById(R.id.dynamic_praise_linearlayout);
			emptyLayout = (LinearLayout) findViewById(R.id.no_praise_linearlayout);
			adapter = new PraiseListAdapter(context, praises);
			listView.setAdapter(adapter);

			DisplayMetrics dm = getResources().getDisplayMetrics();
			int screenHeight = dm.heightPixels;
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// This is 0 when the window is not yet laid out; the platform's status bar height is
			// used then.
			int statusBarHeight = frame.top;
			if (statusBarHeight == 0) {
				int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resourceId > 0) {
					statusBarHeight = getResources().getDimensionPixelSize(resourceId);
				}
			}
			// The list height is the screen height minus the status bar, 48 raw pixels, and
			// dip2px(150). Example: with a 1920 screen, a 72 status bar and dip2px = 450, the
			// height is 1920-72-48-450 = 1350.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					(screenHeight - statusBarHeight - 48 - Utils.dip2px(context, 150)));

			listContainer.setLayoutParams(layoutParams);

			setListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

			}
		});
	}

	public String buildPraiseRequest() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("action", "getDynamicPraise");
		jsonObject.put("topic_id", topicId);
		// user_id is always "0". The caller's uid comes back in the response and is forwarded with
		// code 5.
		jsonObject.put("user_id", "0");
		return jsonObject.toString();
	}

	private void requestPraises(String jsonRequest) {
		sendRequest(jsonRequest, praiseCallback);
	}

	AjaxCallBack<String> praiseCallback = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			try {
				t = ResponseDecoder.decode(t);
				JSONObject jsonObject = new JSONObject(t);
				// The result "0" means success. Any other value shows the server's msg.
				if ("0".equals(jsonObject.getString("result"))) {
					String uid = jsonObject.getString("uid");
					Message dataConfirmMessage = new Message();
					dataConfirmMessage.what = 5;
					dataConfirmMessage.obj = uid;
					detailsActivity.updateHandler
							.sendMessage(dataConfirmMessage);
					String data = jsonObject.getString("data");
					Loger.log(tag, data);
					praises = (List<PraiseModel>) gson.fromJson(
							data, listType);
					// A page shorter than PAGE_NUM is treated as the last page and reported with
					// code 7.
					if(praises.size() < Constants.PAGE_NUM){
						//没有更多数据了
						Message message = new Message();
						message.what = 7;
						detailsActivity.updateHandler.sendMessage(message);
					}
					if(adapter==null){
					adapter.addPraises(praises); }
					else {
						adapter.mergePraises(praises);
					}
					if(adapter!=null){
						if(adapter.getCount()>0){
							emptyLayout.setVisibility(View.GONE);}
						else{
							emptyLayout.setVisibility(View.VISIBLE);
						}
					}
				} else {
					Toast.makeText(context, jsonObject.getString("msg"),
							Toast.LENGTH_SHORT).show();
					if (adapter.getCount() > 0) {
						emptyLayout.setVisibility(View.GONE);
					}else{
						emptyLayout.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(adapter.getCount()>0){
					emptyLayout.setVisibility(View.GONE);}
			}
			// Codes 4 and 6 are sent after every response, including parse failures, because they
			// sit outside the try. The failure callback sends neither.
			Message dataConfirmMessage = new Message();
			dataConfirmMessage.what = 4;
			detailsActivity.updateHandler.sendMessage(dataConfirmMessage);
			Message dataConfirmMessage2 = new Message();
			dataConfirmMessage2.what = 6;
			detailsActivity.updateHandler.sendMessage(dataConfirmMessage2);

			currentProgressDialog.dismiss();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Toast.makeText(context, "您的网络不给力～", Toast.LENGTH_LONG)
					.show();
			if(currentProgressDialog!=null){
			currentProgressDialog.dismiss(); }
		}
	};

	public void showPraises(List<PraiseModel> praises) {
		if (adapter == null) {
			adapter = new PraiseListAdapter(context, this.praises);
			listView.setAdapter(adapter);
			adapter.addPraises(praises);
		} else {
			adapter.mergePraises(praises);
		}
		if(adapter.getCount()>0){
			emptyLayout.setVisibility(View.GONE);}
		else{
			emptyLayout.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Inserts the current user at the top locally, without a request. The hint is hidden because
	 * the list now has at least one entry.
	 */
	public void addPraise() {

		PraiseModel praiseModel = new PraiseModel();
		praiseModel.setId(MyApplication.getCurrentUserId());
		praiseModel.setUserIcon(MyApplication.getUserIcon());
		praiseModel.setUserName(MyApplication.getUserName());

		if (adapter == null) {
			adapter = new PraiseListAdapter(context, praises);
			listView.setAdapter(adapter);
			adapter.addPraiseFirst(praiseModel);
		} else {
			adapter.addPraiseFirst(praiseModel);
		}
		
		
		
		emptyLayout.setVisibility(View.GONE);	
	}
	/**
	 * Builds a model from the current user's profile for the adapter to match against.
	 */
	public void removePraise() {

		PraiseModel praiseModel = new PraiseModel();
		praiseModel.setId(MyApplication.getCurrentUserId());
		praiseModel.setUserIcon(MyApplication.getUserIcon());
		praiseModel.setUserName(MyApplication.getUserName());

		if (adapter != null) {
			adapter.removePraise(praiseModel);
		} 
		
		if(adapter.getCount()>0){
			emptyLayout.setVisibility(View.GONE);}
		else{
			emptyLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	public void updatePraiseState(Boolean hasPraise){

		PraiseModel praiseModel = new PraiseModel();
		praiseModel.setId(MyApplication.getCurrentUserId());
		praiseModel.setUserIcon(MyApplication.getUserIcon());
		praiseModel.setUserName(MyApplication.getUserName());

		if (adapter != null) {
			adapter.updatePraise(praiseModel, hasPraise);
		} 
		
		if(adapter.getCount()>0){
			emptyLayout.setVisibility(View.GONE);}
		else{
			emptyLayout.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onResume() {
		// Code 6 is sent on every resume, before super.onResume.
		Message dataConfirmMessage2 = new Message();
		dataConfirmMessage2.what = 6;
		detailsActivity.updateHandler.sendMessage(dataConfirmMessage2);
		listView.setFocusable(false);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
