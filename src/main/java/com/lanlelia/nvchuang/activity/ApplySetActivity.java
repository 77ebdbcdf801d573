/*
 * Lets the user edit the list of sign-up fields for an activity and hand it back. initData reads
 * the activity model from the intent extras, keeps its field list in applyItems and draws one row
 * per item not marked deleted. New names come back from ModifyInfoActivity through
 * onActivityResult, and deleting only flips an item's status, so list order and row order stay in
 * step. On save, an unchanged list just closes; in edit mode the list is posted to the server
 * through submitEdit and buildFormsJson, otherwise it is returned to the caller in the result
 * intent.
 */
package com.lanlelia.nvchuang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.me.ModifyInfoActivity;
import com.lanlelia.nvchuang.model.ActivityDetailModel;
import com.lanlelia.nvchuang.model.CustomActivityApplyModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import http.AjaxCallBack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报名信息
 */
public class ApplySetActivity extends BaseActivity implements OnClickListener {
	
	@BindView(R.id.left_btn) Button left_btn;
	@BindView(R.id.middle_tv) TextView middle_tv;
	@BindView(R.id.right_btn) Button right_btn;
	@BindView(R.id.right_text_btn) Button right_text_btn;
	
	@BindString(R.string.apply_set_activity_title) String title;
	@BindString(R.string.save_btn_name) String rightBtnName;
	@BindView(R.id.activity_apply_set_phone_ll) LinearLayout activity_apply_set_phone_ll;											//手机号码
	@BindView(R.id.activity_apply_set_phone_cb) CheckBox activity_apply_set_phone_cb;											//手机号码
	@BindView(R.id.activity_apply_set_add_ll) LinearLayout activity_apply_set_add_ll;											//报名信息
	@BindView(R.id.activity_apply_set_add_btn) Button activity_apply_set_add_btn;												//新增
	
	/**
	 * Intent extra names shared with callers; extraKey carries the code this screen uses both as
	 * the request code for ModifyInfoActivity and as its own result code.
	 */
	public static String extraKey = "key";
	public static String extraModel = "model";
	public static String extraIsEdit = "is_edit";
	public static String extraLocalId = "local_id";											  									 //标识
	public static String defaultIsEdit = "0";																					 //默认的编辑标识
	public static String editFlagYes = "1";																						 //修改
	private int resultCode;
	private static String addLabel = "新增";
	private List<CustomActivityApplyModel> applyItems;
	/**
	 * Item status values; a deleted item stays in applyItems so the deletion can still be sent to
	 * the server, but it gets no row.
	 */
	public static String statusActive = "0";																					//有效
	public static String statusDeleted = "1";																					//无效
	
	private ActivityDetailModel activityDetail;
	private String isEditFlag;
	/**
	 * Seeded from the extraLocalId extra, so ids given to new items continue from the caller's
	 * count.
	 */
	private int localIdCounter;
	private CustomProDialog progressDialog;
	
