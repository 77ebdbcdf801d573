/*
 * Shows a course's detail page and links to its audio and video screens. onCreate wires the click
 * and page-finished listeners. initData then reads the course id and title from the launching
 * Intent, requests the detail through ApiRequest unless the id is "0", and sets up the title bar
 * with the share button disabled. onSuccess parses an NvCourseStoreDetailModel, loads its details
 * URL in the web view and enables the audio and video buttons by the model's flags; the error
 * callbacks disable them. The share button opens a dialog whose choice reaches shareHandler, which
 * shares the details URL to a WeChat chat or the timeline.
 */
package com.lanlelia.nvchuang.nv_course;

import android.content.Intent;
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
import com.lanlelia.nvchuang.common.CustomWebview;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.NvCourseStoreDetailModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.WeChatShare;

import java.util.HashMap;

import org.json.JSONObject;

public class NvMyCourseDetailActivity extends BaseActivity implements View.OnClickListener, CustomWebview.OnPageFinishedListener, ApiRequest.ResultCallback {

    @BindView(R.id.middle_tv)
    TextView middleTv;


    @BindView(R.id.nv_my_course_detail_text_btn)
    Button nvMyCourseDetailTextBtn;
    @BindView(R.id.nv_my_course_detail_audio_btn)
    Button nvMyCourseDetailAudioBtn;
    @BindView(R.id.nv_my_course_detail_video_btn)
    Button nvMyCourseDetailVideoBtn;
    @BindView(R.id.nv_my_course_detail_web_view)
    CustomWebview nvMyCourseDetailWebView;
    @BindView(R.id.loading_layout)
    LinearLayout loadingLayout;
    @BindView(R.id.left_btn)
    Button leftBtn;
    @BindView(R.id.fail_txt)
    TextView failTxt;
    @BindView(R.id.reload_txt)
    TextView reloadTxt;
    @BindView(R.id.loading_fail_layout)
    LinearLayout loadingFailLayout;
    @BindView(R.id.right_btn)
    Button rightBtn;
    @BindView(R.id.status_view_disable)
    View statusViewDisable;
    @BindView(R.id.title_layout_ll)
    LinearLayout titleLayoutLl;
    @BindView(R.id.left_text_btn)
    Button leftTextBtn;
    @BindView(R.id.right_text_btn)
    Button rightTextBtn;
    @BindView(R.id.bottom_ll)
    LinearLayout bottomLl;


    private String courseId;
    private String courseTitle;

