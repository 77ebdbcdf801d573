/*
 * Shows a pull-to-refresh list of activity topics for one community and pages through it. onCreate
 * wires the list and adapter, reads the community id and makes the first request. onRefresh and
 * onLoadMore only set the lastTopicId cursor and call loadTopics. Its reply callback hides the
 * loading view, stops the list's refresh and load-more states, then replaces or extends the topics
 * list. topics is handed to the adapter in onCreate and again after each change.
 */
package com.lanlelia.nvchuang.community;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.common.XListView.IXListViewListener;
import com.lanlelia.nvchuang.community.used.CommunityTopicModel;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists a community's activity topics (GetTopicListV2 with type "1"), newest first, 20 a page;
 * a row opens the activity's page. Opened from the community header menu with communityIdKey,
 * and from the feed with an empty id (the activities of every community).
 */
public class ActivitiesActivity extends BaseActivity implements OnClickListener, IXListViewListener {

    /** The extra holding the community id; EssenceActivity reads the same key. */
    public static String communityIdKey = EssenceActivity.EXTRA_COMMUNITY_ID;

    private View loadingLayout;
    private View loadFailLayout;
    private RelativeLayout noDataLayout;
    private XListView listView;
    private MultipleTypeTopicAdapter adapter;
    private List<CommunityTopicModel> topics = new ArrayList<CommunityTopicModel>();
    private String communityId;
    /** "0" for the first page, else the id of the last topic shown. */
    private String lastTopicId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_view);
        loadingLayout = findViewById(R.id.loading_layout);
        loadFailLayout = findViewById(R.id.loading_fail_layout);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_rl);
        Button backBtn = (Button) findViewById(R.id.left_btn);
        backBtn.setBackgroundResource(R.drawable.nv_back_selector);
        backBtn.setOnClickListener(this);
        ((TextView) findViewById(R.id.middle_tv)).setText(R.string.community_header_menu_activity);
        findViewById(R.id.activities_publish_activity_btn).setVisibility(View.GONE);
        listView = (XListView) findViewById(R.id.activities_lv);
        listView.setCanRefresh(true);
        // Load more stays off until a reply brings a full page of 20.
        listView.setCanLoadMore(false);
        listView.setXListViewListener(this);
        adapter = new MultipleTypeTopicAdapter(this, new Handler());
        listView.setAdapter(adapter);
        adapter.setTopics(topics);
        // A missing extra becomes an empty id, which goes to the server as is.
        communityId = getIntent().getStringExtra(communityIdKey) != null ? getIntent().getStringExtra(communityIdKey) : "";
        loadTopics();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_btn) {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // A "0" cursor asks for the first page and also tells the reply handler to clear the list.
        lastTopicId = "0";
        loadTopics();
    }

    @Override
    public void onLoadMore() {
        // The id of the last topic shown is the cursor for the next page; with no topics the
        // cursor is left unchanged.
        if (topics.size() > 0) {
            lastTopicId = topics.get(topics.size() - 1).getTopicId();
        }
        loadTopics();
    }

    private void loadTopics() {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "GetTopicListV2");
            json.put("community_id", communityId);
            json.put("user_id", MyApplication.getCurrentUserId());
            // Fixed filters: type "1" for activity topics and is_essence "0".
            json.put("type", "1");
            json.put("topic_id", lastTopicId);
            json.put("is_essence", "0");
            ApiRequest.postToServer(json.toString(), new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    loadingLayout.setVisibility(View.GONE);
                    loadFailLayout.setVisibility(View.GONE);
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    try {
                        JSONObject reply = new JSONObject(ResponseDecoder.decode(t));
                        // Any result other than "0" counts as an empty page rather than an error,
                        // so a refused first page empties the list and shows the no-data view.
                        List<CommunityTopicModel> page = "0".equals(reply.getString("result"))
                                ? gson.<List<CommunityTopicModel>>fromJson(reply.getString("data"),
                                        new TypeToken<List<CommunityTopicModel>>() {
                                        }.getType())
                                : new ArrayList<CommunityTopicModel>();
                        // The old rows are cleared only here, after the reply arrives, so a
                        // refresh keeps showing them while the request runs.
                        if ("0".equals(lastTopicId)) {
                            topics.clear();
                        }
                        topics.addAll(page);
                        adapter.setTopics(topics);
                        // A page shorter than 20 turns load more off; a last page of exactly 20
                        // leaves it on, and only the next, shorter reply turns it off.
                        listView.setCanLoadMore(page.size() >= 20);
                        noDataLayout.setVisibility(topics.isEmpty() ? View.VISIBLE : View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Only the fail view is shown; topics and the adapter keep their earlier
                        // contents.
                        loadFailLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    loadingLayout.setVisibility(View.GONE);
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    // A failed request leaves the list untouched and shows the fail view.
                    loadFailLayout.setVisibility(View.VISIBLE);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
