/*
 * Shows the entries of one course in a list and passes row and icon clicks on to the caller.
 * newInstance keeps a single static fragment and stores the id and is_have values in its
 * arguments. It also swaps in the caller's Handler. If the view already exists it reloads at once;
 * otherwise onCreateView loads after building the views. loadCourseList posts a courseList
 * request, parses the reply into models and gives them to CourseDetailListAdapter with the play
 * mode. The adapter sends its click messages to internalHandler, which re-sends each one to
 * callbackHandler.
 */
package com.lanlelia.nvchuang.nv_course;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.main.AnimatedFragment;
import com.lanlelia.nvchuang.model.NvChuangCourseDetailListModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class CourseDetailFragment extends AnimatedFragment {

    // 单例对象
    private static CourseDetailFragment instance;

    // 回调Handler
    private static Handler callbackHandler;

    // 自定义Handler
    private Handler internalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The codes match what CourseDetailListAdapter sends: 1044481 for a row click, 1044482
            // for the audio icon and 1044483 for the video icon.
            switch (msg.what) {
                case 1044481:
                    try {
                        NvChuangCourseDetailListModel model = (NvChuangCourseDetailListModel) msg.obj;
                        // The incoming msg is still being dispatched, so a new Message carries the
                        // same code and model onward.
                        Message message = new Message();
                        message.what = 1044481;
                        message.obj = model;
                        // callbackHandler is static and set by the latest newInstance call, so
                        // every forwarded click reaches the most recent caller.
                        callbackHandler.sendMessage(message);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1044482:
                    try {
                        NvChuangCourseDetailListModel model = (NvChuangCourseDetailListModel) msg.obj;
                        Message message = new Message();
                        message.what = 1044482;
                        message.obj = model;
                        callbackHandler.sendMessage(message);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // This is the last case, so no break is needed.
                case 1044483:
                    try {
                        NvChuangCourseDetailListModel model = (NvChuangCourseDetailListModel) msg.obj;
                        Message message = new Message();
                        message.what = 1044483;
                        message.obj = model;
                        callbackHandler.sendMessage(message);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    };

    // 视图资源
    // 根视图
    private View rootView;

    // 列表视图
    private XListView listView;

    // 列表项适配器
    private CourseDetailListAdapter adapter;

    // 列表项数据集
    private List<NvChuangCourseDetailListModel> courseList;

    // 列表头视图
    private TextView headView;

    // 外部传参
    public static CourseDetailFragment newInstance(String id, Handler handler, int isHave) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putInt("is_have", isHave);
        // The handler is replaced before the instance check, so a reused fragment also reports to
        // the new caller.
        callbackHandler = handler;
        // Only one fragment exists at a time. onDestroy clears instance, so the next call after a
        // destroy builds a fresh one.
        if (instance == null) {
            instance = new CourseDetailFragment();
        }
        if (instance.getArguments() == null) {
            instance.setArguments(bundle);
        } else {
            // putAll overwrites the id and is_have keys, so the arguments always hold the latest
            // request.
            instance.getArguments().putAll(bundle);
        }
        // A non-null rootView means onCreateView has already run and will not load again, so the
        // new id is loaded here.
        if (instance.rootView != null) {
            instance.loadCourseList(id, isHave);
        }
        return instance;
    }

    // 重写
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView is kept when the view is recreated, so returning to this fragment reuses the
        // list without inflating or requesting again.
        if (rootView == null) {
            // 加载根视图
            rootView = View.inflate(getContext(), R.layout.nv_chuang_course_detail_list_fragment, null);

            // 获取并绑定视图属性
            initViews();

            // 请求数据
            Bundle bundle = getArguments();
            if (bundle != null) {
                // The defaults are "" and 0. An empty id makes loadCourseList return without a
                // request. is_have is used as the play mode.
                loadCourseList(bundle.getString("id", ""), bundle.getInt("is_have", 0));
            }
        }
        return rootView;
    }

    // 回收资源
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.trace("onDestroy", "");
        // Clearing the static reference makes newInstance build a new fragment instead of reusing
        // a destroyed one.
        instance = null;
        rootView = null;
    }

    // 获取并绑定视图属性
    private void initViews() {

        // 列表视图
        listView = (XListView) rootView.findViewById(R.id.detail_xlv);

        // 列表头视图
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.nv_chuang_course_detail_list_head, null);
        this.headView = (TextView) headView.findViewById(R.id.head_tv);
        // The header takes the first list position, above the course rows.
        listView.addHeaderView(headView);

        // 列表项适配器
        adapter = new CourseDetailListAdapter(getContext());
        // Adapter clicks arrive here first and are then relayed by internalHandler.
        adapter.setMessageHandler(internalHandler);
        listView.setAdapter(adapter);

        // 列表视图功能性设置
        listView.setCanRefresh(false);
        listView.setCanLoadMore(false);

    }


    // 设置播放模式
    public void setPlayMode(int playMode) {
        // Before onCreateView the adapter is null, and the call is ignored.
        if (adapter != null) {
            adapter.setPlayMode(playMode);
        }
    }


    // 请求数据
    private void loadCourseList(final String id, final int playMode) {

        // 参数筛查
        if (id.equals("")) return;

        // 获取数据
        try {

            // 请求参数
            JSONObject params = new JSONObject();
            params.put("action", "courseList");
            params.put("user_id", MyApplication.getCurrentUserId());
            params.put("type_id", id);
            // The request asks for the courses of type id in order "0" for the current user.
            params.put("order", "0");
            DebugLog.trace("courseList", params + "");

            // 发起请求
            ApiRequest.requestDataWithCode(0, params.toString(), new ApiRequest.ResultCallback<String>() {
                @Override
                public void onSuccess(int code, String result) {

                    // 获取数据
                    DebugLog.trace("courseList", result);
                    courseList = gson.fromJson(result, new TypeToken<List<NvChuangCourseDetailListModel>>() {
                    }.getType());

                    // 列表绑定数据
                    if (courseList != null && adapter != null) {
                        adapter.setPlayMode(playMode);
                        // The header shows the number of entries received; for example, 12 items
                        // gives "已更新12条".
                        headView.setText("已更新" + courseList.size() + "条");
                        adapter.setModels(courseList);
                    }

                }


                // Errors are ignored, so the list keeps whatever it showed before.
                @Override
                public void onError(int code) {

                }

                @Override
                public void openPermissionSettings(int code) {

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
