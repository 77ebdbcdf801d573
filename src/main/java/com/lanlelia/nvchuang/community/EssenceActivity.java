/*
 * Lists a community's essence topics with pull-to-refresh and paging, and lets the user delete a
 * topic or toggle support for it. loadTopics posts GetTopicListV2 with is_essence "1" and the
 * cursor lastTopicId. Its callback replaces the list for a first page and appends for later pages.
 * The adapter reports taps through handler: message 0 asks to delete the topic at arg1, and
 * message 1 toggles support, with arg2 as the current state. Deletion runs through
 * showDeleteDialog, buildDeleteJson and deleteCallback. Support updates the model at once, then
 * posts topicSupportset. The topics list and selectedIndex are shared across these paths.
 */
package com.lanlelia.nvchuang.community;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.common.XListView.IXListViewListener;
import com.lanlelia.nvchuang.community.used.CommunityTopicModel;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EssenceActivity extends BaseActivity implements OnClickListener,
        IXListViewListener {

    private View loadingLayout;
    private View loadFailLayout;
    private TextView failText;
    private RelativeLayout noDataLayout;
    private XListView listView;

    /**
     * Paging cursor. "0" means first page or refresh, and any other value is the id of the last
     * loaded topic. The load callbacks use the value it had when the request was sent to choose
     * between stopRefresh and stopLoadMore.
     */
    private String lastTopicId;
    private List<CommunityTopicModel> topics;
    private MultipleTypeTopicAdapter adapter;
    /**
     * When true, requests, responses and errors are written to Log.
     */
    private boolean debugMode = true;
    /**
     * Position in topics set by a delete message. The dialog, buildDeleteJson and deleteCallback
     * all read it.
     */
    private int selectedIndex;

    /**
     * Sent as "type" in every list request.
     */
    private static String topicType = "0";
    public static String EXTRA_COMMUNITY_ID = "community_id";

    private String communityId;

    /**
     * Sent as "is_essence", so the list request asks for essence topics.
     */
    private static String essenceFlag = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_view);

        initViews();

        // First load. initViews has already set the cursor to "0", so this is handled as a
        // refresh.
        loadTopics();
    }

    private void initViews() {
        lastTopicId = "0";
        loadingLayout = findViewById(R.id.loading_layout);
        loadFailLayout = findViewById(R.id.loading_fail_layout);
        failText = (TextView) findViewById(R.id.fail_txt);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_rl);

        Button backBtn = (Button) findViewById(R.id.left_btn);
        TextView titleText = (TextView) findViewById(R.id.middle_tv);
        Button submitBtn = (Button) findViewById(R.id.right_btn);

        backBtn.setBackgroundResource(R.drawable.nv_back_selector);
        backBtn.setOnClickListener(this);
        titleText.setText("精华");

        listView = (XListView) findViewById(R.id.activities_lv);
        listView.setPadding(0, 0, 0, 0);
        listView.setCanRefresh(true);
        // Load-more starts disabled. The page-size check below turns it on when a full page
        // arrives and off otherwise.
        listView.setCanLoadMore(false);
        listView.setXListViewListener(this);

        Button addActivitiesBtn = (Button) findViewById(R.id.activities_publish_activity_btn);
        addActivitiesBtn.setVisibility(View.GONE);

        topics = new ArrayList<CommunityTopicModel>();
        // The adapter receives handler and reports delete and support taps through it.
        adapter = new MultipleTypeTopicAdapter(this, handler);
        listView.setAdapter(adapter);
        // Starts with an empty list, which the first successful load replaces.
        adapter.setTopics(topics);

        // Falls back to community id "0" when the extra is missing.
        if (getIntent().getStringExtra(EXTRA_COMMUNITY_ID) != null) {
            communityId = getIntent().getStringExtra(EXTRA_COMMUNITY_ID);
        } else {
            communityId = "0";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_btn: {
            finish();
            break;
        }
        default: {
            break;
        }
        }

    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0: {
                // 删除
                // 弹出删除提示
                selectedIndex = msg.arg1;
                // Overwrites the paging cursor with the chosen topic's id. onRefresh and
                // onLoadMore both set the cursor again before loading.
                lastTopicId = topics.get(selectedIndex).getTopicId();
                showDeleteDialog();
                break;
            }
            case 1: {
                // arg2 == 1 means the topic is currently supported, so support is removed and the
                // count is decremented. Otherwise support is added. For example, a count of "5"
                // with arg2 1 becomes "4", and with arg2 0 becomes "6".
                if (msg.arg2 == 1) {
                    topics.get(msg.arg1).setIsSupport("0");
                    topics.get(msg.arg1).setSupportCount(
                            (Integer.valueOf(topics.get(msg.arg1)
                                    .getSupportCount()) - 1)
                                    + "");
                } else {
                    topics.get(msg.arg1).setIsSupport("1");
                    topics.get(msg.arg1).setSupportCount(
                            (Integer.valueOf(topics.get(msg.arg1)
                                    .getSupportCount()) + 1)
                                    + "");
                }
                // The list is updated before the request is sent, so the change shows at once.
                adapter.notifyDataSetChanged();

                // 发送post
                try {
                    // support_status is the arg2 value as received, which is the state before the
                    // toggle.
                    String request = buildSupportJson(topics.get(msg.arg1)
                            .getTopicId(), msg.arg2);
                    postSupport(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            }
        }

    };

    @Override
    public void onRefresh() {
        // Resetting the cursor to "0" makes the load replace the list instead of appending.
        lastTopicId = "0";
        loadTopics();
    }

    @Override
    public void onLoadMore() {
        // Uses the last topic's id as the cursor. If the list is empty or that id is null, the
        // current cursor is kept.
        if (topics.size() > 0) {
            if (topics.get(topics.size() - 1).getTopicId() != null) {
                lastTopicId = topics.get(topics.size() - 1).getTopicId();
            }
        }
        loadTopics();
    }

    private void loadTopics() {
        // Captured here because lastTopicId can change before the reply arrives.
        final String requestTopicId = lastTopicId;
        try {
            AjaxCallBack<String> loadCallback = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    loadingLayout.setVisibility(View.GONE);
                    loadFailLayout.setVisibility(View.GONE);
                    // A first-page load ends the pull-to-refresh animation, and any other load
                    // ends the load-more footer.
                    if ("0".equals(requestTopicId)) {
                        listView.stopRefresh();
                    } else {
                        listView.stopLoadMore();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(
                                ResponseDecoder.decode(t));
                        if (debugMode) {
                            Log.d("debug", "json : " + jsonObject);
                        }
                        if ("0".equals(jsonObject.getString("result"))) {
                            List<CommunityTopicModel> l = gson.fromJson(
                                    jsonObject.getString("data"),
                                    new TypeToken<List<CommunityTopicModel>>() {
                                    }.getType());

                            if ("0".equals(requestTopicId)) {
                                // The parsed list replaces topics, and the earlier list object is
                                // dropped. adapter.setTopics below hands the adapter the new list.
                                topics = l;

                                if (l.size() == 0) {
                                    // 显示无数据layout
                                    noDataLayout.setVisibility(View.VISIBLE);
                                } else {
                                    // Hides the no-data view left over from an earlier empty
                                    // result.
                                    if (noDataLayout.getVisibility() == View.VISIBLE) {
                                        noDataLayout.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // Later pages are appended after the topics already shown.
                                topics.addAll(l);
                            }
                            adapter.setTopics(topics);
                            // 返回条数小于每页记录数，不加载更多
                            listView.setCanLoadMore(20 <= l.size());
                        } else {
                            // A non-zero result shows the empty view only for a first-page load. A
                            // failed later page leaves the list as it is.
                            if ("0".equals(requestTopicId)) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse errors show the failure view only for the first page.
                        if ("0".equals(requestTopicId)) {
                            loadFailLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (debugMode) {
                        Log.d("debug", errorNo + " : " + strMsg);
                    }

                    if ("0".equals(requestTopicId)) {
                        loadFailLayout.setVisibility(View.VISIBLE);
                        listView.stopRefresh();
                    } else {
                        listView.stopLoadMore();
                    }
                }
            };

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "GetTopicListV2");
            jsonObject.put("community_id", communityId);
            jsonObject.put("user_id", MyApplication.getCurrentUserId());
            jsonObject.put("type", topicType);
            // Carries the paging cursor: "0" or the id of the last loaded topic.
            jsonObject.put("topic_id", lastTopicId);
            jsonObject.put("is_essence", essenceFlag);

            if (debugMode) {
                Log.e("debug", "jsonObject : " + jsonObject);
            }
            // This list request goes through ApiRequest.postToServer, while delete and support use
            // BaseActivity's sendRequest.
            ApiRequest.postToServer(jsonObject.toString(), loadCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showDeleteDialog() {
        customDialog.show("提示", "删除该话题？", "确定",
                "取消", true);
        customDialog.setCancelable(true);

        customDialog.getConfirmButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                try {
                    // Topics whose id starts with "0" are removed only from the local list, with
                    // no server call.
                    if (topics.get(selectedIndex).getTopicId().startsWith("0")) {
                        topics.remove(selectedIndex);
                        adapter.notifyDataSetChanged();
                    } else {
                        BaseActivity.currentProgressDialog.show("正在删除...");

                        String request = buildDeleteJson();
                        postDelete(request);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        customDialog.getCancelButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
    }

    /**
     * Reads the topic at selectedIndex, so it must run while that index still points at the topic
     * the user confirmed.
     */
    public String buildDeleteJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "deleteTopic");
        jsonObject.put("user_id", MyApplication.getCurrentUserId());
        jsonObject.put("topic_id", topics.get(selectedIndex).getTopicId());

        return jsonObject.toString();
    }

    private void postDelete(String requestJson) {
        sendRequest("", requestJson, deleteCallback);
    }

    AjaxCallBack<String> deleteCallback = new AjaxCallBack<String>() {
        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            // The dialog is closed before parsing, so it closes on every outcome.
            BaseActivity.currentProgressDialog.cancel();
            try {
                JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(t));
                if ("0".equals(jsonObject.getString("result"))) {
                    // Removes by position. This relies on the list not having changed since the
                    // delete was confirmed.
                    topics.remove(selectedIndex);
                    adapter.notifyDataSetChanged();
                }
                // The server's "msg" is shown whether or not the delete succeeded.
                Toast.makeText(EssenceActivity.this,
                        jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(EssenceActivity.this, "貌似出了点问题",
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            BaseActivity.currentProgressDialog.cancel();

            Toast.makeText(EssenceActivity.this, "您的网络不给力～", Toast.LENGTH_LONG)
                    .show();
        }

    };

    /**
     * supportStatus is passed through as given. The handler supplies the state before the toggle.
     */
    public String buildSupportJson(String topicId, int supportStatus)
            throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "topicSupportset");
        jsonObject.put("topic_id", topicId);
        jsonObject.put("user_id", MyApplication.getCurrentUserId());
        jsonObject.put("support_status", supportStatus);

        return jsonObject.toString();
    }

    private void postSupport(String requestJson) {
        sendRequest("", requestJson, supportCallback);
    }

    AjaxCallBack<String> supportCallback = new AjaxCallBack<String>() {
        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            try {
                JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(t));
                // On success the reply is only logged. The handler already changed the list, and
                // no branch here alters it.
                if ("0".equals(jsonObject.getString("result"))) {
                    if (debugMode) {
                        Log.e("debug", "data : " + jsonObject.getString("data"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(EssenceActivity.this, "貌似出了点问题",
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);

            // The local support change stays in place after a network failure, and only a toast is
            // shown.
            Toast.makeText(EssenceActivity.this, "您的网络不给力～", Toast.LENGTH_LONG)
                    .show();
        }

    };
}
