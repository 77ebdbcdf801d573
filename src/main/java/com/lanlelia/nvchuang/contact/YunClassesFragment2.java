/*
 * Fragment that shows one school's classes. On the first onCreateView it inflates the layout, sets
 * up a YunClassesAdapter on the list, passes school_icon from the host Activity's intent, and then
 * posts a "schoolClass" request carrying the school id from the same intent and the current user
 * id. The success callback hides the loading layout and decodes the response. When the result is
 * "0" and data is non-empty, it parses data with Gson into YunClassesModel rows and hands them to
 * the adapter with the school id; any other result, or a parse error, shows the failure layout
 * with a message. A network failure also hides loading and shows the failure layout.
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

public class YunClassesFragment2 extends Fragment {

    /**
     * Held per instance, so a later onCreateView of this fragment reuses it and skips setup
     * and loading until onDestroy clears it.
     */
    private View rootView;

    private LinearLayout loadingLayout;
    private LinearLayout loadingFailLayout;
    private TextView failText;
    private List<YunClassesModel> classesList;
    private YunClassesAdapter adapter;

    private Gson gson;
    private boolean debug = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup and loading run only when no root view is held, so a returning view is shown
        // without refetching.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mba_fragment, container, false);
            // Must run before loadClasses because the callbacks use the layouts, adapter and gson
            // assigned here.
            initViews(rootView);
            loadClasses();
        }
        return rootView;
    }

    private void initViews(View rootView) {
        try {
            loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
            loadingFailLayout = (LinearLayout) rootView.findViewById(R.id.loading_fail_layout);
            failText = (TextView) rootView.findViewById(R.id.fail_txt);
            ListView yunClassesLv = (ListView) rootView.findViewById(R.id.yun_classes_lv);
            adapter = new YunClassesAdapter(getContext());
            // The icon is passed on only when the extra is present; otherwise the adapter's
            // schoolIcon stays null.
            if (getActivity().getIntent() != null) {
                if (getActivity().getIntent().getStringExtra("school_icon") != null) {
                    adapter.setSchoolIcon(getActivity().getIntent().getStringExtra("school_icon"));
                }
            }
            yunClassesLv.setAdapter(adapter);

            // Created here because onSuccess needs it to parse the class list.
            gson = new Gson();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    private void loadClasses() {
        try {
            AjaxCallBack callBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    // Loading is hidden on both success and failure, so the spinner never stays
                    // once a reply arrives.
                    loadingLayout.setVisibility(View.GONE);
                    try {
                        // The raw body is first passed through ResponseDecoder and only then
                        // parsed as JSON; any exception in this block shows the failure layout
                        // with its error text.
                        JSONObject jsonResponse = new JSONObject(ResponseDecoder.decode(s));
                        if (debug)
                            Log.d("llh", "json : " + jsonResponse);
                        if ("0".equals(jsonResponse.getString("result"))) {
                            // A missing result or data key throws and ends in the catch. An empty
                            // array still reaches the adapter, which then shows no rows and no
                            // failure layout.
                            if (!"".equals(jsonResponse.getString("data")) && jsonResponse.getString("data") != null) {
                                classesList = gson.fromJson(jsonResponse.getString("data"), new TypeToken<List<YunClassesModel>>() {
                                }.getType());
                                // Reads the school id from the host Activity's intent again when
                                // the reply arrives, so the adapter's icon choice matches the id
                                // that was sent.
                                adapter.setClasses(classesList, getActivity().getIntent().getStringExtra("school_id"));
                            }
                        } else {
                            failText.setText("暂无数据");
                            loadingFailLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        failText.setText("出错了:(");
                        loadingFailLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (debug)
                        Log.d("llh", errorNo + " : " + strMsg);
                    loadingLayout.setVisibility(View.GONE);
                    loadingFailLayout.setVisibility(View.VISIBLE);
                }
            };
            // The request body is a JSON object holding the school id, the current user id, a
            // fixed flag and the action name.
            JSONObject params = new JSONObject();
            params.put("school_id", getActivity().getIntent().getStringExtra("school_id"));
            params.put("current_uid", MyApplication.getCurrentUid());
            params.put("is_mba_emba", "1");
            params.put("action", "schoolClass");
            ApiRequest.postToServer(params.toString(), callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the held view makes a later onCreateView on this instance inflate and load
        // again.
        rootView = null;
    }
}
