/*
 * Shows the comment list for one course item and lets the user praise or delete comments. Each
 * page comes from an articleCourseCommentList request sent with request code 0. onSuccess either
 * replaces the list (page 1, hot comments first) or appends to it, and the page counter decides
 * which. Praise and delete taps arrive from the adapter as Handler messages and go out as requests
 * with codes 2 and 3. Their replies patch the shared comments list in place. A delete also posts a
 * KIND_3 event on EventBus, and while started the fragment listens for KIND_2 events on the same
 * course to insert a newly written comment locally.
 */
package com.lanlelia.nvchuang.nv_course;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.dynamic.ReferenceHolder;
import com.lanlelia.nvchuang.event.DynamicEventModel;
import com.lanlelia.nvchuang.main.AnimatedFragment;
import com.lanlelia.nvchuang.model.NvDeliverResponseModel;
import com.lanlelia.nvchuang.model.NvDynamicCommentModel;
import com.lanlelia.nvchuang.model.NvDynamicCommonCommentModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The request code passed to ApiRequest selects the branch in onSuccess, openPermissionSettings
 * and onError: 0 is the list, 2 a praise and 3 a delete; XListView calls onRefresh and onLoadMore.
 */
public class NvCourseCommentsFragment extends AnimatedFragment implements XListView.IXListViewListener, ApiRequest.ResultCallback {

    private View rootView;
    /**
     * newInstance writes both static fields. Each instance also keeps its own relateId in its
     * arguments and reads it from there.
     */
    public static NvCourseCommentsFragment instance;
    public static String relateId;
    private String courseRelateId;
    /**
     * 1-based page number of the last list request. onSuccess reads it to choose between replacing
     * and appending, so it must not change between sending a request and handling its reply.
     */
    private int page;
    /**
     * Hot comments (isHot "1") come first, then ordinary ones ("0"). This is the list given to
     * adapter.setItems, and the praise, delete and event handlers edit it in place.
     */
    private List<NvDynamicCommonCommentModel> comments;
    /**
     * Sent as the type field of list and edit requests; praise requests send praiseType instead.
     */
    private static String commentType = "2";
    private static String praiseType = "1";
    private NvCourseCommentsAdapter adapter;
    @BindView(R.id.fail_txt)
    TextView failTxt;
    @BindView(R.id.reload_txt)
    TextView reloadTxt;
    @BindView(R.id.loading_fail_layout)
    LinearLayout loadingFailLayout;
    @BindView(R.id.nv_course_comments_lv)
    XListView nvCourseCommentsLv;

