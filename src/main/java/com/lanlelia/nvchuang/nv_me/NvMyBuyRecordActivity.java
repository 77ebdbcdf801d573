/*
 * Shows the current user's course purchase records in a pull-to-refresh list. onCreate binds the
 * views, wires the back button and the list, then sends one request with code 0. The reply arrives
 * in onSuccess, which parses a list of NvMyBuyRecordModel, replaces the adapter's items and shows
 * either the list or a failure panel with a no-data or data-error message. onError and
 * openPermissionSettings stop the refresh animation and show the failure panel instead. A
 * pull-to-refresh repeats the same request and replaces the whole list.
 */
package com.lanlelia.nvchuang.nv_me;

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
import com.lanlelia.nvchuang.model.NvMyBuyRecordModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class NvMyBuyRecordActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, ApiRequest.ResultCallback {
    private NvMyBuyRecordAdapter adapter;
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
    @BindView(R.id.nv_my_buy_record_lv)
    XListView nvMyBuyRecordLv;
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
    /**
     * Handed to the adapter in initList; its handleMessage only defers to Handler's own.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.nv_my_buy_record_view);
        // Binding must come before setupTitleBar and initList, which use the bound views, and
        // initList must run before loadRecords so the adapter exists when the reply reaches
        // onSuccess.
        ButterKnife.bind(this);
        setupTitleBar();
        initList();
        loadRecords();
    }

    private void setupTitleBar() {
        this.middleTv.setText(R.string.nv_me_my_buy_records);
        this.leftBtn.setOnClickListener(this);
        this.leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
    }

    private void initList() {
        this.page = 1;
        this.adapter = new NvMyBuyRecordAdapter(this, this.messageHandler);
        this.nvMyBuyRecordLv.setAdapter(this.adapter);
        this.nvMyBuyRecordLv.setXListViewListener(this);
        // Starts with pull-to-refresh only; onSuccess turns load-more on after a reply of 20 or
        // more records.
        this.nvMyBuyRecordLv.setCanRefresh(true);
        this.nvMyBuyRecordLv.setCanLoadMore(false);
    }

    private void loadRecords() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "courseConsumptionRecord");
            jsonObject.put("user_id", MyApplication.getCurrentUserId());
            DebugLog.trace("jsonObject", "" + jsonObject);
            // onSuccess does not check the request code, so it treats every reply as a record
            // list.
            ApiRequest.requestDataWithCode(0, jsonObject.toString(), this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int typeRequest, Object response) {
        try {
            // The loading layout is hidden before parsing, so it also goes away when parsing fails
            // and the catch shows the data-error panel.
            this.loadingLayout.setVisibility(View.GONE);
            this.nvMyBuyRecordLv.stopRefresh();
            // A null response throws on toString and ends in the catch below with the data-error
            // text.
            List<NvMyBuyRecordModel> list = JsonUtils.fromJson(response.toString(), new TypeToken<List<NvMyBuyRecordModel>>() {
            }.getType());
            // A null list means the reply could not be read (data-error text), while an empty list
            // means no records (no-data text).
            if (list != null) {
                this.adapter.setItems(list);
                if (list.size() > 0) {
                    // a full page of 20 records means more may follow
                    if (list.size() >= 20) {
                        this.nvMyBuyRecordLv.setCanLoadMore(true);
                    } else {
                        this.nvMyBuyRecordLv.setCanLoadMore(false);
                    }
                    // Clears a failure panel left by an earlier error or empty reply once records
                    // arrive.
                    if (this.loadingFailLayout.getVisibility() == View.VISIBLE) {
                        this.loadingFailLayout.setVisibility(View.GONE);
                    }
                } else {
                    this.loadingFailLayout.setVisibility(View.VISIBLE);
                    this.failTxt.setText(R.string.nv_no_data);
                }
            } else {
                this.loadingFailLayout.setVisibility(View.VISIBLE);
                this.failTxt.setText(R.string.nv_data_error);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            this.loadingFailLayout.setVisibility(View.VISIBLE);
            this.failTxt.setText(R.string.nv_data_error);
        }
    }

    @Override
    public void openPermissionSettings(int typeRequest) {
        // Shows the no-data text, not a permission message, and leaves the loading layout as it
        // was.
        this.nvMyBuyRecordLv.stopRefresh();
        this.loadingFailLayout.setVisibility(View.VISIBLE);
        this.failTxt.setText(R.string.nv_no_data);
    }

    @Override
    public void onError(int typeRequest) {
        // The adapter is not touched, so any records already shown stay under the no-network
        // panel.
        this.nvMyBuyRecordLv.stopRefresh();
        this.loadingFailLayout.setVisibility(View.VISIBLE);
        this.failTxt.setText(R.string.nv_no_network);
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

    @Override
    public void onRefresh() {
        // Resends the same request, so onSuccess replaces the adapter's items with the full reply.
        loadRecords();
    }

    @Override
    public void onLoadMore() {
    }
}
