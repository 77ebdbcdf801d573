/*
 * Loading and deleting change the shared DynamicModelCache first, then write the whole list to
 * preferences as JSON and hand it to the adapter, so the stored copy, the shared list and the rows
 * stay alike. A praise only updates the cache in place and redraws the rows, so the stored copy
 * keeps the old praise state until the next load or delete. Every server call sends a JSON body
 * whose action names the operation, and a reply decoded by ResponseDecoder counts as success only
 * when its result is "0". The unread count is read from the local database once at creation and
 * from broadcasts afterwards; both feed the static hasNewMessage that showNewMsgBar reads.
 */
package com.lanlelia.nvchuang.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.community.used.DynamicModel;
import com.lanlelia.nvchuang.community.used.StringUtils;
import com.lanlelia.nvchuang.database.LocalDataManager;
import com.lanlelia.nvchuang.dynamic.used.NewDynamicAdapter;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.AppPreferences;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态社区, opened from the discovery tab. The list kept in preferences shows at once, then the
 * newest page comes from the server (getDynamicList, topic_id "0"); pulling down reloads it and
 * the footer loads the page after the last row. The list itself is DynamicModelCache.models,
 * which the publish and detail screens update, so it is shown again on every resume. The right
 * button publishes (AddDynamicActivity); the bar above the list, shown while new comments or
 * praises are unread, opens DynamicNewMsgListActivity. Row taps come back from NewDynamicAdapter
 * through handler: 0 praises, 1 cancels a praise, 3 deletes one's own dynamic.
 */