    /**
     * Extra keys that callers use to pass the course title and id; both are read back as strings.
     */
    public static String EXTRA_COURSE_TITLE = "course_title";
    public static String EXTRA_COURSE_ID = "course_id";
    /**
     * Dialog entries: key 0 holds the share-to-friends label and key 1 the share-to-moments label.
     */
    private HashMap<Integer, String> shareItems;
    /**
     * Stays null until a detail reply parses; shareHandler checks it before sharing.
     */
    private NvCourseStoreDetailModel courseDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.nv_my_course_detail_view);
        ButterKnife.bind(this);
        initListeners();
        initData();
    }

    private void initData() {
        shareItems = new HashMap<>();
        shareItems.put(0, getResources().getString(R.string.share_to_wx_friends));
        shareItems.put(1, getResources().getString(R.string.share_to_wx_moments));
        // 从Intent中获取数据
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // A missing extra falls back to the default title or to id "0". The request is only
            // attempted when an extras bundle exists.
            courseTitle = bundle.getString(EXTRA_COURSE_TITLE, "课程详情");
            courseId = bundle.getString(EXTRA_COURSE_ID, "0");
            // 请求课程详情
            requestCourseDetail(courseId);
        } else {
            courseId = "0";
            courseTitle = "课程详情";
        }

        middleTv.setText(courseTitle);
        leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.nv_share_selector);
        // Share stays disabled until onSuccess, because nothing can be shared before courseDetail
        // arrives.
        rightBtn.setEnabled(false);
    }

    private void initListeners() {
        nvMyCourseDetailWebView.setOnPageFinishedListener(this);
        nvMyCourseDetailAudioBtn.setOnClickListener(this);
        nvMyCourseDetailVideoBtn.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    private void requestCourseDetail(String courseId) {
        try {
            // An id of "0" means no course was given, so no request is sent and the media buttons
            // keep their layout state.
            if (!"0".equals(courseId)) {
                JSONObject json = new JSONObject();
                json.put("action", "courseStoreDetails");
                json.put("user_id", MyApplication.getCurrentUserId());
                json.put("course_id", courseId);
                DebugLog.trace("courseMyList", "" + json);
                ApiRequest.requestDataWithCode(0, json.toString(), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View arg0) {
        // Only the audio and video cases build an intent; the single startActivity call after the
        // switch launches it. Every other case leaves intent null.
        Intent intent = null;
        switch (arg0.getId()) {
            case R.id.nv_my_course_detail_text_btn:
                break;

            case R.id.nv_my_course_detail_audio_btn:
                intent = new Intent();
                intent.setClass(NvMyCourseDetailActivity.this, NewNvCourseAudioActivity.class);
                // The audio and video screens use different extra-key constants, so each case uses
                // its own target class's keys.
                intent.putExtra(NewNvCourseAudioActivity.EXTRA_COURSE_ID, courseId);
                intent.putExtra(NewNvCourseAudioActivity.EXTRA_COURSE_TITLE, courseTitle);
                break;

            case R.id.nv_my_course_detail_video_btn:
                intent = new Intent();
                intent.setClass(NvMyCourseDetailActivity.this, NewNvCourseVideoActivity.class);
                intent.putExtra(NewNvCourseVideoActivity.courseIdExtra, courseId);
                intent.putExtra(NewNvCourseVideoActivity.courseTitleExtra, courseTitle);
                break;

            case R.id.left_btn:
                finish();
                break;

            case R.id.right_btn:
                showShareDialog(shareItems, shareHandler);
                break;

            default:
                break;
        }
        if (null != intent) {
            startActivity(intent);
        }
    }

    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // what 273 shares to the chat session and 546 to the timeline. Both do nothing
                // unless courseDetail and its details URL are set. The title is the current
                // title-bar text; the description is empty and no thumbnail bytes are passed.
                case 273:
                    // 分享到微信好友
                    if (null != courseDetail && null != courseDetail.getDetailsUrl()) {
                        String title = middleTv.getText().toString();
                        String content = "";
                        byte[] bmp = null;
                        shareToWeChat(WeChatShare.SCENE_SESSION, title, content, bmp, courseDetail.getDetailsUrl());

                    }

                    break;

                case 546:
                    // 分享到微信好友圈
                    if (null != courseDetail && null != courseDetail.getDetailsUrl()) {
                        String title = middleTv.getText().toString();
                        String content = "";
                        byte[] bmp = null;
                        shareToWeChat(WeChatShare.SCENE_TIMELINE, title, content, bmp, courseDetail.getDetailsUrl());

                    }

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onPageFinished() {
        // Hides the loading layout on the first finished page; later finished pages find it
        // already hidden.
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object data) {
        try {
            // Enabled before parsing, so the button stays enabled even if parsing throws.
            // shareHandler's null checks then make a share tap do nothing.
            rightBtn.setEnabled(true);
            courseDetail = gson.fromJson(data.toString(), NvCourseStoreDetailModel.class);
            nvMyCourseDetailWebView.loadUrl(courseDetail.getDetailsUrl());

            // Only the exact string "1" enables the button; null, "0" or any other value disables
            // it. The video flag below follows the same rule.
            if (null != courseDetail.getHaveAudio() && "1".equals(courseDetail.getHaveAudio())) {
                nvMyCourseDetailAudioBtn.setEnabled(true);
            } else {
                nvMyCourseDetailAudioBtn.setEnabled(false);
            }
            if (null != courseDetail.getHaveVideo() && "1".equals(courseDetail.getHaveVideo())) {
                nvMyCourseDetailVideoBtn.setEnabled(true);
            } else {
                nvMyCourseDetailVideoBtn.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openPermissionSettings(int requestCode) {
        // Both failure callbacks disable only the media buttons. The share button keeps its state,
        // which is disabled unless an earlier reply succeeded.
        nvMyCourseDetailAudioBtn.setEnabled(false);
        nvMyCourseDetailVideoBtn.setEnabled(false);
    }

    @Override
    public void onError(int requestCode) {
        nvMyCourseDetailAudioBtn.setEnabled(false);
        nvMyCourseDetailVideoBtn.setEnabled(false);
    }

}
