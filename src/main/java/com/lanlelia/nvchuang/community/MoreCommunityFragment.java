/*
 * Shows a pull-to-refresh list of communities fetched from the server and lets the user apply to
 * join one. onCreateView builds the view tree once, and initViews wires the dialogs and list,
 * sends the first getCommunityListV2 request and registers the scroll-to-top receiver.
 * listCallback turns the decoded response into communities, caches the raw list and binds the
 * adapter; on network failure it falls back to that cache. The adapter is given messageHandler,
 * which receives what 0 messages that pick a row and open a confirm dialog; confirming sends
 * communityApply, and applyCallback restores the row's button. The applying flag blocks new
 * selections while an apply is in flight.
 */
package com.lanlelia.nvchuang.community;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.CustomCommitDialog;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.common.XListView.IXListViewListener;
import com.lanlelia.nvchuang.community.used.CloudCommnunityModel;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.community.used.JoinBtnAndProgressBarModel;
import com.lanlelia.nvchuang.community.used.MoreCloudCommunityAdapter;
import com.lanlelia.nvchuang.community.used.NewMoreCloudCommnityAdapter;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreCommunityFragment extends BaseCommunityFragment implements
		IXListViewListener {

	/**
	 * Shown only when the failure text is tapped to retry, and cancelled by both list callbacks.
	 */
	public CustomProDialog progressDialog;
	private XListView listView;
	/**
	 * Replaced whole by each list response and handed to the adapter as the same instance, so
	 * selectedPosition indexes both.
	 */
	private List<CloudCommnunityModel> communities;
	private LinearLayout loadingLayout;
	private View loadingFailLayout;
	private TextView failText;

	private NewMoreCloudCommnityAdapter adapter;

	private int selectedPosition;
	/**
	 * Set to true when the user confirms an apply, and back to false by both applyCallback paths;
	 * while it is true, messageHandler ignores taps on other rows.
	 */
	private boolean applying = false;
	/**
	 * The button and progress bar belong to the tapped row; they swap visibility while an apply
	 * request runs.
	 */
	private Button applyButton;
	private CustomCommitDialog commitDialog;
	private ProgressBar applyProgressBar;
	/**
	 * Captured when a row is selected, then read later by buildApplyParams.
	 */
	private String communityId;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DebugLog.trace("more community fragment", "onCreateView");
		// Reusing the cached tree keeps initViews from running again, which would send another
		// list request and register the receiver a second time.
		if (rootView == null) {
			rootView = LayoutInflater.from(getContext()).inflate(
					R.layout.new_more_cloud_community_view, null);
			initViews(rootView);
		}
		return rootView;
	}

	public void initViews(View parent) {
		try {
			// The dialog theme is looked up by resource name at runtime rather than through a
			// generated R constant.
			commitDialog = new CustomCommitDialog(getContext(),
					getResources().getIdentifier("Theme_dialog", "style",
							getContext().getPackageName()));
			// This dialog can only be closed by its sure button, whose handler re-enables the
			// apply button.
			commitDialog.setCanceledOnTouchOutside(false);
			commitDialog.setCancelable(false);

			progressDialog = new CustomProDialog(getContext(),
					resources.getIdentifier("Theme_dialog", "style",
							getContext().getPackageName()));
			listView = (XListView) parent
					.findViewById(R.id.more_cloud_community_lv);
			loadingLayout = (LinearLayout) parent
					.findViewById(R.id.loading_layout);
			loadingFailLayout = parent.findViewById(R.id.loading_fail_layout);
			failText = (TextView) parent.findViewById(R.id.fail_txt);

			listView.setCanRefresh(true);
			// Only pull-to-refresh is enabled; the whole list arrives in one response, so
			// onLoadMore does nothing.
			listView.setCanLoadMore(false);
			listView.setXListViewListener(this);

			// Stays disabled until an error path sets retry text and enables it, so a tap can only
			// retry after a failure.
			failText.setEnabled(false);
			failText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						progressDialog.showLoading("正在加载...");
						loadList(buildListParams());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});

			try {
				loadList(buildListParams());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			IntentFilter filter = new IntentFilter();
			filter.addAction(MyApplication.ACTION_SCROLL_TOP);
			// Registered once per fragment instance and unregistered in onDestroy.
			MyApplication.registerNotExported(getActivity(), refreshReceiver, filter);

			// Broadcast once, when the views are first built, with is_show set to false.
			Intent intent = new Intent(MyApplication.ACTION_SHOW_CHANGED);
			intent.putExtra("is_show", false);
			getActivity().sendBroadcast(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Scrolls the list back to the top when the matching broadcast arrives
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (MyApplication.ACTION_SCROLL_TOP.equals(intent.getAction())
						&& listView != null) {
					listView.setSelection(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					// A second selection during an apply would overwrite the row views and
					// communityId that applyCallback still needs.
					if (applying) {
						break;
					}
					// arg1 is the row index into communities, and the row's views arrive as a
					// serializable "model" in the message data.
					selectedPosition = msg.arg1;
					JoinBtnAndProgressBarModel model = (JoinBtnAndProgressBarModel) msg
							.getData().getSerializable("model");

					applyButton = (Button) model.getBtn();
					applyProgressBar = (ProgressBar) model.getProgressBar();
					communityId = communities.get(selectedPosition)
							.getCommunityId();
					showApplyConfirm(communities.get(selectedPosition)
							.getCommunityName());
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Produces a body such as {"action":"getCommunityListV2","user_id":"…"}; an apply uses the
	 * same form with a different action.
	 */
	public String buildListParams() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("action", "getCommunityListV2");
		json.put("user_id", MyApplication.getUserInfo().getUserId());
		return json.toString();
	}

	@Override
	public void onRefresh() {
		try {
			loadList(buildListParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadMore() {

	}

	private void loadList(String params) {
		sendRequestWithExtra("", params, listCallback);
	}

	AjaxCallBack<String> listCallback = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String data) {
			super.onSuccess(data);
			// Clears the loading view and any earlier failure before parsing, so a successful
			// retry hides the error.
			failText.setEnabled(false);
			loadingLayout.setVisibility(View.GONE);
			loadingFailLayout.setVisibility(View.GONE);

			if (progressDialog.isShowing())
				progressDialog.cancel();
			try {
				JSONObject responseJson = new JSONObject(
						ResponseDecoder.decode(data));
				// A result of "0" means success; "data" holds an object whose "list" field is the
				// array that Gson parses into models.
				if ("0".equals(responseJson.getString("result"))) {
					JSONObject json = new JSONObject(
							responseJson.getString("data"));
					JSONObject listObject = new JSONObject(json.toString());
					List<CloudCommnunityModel> newList = gson.fromJson(
							listObject.getString("list"),
							new TypeToken<List<CloudCommnunityModel>>() {
							}.getType());

					// The raw list JSON is saved before the null check so that onFailure can
					// rebuild the list from it offline.
					MyApplication.saveCommunityCache(listObject
							.getString("list"));

					// Gson yields null for a JSON null list; an empty list keeps later size() and
					// get() calls working.
					if (newList == null) {
						communities = new ArrayList<CloudCommnunityModel>();
					} else {
						communities = newList;
					}

					// The first response creates and attaches the adapter; later refreshes reuse
					// it and only notify it.
					if (adapter == null) {
						adapter = new NewMoreCloudCommnityAdapter(
								getContext(), messageHandler);
						listView.setAdapter(adapter);
						adapter.setMList(communities);
					} else {
						adapter.setMList(communities);
						adapter.notifyDataSetChanged();
					}
				} else {
					// A non-zero result attaches a fresh adapter over an empty list, clearing the
					// rows, and shows the server's "msg".
					adapter = new NewMoreCloudCommnityAdapter(getContext(),
							messageHandler);
					communities = new ArrayList<CloudCommnunityModel>();
					listView.setAdapter(adapter);
					adapter.setMList(communities);
					Toast.makeText(getContext(),
							responseJson.getString("msg"), Toast.LENGTH_SHORT)
							.show();
				}

				listView.stopRefresh();

			} catch (Exception e) {
				e.printStackTrace();
				listView.stopRefresh();

				// Parse errors show the error text and enable tapping it to reload.
				loadingFailLayout.setVisibility(View.VISIBLE);
				failText.setText("出错了 :(");
				failText.setEnabled(true);
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			try {

				if (progressDialog.isShowing())
					progressDialog.cancel();
				loadingLayout.setVisibility(View.GONE);
				listView.stopRefresh();

				// Fall back to the cached list when the request fails
				communities = gson.fromJson(MyApplication.getCommunityCache(),
						new TypeToken<List<CloudCommnunityModel>>() {
						}.getType());

				// When the cache is missing or empty, the network error text is shown and retry is
				// enabled; an empty list is still bound so the adapter has data.
				if (communities == null || communities.size() == 0) {
					loadingFailLayout.setVisibility(View.VISIBLE);
					failText.setText("网络错误，点击刷新");
					failText.setEnabled(true);
					communities = new ArrayList<CloudCommnunityModel>();
				}

				if (adapter == null) {
					adapter = new NewMoreCloudCommnityAdapter(getContext(),
							messageHandler);
					listView.setAdapter(adapter);
					adapter.setMList(communities);
				} else {
					adapter.setMList(communities);
					adapter.notifyDataSetChanged();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	private void showApplyConfirm(String communityName) {
		try {
			customDialog.showMessage("提示", "确定申请 “" + communityName + "” ?",
					"确定", "取消", true);
			customDialog.getSureBtn().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The row's button is hidden behind its progress bar, and the static mPosition
					// records the row until an apply outcome resets it to -1.
					customDialog.dismiss();
					applyButton.setVisibility(View.GONE);
					applyProgressBar.setVisibility(View.VISIBLE);
					MoreCloudCommunityAdapter.mPosition = selectedPosition;
					applying = true;

					try {
						sendApply(buildApplyParams());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			customDialog.getCancelBtn().setOnClickListener(
					new OnClickListener() {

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
	 * Shows a server rejection in the non-cancelable commitDialog; its sure button restores the
	 * row's apply button.
	 */
	private void showApplyError(String msg) {
		try {
			commitDialog.showMessage("提示", msg, "确定", "取消", false);
			commitDialog.getSureBtn().setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							commitDialog.dismiss();
							applyButton.setEnabled(true);
							applyButton
									.setText(R.string.cloud_community_application);

						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String buildApplyParams() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("action", "communityApply");
		json.put("user_id", MyApplication.getUserInfo().getUserId());
		// The community_id is the one captured when the row was tapped, not one read at the moment
		// of sending.
		json.put("community_id", communityId);

		return json.toString();
	}

	private void sendApply(String params) {
		sendRequestWithExtra("", params, applyCallback);
	}

	AjaxCallBack<String> applyCallback = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String data) {
			super.onSuccess(data);

			// These resets run before parsing, so the row is restored whether the response is
			// accepted, rejected or unreadable.
			MoreCloudCommunityAdapter.mPosition = -1;
			applying = false;
			applyProgressBar.setVisibility(View.GONE);
			applyButton.setVisibility(View.VISIBLE);

			try {
				JSONObject responseJson = new JSONObject(
						ResponseDecoder.decode(data));

				if ("0".equals(responseJson.getString("result"))) {
					applyButton.setText(R.string.cloud_community_applied);
					applyButton.setClickable(false);
					applyButton
							.setBackgroundResource(R.drawable.gray_round_button);

					// Flags CloudCommunityFragment to reload its data.
					CloudCommunityFragment.needsReload = true;

					// Marking the model with isJoin "2" keeps the applied state when the adapter
					// redraws this row.
					communities.get(selectedPosition).setIsJoin("2");

					adapter.notifyDataSetChanged();

					Toast.makeText(getContext(),
							responseJson.getString("message"),
							Toast.LENGTH_SHORT).show();
				} else {
					// A rejection leaves the button clickable so the user can apply again after
					// closing the error dialog.
					showApplyError(responseJson.getString("message"));
					applyButton.setText(R.string.cloud_community_application);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A body that cannot be parsed restores the row's button and shows a generic
				// toast.
				MoreCloudCommunityAdapter.mPosition = -1;
				applyProgressBar.setVisibility(View.GONE);
				applyButton.setVisibility(View.VISIBLE);
				applyButton.setText(R.string.cloud_community_application);
				Toast.makeText(getContext(), "貌似出了点问题", Toast.LENGTH_SHORT)
						.show();

			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// A network failure restores the row's button the same way and shows a longer toast.
			MoreCloudCommunityAdapter.mPosition = -1;
			applying = false;
			applyProgressBar.setVisibility(View.GONE);
			applyButton.setVisibility(View.VISIBLE);
			applyButton.setText(R.string.cloud_community_application);
			Toast.makeText(getContext(), "您的网络不给力～", Toast.LENGTH_LONG).show();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initViews, which ran once for this fragment instance.
		getActivity().unregisterReceiver(refreshReceiver);
	}

}
