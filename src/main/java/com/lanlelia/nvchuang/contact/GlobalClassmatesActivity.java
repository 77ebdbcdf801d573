/*
 * Lists the members of a school, optionally narrowed to one class, as FriendsModel rows in
 * ContactListAdapter. onCreate sets up the XListView and its header, reads the school, class and
 * class-name extras, then posts a schoolUser request. A successful response replaces the adapter's
 * list and shows the list view. The header's class row appears when class_id is an empty string
 * and opens ClassesTypeActivity for the same school. A non-"0" result only hides the loading
 * layout, while parse errors and transport failures reveal the failure layout.
 */
package com.lanlelia.nvchuang.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.common.XListView.IXListViewListener;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.responseModel.FriendsModel;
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

public class GlobalClassmatesActivity extends BaseActivity implements OnClickListener, IXListViewListener {
    private XListView listView;
    private TranslateAnimation listViewAnim, titleAnim;
    private View headerView, titleLayout;
    /**
     * Copied straight from the intent, so each may be null; see the request below for how null
     * values are sent.
     */
    private String schoolId, classId, className;
    private ContactListAdapter adapter;
    private LinearLayout loadingLayout, overlayLayout, loadFailLayout;
    private TextView overlayText;
    /**
     * Starts as an empty list in readIntentExtras and is replaced by each successful parse.
     */
    private List<FriendsModel> friends;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.classmates_view);
        initViews();
        readIntentExtras();
        loadMembers();
    }

    private void initViews() {
        try {
            gson = new Gson();
            titleLayout = findViewById(R.id.title_layout_ll);
            Button leftBtn = (Button) findViewById(R.id.left_btn);
            loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
            loadFailLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
            listView = (XListView) findViewById(R.id.contact_view_lv);
            overlayLayout = (LinearLayout) findViewById(R.id.contact_view_overlay_ll);
            overlayText = (TextView) findViewById(R.id.contact_view_overlay_tv);
            headerView = View.inflate(this, R.layout.classmates_head, null);
            // class_rl lives in the inflated header, so it is looked up on headerView rather than
            // on the activity.
            RelativeLayout classRl = (RelativeLayout) headerView.findViewById(R.id.class_rl);
            // Only an explicitly empty class_id shows the class row; a missing extra is null,
            // which leaves the row at its layout visibility.
            if ("".equals(getIntent().getStringExtra("class_id"))) {
                classRl.setVisibility(View.VISIBLE);
            }
            listView.addHeaderView(headerView);
            // Paging and refreshing are off, so the empty onRefresh and onLoadMore below are never
            // needed for loading.
            listView.setPullLoadEnable(false);
            listView.setCanRefresh(false);
            listView.setXListViewListener(this);
            leftBtn.setOnClickListener(this);
            // The class row gets this activity as its click listener, which is handled by the
            // class_rl case in onClick.
            classRl.setOnClickListener(this);
            leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
            adapter = new ContactListAdapter(this);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void readIntentExtras() {
        try {
            // Seeds the adapter with an empty list so it has data before the request returns.
            friends = new ArrayList<FriendsModel>();
            schoolId = getIntent().getStringExtra("school_id");
            classId = getIntent().getStringExtra("class_id");
            // Extras are not defaulted here, so a missing class_name sets the title to null, which
            // a TextView shows as empty text.
            className = getIntent().getStringExtra("class_name");
            ((TextView) findViewById(R.id.middle_tv)).setText(className);
            adapter.setData(friends);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
        case 0:
            try {
                titleLayout.setVisibility(View.VISIBLE);
                titleLayout.startAnimation(titleAnim);
                listView.startAnimation(listViewAnim);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
    }

    private void loadMembers() {
        try {
            AjaxCallBack ajaxCallBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    // Loading is hidden before parsing, so it disappears even when the response
                    // turns out to be unusable.
                    loadingLayout.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(t));
                        // Any result other than "0" falls through, with loading hidden and neither
                        // the list nor the failure layout shown.
                        if ("0".equals(jsonObject.getString("result"))) {
                            if (!"".equals(jsonObject.getString("data")) && jsonObject.getString("data") != null) {
                                // The TypeToken subclass keeps List<FriendsModel> so Gson returns
                                // model objects, not maps.
                                friends = gson.fromJson(jsonObject.getString("data"),
                                        new TypeToken<List<FriendsModel>>() {
                                        }.getType());
                                adapter.setData(friends);
                                // The list is made visible only after members have arrived.
                                listView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse errors show the failure layout without changing its text.
                        loadFailLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    loadingLayout.setVisibility(View.GONE);
                    loadFailLayout.setVisibility(View.VISIBLE);
                }
            };
            JSONObject jsonObject = new JSONObject();
            // JSONObject.put removes a key whose value is null, so a missing school_id or class_id
            // extra is left out of the request, while an empty string is sent as it is.
            jsonObject.put("school_id", schoolId);
            jsonObject.put("class_id", classId);
            jsonObject.put("current_uid", MyApplication.getCurrentUserId());
            jsonObject.put("action", "schoolUser");
            ApiRequest.postToServer(jsonObject.toString(), ajaxCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
            case R.id.left_btn:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            // Opens ClassesTypeActivity for the same school, passing the class name under the
            // school_name key.
            case R.id.class_rl:
                Intent intent = new Intent();
                intent.setClass(this, ClassesTypeActivity.class);
                intent.putExtra("school_id", schoolId);
                intent.putExtra("school_name", className);
                // school_icon is forwarded only when this activity received one.
                if (getIntent().getStringExtra("school_icon") != null) {
                    intent.putExtra("school_icon", getIntent().getStringExtra("school_icon"));
                }
                startActivity(intent);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish and the transition are wrapped so that an exception is only logged and the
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
}
