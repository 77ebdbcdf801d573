/*
 * Lists the current user's published articles and activities in a paged pull-to-refresh list, and
 * lets the user open, delete or create them. loadActivities posts an articleList request for the
 * current page. Its callback replaces the list on page 1 and appends on later pages. When a later
 * page fails it rolls page back, so the next load-more asks for it again. The adapter reports taps
 * through handler, which routes them to openActivityDetail or showDeleteConfirm; opening a detail
 * and both publish buttons first pass a storage-permission check, and a grant given later is
 * finished in onRequestPermissionsResult under the matching request code.
 */
package com.lanlelia.nvchuang.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.ActivityModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import http.AjaxCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.reflect.TypeToken;

public class MyActivitiesActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private XListView activityList;
    private MyActivitiesAdapter adapter;
    /**
     * Items shown so far across all loaded pages; the page-1 result replaces it and later pages
     * extend it.
     */
    private List<ActivityModel> activities;
    private View loadingLayout;
    private View loadFailedLayout;
    private TextView failText;
    private RelativeLayout noDataLayout;

    /**
     * 1-based page number sent as "p"; onLoadMore raises it before the request, and a later page
     * that fails lowers it back.
     */
    private int page;
    /**
     * Static, so it can be set without a reference to this screen; onResume clears it and reloads
     * from page 1.
     */
    public static boolean needRefresh = false;
    private CustomProDialog progressDialog;

    /**
     * The three request codes tell onRequestPermissionsResult which action to resume after the
     * storage permission is granted: the activity editor, the article editor or the selected
     * item's detail.
     */
    private static int editActivityRequestCode = 110;
    private static int editArticleRequestCode = 119;
    private static int detailRequestCode = 120;

    /**
     * Stored before the permission check so openActivityDetail still has the item when the grant
     * arrives later in onRequestPermissionsResult.
     */
    private ActivityModel selectedActivity;

    // Messages from the adapter: 0 opens the item's detail, 1 asks to delete it
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    selectedActivity = (ActivityModel) msg.obj;
                    // When the check returns false, the detail opens only from
                    // onRequestPermissionsResult under detailRequestCode.
                    if (checkPermission(MyActivitiesActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, detailRequestCode)) {
                        openActivityDetail();
                    }
                    break;
                case 1:
                    showDeleteConfirm((ActivityModel) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.my_activities);

        // initViews must run first, because it sets page to 1 and creates the list and adapter
        // that the load callback writes to.
        initViews();
        loadActivities();
    }

    private void initViews() {
        try {
            page = 1;
            Button leftButton = (Button) findViewById(R.id.left_btn);
            TextView middleTv = (TextView) findViewById(R.id.middle_tv);
            Button rightButton = (Button) findViewById(R.id.right_btn);
            leftButton.setBackgroundResource(R.drawable.nv_back_selector);
            leftButton.setOnClickListener(this);
            middleTv.setText("活动管理");

            loadingLayout = findViewById(R.id.loading_layout);
            loadFailedLayout = findViewById(R.id.loading_fail_layout);
            failText = (TextView) findViewById(R.id.fail_txt);
            noDataLayout = (RelativeLayout) findViewById(R.id.no_data_rl);

            activityList = (XListView) findViewById(R.id.my_activities_lv);
            Button activityBtn = (Button) findViewById(R.id.my_activities_publish_activity_btn);
            Button articleBtn = (Button) findViewById(R.id.my_activities_publish_article_btn);

            activityList.setCanRefresh(true);
            activityList.setCanLoadMore(true);
            activityList.setXListViewListener(this);
            activityBtn.setOnClickListener(this);
            articleBtn.setOnClickListener(this);

            adapter = new MyActivitiesAdapter(this, handler);
            activityList.setAdapter(adapter);
            activities = new ArrayList<>();

            // The dialog theme is looked up by name at run time; deleteActivity checks the dialog
            // for null before each use.
            progressDialog = new CustomProDialog(this, this.getResources().getIdentifier("Theme_dialog", "style", this.getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                return;
            case R.id.my_activities_publish_activity_btn:
                // Returning here starts nothing now; on a grant, onRequestPermissionsResult opens
                // the editor under editActivityRequestCode.
                if (checkPermission(MyActivitiesActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, editActivityRequestCode)) {
                    intent.setClass(this, EditActivityActivity.class);
                } else {
                    return;
                }
                break;
            case R.id.my_activities_publish_article_btn:
                if (checkPermission(MyActivitiesActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, editArticleRequestCode)) {
                    intent.setClass(this, EditArticleActivity.class);
                } else {
                    return;
                }
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (editActivityRequestCode == requestCode) {
                // grantResults[0] is the storage permission. An empty array, as on a cancelled
                // request, throws here and the catch drops it, so nothing opens.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setClass(this, EditActivityActivity.class);
                    startActivity(intent);
                }
            } else if (editArticleRequestCode == requestCode) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setClass(this, EditArticleActivity.class);
                    startActivity(intent);
                }
            } else if (detailRequestCode == requestCode) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openActivityDetail();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadActivities();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; the callback lowers it again if this page fails or
        // returns a non-zero result.
        page++;
        loadActivities();
    }

    private void loadActivities() {
        try {
            AjaxCallBack<String> modelCallBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    loadingLayout.setVisibility(View.GONE);
                    loadFailedLayout.setVisibility(View.GONE);
                    // The page value at response time decides whether the refresh or the load-more
                    // indicator is stopped.
                    if (1 == page) {
                        activityList.stopRefresh();
                    } else {
                        activityList.stopLoadMore();
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(s));
                        // A result of "0" marks success, and data then holds the page as a JSON
                        // array of items.
                        if ("0".equals(jsonObject.getString("result"))) {
                            List<ActivityModel> thisPageModels = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<ActivityModel>>() {}.getType());
                            if (1 == page) {
                                // Page 1 replaces the whole list, so a refresh drops the items
                                // that earlier load-more calls added.
                                activities = thisPageModels;
                                if (activities.size() == 0) {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                } else {
                                    if (noDataLayout.getVisibility() == View.VISIBLE) {
                                        noDataLayout.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                activities.addAll(thisPageModels);
                            }
                            adapter.setData(activities);

                            // A page shorter than 20 items is the last one
                            if (20 > thisPageModels.size()) {
                                // If the last page holds exactly 20 items, load-more stays on. The
                                // next request then returns fewer, for example an empty list with
                                // result "0", and this branch turns it off.
                                activityList.setCanLoadMore(false);
                            } else {
                                activityList.setCanLoadMore(true);
                            }
                        } else {
                            // On a non-zero result for page 3, page drops back to 2, so the next
                            // load-more asks for 3 again. On page 1 the list keeps its old items
                            // and the empty view is shown.
                            if (1 < page) {
                                page--;
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A decode or parse failure is handled like a network failure: a later
                        // page rolls back, and page 1 shows the failure view.
                        if (1 < page) {
                            page--;
                        } else {
                            loadFailedLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (1 < page) {
                        page--;
                        activityList.stopLoadMore();
                    } else {
                        loadFailedLayout.setVisibility(View.VISIBLE);
                        activityList.stopRefresh();
                    }
                }
            };

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "articleList");
            jsonObject.put("user_id", MyApplication.getCurrentUserId());
            // The page number goes as a string, and is_issue is sent as "1" on every list request.
            jsonObject.put("p", String.valueOf(page));
            jsonObject.put("is_issue", "1");

            ApiRequest.postToServer(jsonObject.toString(), modelCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openActivityDetail() {
        try {
            Intent detailIntent = new Intent();
            // Type "0" marks an article and any other value an activity; both screens take the
            // same extras, keyed by NewActivityDetailActivity's names.
            if ("0".equals(selectedActivity.getType())) {
                detailIntent.setClass(MyActivitiesActivity.this, NewArticleDetailActivity.class);
            } else {
                detailIntent.setClass(this, NewActivityDetailActivity.class);
            }
            detailIntent.putExtra(NewActivityDetailActivity.titleExtra, selectedActivity.getTitle());
            detailIntent.putExtra(NewActivityDetailActivity.idExtra, selectedActivity.getId());
            detailIntent.putExtra(NewActivityDetailActivity.linkExtra, selectedActivity.getDetailUrl());
            startActivity(detailIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDeleteConfirm(final ActivityModel model) {
        try {
            // The prompt calls type "0" an article and any other type an activity.
            String kind = "0".equals(model.getType()) ? "文章" : "活动";
            customDialog.show("提示", "确定删除" + kind + " \"" + model.getTitle() +"\"?", "确定", "取消", true);
            // Not cancelable, so only the confirm or cancel button closes the prompt.
            customDialog.setCancelable(false);
            customDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                    // The prompt is dismissed first so it is gone while the delete request runs.
                    deleteActivity(model.getId());
                }
            });
            customDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteActivity(final String id) {
        try {
            if (progressDialog != null) {
                // It stays up until either callback, or the JSON failure below, dismisses it.
                progressDialog.showLoading("");
            }
            AjaxCallBack<String> modelCallBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(s));
                        if ("0".equals(jsonObject.getString("result"))) {
                            if (activities != null && activities.size() > 0) {
                                // Only the first item with the matching id is removed. Breaking
                                // right after the removal keeps the for-each iterator from
                                // advancing over the changed list.
                                for (ActivityModel model : activities) {
                                    if (id.equals(model.getId())) {
                                        activities.remove(model);
                                        break;
                                    }
                                }
                                // Deleting the last item shows the empty view; the list is not
                                // reloaded from the server.
                                if (activities.size() == 0) {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            // Runs on every "0" result, even if no id matched; a non-zero result
                            // leaves the list as it is and shows no message.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    Toast.makeText(MyActivitiesActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            };

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "articleDel");
            jsonObject.put("user_id", MyApplication.getCurrentUserId());
            jsonObject.put("id", id);
            ApiRequest.postToServer(jsonObject.toString(), modelCallBack);

        } catch (JSONException e) {
            e.printStackTrace();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing the flag first means one set of it causes one reload, however many times the
        // screen resumes.
        if (needRefresh) {
            needRefresh =false;
            page = 1;
            loadActivities();
        }
    }
}
