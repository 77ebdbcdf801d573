/*
 * Shows the paged comment list for one dynamic item and lets the user post, like or unlike, and
 * delete comments. Every server call goes through ApiRequest.requestDataWithCode with a request
 * code: 0 loads a page, 1 posts, 2 praises and 3 deletes. The result comes back to onSuccess,
 * onError or openPermissionSettings, which branch on that same code. The shared state is
 * commentList, with hot comments ahead of common ones, plus pageIndex for the page last requested.
 * The adapter sends praise and delete actions back through handler, and post and delete results
 * are sent to EventBus subscribers.
 */
package com.lanlelia.nvchuang.nv_dynamic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.dynamic.ReferenceHolder;
import com.lanlelia.nvchuang.event.DynamicEventModel;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.NvDeliverResponseModel;
import com.lanlelia.nvchuang.model.NvDynamicCommentModel;
import com.lanlelia.nvchuang.model.NvDynamicCommonCommentModel;
import com.lanlelia.nvchuang.nv_course.NvCourseCommentsAdapter;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class NvDynamicCommentListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, ApiRequest.ResultCallback{
    @BindView(R.id.status_view_disable)
    View statusViewDisable;
    @BindView(R.id.left_btn)
    Button leftBtn;
    @BindView(R.id.left_text_btn)
    Button leftTextBtn;
    @BindView(R.id.middle_tv)
    TextView middleTv;
    @BindView(R.id.right_btn)
    Button rightBtn;
    @BindView(R.id.right_text_btn)
    Button rightTextBtn;
    @BindView(R.id.title_layout_ll)
    LinearLayout titleLayoutLl;
    @BindView(R.id.nv_dynamic_comment_lv)
    XListView nvDynamicCommentLv;
    @BindView(R.id.nv_media_toolbar_praise_counts_tv)
    TextView nvMediaToolbarPraiseCountsTv;
    @BindView(R.id.nv_media_toolbar_praise_rl)
    LinearLayout nvMediaToolbarPraiseRl;
    @BindView(R.id.nv_media_toolbar_comment_counts_tv)
    TextView nvMediaToolbarCommentCountsTv;
    @BindView(R.id.nv_media_toolbar_comment_rl)
    LinearLayout nvMediaToolbarCommentRl;
    @BindView(R.id.nv_media_toolbar_collection_counts_tv)
    TextView nvMediaToolbarCollectionCountsTv;
    @BindView(R.id.nv_media_toolbar_collect_rl)
    LinearLayout nvMediaToolbarCollectRl;
    @BindView(R.id.nv_media_toolbar_btn_ll)
    LinearLayout nvMediaToolbarBtnLl;
    @BindView(R.id.nv_media_toolbar_send_comment_et)
    EditText nvMediaToolbarSendCommentEt;
    @BindView(R.id.nv_media_toolbar_send_btn)
    Button nvMediaToolbarSendBtn;
    @BindView(R.id.fail_txt)
    TextView failTxt;
    @BindView(R.id.reload_txt)
    TextView reloadTxt;
    @BindView(R.id.loading_fail_layout)
    LinearLayout loadingFailLayout;
    @BindView(R.id.loading_layout)
    LinearLayout loadingLayout;
    /**
     * Intent extra key for the dynamic id; initData reads it with an empty-string default.
     */
    public static String dynamicIdKey = "dynamic_id"; //key
    private String dynamicId;

    /**
     * Sent as "type" in load and post requests; praiseType is sent as "type" in praise requests.
     * Both stay fixed at "0".
     */
    private static String commentType = "0";
    private static String praiseType = "0";

    /**
     * One-based page number sent as "p". Refresh resets it to 1 and load-more increments it; a
     * failed load rolls it back while it is above 1.
     */
    private int pageIndex;

    /**
     * Hot comments (isHot "1") come before common ones (isHot "0"). The adapter gets this list
     * through setItems, and later in-place edits are shown with notifyDataSetChanged.
     */
    private List<NvDynamicCommonCommentModel> commentList;
    private NvCourseCommentsAdapter commentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.nv_dynamic_comment_list_view);
        ButterKnife.bind(this);

        initListeners();
        initData();
    }

    private void initData() {
        pageIndex = 1;
        middleTv.setText(getResources().getString(R.string.nv_dynamic_comment_title));
        leftBtn.setBackgroundResource(R.drawable.nv_back_selector);

        // handler is a field initializer, so it is already set when the adapter receives it; item
        // actions come back to this activity as Messages.
        commentAdapter = new NvCourseCommentsAdapter(this, handler);
        nvDynamicCommentLv.setAdapter(commentAdapter);

        // The list must exist before loadComments, because the success callback fills it.
        commentList = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With no extras, dynamicId stays null and nothing is loaded. With extras but no key,
            // it is "" and loadComments sends nothing.
            dynamicId = bundle.getString(dynamicIdKey, "");
            loadComments(dynamicId);
        }
    }

    private void initListeners() {
        nvMediaToolbarSendBtn.setOnClickListener(this);
        // Hides the praise, comment and collect buttons so the toolbar shows only the text box and
        // the send button.
        nvMediaToolbarBtnLl.setVisibility(View.GONE);
        nvMediaToolbarSendBtn.setVisibility(View.VISIBLE);
        nvDynamicCommentLv.setXListViewListener(this);

        leftBtn.setOnClickListener(this);
    }

    private void loadComments(String dynamicId){
        try {
            // An empty id sends no request, so no callback arrives and the list is left as it is.
            if (!"".equals(dynamicId)){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("action", "articleCourseCommentList");
                jsonObject.put("relate_id", dynamicId);
                jsonObject.put("user_id", MyApplication.getCurrentUserId());
                jsonObject.put("type", commentType);
                jsonObject.put("p", String.valueOf(pageIndex));
                ApiRequest.requestDataWithCode(0, jsonObject.toString(), this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.nv_media_toolbar_send_btn://发送评论
                // Code 1 with an empty comment id creates a new comment from the trimmed text box
                // contents.
                sendComment(1, "", nvMediaToolbarSendCommentEt.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    private void sendComment(int requestCode, String commentId, String content){
        try {
            // Only posting rejects empty text, because a delete (code 3) always passes empty
            // content.
            if (1 == requestCode && "".equals(content))
                return;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "articleCourseCommentEdit");

            // An id is added only for a delete, where it names the comment to remove; a new
            // comment is sent without one.
            if (!"".equals(commentId)){
                jsonObject.put("id", commentId);
            }

            jsonObject.put("relate_id", dynamicId);
            jsonObject.put("user_id", MyApplication.getCurrentUserId());
            jsonObject.put("content", content);
            jsonObject.put("type", commentType);
            DebugLog.trace("deliver comment", jsonObject + "");
            ApiRequest.requestDataWithCode(requestCode, jsonObject.toString(), this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 确认删除评论
     */
    private void confirmDeleteComment(final String delCommentId){
        try {
            // The delete request is sent only from the confirm listener; cancelling just closes
            // the dialog.
            customDialog.showDialog("提示", "确定删除该条评论？", "确定", "取消", true);
            customDialog.setCancelable(true);
            // 确定删除
            customDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                    sendComment(3, delCommentId, "");
                }
            });

            customDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * commentId goes out as relate_id, and state is the handler message's arg1 converted to a
     * string.
     */
    private void sendPraise(String commentId, String state){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "articleCoursePraise");
            jsonObject.put("relate_id", commentId);
            jsonObject.put("user_id", MyApplication.getCurrentUserId());
            jsonObject.put("state", state);
            jsonObject.put("type", praiseType);
            DebugLog.trace("jsonObject", jsonObject + "");
            ApiRequest.requestDataWithCode(2, jsonObject.toString(), this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int requestCode, Object json) {
        switch (requestCode){
            case 0:
                try {
                    // Hides the first-load spinner once any page response arrives.
                    if (loadingLayout.getVisibility() == View.VISIBLE)
                        loadingLayout.setVisibility(View.GONE);

                    try{
                        NvDynamicCommentModel commentModel = gson.fromJson(json.toString(), NvDynamicCommentModel.class);
                        // Page 1 replaces the list: it clears it, ends pull-to-refresh and puts
                        // the hot comments first. Later pages keep the existing items and append
                        // only common comments.
                        if (1 == pageIndex) {
                            commentList.clear();
                            nvDynamicCommentLv.stopRefresh();

                            if (commentModel.getHot() != null && commentModel.getHot().size() > 0) {
                                for (NvDynamicCommonCommentModel nvCourseComment : commentModel.getHot()) {
                                    nvCourseComment.setIsHot("1");//表示是置頂评论
                                }
                                commentList.addAll(commentModel.getHot());
                            }
                        }else {
                            nvDynamicCommentLv.stopLoadMore();
                        }
                        // Common comments are collected separately because their count alone
                        // decides paging below.
                        List<NvDynamicCommonCommentModel> common = new ArrayList<>();
                        if (commentModel.getCommon() != null){
                            for (NvDynamicCommonCommentModel nvCourseComment : commentModel.getCommon()){
                                nvCourseComment.setIsHot("0");//表示是普通评论
                            }
                            common.addAll(commentModel.getCommon());
                        }
                        commentList.addAll(common);
                        commentAdapter.setItems(commentList);

                        // With 0 common comments, load-more is turned off and page 1 also shows
                        // "no comment", even when hot comments are present. With 20 or more,
                        // another page is assumed and load-more is enabled. With 1 to 19, this is
                        // the last page. For example, page 2 returning 20 allows page 3, while
                        // returning 7 stops paging.
                        if (common.size() == 0) {
                            if (pageIndex == 1) {
                                loadingFailLayout.setVisibility(View.VISIBLE);
                                failTxt.setText(R.string.no_comment_text);
                            }
                            nvDynamicCommentLv.setCanLoadMore(false);
                        } else if (common.size() >= 20) {
                            if (loadingFailLayout.getVisibility() == View.VISIBLE)
                                loadingFailLayout.setVisibility(View.GONE);
                            nvDynamicCommentLv.setCanLoadMore(true);
                        }else {
                            if (loadingFailLayout.getVisibility() == View.VISIBLE)
                                loadingFailLayout.setVisibility(View.GONE);
                            nvDynamicCommentLv.setCanLoadMore(false);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        // Any failure while parsing or reading the model shows the data-error
                        // notice instead of the list.
                        loadingFailLayout.setVisibility(View.VISIBLE);
                        failTxt.setText(R.string.nv_data_error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1://发送评论
                try {
                    // The local entry is built from the returned id plus the text still in the
                    // box. The box is cleared only after that text is read here and for the event,
                    // so the clear must stay after both reads.
                    NvDeliverResponseModel nvDeliverResponse = gson.fromJson(json.toString(), NvDeliverResponseModel.class);
                    NvDynamicCommonCommentModel comment = new NvDynamicCommonCommentModel();
                    comment.setId(nvDeliverResponse.getId());
                    comment.setContent(nvMediaToolbarSendCommentEt.getText().toString().trim());
                    comment.setCreateTime(getResources().getString(R.string.nv_new_comment_time_value));
                    comment.setIcon(MyApplication.getUserIcon());
                    comment.setRealName(MyApplication.getUserName());
                    comment.setIsHot("0");//表示普通评论
                    comment.setIsPraise("0");
                    comment.setPraiseNum("0");

                    if (commentList.size() == 0) {
                        commentList.add(comment);
                    } else {
                        // 插入到第一条普通评论之前，没有普通评论时追加到末尾
                        boolean inserted = false;
                        // The new comment goes before the first entry whose isHot is null or "0",
                        // which is after all hot comments. For [hot A, hot B, common C] it lands
                        // at index 2, giving A, B, new, C.
                        for (int i = 0; i < commentList.size(); i++) {
                            if (commentList.get(i).getIsHot() == null || "0".equals(commentList.get(i).getIsHot())) {
                                commentList.add(i, comment);
                                inserted = true;
                                break;
                            }
                        }
                        if (!inserted) {
                            commentList.add(comment);
                        }
                    }
                    commentAdapter.notifyDataSetChanged();
                    // Sends the server's new comment count, with the dynamic id as parent, wrapped
                    // in ReferenceHolder to EventBus subscribers.
                    DynamicEventModel event = new DynamicEventModel();
                    event.setModelId(nvDeliverResponse.getId());
                    event.setParentId(dynamicId);
                    event.setType(DynamicEventModel.TYPE_COMMENT_COUNT);
                    event.setContent(nvMediaToolbarSendCommentEt.getText().toString().trim());
                    event.setValue(nvDeliverResponse.getCount());
                    EventBus.getDefault().post(new ReferenceHolder(event));

                    nvMediaToolbarSendCommentEt.setText("");
                    // inputMethodManager is fetched lazily on the first successful post and reused
                    // after that.
                    if(inputMethodManager == null)
                        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(nvMediaToolbarSendCommentEt.getWindowToken(), 0);
                    // Hides the "no comment" notice once the list has an entry.
                    if (commentList.size() > 0 && loadingFailLayout.getVisibility() == View.VISIBLE){
                        loadingFailLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2://点赞或者取消赞
                try {
                    NvDeliverResponseModel nvDeliverResponse = gson.fromJson(json.toString(), NvDeliverResponseModel.class);
                    // Updates every entry with the returned id, so a comment listed under both hot
                    // and common keeps matching state and count.
                    for (NvDynamicCommonCommentModel comment : commentList){
                        if (nvDeliverResponse.getId().equals(comment.getId())){
                            comment.setIsPraise(nvDeliverResponse.getState());
                            comment.setPraiseNum(nvDeliverResponse.getCount());
                        }
                    }
                    commentAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3://删除评论
                try {
                    NvDeliverResponseModel nvDeliverResponse = gson.fromJson(json.toString(), NvDeliverResponseModel.class);
                    // Matching positions are collected first, and then each is removed, shifted
                    // down by the number already removed. For positions [1, 4], index 1 is removed
                    // and then index 3. The Integer minus int is an int, so remove works by index,
                    // not by object.
                    List<Integer> positions = new ArrayList<>();
                    for (int i = 0; i < commentList.size(); i++){
                        if (nvDeliverResponse.getId().equals(commentList.get(i).getId())){
                            positions.add(i);
                        }
                    }

                    for (int i = 0; i < positions.size(); i++){
                        commentList.remove(positions.get(i) - i);
                    }

                    commentAdapter.notifyDataSetChanged();
                    // Shows the empty notice when the last comment is deleted; the list is not
                    // reloaded.
                    if (commentList.size() == 0){
                        loadingFailLayout.setVisibility(View.VISIBLE);
                        failTxt.setText(R.string.no_comment_text);
                    }
                    DynamicEventModel event = new DynamicEventModel();
                    event.setModelId(nvDeliverResponse.getId());
                    event.setParentId(dynamicId);
                    event.setType(DynamicEventModel.TYPE_COMMENT_COUNT);
                    // Content is whatever the text box currently holds, which may be empty for a
                    // delete.
                    event.setContent(nvMediaToolbarSendCommentEt.getText().toString().trim());
                    event.setValue(nvDeliverResponse.getCount());
                    EventBus.getDefault().post(new ReferenceHolder(event));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void openPermissionSettings(int requestCode) {
        // Code 0 is handled like a failed page load. Codes 1 and 2 are only logged and leave the
        // list unchanged.
        switch (requestCode){
            case 0:
                if (loadingLayout.getVisibility() == View.VISIBLE)
                    loadingLayout.setVisibility(View.GONE);

                // A failed first page marks the refresh as failed and turns off load-more; a
                // failed later page only ends the load-more state.
                if (1 == pageIndex) {
                    nvDynamicCommentLv.refreshFailed();
                    nvDynamicCommentLv.setCanLoadMore(false);
                }else {
                    nvDynamicCommentLv.stopLoadMore();
                }
                // Rolls back the increment from onLoadMore so the next attempt asks for the same
                // page. For example, a failed load of page 3 returns pageIndex to 2, and the next
                // load-more requests 3 again.
                if (pageIndex > 1)
                    pageIndex--;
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
        switch (requestCode){
            case 0:
                if (loadingLayout.getVisibility() == View.VISIBLE)
                    loadingLayout.setVisibility(View.GONE);

                if (1 == pageIndex) {
                    nvDynamicCommentLv.refreshFailed();
                    nvDynamicCommentLv.setCanLoadMore(false);
                }else {
                    nvDynamicCommentLv.stopLoadMore();
                }
                if (pageIndex > 1)
                    pageIndex--;
                break;
            default:
                break;
        }
        // The toast is shown for every request code, including failed posts, praises and deletes,
        // which otherwise change nothing.
        Toast.makeText(this,getResources().getString(R.string.no_network_hint), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRefresh() {
        // Page 1 makes the success branch clear and rebuild the list, hot comments included.
        pageIndex = 1;
        loadComments(dynamicId);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; the failure callbacks undo it.
        pageIndex += 1;
        loadComments(dynamicId);
    }

    /**
     * Created while the activity is constructed, so it handles messages on that thread. what 0
     * means praise, with obj as the comment id and arg1 as the new state; what 1 means delete,
     * with obj as the comment id.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0://点赞或取消赞
                    sendPraise((String)msg.obj, msg.arg1 + "");
                    break;
                case 1://删除评论
                    confirmDeleteComment((String)msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

}