	/**
	 * Text form of applyItems taken before any edit; saving compares it with the current text form
	 * to decide whether anything changed.
	 */
	private String originalSnapshot;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.apply_set_view);
		// Views must be bound before initData, which sets them up.
		ButterKnife.bind(this);
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		try {
			progressDialog = new CustomProDialog(this,getResources().getIdentifier("Theme_dialog","style", getPackageName()));
			left_btn.setBackgroundResource(R.drawable.nv_back_selector);
			middle_tv.setText(title);
			
			right_btn.setVisibility(View.GONE);
			right_text_btn.setVisibility(View.VISIBLE);
			right_text_btn.setText(rightBtnName);
			//回调监听
			left_btn.setOnClickListener(this);
			right_text_btn.setOnClickListener(this);
			activity_apply_set_add_btn.setOnClickListener(this);
			
			Bundle bundle = getIntent().getExtras();
			// isEditFlag picks the save path: "1" posts to the server, and any other value returns
			// the model to the caller.
			isEditFlag = bundle.getString(extraIsEdit, defaultIsEdit);
			localIdCounter = bundle.getInt(extraLocalId, 0);
			activityDetail = (ActivityDetailModel) bundle.getSerializable(extraModel);
			if(activityDetail == null){
				activityDetail = new ActivityDetailModel();
			}
			// A missing list starts empty, so new items can still be added.
			if(activityDetail.getFrom() == null){
				applyItems = new ArrayList<CustomActivityApplyModel>();
			}else{
				applyItems = activityDetail.getFrom();
			}
			originalSnapshot = applyItems.toString();
			resultCode = bundle.getInt(extraKey, 0);
			// Rows are drawn in list order; addItemView skips deleted items, which confirmDelete
			// relies on to map an item to its row index.
			if(applyItems.size() > 0){
				for (int x = 0; x < applyItems.size(); x++) {
					addItemView(applyItems.get(x));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.activity_apply_set_add_btn:
			openModifyInfo(10911,addLabel,"");
			break;
		case R.id.right_text_btn:
			// Nothing changed: close without setting a result.
			if(originalSnapshot.equals(applyItems.toString())){
				finish();
			}else{
				if("1".equals(isEditFlag)){
					submitEdit();
				}else{
					// Not in edit mode: the updated list is put back on the model and returned
					// under extraModel, with the code the caller passed in.
					Intent intent = new Intent();
					activityDetail.setFrom(applyItems);
					intent.putExtra(extraModel, activityDetail);
					setResult(resultCode, intent);
					finish();
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void openModifyInfo(int key,String title,String value){
		Intent intent = new Intent();
		intent.setClass(this, ModifyInfoActivity.class);
		intent.putExtra(ModifyInfoActivity.extraKey, key);
		intent.putExtra(ModifyInfoActivity.extraTitle, title);
		intent.putExtra(ModifyInfoActivity.extraValue, value);
		// The resultCode field doubles as the request code here.
		startActivityForResult(intent, resultCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data == null || data.getExtras() == null){
			return;
		}
		Bundle bundle = data.getExtras();
		// This switch is on the result code sent back by ModifyInfoActivity (the parameter shadows
		// the field), not on the request code.
		switch (resultCode) {
		case 10911:
		case 10912:
			String value = bundle.getString(ModifyInfoActivity.extraValue,"");
			if(!"".equals(value)){
				DebugLog.trace("value", value);
				
				// The counter is raised before use, so with a start value of 2 the new item gets
				// id "N3"; the "N" prefix later marks it as not yet saved on the server.
				localIdCounter++;
				
				CustomActivityApplyModel applyModel = new CustomActivityApplyModel();
				applyModel.setId("N" + localIdCounter);
				applyModel.setInputName(value);
				applyModel.setStatus(statusActive);
				applyItems.add(applyModel);
				addItemView(applyModel);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 添加一个view
	 * @param item
	 */
	private void addItemView(final CustomActivityApplyModel item) {
		try {
			// Deleted items get no row, which keeps the layout's children equal to the non-deleted
			// items in list order.
			if(!statusDeleted.equals(item.getStatus())){
				View view = View.inflate(this, R.layout.apply_set_add_item_view, null);
				TextView name_tv = (TextView) view.findViewById(R.id.activity_apply_set_item_value_tv);
				Button del_btn = (Button) view.findViewById(R.id.activity_apply_set_item_del_btn);
				name_tv.setText(item.getInputName());
				
				// The listener holds the item itself, so the delete can find it by id later.
				del_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DebugLog.trace("value", item.getInputName());
						confirmDelete(item);
					}
				});
				activity_apply_set_add_ll.addView(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除提示框
	 */
	private void confirmDelete(final CustomActivityApplyModel item){
		try {
			customDialog.showDialog("提示", "确定删除\"" + item.getInputName() + "\"项？", "确定", "取消", true);
			customDialog.setCancelable(true);
			
			customDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					customDialog.dismiss();
					// Items are matched by id and only marked deleted, never removed from the
					// list. index counts the non-deleted items before the match, which gives its
					// row: for [A active, B deleted, C active], deleting C counts only A, so row 1
					// is removed.
					if(applyItems.size() > 0){
						int index = 0;
						for (Iterator iterator = applyItems.iterator(); iterator.hasNext();) {
							CustomActivityApplyModel temp = (CustomActivityApplyModel) iterator.next();
							if(item.getId().equals(temp.getId())){
								temp.setStatus(statusDeleted);
								activity_apply_set_add_ll.removeViewAt(index);
								return;
							}
							// only items that are not deleted have a view in the layout
							if(!statusDeleted.equals(temp.getStatus())){
								index++;
							}
						}
					}
				}
			});
			
			customDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					customDialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 提交修改信息
	 */
	private void submitEdit(){
		try {
			// This only keeps the loading dialog from being shown twice; the request itself is
			// still sent on every call.
			if(!progressDialog.isShowing()){
				progressDialog.showLoading("");
			}
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					try {
						JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(t));
						DebugLog.trace("json", "" + jsonObject);
						// Only a result of "0" closes the screen, returning the model with a
						// "value" extra of "1"; any other result leaves the screen open with the
						// dialog dismissed and no message.
						if("0".equals(jsonObject.getString("result"))){
							Intent intent = new Intent();
							activityDetail.setFrom(applyItems);
							DebugLog.trace("update", activityDetail.toString());
							intent.putExtra("value", "1");
							intent.putExtra(extraModel, activityDetail);
							setResult(resultCode, intent);
							DebugLog.trace("key 2", "" + resultCode);
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Toast.makeText(ApplySetActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}
			};
			// The whole activity is resent with the model's current values, with the field list as
			// the froms entry.
			JSONObject params = new JSONObject();
			params.put("action", "articleEditV3");
			params.put("save", "edit");
			params.put("user_id", MyApplication.getCurrentUserId());
			params.put("id", activityDetail.getId());
			params.put("title", activityDetail.getTitle());
			params.put("type", activityDetail.getType());
			params.put("start_time", activityDetail.getStartTime());
			params.put("end_time", activityDetail.getEndTime());
			params.put("content", activityDetail.getContent());
			params.put("site", activityDetail.getSite());
			params.put("imgurl", activityDetail.getImgurl());
			params.put("froms", buildFormsJson());
			DebugLog.trace("jsonObject", "" + params);
			ApiRequest.postToServer(params.toString(), callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 组建提交修改信息数据
	 */
	private String buildFormsJson(){
		List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
		try {
			for (int y = 0; y < applyItems.size(); y++) {
				CustomActivityApplyModel item = applyItems.get(y);
				JSONObject jsonObject = null;
				// Items with no id or an "N" id are new and are always sent with an empty id and
				// their status, so even an item added and then deleted before saving is sent with
				// the deleted status. Items that already have a server id are sent only when
				// deleted; unchanged ones are left out.
				if(item.getId() == null || "".equals(item.getId()) || item.getId().startsWith("N")){
					jsonObject = new JSONObject();
					jsonObject.put("id", "");
					jsonObject.put("input_name", item.getInputName());
					jsonObject.put("status", item.getStatus());
					jsonObjects.add(jsonObject);
				}else{
					if(statusDeleted.equals(item.getStatus())){
						jsonObject = new JSONObject();
						jsonObject.put("id", item.getId());
						jsonObject.put("input_name", item.getInputName());
						jsonObject.put("status", item.getStatus());
						jsonObjects.add(jsonObject);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// List.toString joins the objects as JSON array text: for [id "5" active, id "7" deleted,
		// "N1" active] it gives [{"id":"7",...,"status":"1"},{"id":"",...,"status":"0"}].
		return jsonObjects.toString();
	}
}
