/*
 * Loads the list of likes for one topic and shows it inside a tab of the topic detail screen.
 * onCreate builds the list and adapter, then sends one getTopicSupportList request. The callback
 * appends the returned models, or adds an "lv" marker model when nothing usable came back, then
 * broadcasts the praise-init action so the detail screen knows loading has ended. The list,
 * adapter and ListView are public static, so the most recently created instance replaces them for
 * the whole process.
 */
package com.lanlelia.nvchuang.community;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.CommnunitySupportModel;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import http.AjaxCallBack;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区---话题详情----点赞
 */
public class CommunityTopicDetailPraiseActivity extends BaseActivity{

	public static ListView praiseListView;
	
	public static CommnityTopicDetailPraiseAdapter praiseAdapter;
	public static List<CommnunitySupportModel> praiseList;
	
	/**
	 * Sent as list_last_id; 0 marks the first page, and only then does a non-zero result add the
	 * "lv" marker.
	 */
	private int lastId = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the host activity returned by getParent, because this screen runs embedded in
		// a tab host.
		MyApplication.getInstance().addActivity(this.getParent());
		
		setContentView(R.layout.community_topic_detail_praise);
		initView();
		
	}


		public void initView()  {
			
			try {
			
			praiseList = new ArrayList<CommnunitySupportModel>();
			praiseAdapter = new CommnityTopicDetailPraiseAdapter(this.getParent());
			
			praiseListView = (ListView) findViewById(R.id.community_topic_detail_praise_lv);
			
			praiseListView.setAdapter(praiseAdapter);
		    
			requestPraiseList(buildRequestJson());

			} catch (Exception e) {
				e.printStackTrace();
			}

	    }

	AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			try
			{
				JSONObject res =new JSONObject(ResponseDecoder.decode(t));
				String result=res.getString("result");
				if("0".equals(result))
				{
					String data=res.getString("data");
					// The data field is itself a JSON array string, which Gson parses into a
					// LinkedList of support models.
					List<CommnunitySupportModel> temp=gson.fromJson(data, new com.google.gson.reflect.TypeToken<LinkedList<CommnunitySupportModel>>(){}.getType());
					praiseList.addAll(temp);
					praiseAdapter.setPraises(praiseList);	
					
					// Uses the total list size, not the page size: 20 or more items, e.g. exactly
					// 20 after the first page, marks that more likes may exist, while 7 items
					// clears the flag.
					if(praiseList.size() < 20){
						CommunityDetailActivity.isPraiseHasMore = false;
					}else{
						CommunityDetailActivity.isPraiseHasMore = true;
					}
				
				}else{
					if (lastId == 0) {
						CommnunitySupportModel tempCsm = new CommnunitySupportModel();
					    tempCsm.setSupportId("lv");
					    praiseList.add(tempCsm);
						praiseAdapter.setPraises(praiseList);	
					}
				}
				
				// Sent on both result branches so the detail screen is told the load finished
				// either way.
				Intent intent = new Intent(MyApplication.actionPrefix + "action.praise.init");
		        sendBroadcast(intent);
			}catch(Exception ee){
				ee.printStackTrace();
				addPlaceholderAndNotify();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo,	String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Toast.makeText(CommunityTopicDetailPraiseActivity.this, "您的网络不给力～", Toast.LENGTH_LONG).show();
			addPlaceholderAndNotify();
		}
	};

	/**
	 * A bad reply or a failed request still ends the load: the "lv" model is added and the detail
	 * screen is told that the likes are in.
	 */
	private void addPlaceholderAndNotify() {
		CommnunitySupportModel tempCsm = new CommnunitySupportModel();
		tempCsm.setSupportId("lv");
		praiseList.add(tempCsm);
		praiseAdapter.setPraises(praiseList);

		Intent intent = new Intent(MyApplication.actionPrefix + "action.praise.init");
		sendBroadcast(intent);
	}

	/**
	 * Builds the request body, e.g. action getTopicSupportList, topic_id taken from the "id"
	 * extra, and list_last_id 0 on the first load.
	 */
	public String buildRequestJson() throws JSONException{
		JSONObject json=new JSONObject();
		json.put("action", "getTopicSupportList");
		json.put("topic_id", getIntent().getStringExtra("id"));
		json.put("list_last_id",lastId);
		return json.toString();
	}
		
	private void requestPraiseList(String json)
	{
		this.sendRequest("", json, callBack);
	}
}
