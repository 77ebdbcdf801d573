/*
 * Lists the classes of a community. It sets the title from the school_name extra, or a fixed label
 * when that extra is absent, and posts one getAddressListClassList request. The parsed
 * CommunityClassesModel list goes to CommunityClassesAdapter together with the school_id and
 * school_icon extras. The loading layout is hidden on any response, and a non-"0" result, a parse
 * error or a transport failure reveals the failure layout. Back navigation from the title button
 * or the back key finishes the activity with a slide-right transition.
 */
package com.lanlelia.nvchuang.contact;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.CommunityClassesModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityClassesActivity extends BaseActivity implements OnClickListener {
    private CommunityClassesAdapter adapter;
    /**
     * Intent extra keys for this screen; the code below reads the same keys as literal strings.
     */
    public static String SCHOOL_ID_EXTRA = "school_id";
    public static String SCHOOL_NAME_EXTRA = "school_name";
    public static String SCHOOL_ICON_EXTRA = "school_icon";
    private Gson gson;
    private LinearLayout loadingLayout, loadFailLayout;
    private TextView failText;
    /**
     * Holds the most recently parsed list; it stays null until a response arrives with result "0"
     * and non-empty data.
     */
    private List<CommunityClassesModel> classes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.classes);
        initViews();
        loadClasses();
    }

    private void initViews() {
        // Exceptions while finding or wiring views are logged and swallowed, so onCreate still
        // goes on to call loadClasses.
        try {
            loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
            loadFailLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
            failText = (TextView) findViewById(R.id.fail_txt);
            ListView yunClassesListView = (ListView) findViewById(R.id.yun_classes_lv);
            // When school_name is absent the title falls back to the fixed class label.
            if (getIntent().getStringExtra("school_name") != null) {
                ((TextView) findViewById(R.id.middle_tv)).setText(getIntent().getStringExtra("school_name"));
            } else {
                ((TextView) findViewById(R.id.middle_tv)).setText("班级");
            }
            Button leftBtn = (Button) findViewById(R.id.left_btn);
            leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
            leftBtn.setOnClickListener(this);
            adapter = new CommunityClassesAdapter(this);
            yunClassesListView.setAdapter(adapter);
            gson = new Gson();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadClasses() {
        try {
            AjaxCallBack ajaxCallBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    loadingLayout.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(t));
                        // Logs the decoded JSON under the json tag before its result is checked.
                        DebugLog.trace("json",""+jsonObject);
                        if ("0".equals(jsonObject.getString("result"))) {
                            // An empty data string skips the adapter update, leaving only the
                            // loading layout hidden.
                            if (!"".equals(jsonObject.getString("data")) && jsonObject.getString("data") != null) {
                                // The TypeToken subclass carries List<CommunityClassesModel> so
                                // Gson builds model objects, not maps.
                                classes = gson.fromJson(jsonObject.getString("data"),
                                        new TypeToken<List<CommunityClassesModel>>() {
                                        }.getType());
                                // The school_icon extra is handed to setSchoolName only when
                                // present; without it setSchoolName is not called.
                                if (getIntent().getStringExtra("school_icon") != null) {
                                    adapter.setSchoolName(getIntent().getStringExtra("school_icon"));
                                }
                                // setData also receives the school_id extra, which is null if the
                                // caller did not supply one.
                                adapter.setData(classes, getIntent().getStringExtra("school_id"));
                            }
                        } else {
                            failText.setText("暂无数据");
                            loadFailLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Decoding, JSON and Gson errors all end here with the error message
                        // instead of the no-data one.
                        failText.setText("出错了:(");
                        loadFailLayout.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // Logs the error number and message before switching from the loading layout
                    // to the failure layout.
                    DebugLog.trace("failure",errorNo + " : " + strMsg);
                    loadingLayout.setVisibility(View.GONE);
                    loadFailLayout.setVisibility(View.VISIBLE);
                }
            };
            JSONObject jsonObject = new JSONObject();
            // The community id is a fixed value in the request body rather than one read from the
            // intent.
            jsonObject.put("community_id", "84");
            jsonObject.put("current_uid", MyApplication.getCurrentUserId());
            jsonObject.put("action", "getAddressListClassList");
            ApiRequest.postToServer(jsonObject.toString(), ajaxCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish and the transition are wrapped so that any exception is only logged and the
            // key event still reaches the superclass.
            try {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        try {
            // Only the left title button is handled; clicks from any other view do nothing.
            switch (v.getId()) {
                case R.id.left_btn:
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
