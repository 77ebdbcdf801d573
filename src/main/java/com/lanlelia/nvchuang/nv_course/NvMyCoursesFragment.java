/*
 * Shows the current user's courses in a paged XListView with pull to refresh and load more. The
 * page counter drives requests: onRefresh sets it to 1, onLoadMore raises it, loadCourses sends
 * it, and onSuccess replaces or appends the list depending on it. onError rolls the counter back
 * so a failed page is asked for again. A course tap reaches the Handler from the adapter and opens
 * the detail screen with that course's id and title.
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
import com.lanlelia.nvchuang.model.NvMyCoursesModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class NvMyCoursesFragment extends AnimatedFragment implements XListView.IXListViewListener, ApiRequest.ResultCallback
{
    private View rootView;

    @BindView(R.id.nv_my_course_lv)
    XListView nvMyCoursesLv;

    private NvMyCoursesAdapter adapter;

    private List<NvMyCoursesModel> courses;

    private int page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept across calls, so coming back to the fragment reuses it, but
        // binding, list setup and the first load run on every call.
        if (rootView == null)
        {
            rootView = View.inflate(getContext(), R.layout.nv_my_courses_view, null);
        }

        ButterKnife.bind(this, rootView);

        setupList();

        loadCourses();

        return rootView;
    }

    private void setupList()
    {
        page = 1;

        // handler is a field initialiser, so it already exists here even though it is declared
        // below.
        adapter = new NvMyCoursesAdapter(getContext(), handler);

        nvMyCoursesLv.setAdapter(adapter);
        nvMyCoursesLv.setXListViewListener(this);
    }

    /**
     * Handles messages from the adapter on the thread that created the fragment.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
                // 点击课程，打开课程详情
                case 0:
                    Intent intent = new Intent();
                    intent.setClass(getContext(), NvMyCourseDetailActivity.class);
                    // arg1 is an index into courses, so it must point into the list as it is when
                    // the message arrives.
                    intent.putExtra(NvMyCourseDetailActivity.EXTRA_COURSE_ID, courses.get(msg.arg1).getId());
                    intent.putExtra(NvMyCourseDetailActivity.EXTRA_COURSE_TITLE, courses.get(msg.arg1).getTitle());
                    startActivity(intent);
                    break;
            }
        }
    };

    private void loadCourses()
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "courseMyList");
            // The page goes as a string; both refresh and load more use request code 0, so the
            // callbacks tell them apart only by page.
            jsonObject.put("p", String.valueOf(page));
            jsonObject.put("user_id", MyApplication.getCurrentUserId());

            DebugLog.trace("courseMyList", jsonObject + "");

            ApiRequest.requestDataWithCode(0, jsonObject.toString(), this);
        }
        catch (Exception exp)
        {
            // JSON errors are printed and swallowed, so the list's refresh or load-more state is
            // not reset here.
            exp.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result)
    {
        try
        {
            // Parse failures jump to the catch block, which reports them as onError(0).
            List<NvMyCoursesModel> tempList = JsonUtils.fromJson(result.toString(), new TypeToken<List<NvMyCoursesModel>>() {}.getType());

            // Page 1 replaces the whole list, as after a refresh; any later page is appended to
            // what is shown.
            if (1 == page)
            {
                nvMyCoursesLv.stopRefresh();
                courses = tempList;
            }
            else
            {
                nvMyCoursesLv.stopLoadMore();
                courses.addAll(tempList);
            }

            adapter.setCourses(courses);

            // This checks the last page's size, not the accumulated size. For example, 20 items on
            // page 1 enables load-more, 12 disables it, and 20 plus 5 more (25) disables it.
            // A null or empty list always disables it.
            if (null != courses)
            {
                if (0 == courses.size())
                {
                    nvMyCoursesLv.setCanLoadMore(false);
                }
                else if (tempList.size() >= 20)
                {
                    nvMyCoursesLv.setCanLoadMore(true);
                }
                else
                {
                    nvMyCoursesLv.setCanLoadMore(false);
                }
            }
            else
            {
                nvMyCoursesLv.setCanLoadMore(false);
            }
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
            onError(0);
        }
    }

    @Override
    public void openPermissionSettings(int requestCode)
    {
        if (1 == page)
        {
            nvMyCoursesLv.stopRefreshOnError();
        }
        else
        {
            nvMyCoursesLv.stopLoadMore();
        }

        // Lowering the counter lets the next onLoadMore ask for the same page again: if page 3
        // fails it goes back to 2, and the next load more sends 3 again.
        if (page > 1)
        {
            page--;
        }
    }

    @Override
    public void onError(int errorCode)
    {
        // Same handling as openPermissionSettings: stop the matching list indicator, then step the
        // page back.
        if (1 == page)
        {
            nvMyCoursesLv.stopRefreshOnError();
        }
        else
        {
            nvMyCoursesLv.stopLoadMore();
        }

        // Page 1 is never lowered, so the counter stays at 1 or more.
        if (page > 1)
        {
            page--;
        }
    }

    @Override
    public void onRefresh()
    {
        // A refresh always restarts from the first page, dropping any earlier paging.
        page = 1;
        loadCourses();
    }

    @Override
    public void onLoadMore()
    {
        // Raised before the request; onError lowers it again if the request fails.
        page++;
        loadCourses();
    }

}
