/*
 * Plays one course video and shows its details, comments, and praise and collect controls. The
 * course id and title come from the launching Intent. initData asks the server for the play
 * details with request code 3, and that reply sets the player source, the toolbar counts and
 * icons, and the two pager pages. The toolbar sends comment, praise and collect requests with
 * codes 0, 1 and 2. Every reply returns through onSuccess, openPermissionSettings or onError and
 * is routed by its code. Count changes are posted on EventBus, and a network receiver keeps
 * networkState up to date for a warning shown one second after start.
 */
package com.lanlelia.nvchuang.nv_course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.NvMediaRelativeLayout;
import com.lanlelia.nvchuang.common.tab.SlidingTabLayout;
import com.lanlelia.nvchuang.dynamic.ReferenceHolder;
import com.lanlelia.nvchuang.event.DynamicEventModel;
import com.lanlelia.nvchuang.main.BaseFragmentActivity;
import com.lanlelia.nvchuang.model.NvCourseMediaDetailModel;
import com.lanlelia.nvchuang.model.NvDeliverResponseModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ScreenLayoutUtil;
import com.lecloud.sdk.videoview.IMediaDataVideoView;
import com.lecloud.sdk.videoview.VideoViewListener;
import com.lecloud.skin.ui.utils.ScreenUtils;
import com.lecloud.skin.videoview.vod.UIVodVideoView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements click, media-size and API-result callbacks. Each request passes a request code, and
 * the same code selects the branch in all three result callbacks.
 */
public class NewNvCourseVideoActivity extends BaseFragmentActivity implements View.OnClickListener, NvMediaRelativeLayout.NvMediaSizeChangeListener, ApiRequest.ResultCallback {

