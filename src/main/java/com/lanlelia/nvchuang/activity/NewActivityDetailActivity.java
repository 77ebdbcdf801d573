/*
 * Shows one activity as three tabs and fetches its detail from the server. onCreate clears any
 * stale sticky detail broadcast, builds the tabs from the title, id and link extras, and then
 * sends an ArticleTailsV2 request. On a "0" result, the parsed ActivityDetailModel and the link go
 * out in a sticky broadcast for the tab fragments. A network failure, a decode failure or a
 * non-zero result each show the failure layout. When immersive mode is on, a spacer the height of
 * the status bar fills the area under the translucent status bar.
 */
package com.lanlelia.nvchuang.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.tab.SlidingTabLayout;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.main.BaseFragmentActivity;
import com.lanlelia.nvchuang.model.ActivityDetailModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.lanlelia.nvchuang.utils.ViewFinder;

import http.AjaxCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewActivityDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    private List<String> tabTitles;
    private String title;
    private String activityId;
    private String link;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private View loadingLayout;
    private View loadFailedLayout;

    /**
     * Public extra keys: MyActivitiesActivity passes titleExtra, idExtra and linkExtra, and the
     * detail broadcast reuses modelExtra and linkExtra.
     */
    public static String titleExtra = "title";
    public static String idExtra = "id";
    public static String modelExtra = "model";
    public static String linkExtra = "link";
    /**
     * The action carries MyApplication.actionPrefix, and both sending and removal are limited to
     * this package through setPackage.
     */
    public static String detailDataAction = MyApplication.actionPrefix + "detail_data_action";

    private boolean debug = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // The translucent flag is added before setContentView; the status_view spacer set up below
        // then fills the area under the status bar.
        if (BaseActivity.immersiveStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.new_activity_detail);
        if (BaseActivity.immersiveStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusView = findViewById(R.id.status_view);
            if (statusView != null) {
                statusView.setVisibility(View.VISIBLE);
                // The height comes from getStatusBarHeight; when the system dimension is missing
                // it is 0 and the spacer collapses.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
                statusView.setLayoutParams(params);
                statusView.setBackgroundColor(getResources().getColor(R.color.title_bg_color));
            }
        }

        // The sticky detail of a detail screen opened before is removed, so that this screen's
        // tabs start without it.
        removeStickyBroadcast(new Intent(detailDataAction).setPackage(getPackageName()));
        initViews();
        loadActivityDetail();
    }

    @Override
    public int getStatusBarHeight(){
        int result = 0;
        try {
            // Looks up the platform's status_bar_height dimension by name; an id of 0 means it
            // does not exist, and result stays 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private void initViews() {
        try {
            loadingLayout = findViewById(R.id.loading_layout);
            loadFailedLayout = findViewById(R.id.loading_fail_layout);

            Bundle bundle = getIntent().getExtras();
            // Defaults apply when a key is absent: the id falls back to "0" and the link to an
            // empty string.
            title = bundle.getString(titleExtra, "活动详情");
            activityId = bundle.getString(idExtra, "0");
            link = bundle.getString(linkExtra, "");

            Button leftButton = (Button) findViewById(R.id.left_btn);
            TextView middleTv = (TextView) findViewById(R.id.middle_tv);
            Button rightButton = (Button) findViewById(R.id.right_btn);
            leftButton.setBackgroundResource(R.drawable.nv_back_selector);
            leftButton.setOnClickListener(this);
            middleTv.setText(title);

            // tabTitles and fragments are filled in the same order, and DetailPagerAdapter reads
            // both by position, so they must stay the same length.
            tabTitles = new ArrayList<>();
            tabTitles.add(getResources().getString(R.string.activity_tab_manage));
            tabTitles.add(getResources().getString(R.string.activity_tab_modify));
            tabTitles.add(getResources().getString(R.string.activity_tab_apply));

            fragments.add(ActivityDetailFragment.newInstance());
            fragments.add(ActivityModifyFragment.newInstance());
            fragments.add(ApplyFragment.newInstance());

            View rootView = getWindow().getDecorView();
            ViewPager viewPager = (ViewPager) ViewFinder.findView(rootView, R.id.vp);
            DetailPagerAdapter pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);

            SlidingTabLayout slidingTabLayout = (SlidingTabLayout) ViewFinder.findView(rootView, R.id.activity_sliding_tab);
            slidingTabLayout.setViewPager(viewPager);
            viewPager.setCurrentItem(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves the prebuilt fragment instances; FragmentPagerAdapter calls getItem only when the
     * FragmentManager has no fragment for that position yet.
     */
    private class DetailPagerAdapter extends FragmentPagerAdapter {
        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
        }
    }

    private void loadActivityDetail() {
        try {
            AjaxCallBack<String> modelCallBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    // Hidden only on this path; the failure paths leave it visible and show the
                    // failure layout.
                    loadingLayout.setVisibility(View.GONE);

                    try {
                        JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(s));
                        DebugLog.trace("json", jsonObject + "");
                        String result = jsonObject.getString("result");
                        if ("0".equals(result)) {
                            ActivityDetailModel detailModel = gson.fromJson(jsonObject.getString("data"), ActivityDetailModel.class);
                            // The tab fragments pick up the detail from this sticky broadcast
                            Intent intent = new Intent(detailDataAction).setPackage(getPackageName());
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(modelExtra, detailModel);
                            bundle.putString(linkExtra, link);
                            intent.putExtras(bundle);
                            // Because the broadcast is sticky, a fragment that registers its
                            // receiver after this point still gets the latest detail.
                            sendStickyBroadcast(intent);
                        } else {
                            loadFailedLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadFailedLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (debug) {
                        Log.d("dev", errorNo + " : " + strMsg);
                    }
                    loadFailedLayout.setVisibility(View.VISIBLE);
                }
            };

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "ArticleTailsV2");
            jsonObject.put("user_id", MyApplication.getCurrentUserId());
            // activityId is the idExtra value, or "0" if it was missing.
            jsonObject.put("id", activityId);
            if (debug) {
                Log.e("dev", "jsonObject : " + jsonObject);
            }
            ApiRequest.postToServer(jsonObject.toString(), modelCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
