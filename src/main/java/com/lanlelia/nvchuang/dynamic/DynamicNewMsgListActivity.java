package com.lanlelia.nvchuang.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.database.LocalDataManager;
import com.lanlelia.nvchuang.dynamic.used.NewMsgListAdapter;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.DynamicNewMsgModel;
import com.lanlelia.nvchuang.utils.MyApplication;

import java.util.List;

/**
 * Lists dynamic-feed notices. Opening this screen also marks them read and clears the new-message
 * badge.
 */
public class DynamicNewMsgListActivity extends BaseActivity implements View.OnClickListener {
	
	private ListView listView;
	private View footerView;
	private TextView emptyView;
	
	private String tag = "NewMsgListActivity";

	private List<DynamicNewMsgModel> messages;
	private NewMsgListAdapter adapter;
	
	private LocalDataManager messageManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.new_msg_list_view);
		initViews();
	}
	
	private void initViews(){
		try {
			TextView title = (TextView) findViewById(R.id.middle_tv);
			title.setText(this.getResources().getString(R.string.new_msg_list_title));
			
			Button rightButton = (Button) findViewById(R.id.right_btn);
			rightButton.setBackgroundResource(R.mipmap.ic_action_clear);
			rightButton.setVisibility(View.GONE);
			
			Button rightTextBtn = (Button) findViewById(R.id.right_text_btn);
			rightTextBtn.setVisibility(View.VISIBLE);
			rightTextBtn.setText("清空");
			
			rightTextBtn.setOnClickListener(DynamicNewMsgListActivity.this);
			rightButton.setOnClickListener(DynamicNewMsgListActivity.this);
			
			Button leftButton = (Button) findViewById(R.id.left_btn);
			leftButton.setBackgroundResource(R.drawable.nv_back_selector);
			leftButton.setOnClickListener(DynamicNewMsgListActivity.this);
			
			DynamicActivity.hasNewMessage = false;
			messageManager = new LocalDataManager();
			messageManager.open(DynamicNewMsgListActivity.this);
			
			// Must run before markDynamicMsgsRead below, otherwise this unread query would come
			// back empty.
			messages = messageManager.getUnreadDynamicNewMsgs();
			listView = (ListView) findViewById(R.id.new_msg_list_lv);
			
			emptyView = (TextView)findViewById(R.id.new_msg_no_data_tv);
			
			footerView = View.inflate(this, R.layout.new_msg_list_footer, null);
			// The footer is added before setAdapter, since older Android versions reject
			// addFooterView once an adapter is set.
			listView.addFooterView(footerView);

			// 查看是否还有更多新消息，如果有则底部显示“历史消息”按钮！
			if(messageManager.countDynamicMsgs(MyApplication.getCurrentUserId()) > messages.size()){
				// 有历史消息
				footerView.setVisibility(View.VISIBLE);
			}else {
				footerView.setVisibility(View.GONE);
			}
				
			// Checks the total stored count, not the unread list. If only read history exists, the
			// "no messages" hint stays hidden even though the list starts empty.
			if(messageManager.countDynamicMsgs(MyApplication.getCurrentUserId()) > 0){
				// 有消息
				emptyView.setVisibility(View.GONE);
			}else {
				emptyView.setText("暂无新消息");
				emptyView.setVisibility(View.VISIBLE);
			}
			
			Button getHistoryButton = (Button)footerView.findViewById(R.id.new_msg_list_footer_get_history_data_btn);
			
			adapter = new NewMsgListAdapter(DynamicNewMsgListActivity.this);

			// ListView绑定适配器
			listView.setAdapter(adapter);
			
			// 刷新适配器中的数据
			adapter.setMessages(messages);
			
			getHistoryButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				// Replaces the unread list with every stored message, so the footer has nothing
				// left to reveal.
				messages = messageManager.getDynamicNewMsgs();
				adapter.setMessages(messages);
				footerView.setVisibility(View.GONE);
				}
			});
			
			// 取消所有新消息的提示
			messageManager.markDynamicMsgsRead(MyApplication.getCurrentUserId());
			MyApplication.setNewMsgTip("");
			// Sends a count of 0 so listeners can drop their badges. This runs after the unread
			// list is loaded.
			Intent intent = new Intent(MyApplication.newMsgAction);
			intent.putExtra(MyApplication.newMsgCountKey, 0);
			sendBroadcast(intent);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.right_text_btn://清空
				// Deletes the stored messages and empties the shared list, so the adapter and the
				// footer agree.
				messageManager.deleteDynamicMsgs(MyApplication.getCurrentUserId());
				footerView.setVisibility(View.GONE);
				messages.clear();
				adapter.setMessages(messages);
				emptyView.setText("暂无新消息");
				emptyView.setVisibility(View.VISIBLE);
				break;
			case R.id.left_btn://返回
				finish();
				break;
	
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
