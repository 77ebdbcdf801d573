/*
 * Builds the course screen's tab pager from a courseIndex request. On view creation it first
 * checks the relogin flag: when the flag is set it closes the activities and opens SplashActivity,
 * otherwise it hides the loading layout and sets the title. It then sends courseIndex with request
 * code 0. The reply makes one tab title and one CourseListFragment per usertype entry, each entry
 * passed on as JSON, and binds the tab strip and the pager together. Both failure callbacks are
 * empty, so a failed request leaves the pager without pages.
 */
package com.lanlelia.nvchuang.nv_course;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.tab.SlidingTabLayout;
import com.lanlelia.nvchuang.main.AnimatedFragment;
import com.lanlelia.nvchuang.main.MainTabActivity;
import com.lanlelia.nvchuang.main.SplashActivity;
import com.lanlelia.nvchuang.model.NewCourseModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NvCourseFragment extends AnimatedFragment {

    private View rootView;
    @BindView(R.id.nv_course_sliding_tab)
    SlidingTabLayout nvCourseSlidingTab;
    @BindView(R.id.nv_course_search_btn)
    Button nvCourseSearchBtn;
    @BindView(R.id.fail_txt)
    TextView failTxt;
    @BindView(R.id.reload_txt)
    TextView reloadTxt;
    @BindView(R.id.loading_fail_layout)
    LinearLayout loadingFailLayout;
    @BindView(R.id.loading_layout)
    LinearLayout loadingLayout;
    @BindView(R.id.vp)
    ViewPager vp;
    /**
     * Holds the pages handed to the tab layout. A later reply clears and refills the same list, so
     * titles and pages keep the same length and order.
     */
    private ArrayList<Fragment> fragments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.nv_course_view, null);
        ButterKnife.bind(this, rootView);
        initActivityState();
        // Runs after initActivityState whichever branch that took.
        loadCourseIndex();
        return rootView;
    }

    /**
     * Only the superclass state is saved; this fragment writes nothing to outState, and the tabs
     * are rebuilt from a new request on view creation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initActivityState() {
        // An exception in either branch is only printed, so onCreateView still goes on to load the
        // course index.
        try {
            if (MainTabActivity.isForceRelogin()) {
                MainTabActivity mainTabActivity = new MainTabActivity();
                MyApplication.getInstance().finishAllActivities();
                Intent intent = new Intent();
                intent.setClass(getContext(), SplashActivity.class);
                startActivity(intent);
                MainTabActivity.setForceRelogin(false);
                mainTabActivity.finish();
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.no_change);
            } else {
                loadingLayout.setVisibility(View.GONE);
                MainTabActivity.setForceRelogin(true);
                // The title view is looked up directly in rootView because it has no ButterKnife
                // binding here.
                TextView middleTv = (TextView) rootView.findViewById(R.id.middle_tv);
                middleTv.setText(getActivity().getResources().getString(R.string.main_menu_nv_course));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadCourseIndex() {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "courseIndex");
            json.put("current_uid", MyApplication.getCurrentUserId());
            DebugLog.trace("courseIndex", json + "");
            ApiRequest.requestDataWithCode(0, json.toString(), new ApiRequest.ResultCallback<String>() {
                @Override
                public void onSuccess(int requestCode, String result) {
                    Log.e("courseIndex", result);
                    NewCourseModel model = gson.fromJson(result, NewCourseModel.class);
                    List<String> title = new ArrayList<String>();
                    if (fragments == null) {
                        fragments = new ArrayList<Fragment>();
                    } else {
                        fragments.clear();
                    }
                    for (NewCourseModel.UsertypeBean item : model.getUsertype()) {
                        title.add(item.getTitle());
                        // Each entry is turned back into a JSON string with gson and passed to
                        // CourseListFragment.newInstance. The title and the page are added in the
                        // same loop, so index i of both lists belongs to the same entry.
                        fragments.add(CourseListFragment.newInstance(gson.toJson(item)));
                    }
                    nvCourseSlidingTab.setViewPager(vp, title, getActivity(), fragments);
                    // Selects the first tab after every bind, so a repeated reply also returns to
                    // it.
                    vp.setCurrentItem(0);
                }

                @Override
                public void openPermissionSettings(int requestCode) {

                }

                @Override
                public void onError(int requestCode) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