public class DynamicActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	/** Set while new comments or praises are unread; DynamicNewMsgListActivity clears it. */
	public static boolean hasNewMessage = false;

	/** Rows the server sends per page; a shorter page is the last. */
	private static final int PAGE_SIZE = 20;

	/**
	 * onRefresh and onLoadMore are reached through the IXListViewListener set in onCreate; the
	 * footer is turned on only after a full page.
	 */
	private XListView listView;
	/**
	 * Built with handler, so row taps come back here as messages rather than as direct calls.
	 */
	private NewDynamicAdapter adapter;
	private TextView newMsgText;
	/**
	 * Holds the JSON copy of the list that is read at start and rewritten after each load or
	 * delete.
	 */
	private AppPreferences preferences;
	/**
	 * The anonymous subclass keeps the generic argument at run time, so Gson can build a List of
	 * DynamicModel; the same type reads the stored copy and each server page.
	 */
	private Type listType = new TypeToken<List<DynamicModel>>() {
	}.getType();

	/** The unread count the new-message bar shows. */
	private int newMsgCount = 0;

	/**
	 * Replaces the count rather than adding to it; a broadcast without the extra gives 0 and hides
	 * the bar.
	 */
	private BroadcastReceiver newMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			newMsgCount = intent.getIntExtra(MyApplication.dynamicCountExtra, 0);
			hasNewMessage = newMsgCount > 0;
			showNewMsgBar();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.dynamic_list);
		((TextView) findViewById(R.id.middle_tv)).setText(R.string.discovery_main_community);
		Button leftBtn = (Button) findViewById(R.id.left_btn);
		leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
		leftBtn.setOnClickListener(this);
		Button rightBtn = (Button) findViewById(R.id.right_btn);
		rightBtn.setBackgroundResource(R.mipmap.ic_action_publish);
		rightBtn.setOnClickListener(this);
		newMsgText = (TextView) findViewById(R.id.dynamic_new_msg_tv);
		newMsgText.setOnClickListener(this);
		listView = (XListView) findViewById(R.id.dynamic_lv);
		listView.setXListViewListener(this);
		// handler is declared further down, but as a field initializer it already exists when
		// onCreate runs.
		adapter = new NewDynamicAdapter(this, handler);
		listView.setAdapter(adapter);

		preferences = new AppPreferences(this);
		// The stored list shows at once, before the first page request answers; it is read with
		// the same gson and listType that each save writes with.
		adapter.setModels(DynamicModelCache.loadModels(gson, preferences, listType));
		LocalDataManager localDataManager = new LocalDataManager();
		localDataManager.open(this);
		// Seeds the count once from the local database; after this only newMsgReceiver changes it.
		newMsgCount = localDataManager.countUnreadDynamicMsgs(MyApplication.getCurrentUserId());
		hasNewMessage = newMsgCount > 0;
		// onDestroy unregisters this same receiver object, so the two calls must stay paired.
		MyApplication.registerNotExported(this, newMsgReceiver, new IntentFilter(MyApplication.dynamicMsgAction));
		// The first load runs at once, just as a pull-down would.
		onRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		adapter.setModels(DynamicModelCache.models);
		// Also picks up a hasNewMessage cleared by DynamicNewMsgListActivity while this screen was
		// behind it.
		showNewMsgBar();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(newMsgReceiver);
	}

	/**
	 * Visibility follows the flag, not the count: with hasNewMessage true and newMsgCount 3 the
	 * bar reads "3条新消息", and with the flag false it hides whatever the count is.
	 */
	private void showNewMsgBar() {
		if (hasNewMessage) {
			newMsgText.setText(newMsgCount + "条新消息");
			newMsgText.setVisibility(View.VISIBLE);
		} else {
			newMsgText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			// Runs right after finish so the closing screen slides out to the right.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.right_btn:
			startActivity(new Intent(this, AddDynamicActivity.class));
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case R.id.dynamic_new_msg_tv:
			startActivity(new Intent(this, DynamicNewMsgListActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// "0" asks for the newest page, which loadPage merges into the list instead of appending.
		loadPage("0");
	}

	@Override
	public void onLoadMore() {
		// The last row's id is the cursor, so the next page starts after it.
		loadPage(adapter.getLastItemId());
	}

	/** One page of dynamics after lastId ("0": the newest); the first page is merged into the list, later ones appended. */
	private void loadPage(final String lastId) {
		try {
			JSONObject json = new JSONObject();
			json.put("action", "getDynamicList");
			json.put("current_uid", MyApplication.getCurrentUserId());
			json.put("topic_id", lastId);
			sendRequest(json.toString(), new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						JSONObject reply = new JSONObject(ResponseDecoder.decode(t));
						if ("0".equals(reply.getString("result"))) {
							List<DynamicModel> page = gson.fromJson(reply.getString("data"), listType);
							// lastId is the captured parameter, so a refresh and a load-more that
							// are in flight at once each keep their own kind.
							if ("0".equals(lastId)) {
								DynamicModelCache.mergeModels(page);
							} else {
								DynamicModelCache.appendModels(page);
							}
							preferences.setDynamicData(gson.toJson(DynamicModelCache.models));
							adapter.setModels(DynamicModelCache.models);
							// With PAGE_SIZE 20, a page of 20 keeps the footer on, while a page of
							// 13, or an empty one, turns it off.
							listView.setPullLoadEnable(page.size() >= PAGE_SIZE);
						} else {
							Toast.makeText(DynamicActivity.this, reply.optString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// Any parse failure, such as a reply without result or data, ends up here;
						// the return skips stopRefresh and stopLoadMore, leaving refreshFailed to
						// end the pull.
						e.printStackTrace();
						Toast.makeText(DynamicActivity.this, "您的网络不给力～", Toast.LENGTH_LONG).show();
						listView.refreshFailed();
						return;
					}
					// The same callback serves both refresh and load-more, so both are stopped
					// whichever one started; a server error with a message also reaches here.
					listView.stopRefresh();
					listView.stopLoadMore();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Toast.makeText(DynamicActivity.this, "您的网络不给力～", Toast.LENGTH_LONG).show();
					// Matches the parse-failure path, with the same toast and refreshFailed.
					listView.refreshFailed();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Praises (isCancel "0") or cancels the praise of the dynamic at position; the row changes when the server agrees. */
	private void praise(final int position, final DynamicModel model, final String isCancel) {
		try {
			JSONObject json = new JSONObject();
			json.put("action", "dynamicPraise");
			json.put("current_uid", MyApplication.getCurrentUserId());
			// Here topic_id is the dynamic's own id, while in loadPage it carries the paging
			// cursor.
			json.put("topic_id", model.getId());
			json.put("is_cancel", isCancel);
			sendRequest(json.toString(), new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						JSONObject reply = new JSONObject(ResponseDecoder.decode(t));
						if ("0".equals(reply.getString("result"))) {
							// toInt turns a missing or non-numeric count into 0; praising at "5"
							// gives 6, and cancelling at "0" gives -1, which Math.max below raises
							// to 0.
							int count = StringUtils.toInt(model.getPraiseCount()) + ("0".equals(isCancel) ? 1 : -1);
							DynamicModelCache.updateModel(position, "0".equals(isCancel) ? "1" : "0",
									String.valueOf(Math.max(count, 0)));
							// The model is changed in place, so a redraw is enough; the
							// preferences copy is not rewritten here.
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(DynamicActivity.this, reply.optString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Toast.makeText(DynamicActivity.this, "您的网络不给力～", Toast.LENGTH_LONG).show();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Asks first, then deletes the dynamic (delDynamic) and drops it from the list. */
	private void delete(final DynamicModel model) {
		customDialog.showDialog("提示", "是否删除该动态", "确定", "取消", true);
		// setOnClickListener replaces the previous listener, so reusing the one dialog never
		// leaves an older delete attached.
		customDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the request so the dialog does not wait on the network.
				customDialog.dismiss();
				try {
					JSONObject json = new JSONObject();
					json.put("action", "delDynamic");
					json.put("topic_id", model.getId());
					sendRequest(json.toString(), new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							try {
								JSONObject reply = new JSONObject(ResponseDecoder.decode(t));
								if ("0".equals(reply.getString("result"))) {
									// Removal goes by id rather than position, so rows that shift
									// between the tap and the reply do not matter.
									DynamicModelCache.removeModel(model.getId());
									preferences.setDynamicData(gson.toJson(DynamicModelCache.models));
									adapter.setModels(DynamicModelCache.models);
								}
								// The server's msg is shown whether the delete worked or not.
								Toast.makeText(DynamicActivity.this, reply.optString("msg"), Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Toast.makeText(DynamicActivity.this, "您的网络不给力～", Toast.LENGTH_LONG).show();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		customDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
	}

	/** NewDynamicAdapter's row messages: arg1 is the position, obj the row's DynamicModel. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes other than 0, 1 and 3 fall to default and do nothing.
			switch (msg.what) {
			case 0:
				praise(msg.arg1, (DynamicModel) msg.obj, "0");
				break;
			case 1:
				praise(msg.arg1, (DynamicModel) msg.obj, "1");
				break;
			case 3:
				DynamicModel model = (DynamicModel) msg.obj;
				// Delete is offered only for one's own dynamic; a null author id fails equals and
				// is ignored.
				if (MyApplication.getCurrentUserId().equals(model.getAuthorId())) {
					delete(model);
				}
				break;
			default:
				break;
			}
		}
	};
}