    /**
     * Sent as course_type in the play-details request.
     */
    private static String defaultCourseType = "0";
    /**
     * Public Intent extra keys that callers use when starting this activity; initData reads them.
     */
    public static String courseIdExtra = "course_id";
    public static String courseTitleExtra = "course_title";
    /**
     * Type values sent in the comment request (commentType), the praise request (praiseType) and
     * the collect request (collectType).
     */
    private static String commentType = "1";
    private static String praiseType = "3";
    private static String reserveType = "2";
    private static String collectType = "1";
    private View detailToolbar;
    /**
     * Parsed from the code-3 reply; stays null until that reply arrives.
     */
    private NvCourseMediaDetailModel mediaDetail;
    /**
     * Created in initViews, added to the video container in initData, and given every lifecycle
     * call this activity receives.
     */
    private IMediaDataVideoView videoView;
    /**
     * Page titles kept in the same order as fragments, because the adapter reads both lists by the
     * same position.
     */
    private List<String> tabTitles;
    @BindView(R.id.fail_txt)
    TextView failTxt;
    @BindView(R.id.left_btn)
    Button leftBtn;
    @BindView(R.id.left_text_btn)
    Button leftTextBtn;
    @BindView(R.id.loading_fail_layout)
    LinearLayout loadingFailLayout;
    @BindView(R.id.loading_layout)
    LinearLayout loadingLayout;
    @BindView(R.id.middle_tv)
    TextView middleTv;
    @BindView(R.id.nv_course_media_video_container_rl)
    RelativeLayout nvCourseMediaVideoContainerRl;
    @BindView(R.id.nv_course_sliding_tab)
    SlidingTabLayout nvCourseSlidingTab;
    @BindView(R.id.nv_course_tab_first_rb)
    RadioButton nvCourseTabFirstRb;
    @BindView(R.id.nv_course_tab_rg)
    RadioGroup nvCourseTabRg;
    @BindView(R.id.nv_course_tab_second_rb)
    RadioButton nvCourseTabSecondRb;
    @BindView(R.id.nv_course_video_main_rl)
    NvMediaRelativeLayout nvCourseVideoMainRl;
    @BindView(R.id.nv_media_toolbar_btn_ll)
    LinearLayout nvMediaToolbarBtnLl;
    @BindView(R.id.nv_media_toolbar_collect_iv)
    ImageView nvMediaToolbarCollectIv;
    @BindView(R.id.nv_media_toolbar_collect_rl)
    LinearLayout nvMediaToolbarCollectRl;
    @BindView(R.id.nv_media_toolbar_collection_counts_tv)
    TextView nvMediaToolbarCollectionCountsTv;
    @BindView(R.id.nv_media_toolbar_comment_counts_tv)
    TextView nvMediaToolbarCommentCountsTv;
    @BindView(R.id.nv_media_toolbar_comment_rl)
    LinearLayout nvMediaToolbarCommentRl;
    @BindView(R.id.nv_media_toolbar_praise_counts_tv)
    TextView nvMediaToolbarPraiseCountsTv;
    @BindView(R.id.nv_media_toolbar_praise_iv)
    ImageView nvMediaToolbarPraiseIv;
    @BindView(R.id.nv_media_toolbar_praise_rl)
    LinearLayout nvMediaToolbarPraiseRl;
    @BindView(R.id.nv_media_toolbar_send_btn)
    Button nvMediaToolbarSendBtn;
    @BindView(R.id.nv_media_toolbar_send_comment_et)
    EditText nvMediaToolbarSendCommentEt;
    /**
     * Comes from the extras and defaults to "0" when the key is missing; it stays null if the
     * Intent carries no extras at all.
     */
    private String courseId;
    /**
     * "-1" means no connectivity, "1" means Wi-Fi, "0" means any other connection. networkReceiver
     * writes it and handler message 2 reads it.
     */
    private String networkState;
    private NvMediaRelativeLayout mediaLayout;
    private NewNvCourseVideoActivity.CoursePagerAdapter pagerAdapter;
    @BindView(R.id.reload_txt)
    TextView reloadTxt;
    @BindView(R.id.right_btn)
    Button rightBtn;
    @BindView(R.id.right_text_btn)
    Button rightTextBtn;
    @BindView(R.id.status_view_disable)
    View statusViewDisable;
    @BindView(R.id.title_layout_ll)
    LinearLayout titleLayoutLl;
    @BindView(R.id.vp)
    ViewPager vp;
    /**
     * Mirror the server's praise and collect state. onClick sends them to the server, and only
     * updatePraiseState and updateCollectState change them once the detail has loaded.
     */
    private boolean praised;
    private boolean collected;
    private InputMethodManager inputMethodManager;
    private View titleView;
    /**
     * Filled once the detail reply arrives (index 0 info, index 1 comments); it backs
     * CoursePagerAdapter.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while the activity is visible so playback is not cut off by the
        // display timeout.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.new_nv_course_video_view);
        ButterKnife.bind(this);
        // initViews must run before initData, because initData uses videoView, which initViews
        // creates.
        initViews();
        initData();
    }

    private void initViews() {

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        titleView = findViewById(R.id.title);
        detailToolbar = findViewById(R.id.nv_course_video_detail_toolbar);

        videoView = new UIVodVideoView(this);

        // The comment-count row starts hidden; its text is still set when the detail arrives.
        nvMediaToolbarCommentRl.setVisibility(View.GONE);

        nvMediaToolbarSendBtn.setOnClickListener(this);
        nvMediaToolbarPraiseRl.setOnClickListener(this);
        nvMediaToolbarCollectRl.setOnClickListener(this);
        // The same view as the nvCourseVideoMainRl binding. Its size-change callback drives
        // handler messages 0 and 1, which swap the toolbar button row and the send button.
        mediaLayout = (NvMediaRelativeLayout)this.findViewById(R.id.nv_course_video_main_rl);
        mediaLayout.setNvMediaListenner(this);
        leftBtn.setOnClickListener(this);
        leftBtn.setBackgroundResource(R.drawable.nv_back_selector);

        // Maps a radio-button selection to a pager page. The page-change listener set when the
        // detail loads does the reverse, so the tabs and the pager stay in step.
        nvCourseTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.nv_course_tab_first_rb:
                        if(vp != null)
                            vp.setCurrentItem(0);
                        break;
                    case R.id.nv_course_tab_second_rb:
                        if(vp != null)
                            vp.setCurrentItem(1);
                        break;
                    default:break;
                }
            }
        });


    }

    private void initData(){

        // Starts as "no network". By the time message 2 runs, the receiver registered in onStart
        // may have replaced this value.
        networkState = "-1";
        tabTitles = new ArrayList<String>();
        videoView.setVideoViewListener(videoViewListener);
        // The player view is placed in the container with centered layout parameters built from 16
        // and 9.
        nvCourseMediaVideoContainerRl.addView((View) videoView, ScreenLayoutUtil.createCenteredLayoutParams(NewNvCourseVideoActivity.this, 16, 9));

        Bundle bundle = this.getIntent().getExtras();
        // With no extras, no detail is requested, so no player source, pages or counts are ever
        // set.
        if(bundle != null) {
            courseId = bundle.getString(courseIdExtra, "0");
            DebugLog.trace("course id", courseId);
            // Uses the passed title, or the fixed fallback string when the extra is absent.
            middleTv.setText(bundle.getString(courseTitleExtra, "课程详情"));
            loadCourseDetail(courseId);
        }

        // One second after start, message 2 shows a warning if networkState is "-1" or is anything
        // other than "1".
        handler.sendEmptyMessageDelayed(2, 1000);

    }

    /**
     * Builds the coursePlayDetails request with the current user id and the default course type,
     * and sends it with code 3 so the reply lands in the case-3 branch. An empty id sends nothing,
     * and a JSON failure is only logged.
     */
    private void loadCourseDetail(String courseId){

        try {
            if (!"".equals(courseId)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("action", "coursePlayDetails");
                jsonObject.put("course_id", courseId);
                jsonObject.put("user_id", MyApplication.getCurrentUserId());
                jsonObject.put("course_type", defaultCourseType);
                DebugLog.trace("coursePlayDetails", jsonObject + "");
                ApiRequest.requestDataWithCode(3, jsonObject.toString(), this);
            }
        }  catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Routes a server reply by request code and parses it with gson into the model for that
     * request. Every branch catches its own exceptions, so a malformed reply never reaches the
     * caller.
     */
    @Override
    public void onSuccess(int requestCode, Object result) {
        DebugLog.trace("audio result", result + "");
        switch (requestCode) {

            // Code 0, a posted comment: the reply's id and count go into a KIND_2 event for other
            // screens, and the comment tab label shows the new count.
            case 0:
                try{
                    DebugLog.trace("send comment result", result + "");
                    NvDeliverResponseModel deliverResponse = gson.fromJson(result.toString(), NvDeliverResponseModel.class);
                    DynamicEventModel dynamicEventModel = new DynamicEventModel();
                    dynamicEventModel.setModelId(deliverResponse.getId());
                    dynamicEventModel.setParentId(courseId);
                    dynamicEventModel.setType(DynamicEventModel.KIND_2);
                    // The comment text is read from the field before the field is cleared further
                    // down; swapping that order would post an empty content.
                    dynamicEventModel.setContent(nvMediaToolbarSendCommentEt.getText().toString().trim());
                    dynamicEventModel.setValue(deliverResponse.getCount());
                    EventBus.getDefault().post(new ReferenceHolder(dynamicEventModel));
                    nvCourseTabSecondRb.setText(getResources().getString(R.string.activity_comment) + "(" + deliverResponse.getCount() + ")");
                    nvMediaToolbarSendCommentEt.setText("");
                    inputMethodManager.hideSoftInputFromWindow(nvMediaToolbarSendCommentEt.getWindowToken(), 0); //强制隐藏键盘
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                break;
            // coursePlayDetails
            case 3:
                try {
                    loadingLayout.setVisibility(View.GONE);
                    mediaDetail = gson.fromJson(result.toString(), NvCourseMediaDetailModel.class);
                    if(mediaDetail != null){
                        // The source bundle carries "uuid" and "vuid" only when the model has
                        // those values; a missing key is left out rather than set to null.
                        Bundle bundle = new Bundle();
                        if (mediaDetail != null && mediaDetail.getUuid() != null) {
                            bundle.putString("uuid", mediaDetail.getUuid());
                        }

                        if (mediaDetail != null && mediaDetail.getContent() != null) {
                            bundle.putString("vuid", mediaDetail.getContent());
                        }

                        videoView.setDataSource(bundle);

                        // Only the exact string "1" counts as praised or collected; null or any
                        // other value counts as not.
                        if (mediaDetail.getIsPraise() != null && "1".equals(mediaDetail.getIsPraise())) {
                            praised = true;
                        } else {
                            praised = false;
                        }

                        if (mediaDetail.getIsCollect() != null && "1".equals(mediaDetail.getIsCollect())) {
                            collected = true;
                        } else {
                            collected = false;
                        }

                        // Counts are shown exactly as the server sent them, with no number
                        // formatting.
                        nvMediaToolbarCommentCountsTv.setText(mediaDetail.getCommentNum());
                        nvMediaToolbarPraiseCountsTv.setText(mediaDetail.getPraiseNum());
                        nvMediaToolbarCollectionCountsTv.setText(mediaDetail.getCollectNum());

                        if (mediaDetail.getIsPraise() != null && "1".equals(mediaDetail.getIsPraise())) {
                            updatePraiseState(true);
                        } else {
                            updatePraiseState(false);
                        }

                        if (mediaDetail.getIsCollect() != null && "1".equals(mediaDetail.getIsCollect())) {
                            updateCollectState(true);
                        } else {
                            updateCollectState(false);
                        }

                        // Titles and fragments are appended in matching order. For example, a
                        // commentNum of "5" gives the second title as the comment label followed
                        // by "(5)", and the same text goes on the second radio button.
                        tabTitles.add(getResources().getString(R.string.nv_course_detail_value));
                        tabTitles.add(getResources().getString(R.string.activity_comment) + "(" + mediaDetail.getCommentNum() + ")");
                        nvCourseTabSecondRb.setText(getResources().getString(R.string.activity_comment) + "(" + mediaDetail.getCommentNum() + ")");
                        // The info page gets the raw reply JSON, and the comments page gets only
                        // the course id.
                        fragments.add(NvCourseInfoFragment.newInstance(result.toString()));
                        fragments.add(NvCourseCommentsFragment.newInstance(courseId));
                        pagerAdapter = new NewNvCourseVideoActivity.CoursePagerAdapter(getSupportFragmentManager());
                        vp.setAdapter(pagerAdapter);
                        nvCourseSlidingTab.setViewPager(vp);
                        // Checks the radio button that matches the selected page, keeping the tabs
                        // in step with swipes.
                        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int i, float v, int i1) {

                            }

                            @Override
                            public void onPageSelected(int i) {
                                switch (i){
                                    case 0:
                                        nvCourseTabFirstRb.setChecked(true);
                                        nvCourseTabSecondRb.setChecked(false);
                                        break;
                                    case 1:
                                        nvCourseTabFirstRb.setChecked(false);
                                        nvCourseTabSecondRb.setChecked(true);
                                        break;
                                    default:break;
                                }

                            }

                            @Override
                            public void onPageScrollStateChanged(int i) {

                            }
                        });
                        // Starts on the info page, which the page listener reflects by checking
                        // the first radio button.
                        vp.setCurrentItem(0);

                    }else{
                        // A null parse result shows the failure layout with the data-error text.
                        loadingFailLayout.setVisibility(View.VISIBLE);
                        failTxt.setText(R.string.nv_data_error);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A parse or view error shows the same failure layout as a null result.
                    loadingFailLayout.setVisibility(View.VISIBLE);
                    failTxt.setText(R.string.nv_data_error);
                }
                break;
            // Code 1, the praise reply: re-enables the praise item that onClick disabled, then
            // sets the icon from the reply state.
            case 1:
                try {
                    DebugLog.trace("praise result", result + "");
                    nvMediaToolbarPraiseRl.setEnabled(true);
                    NvDeliverResponseModel deliverResponseModel = gson.fromJson(result.toString(), NvDeliverResponseModel.class);
                    if(deliverResponseModel != null){

                        if (deliverResponseModel.getState() != null && "1".equals(deliverResponseModel.getState())) {
                            updatePraiseState(true);
                        } else {
                            updatePraiseState(false);
                        }

                        // Only a reply with a count updates the visible number and posts a type
                        // "0" event; without a count, the old number stays.
                        if (deliverResponseModel.getCount() != null) {
                            DynamicEventModel dynamicEventModel = new DynamicEventModel();
                            dynamicEventModel.setModelId(deliverResponseModel.getId());
                            dynamicEventModel.setType("0");
                            dynamicEventModel.setValue(deliverResponseModel.getCount());
                            EventBus.getDefault().post(new ReferenceHolder(dynamicEventModel));
                            nvMediaToolbarPraiseCountsTv.setText(deliverResponseModel.getCount());
                        }

                    }else{
                        // A reply that parses to null resets the icon to not-praised.
                        updatePraiseState(false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // collect
            case 2:
                try {
                    DebugLog.trace("collect result", result + "");
                    nvMediaToolbarCollectRl.setEnabled(true);
                    NvDeliverResponseModel deliverResponseModel = gson.fromJson(result.toString(), NvDeliverResponseModel.class);
                    if(deliverResponseModel != null){

                        if (deliverResponseModel.getState() != null && "1".equals(deliverResponseModel.getState())) {
                            updateCollectState(true);
                        } else {
                            updateCollectState(false);
                        }

                        if (deliverResponseModel.getCount() != null) {
                            DynamicEventModel dynamicEventModel = new DynamicEventModel();
                            dynamicEventModel.setModelId(deliverResponseModel.getId());
                            dynamicEventModel.setType("1");
                            dynamicEventModel.setValue(deliverResponseModel.getCount());
                            EventBus.getDefault().post(new ReferenceHolder(dynamicEventModel));
                            nvMediaToolbarCollectionCountsTv.setText(deliverResponseModel.getCount());
                        }

                    }else{
                        updateCollectState(false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Handles replies that arrive without data (the traces log "no data"). Codes 1 and 2 re-enable
     * their toolbar item so the user can tap again. Code 3 shows the failure layout with the
     * no-data text. Code 0 shows the string resource named for a successful comment.
     */
    @Override
    public void openPermissionSettings(int requestCode) {
        switch (requestCode){
            case 0:
                Toast.makeText(NewNvCourseVideoActivity.this, "" + getResources().getString(R.string.nv_dynamic_comment_success), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                nvMediaToolbarPraiseRl.setEnabled(true);
                DebugLog.trace("praise result", "no data");
                break;
            case 2:
                DebugLog.trace("collect result", "no data");
                nvMediaToolbarCollectRl.setEnabled(true);
                break;
            case 3:
                loadingFailLayout.setVisibility(View.VISIBLE);
                failTxt.setText(R.string.nv_no_data);
                break;

            default:
                break;
        }

    }

    /**
     * Always shows the no-network toast, then handles each code. Codes 1 and 2 re-enable their
     * toolbar item, code 3 shows the no-network failure layout, and code 0 gets only the toast.
     */
    @Override
    public void onError(int requestCode) {
        Toast.makeText(NewNvCourseVideoActivity.this, getResources().getString(R.string.no_network_hint), Toast.LENGTH_SHORT).show();
        switch (requestCode){
            case 1:
                DebugLog.trace("praise result", "no data");
                nvMediaToolbarPraiseRl.setEnabled(true);
                break;
            case 2:
                DebugLog.trace("collect result", "no data");
                nvMediaToolbarCollectRl.setEnabled(true);
                break;
            case 3:
                loadingFailLayout.setVisibility(View.VISIBLE);
                failTxt.setText(R.string.nv_no_network);
                break;

            default:
                break;
        }
    }

    //注册广播接收器
    @Override
    protected void onStart() {
        // Registers the network receiver and the EventBus subscriber on each start; onStop removes
        // both. So neither network changes nor events are handled while the activity is stopped,
        // and any exception on registering is only logged.
        super.onStart();
        try{
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, mFilter); //在需要接受广播的地方注册广播接收器
            EventBus.getDefault().register(this);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    //取消广播接收
    @Override
    protected void onStop() {
        super.onStop();
        try {
            unregisterReceiver(networkReceiver);// 在需要取消接收广播的地方取消
            EventBus.getDefault().unregister(this);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Turns each connectivity broadcast into networkState. If EXTRA_NO_CONNECTIVITY is true, the
     * value is "-1". Otherwise a Wi-Fi active network gives "1", and any other type, or no active
     * network info, gives "0".
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action == null) return;
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) { // 如果是网络类型变化
                    if (intent.getBooleanExtra(
                            ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) { // 无网登陆
                        networkState = "-1";
                    } else {
                        NetworkInfo active = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                        if (active != null && ConnectivityManager.TYPE_WIFI == active.getType()) {
                            networkState = "1";
                        } else {
                            networkState = "0";
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    };


    /**
     * Handles the back button, the praise and collect items and the send button. Any exception is
     * logged rather than passed on.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.left_btn:
                    finish();
                    break;
                case R.id.nv_media_toolbar_praise_rl: {
                    // Disables the tapped item until the code-1 or code-2 reply, no-data or error
                    // branch re-enables it, so a second request cannot start while one is pending.
                    v.setEnabled(false);
                    // Sends the current state ("1" when already praised, "0" otherwise); the state
                    // in the server's reply decides the new icon.
                    if (praised) {
                        sendPraise("1");
                    } else {
                        sendPraise("0");
                    }
                }
                break;
                case R.id.nv_media_toolbar_collect_rl: {
                    v.setEnabled(false);
                    if (collected) {
                        sendCollect("1");
                    } else {
                        sendCollect("0");
                    }
                }
                break;
                case R.id.nv_media_toolbar_send_btn: {
                    String comment = nvMediaToolbarSendCommentEt.getText().toString().trim();
                    sendComment(comment);
                }
                break;

                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the comment with code 0, linked to this course. Content that trims to empty sends
     * nothing, and the field keeps its text.
     */
    private void sendComment(String content) {

        try {
            if (!"".equals(content)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("action", "articleCourseCommentEdit");
                jsonObject.put("relate_id", courseId);
                jsonObject.put("user_id", MyApplication.getCurrentUserId());
                jsonObject.put("content", content);
                jsonObject.put("type", commentType);
                DebugLog.trace("jsonObject", jsonObject + "");
                ApiRequest.requestDataWithCode(0, jsonObject.toString(), this);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the praise request with code 1, using praiseType as the type and the given current
     * state as state.
     */
    private void sendPraise(String praiseState) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "articleCoursePraise");
            jsonObject.put("relate_id", courseId);
            jsonObject.put("user_id", MyApplication.getCurrentUserId());
            jsonObject.put("state", praiseState);
            jsonObject.put("type", praiseType);
            DebugLog.trace("jsonObject", jsonObject + "");
            ApiRequest.requestDataWithCode(1, jsonObject.toString(), this);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the collect request with code 2, using collectType as the type and the given current
     * state as state.
     */
    private void sendCollect(String collect) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "articleCourseCollectEdit");
            jsonObject.put("relate_id", courseId);
            jsonObject.put("user_id", MyApplication.getCurrentUserId());
            jsonObject.put("state", collect);
            jsonObject.put("type", collectType);
            DebugLog.trace("jsonObject", jsonObject + "");
            ApiRequest.requestDataWithCode(2, jsonObject.toString(), this);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The flag and the icon and text colours change together here: red icon and nv_color text when
     * true, grey icon and the info text colour when false.
     */
    private void updatePraiseState(boolean praise){
        praised = praise;
        if(praised){
            nvMediaToolbarPraiseIv.setBackgroundResource(R.mipmap.nv_praise_red_icon);
            nvMediaToolbarPraiseCountsTv.setTextColor(getResources().getColor(R.color.nv_color));
        }else {
            nvMediaToolbarPraiseIv.setBackgroundResource(R.mipmap.nv_praise_gray_icon);
            nvMediaToolbarPraiseCountsTv.setTextColor(getResources().getColor(R.color.my_info_text_color));
        }


    }

    /**
     * Same as updatePraiseState but for the collect flag, icon and count colour.
     */
    private void updateCollectState(boolean collect){
        collected = collect;
        if(collected){
            nvMediaToolbarCollectIv.setBackgroundResource(R.mipmap.nv_collect_red_icon);
            nvMediaToolbarCollectionCountsTv.setTextColor(getResources().getColor(R.color.nv_color));
        }else {
            nvMediaToolbarCollectIv.setBackgroundResource(R.mipmap.nv_collect_gray_icon);
            nvMediaToolbarCollectionCountsTv.setTextColor(getResources().getColor(R.color.my_info_text_color));
        }
    }

    /**
     * Delivered on the main thread. Only events whose parent id equals this course's id and whose
     * type is KIND_3 change the comment tab label, which is set to the comment label plus the
     * event value in brackets.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReferenceHolder referenceModel){
        if(referenceModel.eventModel != null && courseId.equals(referenceModel.eventModel.getParentId())){
            if (DynamicEventModel.KIND_3.equals(referenceModel.eventModel.getType())) {
                nvCourseTabSecondRb.setText(getResources().getString(R.string.activity_comment) + "(" + referenceModel.eventModel.getValue() + ")");
            }
        }
    }

    /**
     * Turns the layout's size-change callback into handler message 0 (true) or 1 (false), so the
     * toolbar swap runs in a later main-looper message rather than inside the callback.
     */
    @Override
    public void onMediaSizeChanged(boolean visibility) {
        if(visibility){
            handler.sendEmptyMessage(0);
        }else{
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Created during activity construction on the main thread, so its messages run there. Messages
     * 0 and 1 swap the toolbar button row and the send button, and message 2 is the one-time
     * network warning.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    nvMediaToolbarBtnLl.setVisibility(View.GONE);
                    nvMediaToolbarSendBtn.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    nvMediaToolbarBtnLl.setVisibility(View.VISIBLE);
                    nvMediaToolbarSendBtn.setVisibility(View.GONE);
                    break;
                case 2:
                    // "-1" shows the no-network toast, "0" shows the mobile-data toast, and "1"
                    // shows nothing.
                    if("-1".equals(networkState)) {
                        Toast.makeText(NewNvCourseVideoActivity.this, "没有网络 :(", Toast.LENGTH_LONG).show();
                    }else if(!"1".equals(networkState)) {
                        Toast.makeText(NewNvCourseVideoActivity.this, "您正在使用手机流量观看", Toast.LENGTH_LONG).show();
                    }

                    break;
                default:break;
            }
        }
    };

    /**
     * Reads the activity's fragments and tabTitles by position, so its count is 0 until the detail
     * reply fills them.
     */
    private class CoursePagerAdapter extends FragmentPagerAdapter {


        public CoursePagerAdapter(FragmentManager fm) {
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

    /**
     * Passes each player state callback to the status, state-change and play handlers in that
     * fixed order.
     */
    VideoViewListener videoViewListener = new VideoViewListener() {
        @Override
        public void onStateResult(int event, Bundle bundle) {
            onVideoStatusEvent(event, bundle);
            onVideoStateChanged(event, bundle);
            onVideoPlayEvent(event, bundle);
        }

        // Returns the key of the first entry whose value is the label "高清", following the map's
        // insertion order, or an empty string when no entry has that label. For example, entries
        // (k1 → another label, k2 → "高清") return k2.
        @Override
        public String onGetVideoRateList(LinkedHashMap<String, String> rateList) {
            String firstRate = "";
            Iterator<Map.Entry<String, String>> iterator = rateList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> rate = iterator.next();
                if (rate.getValue().equals("高清")) {
                    firstRate = rate.getKey();
                    break;
                }
            }
            return firstRate;
        }
    };

    private void onVideoPlayEvent(int event, Bundle bundle) {

    }

    /**
     * Only event 208 is handled, by calling onStart on the video view when it exists; every other
     * event is ignored.
     */
    private void onVideoStateChanged(int event, Bundle bundle) {
        switch (event) {
            // player event 208: start playback
            case 208:
                if (videoView != null) {
                    videoView.onStart();
                }

                break;
        }
    }

    private void onVideoStatusEvent(int event, Bundle bundle) {

    }

    @Override
    public void onResume() {
        // The player gets the resume, pause, destroy and configuration calls right after the
        // activity's own super call, so playback follows the activity's lifecycle.
        super.onResume();
        if (videoView != null) {
            videoView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.onPause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.onDestroy();
        }
    }

    /**
     * In portrait, the title, tabs, pager and detail toolbar are shown again. In any other
     * orientation, all four are hidden and only the player area is left in view.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoView != null) {
            videoView.onConfigurationChanged(newConfig);
        }

        if (ScreenUtils.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
            setContentVisible(true);
        } else {
            setContentVisible(false);
        }
    }

    /**
     * Sets the same visibility on the title view, radio group, pager and detail toolbar: VISIBLE
     * when true, GONE when false.
     */
    private void setContentVisible(boolean visible) {
                if(visible){
                    titleView.setVisibility(View.VISIBLE);
                    nvCourseTabRg.setVisibility(View.VISIBLE);
                    vp.setVisibility(View.VISIBLE);
                    detailToolbar.setVisibility(View.VISIBLE);
                }else {
                    titleView.setVisibility(View.GONE);
                    nvCourseTabRg.setVisibility(View.GONE);
                    vp.setVisibility(View.GONE);
                    detailToolbar.setVisibility(View.GONE);
                }
    }

}
