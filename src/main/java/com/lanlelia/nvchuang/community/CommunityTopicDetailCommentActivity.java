/*
 * Loads the comments of one topic, whose id arrives as the "id" intent extra, into a ListView
 * shown inside a parent activity. initView builds the list, its adapter and the request, and
 * sendRequest posts it. The callback decodes the reply, appends the comments and sets
 * CommunityDetailActivity.isCommentHasMore. Each outcome ends with an "action.comment.init"
 * broadcast. A bad reply, a failed request, or a non-"0" result on the first load also adds a
 * placeholder row whose comment id is "lv".
 */
package com.lanlelia.nvchuang.community;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.CommnunityCommentModel;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import http.AjaxCallBack;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.reflect.TypeToken;

public class CommunityTopicDetailCommentActivity extends BaseActivity {
	/**
	 * These three fields are public and static, so other classes can reach the list, adapter and
	 * comments. initView replaces all three each time the activity is created.
	 */
	public static ListView listView;
	public static CommnityDetailAdapter commentAdapter;// 评论列表适配器
	public static LinkedList<CommnunityCommentModel> commentList;// 评论集合
	/**
	 * Sent as list_last_id. The value 0 marks the first load, the only case where a non-"0" result
	 * adds the placeholder row.
	 */
	private int listLastId = 0;// 评论列表最后一条的id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both the registration and the adapter use the parent activity, so getParent() must be
		// non-null for this screen to work.
		MyApplication.getInstance().addActivity(this.getParent());
		setContentView(R.layout.community_topic_detail_comment);// 设置对应的layout

		initView();

	}

	/**
	 * Description: 初始化控件 Parameters: Return:
	 */
	public void initView() {

		this.commentList = new LinkedList<CommnunityCommentModel>();
		this.commentAdapter = new CommnityDetailAdapter(this.getParent());

		this.listView = (ListView) findViewById(R.id.community_topic_detail_comment_lv);
		this.listView.setAdapter(commentAdapter);


		try {
			String strJson = buildRequestJson();
			requestComments(strJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Description: 生成请求的json字符串 Parameters: Return:
	 */
	public String buildRequestJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("action", "getTopicCommentList");
		jsonObject.put("topic_id", getIntent().getStringExtra("id"));
		jsonObject.put("list_last_id", this.listLastId);
		return jsonObject.toString();
	}

	AjaxCallBack<String> callback = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String plainData) {
			super.onSuccess(plainData);

			try {
				plainData = ResponseDecoder.decode(plainData);
				JSONObject jsonObject = new JSONObject(plainData);
				if ("0".equals(jsonObject.getString("result"))) {
					String commentsJson = jsonObject.getString("data");

					LinkedList<CommnunityCommentModel> tempList = gson.fromJson(commentsJson, new TypeToken<LinkedList<CommnunityCommentModel>>() {}.getType());

					commentList.addAll(tempList);
					commentAdapter.setComments(commentList);

					// The accumulated list size decides whether more comments may exist: 15
					// comments give false and 20 give true.
					if (commentList.size() < 20) {
						CommunityDetailActivity.isCommentHasMore = false;
					} else {
						CommunityDetailActivity.isCommentHasMore = true;
					}

				} else {// 更多数据没有了

					if (listLastId == 0) {// 表明刷新没有数据
						CommnunityCommentModel commment = new CommnunityCommentModel();
						commment.setCommentId("lv");
						commentList.add(commment);
						commentAdapter.setComments(commentList);
					}
				}

				// 通知评论列表已加载
				Intent it = new Intent(MyApplication.actionPrefix
						+ "action.comment.init");
				sendBroadcast(it);

			} catch (Exception e) {
				e.printStackTrace();
				addPlaceholderAndNotify();
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			addPlaceholderAndNotify();
		}
	};

	/**
	 * A bad reply or a failed request still ends the load: the "lv" placeholder row is added and
	 * the detail screen is told that the comments are in.
	 */
	private void addPlaceholderAndNotify() {
		CommnunityCommentModel commment = new CommnunityCommentModel();
		commment.setCommentId("lv");
		commentList.add(commment);
		commentAdapter.setComments(commentList);

		Intent it = new Intent(MyApplication.actionPrefix
				+ "action.comment.init");
		sendBroadcast(it);
	}


	/**
	 * Description: 请求评论列表 Parameters: 请求数据json Return:
	 */
	private void requestComments(String strJson) {
		sendRequest("", strJson, callback);
	}

}