    /**
     * Created with the default constructor, so messages run on the thread that built the fragment.
     * what 0 sends a praise with obj as the comment id and arg1 as the state value; what 1 asks
     * before deleting the comment whose id is obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // arg1 is an int, so it becomes its decimal string before going into the state
                    // field, e.g. 1 becomes "1".
                    deliverPraise((String) msg.obj, msg.arg1 + "");
                    break;
                case 1:
                    confirmDelete((String) msg.obj);
                    break;
            }
        }
    };

    public static NvCourseCommentsFragment newInstance(String relate_id) {
        instance = new NvCourseCommentsFragment();
        relateId = relate_id;
        Bundle args = new Bundle();
        args.putString("relate_id", relate_id);
        instance.setArguments(args);
        return instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.nv_course_comments_view, null);
        ButterKnife.bind(this, rootView);
        initView();
        Bundle args = getArguments();
        // The static relateId is used only when no arguments were set, and it holds whatever
        // newInstance wrote last.
        courseRelateId = args != null ? args.getString("relate_id") : relateId;
        loadComments(courseRelateId);
        return rootView;
    }

    private void initView() {
        // Every view creation starts again at page 1 with an empty list and a new adapter, so the
        // request sent right after replaces rather than appends.
        page = 1;
        nvCourseCommentsLv.setXListViewListener(this);
        comments = new ArrayList<NvDynamicCommonCommentModel>();
        adapter = new NvCourseCommentsAdapter(getContext(), handler);
        nvCourseCommentsLv.setAdapter(adapter);
    }


    private void loadComments(String relate_id) {
        try {
            // Only the empty string skips the request; a null id does not match this test, and the
            // request is still built.
            if (!"".equals(relate_id)) {
                JSONObject json = new JSONObject();
                json.put("action", "articleCourseCommentList");
                json.put("relate_id", relate_id);
                json.put("user_id", MyApplication.getCurrentUserId());
                json.put("type", commentType);
                json.put("p", String.valueOf(page));
                DebugLog.logIf(true, "articleCourseCommentList", json + "");
                // Code 0 routes the reply to the list branch of onSuccess, or to the page rollback
                // in onError.
                ApiRequest.requestDataWithCode(0, json.toString(), NvCourseCommentsFragment.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case 0:
                try {
                    DebugLog.logIf(true, "comment list", result.toString());
                    NvDynamicCommentModel dynamic = gson.fromJson(result.toString(), NvDynamicCommentModel.class);
                    if (dynamic != null) {
                        // On page 1 the old entries are cleared and the refresh indicator is
                        // closed before the hot comments are marked and added. Later pages only
                        // close the load-more indicator and never add hot comments.
                        if (1 == page) {
                            comments.clear();
                            nvCourseCommentsLv.completeRefresh();
                            if (dynamic.getHot() != null && dynamic.getHot().size() > 0) {
                                for (int j = 0; j < dynamic.getHot().size(); j++) {
                                    dynamic.getHot().get(j).setIsHot("1");
                                }
                                comments.addAll(dynamic.getHot());
                            }
                        } else {
                            nvCourseCommentsLv.stopLoadMore();
                        }
                        if (dynamic.getCommon() != null) {
                            for (int i = 0; i < dynamic.getCommon().size(); i++) {
                                dynamic.getCommon().get(i).setIsHot("0");
                            }
                        }
                        comments.addAll(dynamic.getCommon());
                        adapter.setItems(comments);
                        // The number of ordinary comments on this page decides paging: 20 or more
                        // turns load-more on, and fewer turns it off. For example, a page with 20
                        // lets the next pull ask for another page, while a page with 7 ends the
                        // list.
                        if (dynamic.getCommon().size() == 0) {
                            nvCourseCommentsLv.setCanLoadMore(false);
                            // The empty hint shows only when page 1 came back with no hot and no
                            // ordinary comments; an empty later page just hides any hint that is
                            // showing.
                            if (page == 1 && comments.size() == 0) {
                                loadingFailLayout.setVisibility(View.VISIBLE);
                                failTxt.setText(R.string.no_comment_text);
                            } else if (loadingFailLayout.getVisibility() == View.VISIBLE) {
                                loadingFailLayout.setVisibility(View.GONE);
                            }
                        } else if (dynamic.getCommon().size() >= 20) {
                            nvCourseCommentsLv.setCanLoadMore(true);
                            if (loadingFailLayout.getVisibility() == View.VISIBLE) {
                                loadingFailLayout.setVisibility(View.GONE);
                            }
                        } else {
                            nvCourseCommentsLv.setCanLoadMore(false);
                            if (loadingFailLayout.getVisibility() == View.VISIBLE) {
                                loadingFailLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // A reply that parses to null stops further paging but leaves the list and
                        // the page number as they were.
                        nvCourseCommentsLv.setCanLoadMore(false);
                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                        // Any parse or view failure in this branch shows the data error text
                        // instead. The inner catch keeps a failure here from leaving the callback.
                        loadingFailLayout.setVisibility(View.VISIBLE);
                        failTxt.setText(R.string.nv_data_error);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                break;
            case 2:
                try {
                    NvDeliverResponseModel responseModel = gson.fromJson(result.toString(), NvDeliverResponseModel.class);
                    for (NvDynamicCommonCommentModel item : comments) {
                        // Entries are matched by id, not by position, and every match takes the
                        // state and count from the reply.
                        if (responseModel.getId().equals(item.getId())) {
                            item.setIsPraise(responseModel.getState());
                            item.setPraiseNum(responseModel.getCount());
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    NvDeliverResponseModel responseModel = gson.fromJson(result.toString(), NvDeliverResponseModel.class);
                    List<Integer> list = new ArrayList<Integer>();
                    for (int i = 0; i < comments.size(); i++) {
                        if (responseModel.getId().equals(comments.get(i).getId())) {
                            list.add(i);
                        }
                    }
                    for (int j = 0; j < list.size(); j++) {
                        // Each earlier removal shifts later positions down by one, so the j-th
                        // stored index is reduced by j. For example, matches at 2 and 5 remove
                        // index 2 and then index 4, which by then holds the entry that was at 5.
                        comments.remove(list.get(j) - j);
                    }
                    adapter.notifyDataSetChanged();
                    if (comments.size() == 0) {
                        loadingFailLayout.setVisibility(View.VISIBLE);
                        failTxt.setText(R.string.no_comment_text);
                    }
                    // Posts the deletion with this course id and the count from the reply for
                    // other subscribers. onMessageEvent here only acts on KIND_2 events.
                    DynamicEventModel event = new DynamicEventModel();
                    event.setModelId(responseModel.getId());
                    event.setParentId(courseRelateId);
                    event.setType(DynamicEventModel.KIND_3);
                    event.setContent("");
                    event.setValue(responseModel.getCount());
                    ReferenceHolder holder = new ReferenceHolder(event);
                    EventBus.getDefault().post(holder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void openPermissionSettings(int requestCode) {
        switch (requestCode) {
            case 0:
                // Code 0 gets the same rollback as a failed list request in onError, but without
                // the network toast; codes 1 and 2 only log.
                if (1 == page) {
                    nvCourseCommentsLv.stopRefresh();
                    nvCourseCommentsLv.setCanLoadMore(false);
                } else {
                    nvCourseCommentsLv.stopLoadMore();
                }
                if (page > 1) {
                    page--;
                }
                break;
            case 1:
                DebugLog.trace("send comment", "success");
                break;
            case 2:
                DebugLog.trace("deliver praise", "success");
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int requestCode) {
        switch (requestCode) {
            case 0:
                if (1 == page) {
                    nvCourseCommentsLv.stopRefresh();
                    nvCourseCommentsLv.setCanLoadMore(false);
                } else {
                    nvCourseCommentsLv.stopLoadMore();
                }
                // Rolls back a failed load-more: a failed page 3 leaves page at 2, so the next
                // onLoadMore asks for page 3 again. Page 1 never goes lower.
                if (page > 1) {
                    page--;
                }
                break;
            default:
                break;
        }
        // The toast is shown after every failure, whatever the request code.
        Toast.makeText(getContext(), getResources().getString(R.string.no_network_hint), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the reply clear the list and rebuild it with the hot comments.
        page = 1;
        loadComments(courseRelateId);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request is sent; onError or openPermissionSettings undo it when
        // the request fails.
        page++;
        loadComments(courseRelateId);
    }

    private void deliverComment(int type, String id, String content) {
        try {
            // Only type 1 needs text. Type 1 with empty content sends nothing, while a delete
            // (type 3) with empty content passes because the first test is already true.
            if ((1 != type || !"".equals(content))) {
                JSONObject json = new JSONObject();
                json.put("action", "articleCourseCommentEdit");
                if (!"".equals(id)) {
                    json.put("id", id);
                }
                json.put("relate_id", courseRelateId);
                json.put("user_id", MyApplication.getCurrentUserId());
                json.put("content", content);
                json.put("type", commentType);
                DebugLog.trace("deliverComment", json + "");
                // The request code is the type itself, so a delete sent with 3 comes back to case
                // 3 of onSuccess. Type 1 has no success branch and only logs in
                // openPermissionSettings.
                ApiRequest.requestDataWithCode(type, json.toString(), NvCourseCommentsFragment.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmDelete(final String id) {
        try {
            customDialog.showDialog("提示", "确定删除该条评论？", "确定", "取消", true);
            customDialog.setCancelable(true);
            customDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                    // The dialog is dismissed first, then the delete is sent with empty content,
                    // which the type check in deliverComment lets through.
                    deliverComment(3, id, "");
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

    private void deliverPraise(String commentId, String status) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "articleCoursePraise");
            // For a praise the comment id goes in relate_id, and code 2 sends the reply to case 2
            // of onSuccess.
            json.put("relate_id", commentId);
            json.put("user_id", MyApplication.getCurrentUserId());
            json.put("state", status);
            json.put("type", praiseType);
            DebugLog.trace("deliverPraise", json + "");
            ApiRequest.requestDataWithCode(2, json.toString(), NvCourseCommentsFragment.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Registering in onStart and unregistering in onStop limits event delivery to the
            // started state. The catch absorbs the exception EventBus throws when the same
            // subscriber is registered twice.
            EventBus.getDefault().register(this);//订阅
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            EventBus.getDefault().unregister(this);//解订
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*******************************************消息通信方法******************************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReferenceHolder event) {
        try {
            if (null != event.eventModel) {
                // Only KIND_2 events for this fragment's course are handled; a null course id
                // turns every event away.
                if (courseRelateId != null && courseRelateId.equals(event.eventModel.getParentId()) && DynamicEventModel.KIND_2.equals(event.eventModel.getType())) {
                    NvDynamicCommonCommentModel item = new NvDynamicCommonCommentModel();
                    item.setId(event.eventModel.getModelId());
                    item.setContent(event.eventModel.getContent());
                    // The new entry gets the current user's name and icon, zero praises and a
                    // fixed time text from resources, so it shows at once without a reload.
                    item.setCreateTime(getResources().getString(R.string.nv_new_comment_time_value));
                    item.setIcon(MyApplication.getIcon());
                    item.setRealName(MyApplication.getRealName());
                    item.setUserId(MyApplication.getCurrentUserId());
                    item.setIsPraise("0");
                    item.setPraiseNum("0");
                    item.setIsHot("0");
                    if (comments.size() > 0) {
                        for (int i = 0; i <= comments.size(); i++) {
                            // A null flag counts as non-hot. The entry goes in at the first
                            // non-hot slot, or at the end, which puts it just after the hot comments.
                            if (i == comments.size() || comments.get(i).getIsHot() == null || "0".equals(comments.get(i).getIsHot())) {
                                comments.add(i, item);
                                break;
                            }
                        }
                    } else {
                        comments.add(item);
                    }
                    // Hides the empty hint once the list has an entry, which matters when the
                    // event lands in an empty list.
                    adapter.notifyDataSetChanged();
                    if (comments.size() > 0 && loadingFailLayout.getVisibility() == View.VISIBLE) {
                        loadingFailLayout.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
