/*
 * Lists communities the user may join, either top-level ones or the children of one parent, and
 * lets the user apply to one from its row. initView reads parentId and isJoin from the intent.
 * loadList then posts getCommunityListV2, and listCallback replaces the whole list on every load
 * or refresh. The adapter is given handler and posts a message with what 0 when a row's join
 * button is tapped. Confirming that dialog sends communityApply, and the applying flag blocks
 * further taps until applyCallback receives the reply or a failure.
 */
package com.lanlelia.nvchuang.community;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.CustomCommitDialog;
import com.lanlelia.nvchuang.community.used.CloudCommnunityModel;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.community.used.JoinBtnAndProgressBarModel;
import com.lanlelia.nvchuang.community.used.MoreCloudCommunityAdapter;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import http.AjaxCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.reflect.TypeToken;

public class MoreCommunityActivity extends BaseActivity implements OnClickListener{
	/**
	 * Intent extra keys read by initView; callers store string values under them.
	 */
	public static String keyParentId = "parent_id";
	public static String keyIsJoin ="is_join";
	
	/**
	 * A value of "1" lets a join button start an application; any other value shows joinHint
	 * instead.
	 */
	private String isJoin;
	private boolean debugEnabled = false; 
	
	
	private PullToRefreshListView pullListView;
	private ListView listView;
	private LinearLayout loadingLayout;
	private View loadingFailLayout;
	private TextView failTxt;
	private MoreCloudCommunityAdapter adapter;
	private List<CloudCommnunityModel> communities;
	private Button applyBtn;
	private ProgressBar progressBar;
	private String communityId;
	/**
	 * Row index of the community being applied for. The handler sets it, and applyCallback reads
	 * it again to mark that row as applied.
	 */
	private int selectedPosition;
	/**
	 * True from the confirm tap until applyCallback runs, so taps on other join buttons are
	 * ignored in the meantime.
	 */
	private boolean applying = false;
	private CustomCommitDialog commitDialog;
	private String joinHint = "加入主社群后，才能申请加入子社群";
	private String parentId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);//添加当前activity
		setContentView(R.layout.more_cloud_community_view);
		initView();
	}

	public void initView(){
		try {
			Bundle bundle=getIntent().getExtras();
			if(bundle != null){
				// An absent parent id, or "0", means the top-level list. If extras exist but hold
				// no is_join, joining defaults to "0" (not allowed); if there are no extras at
				// all, it defaults to "1".
				if("0".equals(bundle.getString(keyParentId,"0"))){
					parentId ="0";
				}else {
					parentId=bundle.getString(keyParentId,"0");
				}
				isJoin = bundle.getString(keyIsJoin,"0");
			}else {
				parentId = "0";
				isJoin = "1";
			}
			
			commitDialog = new CustomCommitDialog(this, getResources().getIdentifier("Theme_dialog", "style", getPackageName()));
			currentProgressDialog = new CustomProDialog(this, getResources().getIdentifier("Theme_dialog", "style", getPackageName()));
			Button leftBtn=(Button) findViewById(R.id.left_btn);
			TextView middleTv=(TextView) findViewById(R.id.middle_tv);
		    leftBtn.setBackgroundResource(R.drawable.nv_back_selector); 
		    middleTv.setText(R.string.cloud_community_title_right_btn);
			leftBtn.setOnClickListener(this);
			pullListView=(PullToRefreshListView) findViewById(R.id.more_cloud_community_lv);
			loadingLayout=(LinearLayout) findViewById(R.id.loading_layout);
			loadingFailLayout=findViewById(R.id.loading_fail_layout);
			failTxt=(TextView) findViewById(R.id.fail_txt);
			listView=pullListView.getRefreshableView();
			pullListView.setMode(Mode.PULL_FROM_START);
			pullListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						// Pull-down and pull-up send the same request, and the reply replaces the
						// whole list, so there is no paging.
						loadList(buildListRequest());
					} catch (JSONException e) {
						e.printStackTrace();
					}		
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						loadList(buildListRequest());
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
			});
			
			try {
				loadList(buildListRequest());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String buildListRequest() throws JSONException{
		JSONObject jsonobject = new JSONObject();
		// parent_id is left out for the top level, so the server then gets only action and
		// user_id. For example, parentId "12" adds parent_id "12".
		if(!"0".equals(parentId) && !"".equals(parentId)){
			jsonobject.put("parent_id", parentId);
		}
		
		jsonobject.put("action", "getCommunityListV2");
		jsonobject.put("user_id", MyApplication.getLoginUser().getUserId());
		DebugLog.trace("jsonObject", ""+jsonobject.toString());
		return jsonobject.toString();
	}
	
	private void loadList(String postEntity){
		sendRequest("", postEntity, listCallback);
	}
	AjaxCallBack<String> listCallback=new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			loadingLayout.setVisibility(View.GONE);
			loadingFailLayout.setVisibility(View.GONE);
			try {
				JSONObject json = new JSONObject(ResponseDecoder.decode(t));
				DebugLog.trace("json", ""+json);
				if("0".equals(json.getString("result"))){//获取成功，展示列表。
					JSONObject jsonResp = new JSONObject(json.getString("data"));
					JSONObject jsonList = new JSONObject(jsonResp.toString());
					// The data object carries the rows under "list". A null parse result becomes
					// an empty list, so the adapter never receives null.
					List<CloudCommnunityModel> moreList= gson.fromJson(jsonList.getString("list"),new TypeToken<List<CloudCommnunityModel>>(){}.getType());
					if(moreList == null){
						communities = new ArrayList<CloudCommnunityModel>();
					}else{
						communities = moreList;
					}
					if(adapter == null){
						adapter = new MoreCloudCommunityAdapter(MoreCommunityActivity.this, handler);
						listView.setAdapter(adapter);
						adapter.setMList(communities);
					}else {
						adapter.setMList(communities);
						adapter.notifyDataSetChanged();
					}
				}else {
					// On an error result a fresh adapter shows an empty list, and the server's msg
					// appears as a toast.
					adapter = new MoreCloudCommunityAdapter(MoreCommunityActivity.this, handler);
					communities = new ArrayList<CloudCommnunityModel>();
					listView.setAdapter(adapter);
					adapter.setMList(communities);
					
					Toast.makeText(MoreCommunityActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				
				// Tells the adapter whether these are child communities: "0" for the top level,
				// "1" under a parent. Both flags are set after every parsed reply, so a newly
				// created adapter gets them too.
				if("0".equals(parentId)){
					adapter.setIsChild("0");
				}else {
					adapter.setIsChild("1");
				}
				
				adapter.setIsJoin(isJoin);
				
				pullListView.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
				loadingFailLayout.setVisibility(View.VISIBLE);
				failTxt.setText("出错了 :(");
				pullListView.onRefreshComplete();
			}
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			loadingLayout.setVisibility(View.GONE);
			if(debugEnabled)Log.e("lv", "strMsg >>> "+strMsg);
			loadingFailLayout.setVisibility(View.VISIBLE);
			failTxt.setText("网络错误");
			pullListView.onRefreshComplete();
		}
	};
	
	
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				switch(msg.what){
				case 0:
					// A tap that arrives while an application is in flight is dropped.
					if(applying){
						break;
					}
					if("1".equals(isJoin)){
						selectedPosition = msg.arg1;
						// The tapped row's button and progress bar arrive in the message bundle,
						// so the reply can update exactly that row's views.
						JoinBtnAndProgressBarModel model=(JoinBtnAndProgressBarModel) msg.getData().getSerializable("model");
						applyBtn=(Button) model.getBtn();
						progressBar=(ProgressBar) model.getProgressBar();
						communityId =communities.get(selectedPosition).getCommunityId();
						showApplyConfirm(communities.get(selectedPosition).getCommunityName());
					}else {
						showMessage(joinHint);
					}
					break;
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private void showApplyConfirm(String communityName){
		try {
			customDialog.showMessage("提示", "确定申请加入 “"+communityName+"” ?", "确定",  "取消", true);
			// Listeners are set again on every call, so the confirm button applies to the
			// community chosen last.
			customDialog.getSureBtn().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					customDialog.dismiss();
					// Swaps the button for a spinner and publishes the row index through the
					// adapter's static mPosition; applyCallback resets it to -1.
					applyBtn.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					MoreCloudCommunityAdapter.mPosition =selectedPosition;
					applying = true;
					try {
						sendApply(buildApplyRequest());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			customDialog.getCancelBtn().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					customDialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showMessage(String message){
		try {
			commitDialog.showMessage("提示", message, "确定", "取消", false);
			commitDialog.getSureBtn().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					commitDialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String buildApplyRequest() throws JSONException{
		JSONObject jsonobject = new JSONObject();
		jsonobject.put("action", "communityApply");
		jsonobject.put("user_id", MyApplication.getCurrentUserId());
		jsonobject.put("community_id", communityId);
		if(debugEnabled)Log.e("llh", "jsonobject >>> "+jsonobject.toString());
		return jsonobject.toString();
	}
	private void sendApply(String postEntity){
		sendRequest("", postEntity, applyCallback);
	}
	AjaxCallBack<String> applyCallback=new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// Resets this state before parsing, so the row is usable again whatever the reply
			// says.
			MoreCloudCommunityAdapter.mPosition =-1;
			applying = false;
			progressBar.setVisibility(View.GONE);
			applyBtn.setVisibility(View.VISIBLE);
			try {
				JSONObject json = new JSONObject(ResponseDecoder.decode(t));
				DebugLog.trace("json", ""+json);
				if("0".equals(json.getString("result"))){//申请成功,保存申请状态。
					applyBtn.setText(R.string.cloud_community_applied);
					applyBtn.setClickable(false);
					applyBtn.setBackgroundResource(R.drawable.gray_round_button);
					// Marks the row as applied ("2") locally and flags CloudCommunityFragment to
					// reload, without fetching this list again.
					CloudCommunityFragment.needsReload = true;
					communities.get(selectedPosition).setIsJoin("2");//已申请
					adapter.notifyDataSetChanged();
					if(json.has("message")){
						Toast.makeText(MoreCommunityActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
					}
				}else {
					// On a refusal, any server message is shown in a dialog and the button text
					// goes back to the apply label.
					if(json.has("message")){
						showMessage(json.getString("message"));
					}
					applyBtn.setText(R.string.cloud_community_application);
				}
			} catch (Exception e) {
				e.printStackTrace();
				MoreCloudCommunityAdapter.mPosition =-1;
				progressBar.setVisibility(View.GONE);
				applyBtn.setVisibility(View.VISIBLE);
				applyBtn.setText(R.string.cloud_community_application);
				Toast.makeText(MoreCommunityActivity.this, "貌似出了点问题", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			MoreCloudCommunityAdapter.mPosition =-1;
			applying = false;
			progressBar.setVisibility(View.GONE);
			applyBtn.setVisibility(View.VISIBLE);
			applyBtn.setText(R.string.cloud_community_application);
			Toast.makeText(MoreCommunityActivity.this, "您的网络不给力～", Toast.LENGTH_LONG).show();
		}
	};
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_btn:
			finish();
			break;
		}
	}
}
