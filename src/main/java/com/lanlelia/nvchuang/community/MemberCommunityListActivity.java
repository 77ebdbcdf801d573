/*
 * Shows the members of one community in a pull-to-refresh list and fetches them from the server
 * one page at a time. The community comes from the "model" intent extra. Each request sends the
 * community's id and topicId, which works as a paging cursor: 0 for the first page, otherwise the
 * member id of the last row shown. Every reply goes to loadCallback. It decides whether to replace
 * or extend users, broadcasts the member count on first-page loads, and turns pull-up on or off
 * according to the page size. Tapping a row opens that member's contact details.
 */
package com.lanlelia.nvchuang.community;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.CloudCommnunityModel;
import com.lanlelia.nvchuang.community.used.GetCommunityUserListModel;
import com.lanlelia.nvchuang.community.used.MemberListCloudCommnityAdapter;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.MyApplication;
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

public class MemberCommunityListActivity extends BaseActivity implements OnClickListener,OnItemClickListener{
	private CloudCommnunityModel model;
	
	private PullToRefreshListView pullListView;
	private ListView listView;
	private LinearLayout loadingLayout,loadingFailLayout;
	private TextView failTxt,reloadTxt;
	private MemberListCloudCommnityAdapter adapter;
	/**
	 * Holds the rows from every page loaded so far. The same list object is handed to the adapter
	 * on each load, and it is cleared only when a first-page reply arrives.
	 */
	private List<GetCommunityUserListModel> users;
	
	private String count;
	/**
	 * Paging cursor sent as topic_id. A value of 0 asks for the first page, and the next reply
	 * then clears users and broadcasts the count; any other value makes the reply append to users.
	 */
	private int topicId=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);//添加当前activity
		setContentView(R.layout.member_list_cloud_community_view);
		initView();
	}
	
	public void initView(){
		try {
			// Must be read before the first buildListRequest call, which takes the community id
			// from it.
			model=(CloudCommnunityModel) getIntent().getSerializableExtra("model");
			Button leftBtn=(Button) findViewById(R.id.left_btn);
			TextView middleTv=(TextView) findViewById(R.id.middle_tv);
		    leftBtn.setBackgroundResource(R.drawable.nv_back_selector); 
		    middleTv.setText(R.string.cloud_community_member_list);
			leftBtn.setOnClickListener(this);
			pullListView=(PullToRefreshListView) findViewById(R.id.more_cloud_community_lv);
			loadingLayout=(LinearLayout) findViewById(R.id.loading_layout);
			loadingFailLayout=(LinearLayout) findViewById(R.id.loading_fail_layout);
			failTxt=(TextView) findViewById(R.id.fail_txt);
			
			reloadTxt=(TextView) findViewById(R.id.reload_txt);
			reloadTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			reloadTxt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					try {
						Toast.makeText(MemberCommunityListActivity.this, "正在获取...", Toast.LENGTH_LONG).show();
						// Retries with whatever topicId is current, so a failed first load fetches
						// the first page again.
						requestPage(buildListRequest());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			listView=pullListView.getRefreshableView();
			// Pull-up stays off until a reply returns a full page.
			pullListView.setMode(Mode.PULL_FROM_START);
			
			users=new ArrayList<GetCommunityUserListModel>();
			adapter=new MemberListCloudCommnityAdapter(this);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			pullListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						topicId =0;
						requestPage(buildListRequest());
					} catch (JSONException e) {
						e.printStackTrace();
					}		
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						// Pull-up is only turned on after a page of 20 or more rows, so users is
						// not empty here. The last row's member id becomes the cursor for the next
						// page.
						topicId = Integer.valueOf(users.get(users.size()-1).getMemberId());
						requestPage(buildListRequest());
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
			});
			try {
				requestPage(buildListRequest());//请求数据
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String buildListRequest() throws JSONException{
		JSONObject jsonobject = new JSONObject();
		jsonobject.put("action", "getCommunityUserList");
		jsonobject.put("community_id", model.getCommunityId());
        jsonobject.put("topic_id",topicId);
		return jsonobject.toString();
	}
	private void requestPage(String postEntity){
		sendRequest("", postEntity, loadCallback);
	}
	AjaxCallBack<String> loadCallback=new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			try {
				loadingLayout.setVisibility(View.GONE);
				// Runs before the result is checked, so a first-page reply replaces the list
				// instead of appending to it.
				if(topicId == 0){
					users.clear();
				}
				
				JSONObject json = new JSONObject(ResponseDecoder.decode(t));
				if("0".equals(json.getString("result"))){
					String data = json.getString("data");
					count = json.getString("count");//群总人数
					if(topicId == 0){
						Intent intent = new Intent();
						// Receivers of this action get the community's total member count and its
						// id. It is sent only on first-page loads, so later pages don't repeat it.
						intent.setAction(MyApplication.actionPrefix+"action.count");
						intent.putExtra("count", count);
						intent.putExtra("id", model.getCommunityId());
						sendBroadcast(intent);
					}
					List<GetCommunityUserListModel> moreList= gson.fromJson(data,new TypeToken<List<GetCommunityUserListModel>>(){}.getType());
					users.addAll(moreList);
					adapter.setMemberList(users);
					// Page size expected from the server. Example: a first page of 20 rows turns
					// on Mode.BOTH; a later pull-up that returns 7 rows switches back to
					// PULL_FROM_START, so no further page is asked for.
					int pager = 20;
					if (moreList.size() < pager) {
						pullListView.onRefreshComplete();
						pullListView.setMode(Mode.PULL_FROM_START);
                        } else {
						pullListView.onRefreshComplete();
						pullListView.setMode(Mode.BOTH);
					}
					loadingLayout.setVisibility(View.GONE);
					loadingFailLayout.setVisibility(View.GONE);
					
				}else {
					
					// A failed first page shows the server's msg in the fail layout. A failed
					// later page only stops further pull-up.
					if(topicId == 0){
						loadingLayout.setVisibility(View.GONE);
						loadingFailLayout.setVisibility(View.VISIBLE);
						failTxt.setText(json.getString("msg"));
						Toast.makeText(MemberCommunityListActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}else{
						pullListView.onRefreshComplete();
						pullListView.setMode(Mode.PULL_FROM_START);
					}
					loadingLayout.setVisibility(View.GONE);
				}
				pullListView.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
				pullListView.onRefreshComplete();
				Toast.makeText(MemberCommunityListActivity.this, "貌似出了点问题", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			loadingLayout.setVisibility(View.GONE);
			loadingFailLayout.setVisibility(View.VISIBLE);
			pullListView.onRefreshComplete();
			Toast.makeText(MemberCommunityListActivity.this, "您的网络不给力～", Toast.LENGTH_LONG).show();
		}
		
	};
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		try {
			Intent intent=new Intent();
			intent.setClass(this,com.lanlelia.nvchuang.contact.ContactDetailActivity.class);
			// Subtracts one because position also counts a leading row that is not in users. An
			// out-of-range position throws, and the catch below swallows it.
			intent.putExtra("friend_id", users.get(position-1).getUserId());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_btn:
			finish();
			break;
		}
	}
	
}
