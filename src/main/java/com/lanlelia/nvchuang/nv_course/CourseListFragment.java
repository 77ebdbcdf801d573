/*
 * Lists the courses for one user type, given as a JSON string, and opens a detail screen when one
 * is tapped. newInstance stores the raw string, and onCreateView calls fadeOutAndHide to wire the
 * list, adapter and click handler before loading. loadCourseTypes parses the string, sends a
 * courseTypeList request and gives the parsed list to the adapter. The courses field is shared
 * between the request callback, which fills it, and the click listener, which reads it.
 */
package com.lanlelia.nvchuang.nv_course;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.main.AnimatedFragment;
import com.lanlelia.nvchuang.model.NewCourseModel;
import com.lanlelia.nvchuang.model.NvChuangCourseListModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CourseListFragment extends AnimatedFragment {

    // 列表视图
    private XListView listView;

    // 列表适配器
    private CourseListAdapter adapter;

    // 数据源
    private List<NvChuangCourseListModel> courses;

    /**
     * Holds the parsed bean only after its id has passed the check in loadCourseTypes.
     */
    private NewCourseModel.UsertypeBean userType;

    // 静态传参
    public static CourseListFragment newInstance(String data) {
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        // Unlike the detail fragment, a new fragment is made on each call.
        CourseListFragment fragment = new CourseListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 加载根视图
        View rootView = View.inflate(getContext(), R.layout.nv_chuang_course_item_fragment, null);

        // 获取视图属性并绑定
        fadeOutAndHide(rootView);

        // 异步请求数据
        Bundle bundle = getArguments();
        // Without arguments, no request is sent and the list stays empty.
        if (bundle != null) {
            loadCourseTypes(bundle.getString("data", ""));
        }
        return rootView;
    }

    // 获取视图属性并绑定
    private void fadeOutAndHide(View view) {

        // 列表视图
        listView = (XListView) view.findViewById(R.id.nv_chuang_course_item_xlv);

        // 适配器
        adapter = new CourseListAdapter(getContext());
        // The adapter is set before any request, so the callback can always find it.
        listView.setAdapter(adapter);

        // 列表项点击监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // courses is null until a request succeeds, so taps before that do nothing.
                    if (courses != null) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), NvChuangCourseDetailActivity.class);
                        // Positions are shifted by one, so position 1 opens courses[0]. Position 0
                        // gives index -1, and the catch below absorbs the exception.
                        intent.putExtra(NvChuangCourseDetailActivity.idExtraKey, courses.get(position - 1).getId());
                        // The course's typeid is passed under the user-type key, next to the
                        // course id.
                        intent.putExtra(NvChuangCourseDetailActivity.userTypeIdExtraKey, courses.get(position - 1).getTypeid());
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Pull-to-refresh and load-more are both turned off, so the list loads only once per view.
        this.listView.setCanRefresh(false);
        this.listView.setCanLoadMore(false);
    }


    // 请求数据
    private void loadCourseTypes(String data) {

        // 过滤无效参数
        NewCourseModel.UsertypeBean bean = gson.fromJson(data, NewCourseModel.UsertypeBean.class);
        // A null bean, or an id that is null or empty, stops here with no request. userType is
        // only set when the check passes.
        if (bean != null && bean.getId() != null && !bean.getId().equals("")) {
            userType = bean;
        } else {
            return;
        }

        try {
            // 请求参数
            JSONObject params = new JSONObject();
            // The request asks for the course list of the checked user type for the current user,
            // in order "0".
            params.put("action", "courseTypeList");
            params.put("user_id", MyApplication.getCurrentUserId());
            // bean.getId() is the value checked above, sent as the user type.
            params.put("user_type_id", bean.getId());
            params.put("order", "0");
            DebugLog.trace("courseList", params + "");

            // 发起请求
            ApiRequest.requestDataWithCode(0, params.toString(), new ApiRequest.ResultCallback<String>() {
                @Override
                public void onSuccess(int code, String result) {
                    // The request and the reply are both logged at error level.
                    Log.e("courseList", params + "");
                    Log.e("courseList", result);

                    // Parse failures are caught here; the list then keeps its previous items.
                    try {
                        // 获取数据
                        courses = gson.fromJson(result, new TypeToken<ArrayList<NvChuangCourseListModel>>() {
                        }.getType());

                        // 绑定数据
                        if (adapter != null) {
                            // A null parse result still reaches setItems, which then shows no
                            // rows.
                            adapter.setItems(courses);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


                // Errors are ignored, and courses stays as it was.
                @Override
                public void onError(int code) {

                }

                @Override
                public void openPermissionSettings(int code) {

                }
            });


        } catch (Exception e) {
            // A failure while building params stops the request, and nothing is shown.
            e.printStackTrace();
        }
    }

}
