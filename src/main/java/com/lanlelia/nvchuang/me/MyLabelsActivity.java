/*
 * Shows the current user's labels as a wrapping row of tag views. The user adds a label through
 * ModifyInfoActivity and deletes one with a long-press and a confirm dialog. onCreate binds the
 * views and requests "labelList". A successful reply fills the shared labels list and posts
 * message 0 to the handler. Message 0 rebuilds every tag view and schedules message 9, which
 * forces one more layout pass. An added label (result code 211) or a confirmed deletion changes
 * labels first and then posts message 0, so the tags and the "共N个标签" count follow the list.
 */
package com.lanlelia.nvchuang.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.AutoWrapLinearLayout;
import com.lanlelia.nvchuang.common.CustomCommitDialog;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.LabelModel;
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

public class MyLabelsActivity extends BaseActivity implements View.OnClickListener {
	private TextView tagCountView;
	private AutoWrapLinearLayout tagContainer;
	/**
	 * Stays null until the list request parses its data or a label is added; renderTags iterates
	 * it, so message 0 is only posted after it has been assigned.
	 */
	private List<LabelModel> labels;
	private Gson gson;
	private CustomCommitDialog commitDialog;
	private LinearLayout loadingLayout,loadingFailLayout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);  
		setContentView(R.layout.my_labels);
		
		initViews();
		loadLabels();
	}

	/**
	 * Every lookup sits in one try, so an exception part-way leaves the later fields unset and is
	 * only printed.
	 */
	private void initViews(){
		try {
			loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
			loadingFailLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
			((TextView) findViewById(R.id.middle_tv)).setText("我的标签");
			Button leftBtn = (Button) findViewById(R.id.left_btn);
			leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
			leftBtn.setOnClickListener(this);
			
			tagContainer = (AutoWrapLinearLayout) findViewById(R.id.tag_container);
			tagCountView = (TextView) findViewById(R.id.tag_total_counts_tv);
			gson = new Gson();
			// The dialog theme is looked up by name at runtime; this one dialog instance is reused
			// by every tag's long-press.
			commitDialog = new CustomCommitDialog(this, getResources().
					getIdentifier("Theme_dialog", "style", getPackageName()));
			
			Button rightBtn = (Button) findViewById(R.id.right_btn);
			rightBtn.setText("添加");
			rightBtn.setOnClickListener(this);
			
			// The plain right button is hidden, so the visible text button below is the one that
			// opens the add-label screen.
			rightBtn.setVisibility(View.GONE);
			Button rightBtn2 = (Button) findViewById(R.id.right_text_btn);
			rightBtn2.setVisibility(View.VISIBLE);
			rightBtn2.setText(R.string.add_btn);
			rightBtn2.setOnClickListener(this);
			
			tagContainer.setWrapEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 0: rebuild all tag views, 9: refresh the layout shortly afterwards
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				renderTags("1");
				// Every full rebuild is followed 100 ms later by the relayout pass, so each list
				// change causes two renders.
				sendEmptyMessageDelayed(9, 100);
				break;
			case 9:
				renderTags("0");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * type "1" clears the container and inflates one tag per label; any other value only nudges
	 * the existing views to lay out again. Both paths refresh the count text.
	 */
	private void renderTags(String type){
		try {
			if("1".equals(type)){
				tagContainer.setWrapEnabled(true);
				tagContainer.removeAllViews();
				LayoutInflater inflater = getLayoutInflater();
				for (final LabelModel labelModel : labels) {
					TextView labelView = (TextView) inflater.inflate(R.layout.tag, tagContainer, false);
					labelView.setText(labelModel.getLabel());
					// Each view carries its label id, while the long-press closure captures the
					// whole model.
					labelView.setTag(labelModel.getId());
					labelView.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							// The shared dialog gets fresh button listeners on each long-press, so
							// "确定" always deletes the tag pressed last.
							commitDialog.showMessage("提示", "删除标签 '"+labelModel.getLabel()+"' ?", "确定", 
									"取消", true);
							commitDialog.getCancelBtn().setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									commitDialog.dismiss();
								}
							});
							commitDialog.getSureBtn().setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// An empty label text is what marks this request as a deletion
									// in saveLabel's success handler; the entry is removed only
									// after the server answers "0".
									saveLabel("0", "", "1", labelModel.getId());
									commitDialog.dismiss();
								}
							});
							// Returning true consumes the long-press so no normal click follows
							// it.
							return true;
						}
					});
					tagContainer.addView(labelView);
				}
			}else{
				LayoutInflater inflater = getLayoutInflater();
				// adds and removes a blank tag so the container lays out again
				TextView labelView = (TextView) inflater.inflate(R.layout.tag, tagContainer, false);
				tagContainer.addView(labelView);
				// The blank view was appended at index labels.size(); removing that index takes it
				// out again when the container holds exactly one view per label.
				tagContainer.removeViewAt(labels.size());
			}
			
			// For example, three labels give "共3个标签".
			tagCountView.setText("共"+labels.size()+"个标签");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch uses the result code, not the request code; ModifyInfoActivity is expected to
		// return 211, the same number passed to it as "key".
		switch (resultCode) {
		case 211:
			if(data == null)return;
			try {
				// The list is still null if the load request failed or threw before assigning it,
				// so it is created here before the new label is appended.
				if(labels == null){
					labels = new ArrayList<LabelModel>();
				}
				LabelModel label = new LabelModel();
				label.setId(data.getStringExtra("insert_id"));
				label.setAgreeCount("");
				label.setFromUid(data.getStringExtra("from_id"));
				label.setLabel(data.getStringExtra("content"));
				labels.add(label);
				
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		default:
			break;
		}
	}
	/**
	 * Posts action "labelList" for the current uid. The callback hides the loading layout before
	 * parsing, so it goes away on every success outcome.
	 */
	private void loadLabels(){
		try {
			AjaxCallBack<String> callBack = new AjaxCallBack<String>(){

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					loadingLayout.setVisibility(View.GONE);
					try {
						JSONObject json = new JSONObject(ResponseDecoder.decode(result));
						if("0".equals(json.getString("result"))){
							String listStr = json.getString("data");
							labels = gson.fromJson(listStr, new TypeToken<List<LabelModel>>(){}.getType());
							// Gson yields null for a "null" data value. Both null and empty lists
							// become an empty list with no render, so the count text is left as it
							// was.
							if(labels == null || labels.size() == 0){
								labels = new ArrayList<LabelModel>();
								return;
							}else{
								handler.sendEmptyMessage(0);
							}
						}else{
							// A non-"0" result is treated as "no labels" and shows no failure
							// layout; only a decode or parse exception does.
							labels = new ArrayList<LabelModel>();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						loadingFailLayout.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					loadingLayout.setVisibility(View.GONE);
					loadingFailLayout.setVisibility(View.VISIBLE);
				}
				
			};
			JSONObject params = new JSONObject();
			params.put("current_uid", MyApplication.getCurrentUid());
			params.put("action", "labelList");
			ApiRequest.postToServer(params.toString(), callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends "labelSave" with type as from_uid, status as status and id as ul_id. Whether the label
	 * text is empty decides how the reply is applied: delete by id, or append a new model using
	 * the returned "insertid".
	 */
	private void saveLabel(String type,final String label,String status,final String id){
		try {
			AjaxCallBack<String> callBack = new AjaxCallBack<String>(){

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					try {
						JSONObject json = new JSONObject(ResponseDecoder.decode(result));
						if("0".equals(json.getString("result"))){
							if("".equals(label)){
								//delete label;
								for (int i = 0; i < labels.size(); i++) {
									if(id.equals(labels.get(i).getId())){
										labels.remove(i);
										break;
									}
								}
								handler.sendEmptyMessage(0);
							}else{
								//add label
								LabelModel labelModel = new LabelModel();
								if(json.getString("insertid") != null){
									labelModel.setId(json.getString("insertid"));
								}else{
									labelModel.setId("");
								}
								labelModel.setAgreeCount("");
								labelModel.setFromUid(MyApplication.getCurrentUid());
								labelModel.setLabel(label);
								labels.add(labelModel);
								
								handler.sendEmptyMessage(0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// A failed request changes nothing on screen; the tag stays in place.
					super.onFailure(t, errorNo, strMsg);
				}
				
			};
			JSONObject params = new JSONObject();
			params.put("current_uid", MyApplication.getCurrentUid());
			params.put("action", "labelSave");
			params.put("from_uid", type);
			params.put("label", label);
			params.put("status", status);
			params.put("ul_id", id);
			ApiRequest.postToServer(params.toString(), callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
			
			case R.id.left_btn:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.right_text_btn:
				// Opens the edit screen in add mode with an empty value and key 211; the new label
				// comes back through onActivityResult.
				Intent intent = new Intent();
				intent.setClass(MyLabelsActivity.this, ModifyInfoActivity.class);
				intent.putExtra("key", 211);
				intent.putExtra("title", "添加标签");
				intent.putExtra("value", "");
				intent.putExtra("from_id", MyApplication.getCurrentUid());
				startActivityForResult(intent, 211);
				break;
			default:
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key finishes with the same slide animation as the back button, and the event is
		// still passed to the superclass.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyUp(keyCode, event);
	}

}
