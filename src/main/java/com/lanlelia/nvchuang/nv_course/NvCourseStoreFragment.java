/*
 * Shows a paged course list in an XListView. Pull-to-refresh resets pageIndex to 1 and load-more
 * raises it by one; requestCourseList then posts that page with a fixed row count of 20 through
 * ApiRequest, with this fragment as the callback. onSuccess parses the reply into
 * NvCourseStoreModel items, replaces the list on page 1 or appends to it on later pages, and
 * pushes it to the adapter. onError and openPermissionSettings stop the spinner and step pageIndex
 * back. Row taps arrive on the handler as messages and open NvCourseStoreDetailActivity.
 */
package com.lanlelia.nvchuang.nv_course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.main.AnimatedFragment;
import com.lanlelia.nvchuang.main.JsonUtils;
import com.lanlelia.nvchuang.model.NvCourseStoreModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class NvCourseStoreFragment extends AnimatedFragment implements XListView.IXListViewListener, ApiRequest.ResultCallback {
    @BindView(R.id.nv_course_store_lv)
    XListView nvCourseStoreLv;
    /**
     * Kept across onCreateView calls, so the layout is inflated only once per fragment instance;
     * later calls rebind and reuse the same view.
     */
    private View rootView;
    private NvCourseStoreAdapter adapter;
    /**
     * Sent as "p". A value of 1 means the list is being rebuilt and above 1 means rows are
     * appended; the callbacks read it to decide which spinner to stop.
     */
    private int pageIndex;
    private List<NvCourseStoreModel> courseList;

    /**
     * A message with what 0 carries a list position in arg1 and opens the detail screen for that
     * row, passing its id and title. The position indexes courseList, so it must match the list
     * last given to the adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent();
                    intent.setClass(getContext(), NvCourseStoreDetailActivity.class);
                    intent.putExtra(NvCourseStoreDetailActivity.courseIdExtra, courseList.get(msg.arg1).getId());
                    intent.putExtra(NvCourseStoreDetailActivity.titleExtra, courseList.get(msg.arg1).getTitle());
                    getActivity().startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = View.inflate(getContext(), R.layout.nv_course_store_view, null);
        }
        ButterKnife.bind(this, rootView);
        initListView();
        // initListView has just set pageIndex to 1, so each view creation reloads the list from
        // the first page.
        requestCourseList();
        return rootView;
    }

    private void initListView() {
        adapter = new NvCourseStoreAdapter(getContext(), handler);
        nvCourseStoreLv.setAdapter(adapter);
        pageIndex = 1;
        nvCourseStoreLv.setXListViewListener(this);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        requestCourseList();
    }

    @Override
    public void onLoadMore() {
        // Example: with pages 1 and 2 loaded, load-more asks for page 3. If that fails, the error
        // callbacks put pageIndex back to 2, so the next load-more asks for page 3 again.
        pageIndex += 1;
        requestCourseList();
    }

    private void requestCourseList() {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "courseStoreList");
            // Page and row count are both sent as strings. Request code 0 comes back to the
            // callbacks, which do not read it.
            json.put("p", String.valueOf(pageIndex));
            json.put("row", "20");
            DebugLog.trace("courseStoreList", "" + json);
            ApiRequest.requestDataWithCode(0, json.toString(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int requestCode, Object data) {
        DebugLog.trace("course store", "" + data);
        try {
            // A parse error, or a null list on a later page (addAll(null) throws), ends in the
            // catch block. It routes to onError, so the spinner still stops and pageIndex is
            // rolled back.
            List<NvCourseStoreModel> tmp = JsonUtils.fromJson(data.toString(), new TypeToken<List<NvCourseStoreModel>>() {
            }.getType());
            if (1 == pageIndex) {
                nvCourseStoreLv.stopRefresh();
                courseList = tmp;
            } else {
                nvCourseStoreLv.stopLoadMore();
                courseList.addAll(tmp);
            }
            adapter.setData(courseList);

            // a full page of 20 rows means there may be more to load
            if (null != courseList) {
                // Example: page 2 returns 7 rows, so courseList holds 27 and tmp 7 < 20 turns
                // load-more off. An empty first page also turns it off.
                if (0 == courseList.size()) {
                    nvCourseStoreLv.setCanLoadMore(false);
                } else if (tmp.size() >= 20) {
                    nvCourseStoreLv.setCanLoadMore(true);
                } else {
                    nvCourseStoreLv.setCanLoadMore(false);
                }
            } else {
                nvCourseStoreLv.setCanLoadMore(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError(0);
        }
    }

    @Override
    public void openPermissionSettings(int requestCode) {
        DebugLog.trace("course store", "no data");
        // Page 1 means a refresh was running, so it ends in the error state; otherwise only the
        // load-more footer is stopped.
        if (1 == pageIndex) {
            nvCourseStoreLv.stopRefreshWithError();
        } else {
            nvCourseStoreLv.stopLoadMore();
        }
        // Keeps pageIndex from dropping below 1 when a first-page request fails.
        if (pageIndex > 1) {
            pageIndex -= 1;
        }
    }

    @Override
    public void onError(int requestCode) {
        DebugLog.trace("course store", "failure");
        if (1 == pageIndex) {
            nvCourseStoreLv.stopRefreshWithError();
        } else {
            nvCourseStoreLv.stopLoadMore();
        }
        // Same rollback as in openPermissionSettings.
        if (pageIndex > 1) {
            pageIndex -= 1;
        }
    }

}
