/*
 * Lists the current user's saved courses and articles with paging, opens their detail screens and
 * toggles an item's saved state. loadCollections sends request code 0 with the page in field p.
 * onSuccess replaces collections on page 1 or appends later pages, hands the list to the adapter
 * and sets load-more and the failure panel. The adapter reports taps back through messageHandler:
 * what 0 opens a course or article screen, and what 1 sends request code 1, whose reply updates
 * the state of items with the matching id. page is shared by the refresh, load-more and error
 * paths, which step it back when a later page fails.
 */
package com.lanlelia.nvchuang.nv_me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.main.JsonUtils;
import com.lanlelia.nvchuang.model.NvDeliverResponseModel;
import com.lanlelia.nvchuang.model.NvMeMyCollectionModel;
import com.lanlelia.nvchuang.nv_course.NvCourseStoreDetailActivity;
import com.lanlelia.nvchuang.nv_dynamic.NvDynamicDetailActivity;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class NvMyCollectionActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, ApiRequest.ResultCallback {
    private NvMeMyCollectionAdapter adapter;
    /**
     * Null until the first page-1 reply; page 1 replaces it with the parsed list, later pages
     * append to it, and the same list is passed to the adapter each time, so adapter positions
     * index into it.
     */
    private List<NvMeMyCollectionModel> collections;
    @BindView(R.id.fail_txt)
    TextView failTxt;
    @BindView(R.id.left_btn)
    Button leftBtn;
    @BindView(R.id.left_text_btn)
    Button leftTextBtn;
    @BindView(R.id.loading_fail_layout)
    LinearLayout loadingFailLayout;
    @BindView(R.id.loading_layout)
    LinearLayout loadingLayout;
    @BindView(R.id.middle_tv)
    TextView middleTv;
    @BindView(R.id.nv_my_collection_lv)
    XListView nvMyCollectionLv;
    /**
     * The 1-based page sent as p. onRefresh resets it to 1, onLoadMore raises it before the
     * request, and a failed later page lowers it again, so a page-2 failure leaves page at 1 and
     * the next load-more asks for page 2 again.
     */
    private int page;
    @BindView(R.id.reload_txt)
    TextView reloadTxt;
    @BindView(R.id.right_btn)
    Button rightBtn;
    @BindView(R.id.right_text_btn)
    Button rightTextBtn;
    @BindView(R.id.status_view_disable)
    View statusViewDisable;
    @BindView(R.id.title_layout_ll)
    LinearLayout titleLayoutLl;
    // what 0: open the item at arg1; what 1: toggle the collect state of the item at arg1
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Taps that arrive before any page has loaded are ignored, because openDetail
                    // checks collections for null.
                    NvMyCollectionActivity.this.openDetail(msg.arg1);
                    return;
                case 1:
                    // The state sent equals the item's current state: "1" when it is "1",
                    // otherwise "0". The state shown afterwards comes from the server reply in
                    // onSuccess case 1. collections must already be loaded, and arg1 must be a
                    // valid index.
                    if (NvMyCollectionActivity.this.collections.get(msg.arg1).getState() != null && "1".equals(NvMyCollectionActivity.this.collections.get(msg.arg1).getState())) {
                        NvMyCollectionActivity.this.updateCollect(NvMyCollectionActivity.this.collections.get(msg.arg1).getId(), NvMyCollectionActivity.this.collections.get(msg.arg1).getType(), "1");
                        return;
                    } else {
                        NvMyCollectionActivity.this.updateCollect(NvMyCollectionActivity.this.collections.get(msg.arg1).getId(), NvMyCollectionActivity.this.collections.get(msg.arg1).getType(), "0");
                        return;
                    }
                default:
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.nv_my_collection_view);
        ButterKnife.bind(this);
        // setupViews sets page to 1 and creates the adapter before the first load, so the first
        // reply takes the replace path and has an adapter to fill.
        setupViews();
        loadCollections();
    }

    private void setupViews() {
        this.leftBtn.setOnClickListener(this);
        this.leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
        this.middleTv.setText(getResources().getString(R.string.nv_me_my_collection));
        this.page = 1;
        this.adapter = new NvMeMyCollectionAdapter(this, this.messageHandler);
        this.nvMyCollectionLv.setAdapter(this.adapter);
        this.nvMyCollectionLv.setXListViewListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                return;
            default:
                return;
        }
    }

    // type "1" is a course, anything else an article
    private void openDetail(int position) {
        Intent intent = new Intent();
        // Without a loaded list no Intent is started; position must still be within the list's
        // size.
        if (this.collections != null) {
            if (this.collections.get(position).getType() != null && "1".equals(this.collections.get(position).getType())) {
                intent.setClass(this, NvCourseStoreDetailActivity.class);
                // A course screen gets only the id and the title.
                intent.putExtra(NvCourseStoreDetailActivity.courseIdExtra, this.collections.get(position).getId());
                intent.putExtra(NvCourseStoreDetailActivity.titleExtra, this.collections.get(position).getTitle());
            } else {
                // Article screens also get the detail URL and the comment, praise and collect
                // counts taken from the list item.
                intent.setClass(this, NvDynamicDetailActivity.class);
                intent.putExtra(NvDynamicDetailActivity.EXTRA_DYNAMIC_ID, this.collections.get(position).getId());
                intent.putExtra(NvDynamicDetailActivity.EXTRA_DYNAMIC_TITLE, this.collections.get(position).getTitle());
                intent.putExtra(NvDynamicDetailActivity.EXTRA_DYNAMIC_URL, this.collections.get(position).getDetailUrl());
                intent.putExtra(NvDynamicDetailActivity.EXTRA_COMMENTS_COUNTS, this.collections.get(position).getCommentNum());
                intent.putExtra(NvDynamicDetailActivity.EXTRA_PRAISE_COUNTS, this.collections.get(position).getPraiseNum());
                intent.putExtra(NvDynamicDetailActivity.EXTRA_COLLECT_COUNTS, this.collections.get(position).getCollectNum());
            }
            startActivity(intent);
        }
    }

    /**
     * Request code 1 routes the reply to case 1 of onSuccess. If building the JSON throws, no
     * request is sent and only the stack trace is printed.
     */
    private void updateCollect(String relate_id, String type, String state) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "articleCourseCollectEdit");
            jsonObject.put("relate_id", relate_id);
            jsonObject.put("user_id", MyApplication.getCurrentUserId());
            jsonObject.put("state", state);
            jsonObject.put("type", type);
            DebugLog.trace("deliverCollect", "" + jsonObject);
            ApiRequest.requestDataWithCode(1, jsonObject.toString(), this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadCollections() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "articleCourseCollectList");
            jsonObject.put("user_id", MyApplication.getCurrentUserId());
            // The page goes out as a string, so page 3 is sent as "3".
            jsonObject.put("p", String.valueOf(this.page));
            DebugLog.trace("my collection data", "" + jsonObject);
            // Request code 0 selects the list branch in onSuccess, onError and
            // openPermissionSettings.
            ApiRequest.requestDataWithCode(0, jsonObject.toString(), this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int typeRequest, Object response) {
        switch (typeRequest) {
            case 0:
                try {
                    // Only the first reply finds the loading layout visible, since nothing here
                    // shows it again.
                    if (this.loadingLayout.getVisibility() == View.VISIBLE) {
                        this.loadingLayout.setVisibility(View.GONE);
                    }
                    try {
                        List<NvMeMyCollectionModel> models = JsonUtils.fromJson(response.toString(), new TypeToken<List<NvMeMyCollectionModel>>() {
                        }.getType());
                        // Every loaded item starts with state "1", and messageHandler case 1 sends
                        // that value as the current state. A null list throws in this loop and
                        // ends in the inner catch with the data-error text.
                        for (NvMeMyCollectionModel model : models) {
                            model.setState("1");
                        }
                        // Page 1 stops the pull animation and replaces the list, while a later
                        // page stops the load-more footer and appends.
                        if (1 == this.page) {
                            this.nvMyCollectionLv.stopRefresh();
                            this.collections = models;
                        } else {
                            this.nvMyCollectionLv.stopLoadMore();
                            this.collections.addAll(models);
                        }
                        this.adapter.setItems(this.collections);
                        if (this.collections != null) {
                            // The empty check uses the accumulated total. Load-more stays on only
                            // while the page just loaded is full. For example, 20 items plus a
                            // second page of 5 turns load-more off.
                            if (this.collections.size() == 0) {
                                this.nvMyCollectionLv.setCanLoadMore(false);
                                if (this.page == 1) {
                                    this.loadingFailLayout.setVisibility(View.VISIBLE);
                                    this.failTxt.setText(R.string.nv_no_data);
                                    // This break leaves the switch, so the page-1 empty panel
                                    // stays up and the return after the if-chain is not reached.
                                    break;
                                }
                            } else if (models.size() >= 20) {
                                this.nvMyCollectionLv.setCanLoadMore(true);
                                if (this.loadingFailLayout.getVisibility() == View.VISIBLE) {
                                    this.loadingFailLayout.setVisibility(View.GONE);
                                }
                            } else {
                                this.nvMyCollectionLv.setCanLoadMore(false);
                                if (this.loadingFailLayout.getVisibility() == View.VISIBLE) {
                                    this.loadingFailLayout.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            this.nvMyCollectionLv.setCanLoadMore(false);
                            this.loadingFailLayout.setVisibility(View.VISIBLE);
                            this.failTxt.setText(R.string.nv_data_error);
                        }
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        this.loadingFailLayout.setVisibility(View.VISIBLE);
                        this.failTxt.setText(R.string.nv_data_error);
                        return;
                    }
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                    return;
                }
            case 1:
                try {
                    // An empty collections list leaves every state unchanged, and a null one
                    // throws into the catch. Each item whose id equals the reply's id takes the
                    // reply's state, duplicates included.
                    NvDeliverResponseModel responseModel = JsonUtils.fromJson(response.toString(), NvDeliverResponseModel.class);
                    if (responseModel != null && responseModel.getState() != null && responseModel.getId() != null) {
                        for (NvMeMyCollectionModel model2 : this.collections) {
                            if (model2.getId().equals(responseModel.getId())) {
                                model2.setState(responseModel.getState());
                            }
                        }
                        // Redraws rows from the updated states, with no reload from the server.
                        this.adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                } catch (Exception ex3) {
                    ex3.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void openPermissionSettings(int typeRequest) {
        // Only list requests (code 0) are handled, so a failed toggle leaves the item's state
        // unchanged.
        switch (typeRequest) {
            case 0:
                if (1 == this.page) {
                    // On page 1 the refresh is stopped through its error variant; later pages stop
                    // the load-more footer.
                    this.nvMyCollectionLv.stopRefreshOnError();
                } else {
                    this.nvMyCollectionLv.stopLoadMore();
                }
                // Steps page back so the failed page is requested again; page never goes below 1.
                if (this.page > 1) {
                    this.page--;
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onError(int typeRequest) {
        switch (typeRequest) {
            case 0:
                // The no-network panel appears only while the first load is still showing, so a
                // later failed refresh or load-more keeps the current list and only stops its
                // animation.
                if (this.loadingLayout.getVisibility() == View.VISIBLE) {
                    this.loadingLayout.setVisibility(View.GONE);
                    this.loadingFailLayout.setVisibility(View.VISIBLE);
                    this.failTxt.setText(R.string.nv_no_network);
                }
                if (1 == this.page) {
                    this.nvMyCollectionLv.stopRefreshOnError();
                } else {
                    this.nvMyCollectionLv.stopLoadMore();
                }
                // Same rollback as openPermissionSettings, so page 3 failing returns page to 2.
                if (this.page > 1) {
                    this.page--;
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes onSuccess replace the list instead of appending.
        this.page = 1;
        loadCollections();
    }

    @Override
    public void onLoadMore() {
        // Raised before the request, so a failure must lower it again in onError or
        // openPermissionSettings.
        this.page++;
        loadCollections();
    }
}
