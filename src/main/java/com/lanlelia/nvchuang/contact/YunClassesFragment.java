/*
 * Loads one school's classes from the server and shows them in a list, with loading and failure
 * panels. onCreateView inflates the layout once per instance, then initViews wires the list to a
 * YunClassesAdapter. After that, loadClasses posts a request whose callback fills the adapter or
 * reveals the failure panel. The school_id comes from the hosting activity's intent, and
 * school_icon is used when present. The callback uses gson and the views set by initViews, so
 * initViews must run first.
 */
package com.lanlelia.nvchuang.contact;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.responseModel.YunClassesModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YunClassesFragment extends Fragment {

	/**
	 * Held per fragment instance, so the inflated view and its loaded data are reused across
	 * view recreations until onDestroy clears it.
	 */
	private View rootView;
	private Gson gson;
	private List<YunClassesModel> yunClasses;
	private YunClassesAdapter yunClassesAdapter;
	private LinearLayout loadingLayout;
	private LinearLayout loadFailLayout;
	private TextView failText;
	/**
	 * Gates the debug logs of the response and of failures.
	 */
	private boolean logEnabled = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call inflates and starts a load; later calls return the same view with
		// its data.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.emba_fragment, container, false);
			initViews(rootView);
			loadClasses();
		}
		return rootView;
	}

	private void initViews(View rootView) {

		try {
			loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
			loadFailLayout = (LinearLayout) rootView.findViewById(R.id.loading_fail_layout);
			failText = (TextView) rootView.findViewById(R.id.fail_txt);
			ListView yunClassesList = (ListView) rootView.findViewById(R.id.yun_classes_lv);
			yunClassesAdapter = new YunClassesAdapter(getContext());
			//学校头像获取
			if(getActivity().getIntent() != null){
				if(getActivity().getIntent().getStringExtra("school_icon") != null){
					yunClassesAdapter.setSchoolIcon(getActivity().getIntent().getStringExtra("school_icon"));
				}
			}
			yunClassesList.setAdapter(yunClassesAdapter);
			gson = new Gson();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void loadClasses() {
		try {

			AjaxCallBack<String> getYunClasses = new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {

					super.onSuccess(t);
					// Hidden before parsing, so every outcome below ends with the loading panel
					// gone.
					loadingLayout.setVisibility(View.GONE);
					try {
						JSONObject json = new JSONObject(ResponseDecoder.decode(t));
						if(logEnabled)
							Log.d("llh", "json : " + json);
						if ("0".equals(json.getString("result"))) {
							// If the result is "0" but data is empty, nothing else changes: the
							// list stays empty and no failure panel appears.
							if(!"".equals(json.getString("data")) && json.getString("data") != null){
								yunClasses = gson.fromJson(json.getString("data"), new TypeToken<List<YunClassesModel>>() {
								}.getType());
								yunClassesAdapter.setClasses(yunClasses, getActivity().getIntent().getStringExtra("school_id"));
							}
						}else{
							// Any result other than "0" is shown as no data.
							failText.setText("暂无数据");
							loadFailLayout.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						failText.setText("出错了:(");
						loadFailLayout.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if(logEnabled)
						Log.d("llh", errorNo + " : " + strMsg);
					loadingLayout.setVisibility(View.GONE);
					// The failure panel shows whatever text it already holds, since failText is
					// not set on this path.
					loadFailLayout.setVisibility(View.VISIBLE);

				}
			};

			// The request body is the school id from the intent, the current user id, is_mba_emba
			// fixed at "2" and the action "schoolClass".
			JSONObject json = new JSONObject();
			json.put("school_id", getActivity().getIntent().getStringExtra("school_id"));
			json.put("current_uid", MyApplication.getCurrentUid());
			json.put("is_mba_emba", "2");
			json.put("action", "schoolClass");
			ApiRequest.postToServer(json.toString(), getYunClasses);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		// Clearing the view makes the next onCreateView inflate and load again.
		rootView = null;
		
	}
}
