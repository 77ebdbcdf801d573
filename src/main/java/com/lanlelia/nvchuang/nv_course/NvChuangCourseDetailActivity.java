/*
 * Drives a course category detail screen: it fetches the category by its id, builds three pager
 * tabs from the reply, and lets the user play items as audio or video, praise, collect, comment
 * and pay. Server calls go through ApiRequest, most with a numeric code, and the activity, as its
 * own callback, branches on that code in onSuccess, openPermissionSettings and onError. Play
 * requests arrive as messages on uiHandler, which is handed to the first tab's fragment; they lead
 * to a media link request whose reply either starts the audio service or loads the embedded video
 * view. The audio service reports back by broadcasts, caught by a receiver registered between
 * onStart and onStop, while a payment leaves an order number that the next onResume checks.
 */
package com.lanlelia.nvchuang.nv_course;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.NvMediaRelativeLayout;
import com.lanlelia.nvchuang.common.tab.SlidingTabLayout;
import com.lanlelia.nvchuang.dynamic.ReferenceHolder;
import com.lanlelia.nvchuang.event.DynamicEventModel;
import com.lanlelia.nvchuang.main.BaseFragmentActivity;
import com.lanlelia.nvchuang.model.NewNvChuangCourseDetailModel;
import com.lanlelia.nvchuang.model.NvChuangCourseDetailListModel;
import com.lanlelia.nvchuang.model.NvChuangCourseDetailMediaModel;
import com.lanlelia.nvchuang.model.NvCoursePayResponseModel;
import com.lanlelia.nvchuang.model.NvCoursePayResponseParentModel;
import com.lanlelia.nvchuang.model.NvDeliverResponseModel;
import com.lanlelia.nvchuang.model.PayResultModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.ApiRequest.ResultCallback;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ScreenLayoutUtil;
import com.lecloud.sdk.videoview.IMediaDataVideoView;
import com.lecloud.sdk.videoview.VideoViewListener;
import com.lecloud.skin.ui.utils.ScreenUtils;
import com.lecloud.skin.videoview.vod.UIVodVideoView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as the ResultCallback for its own numbered requests: 0 posts a comment, 1 praise, 2
 * collect, 3 loads the category detail, 4 fetches an audio link and 5 a video link. Payment, the
 * pay check and the user type list use separate anonymous callbacks, so their replies never reach
 * these switches.
 */
public class NvChuangCourseDetailActivity extends BaseFragmentActivity implements View.OnClickListener, NvMediaRelativeLayout.NvMediaSizeChangeListener, ResultCallback {
    /**
     * Holds the latest code-3 reply and is replaced on every reload. It is null until that reply
     * arrives, and the play messages, the buy button and the portrait layout all read its is_have
     * value.
     */
    private NewNvChuangCourseDetailModel courseDetail;
    @BindView(R.id.nv_media_detail_back_btn)
    Button nvMediaDetailBackBtn;
    private List<String> pageTitles;
    private DisplayMetrics displayMetrics;
    /**
     * Created in a field initializer with no looper argument, so it binds to the thread that
     * builds the activity and runs every message there. Codes 0 and 1 come from
     * onMediaSizeChanged, 2 from a successful pay check, and 1044481 to 1044483 carry a list item
     * model in obj; this handler is passed to CourseDetailFragment when the tabs are built.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // hasFocus true arrives as 0 and swaps the praise and collect row for the send
                // button; 1 restores the row.
                case 0:
                    nvMediaToolbarBtnLl.setVisibility(View.GONE);
                    nvMediaToolbarSendBtn.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    nvMediaToolbarBtnLl.setVisibility(View.VISIBLE);
                    nvMediaToolbarSendBtn.setVisibility(View.GONE);
                    break;
                // Requests the item as video. A second message for the same item and type only
                // toggles playback; a members-only item the user has not bought is refused with a
                // toast; any other item stops what is playing and asks the server for a video
                // link, whose reply arrives as code 5.
                case 1044483:
                    DebugLog.logIf(true, "handler", "play video");
                    try {
                        int courseType;
                        NvChuangCourseDetailListModel model = (NvChuangCourseDetailListModel) msg.obj;
                        // Audio wins when both flags are on; -2 marks neither and can never equal
                        // the -1 that initData stores before the first message.
                        if (model.isAudioOn()) courseType = 1;
                        else if (model.isVideoOn()) courseType = 0;
                        else courseType = -2;

                        // Both the id and the derived type must match. On a match the video view
                        // is toggled even for an audio item, and a play/pause broadcast also goes
                        // to the audio service when one is running.
                        if (currentCourseId.equals(model.getId())
                                && currentCourseType == courseType) {
                            DebugLog.logIf(true, "video", "类型一致，ID不同");
                            if (videoView.isPlaying()) {
                                videoView.onPause();
                            } else {
                                videoView.onStart();
                            }

                            // audioServiceIntent is non-null only from startAudioPlayback until an
                            // ACTION_AUDIO_STOP broadcast arrives, so it serves as the record that
                            // this screen started the audio service.
                            if (audioServiceIntent != null) {
                                sendBroadcast(resumeIntent);
                            }
                        } else if (!model.getIsFree().equals("1") && courseDetail.getIsHave() == 0) {
                            DebugLog.logIf(true, "video", "非免费或者未购买");
                            if (!isFinishing()) {
                                Toast.makeText(NvChuangCourseDetailActivity.this, "该课程仅对会员开放", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        } else {
                            DebugLog.logIf(true, "video", "免费的或已购买，正常播放");
                            // Both players are stopped before the new request so the old video
                            // stream and the audio service do not keep running alongside the new
                            // item; stopIntent carries the same action that the receiver handles
                            // to reset the audio controls.
                            if (videoView.isPlaying()) {
                                videoView.stopAndRelease();
                            }

                            if (audioServiceIntent != null) {
                                sendBroadcast(stopIntent);
                            }

                            DebugLog.trace("play video", msg.obj.toString());
                            // Course type "0" makes playCourse send request code 5, whose reply
                            // loads the returned uuid and vuid into the video view.
                            playCourse(model.getId(), "0");
                        }

                        // The id and type are recorded in every branch except the members-only
                        // toast, whose break leaves the switch first. The next message for the
                        // same item then takes the toggle branch.
                        currentCourseId = model.getId();
                        currentCourseType = courseType;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Same flow as the video case above, but a fresh play asks for course type "1", so
                // the reply comes back as code 4 and starts the audio service with the returned
                // vuid.
                case 1044482:
                    DebugLog.logIf(true, "handler", "play audio");
                    try {
                        int courseType;
                        NvChuangCourseDetailListModel model = (NvChuangCourseDetailListModel) msg.obj;
                        if (model.isAudioOn()) courseType = 1;
                        else if (model.isVideoOn()) courseType = 0;
                        else courseType = -2;

                        if (currentCourseId.equals(model.getId())
                                && currentCourseType == courseType) {
                            DebugLog.logIf(true, "video", "类型一致，ID不同");
                            if (videoView.isPlaying()) {
                                videoView.onPause();
                            } else {
                                videoView.onStart();
                            }

                            if (audioServiceIntent != null) {
                                sendBroadcast(resumeIntent);
                            }
                        } else if (!model.getIsFree().equals("1") && courseDetail.getIsHave() == 0) {
                            if (!isFinishing()) {
                                Toast.makeText(NvChuangCourseDetailActivity.this, "该课程仅对会员开放", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        } else {
                            if (videoView.isPlaying()) {
                                videoView.stopAndRelease();
                            }

                            if (audioServiceIntent != null) {
                                sendBroadcast(stopIntent);
                            }

                            DebugLog.trace("play audio", msg.obj.toString());
                            playCourse(model.getId(), "1");
                        }

                        currentCourseId = model.getId();
                        currentCourseType = courseType;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                // Checks membership before anything else, so even a second tap on a locked item
                // only repeats the toast. For the item already current it toggles by its own
                // flags: audio sends play/pause to the service, video toggles the view, and the
                // stored type is not compared. A new item stops both players and picks audio over
                // video from the have-audio and have-video strings.
                case 1044481:
                    DebugLog.logIf(true, "handler", "play");
                    try {
                        int courseType;
                        NvChuangCourseDetailListModel model = (NvChuangCourseDetailListModel) msg.obj;
                        if (model.isAudioOn()) courseType = 1;
                        else if (model.isVideoOn()) courseType = 0;
                        else courseType = -2;

                        if (!model.getIsFree().equals("1") && courseDetail.getIsHave() == 0) {
                            if (!isFinishing()) {
                                Toast.makeText(NvChuangCourseDetailActivity.this, "该课程仅对会员开放", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        } else {
                            if (currentCourseId.equals(model.getId())) {
                                if (model.isAudioOn()){
                                    if (audioServiceIntent != null) {
                                        sendBroadcast(resumeIntent);
                                    }
                                }else if (model.isVideoOn()) {
                                    if (videoView.isPlaying()) {
                                        videoView.onPause();
                                    } else {
                                        videoView.onStart();
                                    }
                                }
                            } else {
                                if (videoView.isPlaying()) {
                                    videoView.stopAndRelease();
                                }

                                if (audioServiceIntent != null) {
                                    sendBroadcast(stopIntent);
                                }

                                DebugLog.trace("play", msg.obj.toString());
                                // haveAudio and haveVideo are separate from the on flags used for
                                // courseType; when neither equals "1" nothing is requested, yet
                                // the id below is still recorded, so the next tap on this item
                                // takes the toggle branch.
                                if (model.getHaveAudio().equals("1")){
                                    playCourse(model.getId(), "1");
                                }else if(model.getHaveVideo().equals("1")){
                                    playCourse(model.getId(), "0");
                                }
                            }

                        }

                        currentCourseId = model.getId();
                        currentCourseType = courseType;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Sent by checkPayResult once the server reports the trade as SUCCESS.
                // needsRefresh set to 1 makes the code-3 reply update the toolbars and the first
                // tab's play mode instead of building the tabs again.
                case 2:
                    Toast.makeText(NvChuangCourseDetailActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
                    needsRefresh = 1;
                    loadCourseTypeDetail(relateId);
                    break;
            }
        }
    };

    /**
     * Extra key for relateId, the category id sent as course_type_id for the detail, as relate_id
     * for comments, praise and collect, and as product_id for payment.
     */
    public static String idExtraKey = "id";
    private String relateId;

    /**
     * Extra key for userTypeId, which only the pay check request sends.
     */
    public static String userTypeIdExtraKey = "user_type_id";
    private String userTypeId;

    @BindView(R.id.middle_tv)
    TextView middleTv;

    @BindView(R.id.line_iv)
    ImageView lineIv;

    @BindView(R.id.line_hsv)
    HorizontalScrollView lineHsv;

    @BindView(R.id.line)
    View line;

    @BindView(R.id.nv_chuang_course_detail_head_iv)
    ImageView nvChuangCourseDetailHeadIv;

    @BindView(R.id.loading_layout)
    LinearLayout loadingLayout;

    @BindView(R.id.loading_fail_layout)
    LinearLayout loadingFailLayout;

    @BindView(R.id.fail_txt)
    TextView failTxt;

    @BindView(R.id.reload_txt)
    TextView reloadTxt;

    @BindView(R.id.left_btn)
    Button leftBtn;

    @BindView(R.id.left_text_btn)
    Button leftTextBtn;

    @BindView(R.id.right_btn)
    Button rightBtn;

    @BindView(R.id.right_text_btn)
    Button rightTextBtn;

    @BindView(R.id.title_layout_ll)
    LinearLayout titleLayoutLl;
    /**
     * The two bottom toolbars are shown one at a time by is_have: buyToolbarView when it is 0,
     * audioToolbarView otherwise, and both are hidden in landscape.
     */
    private View audioToolbarView;
    private View buyToolbarView;
    /**
     * Mirrors the praise icon; setPraiseState keeps the two in step, and onClick sends "1" when
     * this is true and "0" when it is false.
     */
    private boolean praised;

    private boolean collected;

    /**
     * "-1" means no connection, "1" Wi-Fi and "0" any other network. It starts as "-1" and changes
     * only when a connectivity broadcast arrives; while it is "-1" the audio start button shows a
     * no-network toast instead of playing.
     */
    private String networkState;

    @BindView(R.id.nv_course_detail_buy_btn)
    Button nvCourseDetailBuyBtn;

    @BindView(R.id.nv_course_detail_price_tv)
    TextView nvCourseDetailPriceTv;

    @BindView(R.id.nv_course_audio_detail_control_ll)
    LinearLayout nvCourseAudioDetailControlLl;
    @BindView(R.id.nv_course_audio_main_rl)
    NvMediaRelativeLayout nvCourseAudioMainRl;
    @BindView(R.id.nv_course_audio_detail_pic_iv)
    ImageView nvCourseAudioDetailPicIv;

    @BindView(R.id.nv_course_audio_start_btn)
    Button nvCourseAudioStartBtn;

    @BindView(R.id.nv_course_audio_detail_curr_time_tv)
    TextView nvCourseAudioDetailCurrTimeTv;

    @BindView(R.id.nv_course_audio_detail_total_time_tv)
    TextView nvCourseAudioDetailTotalTimeTv;

    @BindView(R.id.nv_course_audio_detail_seek_bar)
    SeekBar nvCourseAudioDetailSeekBar;

    @BindView(R.id.nv_course_audio_detail_play_progress_bar)
    ProgressBar nvCourseAudioDetailPlayProgressBar;

    @BindView(R.id.nv_course_audio_container_rl)
    RelativeLayout nvCourseAudioContainerRl;

    @BindView(R.id.nv_course_media_video_container_rl)
    RelativeLayout nvCourseMediaVideoContainerRl;

    public static String courseIdExtraKey = "course_id";
    public static String courseTitleExtraKey = "course_title";

    /**
     * True from the first progress broadcast until playback completes, stops or the user seeks
     * while playing; while false, starting or seeking shows the loading spinner in place of the
     * start button.
     */
    private boolean audioPlaying;

    /**
     * Compared with the state field of praise and collect replies; any other value, or a null
     * state, counts as off.
     */
    private static String stateOn = "1";

    @BindView(R.id.nv_course_tab_rg)
    RadioGroup nvCourseTabRg;

    @BindView(R.id.nv_course_tab_first_rb)
    RadioButton nvCourseTabFirstRb;

    @BindView(R.id.nv_course_tab_second_rb)
    RadioButton nvCourseTabSecondRb;

    @BindView(R.id.nv_course_tab_third_rb)
    RadioButton nvCourseTabThirdRb;

    @BindView(R.id.vp)
    ViewPager vp;

    @BindView(R.id.status_view_disable)
    View statusViewDisable;

    @BindView(R.id.nv_course_sliding_tab)
    SlidingTabLayout nvCourseSlidingTab;

    /**
     * Index order here matches the radio buttons, the pager pages and pageTitles: item list,
     * course info, comments.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    private CoursePagerAdapter pagerAdapter;

    @BindView(R.id.nv_media_toolbar_btn_ll)
    LinearLayout nvMediaToolbarBtnLl;

    @BindView(R.id.nv_media_toolbar_send_comment_et)
    EditText nvMediaToolbarSendCommentEt;

    @BindView(R.id.nv_media_toolbar_send_btn)
    Button nvMediaToolbarSendBtn;

    @BindView(R.id.nv_media_toolbar_comment_rl)
    LinearLayout nvMediaToolbarCommentRl;

    @BindView(R.id.nv_media_toolbar_comment_counts_tv)
    TextView nvMediaToolbarCommentCountsTv;

    @BindView(R.id.nv_media_toolbar_praise_rl)
    LinearLayout nvMediaToolbarPraiseRl;

    @BindView(R.id.nv_media_toolbar_praise_iv)
    ImageView nvMediaToolbarPraiseIv;

    @BindView(R.id.nv_media_toolbar_praise_counts_tv)
    TextView nvMediaToolbarPraiseCountsTv;

    @BindView(R.id.nv_media_toolbar_collect_rl)
    LinearLayout nvMediaToolbarCollectRl;

    @BindView(R.id.nv_media_toolbar_collect_iv)
    ImageView nvMediaToolbarCollectIv;

    @BindView(R.id.nv_media_toolbar_collection_counts_tv)
    TextView nvMediaToolbarCollectionCountsTv;

    /**
     * Sent as the type field: "2" with comments, "3" with praise and "1" with collect requests.
     */
    private static String typeComment = "2";

    private static String typePraise = "3";

    private static String typeReserved = "2";

    private static String typeCollect = "1";

    private Intent audioServiceIntent;

    /**
     * Reused for every seek; each seek overwrites its progress extra before sending.
     */
    private Intent seekIntent;
    /**
     * Both carry only an action: resumeIntent asks the service to play or pause, stopIntent asks
     * it to stop.
     */
    private Intent resumeIntent;
    private Intent stopIntent;

    /**
     * Shown for the current time before playback and after it completes or stops; the total time
     * shows placeholderTimeText until a duration arrives.
     */
    private static String defaultTimeText = "00:00:00";
    private static String placeholderTimeText = "--:--:--";

    /**
     * courseId comes from the launch extras and is used for the audio service extras, the comment
     * event's parent id and the filter in onMessageEvent; courseTitle also goes to the service and
     * the title bar.
     */
    private String courseId;
    private String courseTitle;
    /**
     * -1 until the first progress broadcast after a new audio link supplies the duration in
     * milliseconds; the seek listener scales it by the seek bar percentage.
     */
    private int totalDurationMs;
    /**
     * Formats millisecond values as elapsed time: with the zone fixed to UTC, new Date(90000)
     * prints "00:01:30". Values of a full day or more wrap back to "00" hours.
     */
    private SimpleDateFormat timeFormat;

    /**
     * Given to the audio service as EXTRA_URL when startAudioPlayback builds the service intent.
     * The code-4 reply replaces it with the returned vuid just before that call.
     */
    private String streamUrl;

    private DisplayImageOptions displayImageOptions;

    private View audioHeadView;

    private IMediaDataVideoView videoView;

    /**
     * 0 while the first code-3 reply is awaited; set to 1 after a confirmed payment or a return
     * from the pay screen and never set back, so every later reply only refreshes.
     */
    private int needsRefresh;
    /**
     * Identify the item last handled by a play message; the handler compares against them to
     * choose between toggling and starting afresh. They start as "" and -1.
     */
    private String currentCourseId;
    private int currentCourseType;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private long oneDayMillis;

    /**
     * Every state event runs the three handlers in this order; only handleVideoState has a body.
     */
    VideoViewListener videoViewListener = new VideoViewListener() {

        @Override
        public void onStateResult(int event, Bundle bundle) {
            onVideoEventC(event, bundle);
            handleVideoState(event, bundle);
            onVideoEventB(event, bundle);
        }


        // Walks the offered rates in the map's insertion order and returns the key of the first
        // whose label equals the fixed label below; with no match it returns an empty string.
        @Override
        public String onGetVideoRateList(LinkedHashMap<String, String> rateList) {
            String rate = "";
            for (Map.Entry<String, String> entry : rateList.entrySet()) {
                if (entry.getValue().equals("高清")) {
                    rate = entry.getKey();
                    break;
                }
            }
            return rate;
        }
    };


    /**
     * Created in initViews and shown while a media link request is in flight.
     */
    private ProgressDialog progressDialog;

    private IWXAPI weixinApi;
    /**
     * "" means no payment is waiting to be checked. requestWeixinPay stores the order number after
     * sending the pay request and checkPayResult clears it, so each order is checked on one resume
     * only.
     */
    private String outTradeNo;

    /**
     * Registered in onStart and unregistered in onStop, so audio updates sent while the screen is
     * stopped are not seen and the controls keep their old state until the next broadcast.
     */
    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Broadcasts with no action are ignored, and any exception from a handler below is
                // caught and printed.
                if (intent.getAction() != null) {
                    String action = intent.getAction();
                    if (MyApplication.ACTION_AUDIO_PLAY_STATE.equals(action)) {
                        updatePlayButtonState(intent);
                    } else if (MyApplication.ACTION_AUDIO_PROGRESS.equals(action)) {
                        updateAudioProgress(intent);
                    } else if (MyApplication.ACTION_AUDIO_STATUS.equals(action)) {
                        // registered, but nothing to update for this action
                    } else if (MyApplication.ACTION_AUDIO_COMPLETE.equals(action)) {

                        // Completion resets the controls and disables the seek bar but keeps
                        // audioServiceIntent, so the next start press sends play/pause to the same
                        // service.
                        audioPlaying = false;

                        nvCourseAudioStartBtn.setBackgroundResource(R.drawable.uamp_ic_play_arrow_white_24dp);
                        nvCourseAudioDetailCurrTimeTv.setText(defaultTimeText);

                        nvCourseAudioDetailSeekBar.setProgress(0);
                        nvCourseAudioDetailSeekBar.setEnabled(false);
                    } else if (MyApplication.ACTION_AUDIO_STOP.equals(action)) {
                        // Clearing the intent makes the next startAudioPlayback start the service
                        // afresh with the current URL instead of broadcasting play/pause.
                        audioServiceIntent = null;

                        audioPlaying = false;
                        nvCourseAudioStartBtn.setBackgroundResource(R.drawable.uamp_ic_play_arrow_white_24dp);
                        nvCourseAudioDetailCurrTimeTv.setText(defaultTimeText);

                        nvCourseAudioDetailSeekBar.setProgress(0);
                        nvCourseAudioDetailSeekBar.setEnabled(false);
                    } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                        // No connectivity maps to "-1"; otherwise a Wi-Fi network type maps to "1"
                        // and any other type, including a missing extra (-1), to "0".
                        boolean noConnect = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                        if (noConnect) {
                            networkState = "-1";
                        } else {
                            int netType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1);
                            if (ConnectivityManager.TYPE_WIFI == netType) {
                                networkState = "1";
                            } else {
                                networkState = "0";
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen upright when it opens; onConfigurationChanged still holds a landscape
        // layout for when the orientation does change.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Adds this activity to the application's activity list.
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.nv_chuang_course_detail_view);
        ButterKnife.bind(this);

        // initViews must come first: it creates videoView, displayMetrics and the listeners that
        // initData then configures and sizes.
        initViews();
        initData();

        Bundle bundle = getIntent().getExtras();
        // Both ids default to "" when the launch intent has no extras; with an empty relateId
        // loadCourseTypeDetail sends nothing, so the loading layout stays up.
        relateId = "";
        userTypeId = "";
        if (bundle != null) {
            relateId = bundle.getString(idExtraKey, "");
            userTypeId = bundle.getString(userTypeIdExtraKey, "");
        }

        loadCourseTypeDetail(relateId);
        // The reply to this request is only logged.
        requestUserTypeList();
    }

    /**
     * Sends the category detail request as code 3; an empty id sends nothing. The reply is handled
     * in onSuccess case 3 on first load and after each payment refresh, and failures show the
     * load-failure layout.
     */
    private void loadCourseTypeDetail(String typeId){
        if(!typeId.equals("")){
            try {
                JSONObject request = new JSONObject();
                request.put("action", "courseTypeDetails");
                request.put("user_id", MyApplication.getCurrentUserId());
                request.put("course_type_id", typeId);

                DebugLog.trace("courseTypeDetails", "" + request);
                ApiRequest.requestDataWithCode(3, request.toString(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {

        displayMetrics = new DisplayMetrics();
        // The screen width read here sizes the head image and the tab indicator and drives the
        // indicator offset while paging.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Shared by both course images: a default picture for a missing or failed URL, memory and
        // disk caching, EXIF orientation and a 300 ms fade-in.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.defaultpic)
                .showImageOnFail(R.mipmap.defaultpic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .build();

        // The ImageLoader singleton is configured once per process; later screens reuse whatever
        // configuration is already in place.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                    .build();
            ImageLoader.getInstance().init(configuration);
        }

        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Treats the progress as a percentage of the total. Example: progress 25 with a
                // total of 200,000 ms gives 50,000 ms, shown as "00:00:50".
                int desMillis = (int) ((seekBar.getProgress() / (float) 100) * totalDurationMs);
                nvCourseAudioDetailCurrTimeTv.setText(timeFormat.format(new Date(desMillis)));

                // A non-null tag on the start button marks playback as running; in that case the
                // spinner replaces the button until the next progress broadcast sets audioPlaying
                // again.
                if (nvCourseAudioStartBtn.getTag() != null) {
                    audioPlaying = false;
                    if (nvCourseAudioDetailPlayProgressBar.getVisibility() == View.GONE) {
                        nvCourseAudioDetailPlayProgressBar.setVisibility(View.VISIBLE);
                        nvCourseAudioStartBtn.setVisibility(View.GONE);
                    }
                }
                // The service receives the percentage, not the milliseconds.
                seekIntent.putExtra(NvCourseAudioService.EXTRA_SEEK_PROGRESS, seekBar.getProgress());
                sendBroadcast(seekIntent);
            }
        };
        nvCourseAudioDetailSeekBar.setOnSeekBarChangeListener(listener);

        outTradeNo = "";
        // Handle through which requestWeixinPay sends the payment request.
        weixinApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        audioHeadView = findViewById(R.id.nv_course_audio_head);

        // Alpha 150 of 255 makes the control bar background partly transparent over the cover
        // image.
        nvCourseAudioDetailControlLl.getBackground().setAlpha(150);

        nvMediaToolbarCommentRl.setVisibility(View.GONE);

        nvCourseAudioStartBtn.setOnClickListener(this);
        // The seek bar starts disabled; only a play-state broadcast reporting playback enables it.
        nvCourseAudioDetailSeekBar.setEnabled(false);
        nvMediaDetailBackBtn.setOnClickListener(this);
        nvMediaToolbarSendBtn.setOnClickListener(this);
        nvMediaToolbarPraiseRl.setOnClickListener(this);
        nvMediaToolbarCollectRl.setOnClickListener(this);
        nvCourseDetailBuyBtn.setOnClickListener(this);
        nvCourseAudioMainRl.setNvMediaListenner(this);
        leftBtn.setOnClickListener(this);
        leftBtn.setBackgroundResource(R.drawable.nv_back_selector);

        audioToolbarView = findViewById(R.id.nv_course_audio_detail_toolbar);
        buyToolbarView = findViewById(R.id.nv_course_detail_buy_toolbar);

        // Radio checks move the pager; onPageSelected checks the matching button back, so the two
        // stay in step in both directions.
        nvCourseTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.nv_course_tab_first_rb:
                        if (vp != null) vp.setCurrentItem(0);
                        break;

                    case R.id.nv_course_tab_second_rb:
                        if (vp != null) vp.setCurrentItem(1);
                        break;

                    case R.id.nv_course_tab_third_rb:
                        if (vp != null) vp.setCurrentItem(2);
                        break;
                }
            }
        });

        // Created here, before initData attaches its listener and adds it to the layout, so the
        // lifecycle forwards below find it non-null.
        videoView = new UIVodVideoView(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍候...");
    }

    private void initData() {

        needsRefresh = 0;
        currentCourseId = "";
        currentCourseType = -1;
        oneDayMillis = 24 * 60 * 60 * 1000L;
        networkState = "-1";

        totalDurationMs = -1;
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        pageTitles = new ArrayList<>();
        // The three broadcast intents are built once and reused; only seekIntent changes, through
        // its progress extra.
        seekIntent = new Intent(MyApplication.ACTION_AUDIO_SEEK);
        resumeIntent = new Intent(MyApplication.ACTION_AUDIO_PLAY_PAUSE);
        stopIntent = new Intent(MyApplication.ACTION_AUDIO_STOP);

        nvCourseAudioStartBtn.setBackgroundResource(R.drawable.uamp_ic_play_arrow_white_24dp);
        nvCourseAudioDetailCurrTimeTv.setText(defaultTimeText);
        nvCourseAudioDetailTotalTimeTv.setText(placeholderTimeText);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // courseId defaults to "0" and the title to a fixed text when the extras lack them;
            // with no extras at all both stay null.
            courseId = extras.getString(courseIdExtraKey, "0");

            courseTitle = extras.getString(courseTitleExtraKey, "课程详情");
            middleTv.setText(courseTitle);
        }

        streamUrl = "rtmp://live.hkstv.hk.lxdns.com/live/hks";

        videoView.setVideoViewListener(videoViewListener);
        // The video view fills its container using 16:9 centred parameters from ScreenLayoutUtil.
        nvCourseMediaVideoContainerRl.addView((View) videoView, ScreenLayoutUtil.createCenteredLayoutParams(this, 16, 9));

        // 640 by 360 is 16:9: a 1080 px wide screen gives a 607 px tall head image, since 1080 ×
        // 360 / 640 = 607.5 truncates.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.widthPixels * 360 / 640);
        nvChuangCourseDetailHeadIv.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) lineIv.getLayoutParams();
        // The indicator spans one of the three tabs: 1080 / 3 = 360 px.
        layoutParams1.width = displayMetrics.widthPixels / 3;
        lineIv.setLayoutParams(layoutParams1);
    }

    /**
     * Exceptions in any branch are caught at the bottom and only printed, so a malformed reply
     * keeps whatever steps ran before it.
     */
    @Override
    public void onSuccess(int what, Object dataList) {
        try {
            switch (what) {
                case 0://评论提交
                    DebugLog.trace("send comment result", "" + dataList);
                    // The event content is read from the input before the input is cleared a few
                    // lines below; reversing the order would post an empty comment text.
                    NvDeliverResponseModel deliverResponseModel = gson.fromJson(dataList.toString(), NvDeliverResponseModel.class);

                    DynamicEventModel dynamicEventModel = new DynamicEventModel();
                    dynamicEventModel.setModelId(deliverResponseModel.getId());
                    dynamicEventModel.setParentId(courseId);
                    dynamicEventModel.setType(DynamicEventModel.TYPE_COMMENT);
                    dynamicEventModel.setContent(nvMediaToolbarSendCommentEt.getText().toString().trim());
                    dynamicEventModel.setValue(deliverResponseModel.getCount());
                    // Subscribers on EventBus receive the new comment id, the course id as parent
                    // and the new count.
                    EventBus.getDefault().post(new ReferenceHolder(dynamicEventModel));

                    // The tab label becomes the comment title followed by the count in brackets,
                    // e.g. "(12)".
                    nvCourseTabThirdRb.setText(getResources().getString(R.string.activity_comment) + "(" + deliverResponseModel.getCount() + ")");
                    nvMediaToolbarSendCommentEt.setText("");
                    inputMethodManager.hideSoftInputFromWindow(nvMediaToolbarSendCommentEt.getWindowToken(), 0);
                    break;
                case 1://点赞
                    DebugLog.trace("praise result", "" + dataList);

                    // Re-enabled before parsing, so a reply that fails to parse still leaves the
                    // button usable.
                    nvMediaToolbarPraiseRl.setEnabled(true);

                    NvDeliverResponseModel deliverResponseModel1 = gson.fromJson(dataList.toString(), NvDeliverResponseModel.class);
                    if (deliverResponseModel1 != null) {
                        // State "1" marks praised; any other or missing state, or a null model,
                        // shows not praised.
                        if (deliverResponseModel1.getState() != null && stateOn.equals(deliverResponseModel1.getState()))
                            setPraiseState(true);
                        else setPraiseState(false);

                        // Event type "0" announces the new praise count; when the count is null
                        // neither the event nor the label is updated.
                        if (deliverResponseModel1.getCount() != null) {
                            DynamicEventModel dynamicEventModel1 = new DynamicEventModel();
                            dynamicEventModel1.setModelId(deliverResponseModel1.getId());
                            dynamicEventModel1.setType("0");
                            dynamicEventModel1.setValue(deliverResponseModel1.getCount());
                            EventBus.getDefault().post(new ReferenceHolder(dynamicEventModel1));

                            nvMediaToolbarPraiseCountsTv.setText(deliverResponseModel1.getCount());
                        }
                    } else if (deliverResponseModel1 == null) setPraiseState(false);

                    break;
                case 2://收藏
                    DebugLog.trace("collect result", "" + dataList);
                    // Same handling as praise, with event type "1" and the collect row.
                    nvMediaToolbarCollectRl.setEnabled(true);

                    NvDeliverResponseModel deliverResponseModel2 = gson.fromJson(dataList.toString(), NvDeliverResponseModel.class);
                    if (deliverResponseModel2 != null) {
                        if (deliverResponseModel2.getState() != null && stateOn.equals(deliverResponseModel2.getState()))
                            setCollectState(true);
                        else setCollectState(false);

                        if (deliverResponseModel2.getCount() != null) {
                            DynamicEventModel dynamicEventModel2 = new DynamicEventModel();
                            dynamicEventModel2.setModelId(deliverResponseModel2.getId());
                            dynamicEventModel2.setType("1");
                            dynamicEventModel2.setValue(deliverResponseModel2.getCount());
                            EventBus.getDefault().post(new ReferenceHolder(dynamicEventModel2));

                            nvMediaToolbarCollectionCountsTv.setText(deliverResponseModel2.getCount());
                        }
                    } else if (deliverResponseModel2 == null) setCollectState(false);
                    break;
                case 3://课程类别详情
                    // Replaced on every code-3 reply, first load and refresh alike.
                    courseDetail = gson.fromJson(dataList.toString(), NewNvChuangCourseDetailModel.class);

                    // Only the first reply builds the tabs; a refresh skips this because the adds
                    // below would put three more fragments and titles into the lists.
                    if (needsRefresh==0) {
                        if (loadingLayout.getVisibility() == View.VISIBLE) loadingLayout.setVisibility(View.GONE);

                        DebugLog.trace("detail data", dataList.toString());
                        // A reply that parses to null shows the data-error text instead of the
                        // page.
                        if (courseDetail != null) {

                            // is_praise and is_collect equal to 1 mean on; any other value means
                            // off.
                            if (courseDetail.getIsPraise() == 1) {
                                praised = true;
                                setPraiseState(true);
                            } else {
                                praised = false;
                                setPraiseState(false);
                            }

                            if (courseDetail.getIsCollect() == 1) {
                                collected = true;
                                setCollectState(true);
                            } else {
                                collected = false;
                                setCollectState(false);
                            }

                            // Both the audio container and its picture take the full width at
                            // 16:9: 1080 px gives 607 px.
                            nvCourseAudioContainerRl.setLayoutParams(new LinearLayout.LayoutParams(ScreenLayoutUtil.getScreenWidth(this), ScreenLayoutUtil.getScreenWidth(this) * 9 / 16));
                            nvCourseAudioDetailPicIv.setLayoutParams(new RelativeLayout.LayoutParams(ScreenLayoutUtil.getScreenWidth(this), ScreenLayoutUtil.getScreenWidth(this) * 9 / 16));

                            // The URL query asks for an image twice the screen width in dp at
                            // 16:9. Example: 1080 px at density 3 is 360 dp, so w is 720 and h is
                            // 360 × 9 / 16 = 202 (integer division) × 2 = 404.
                            ImageLoader.getInstance().displayImage(courseDetail.getImageUrl() + "?imageView2/1/w/" + pxToDp(NvChuangCourseDetailActivity.this, ScreenLayoutUtil.getScreenWidth(this)) * 2 + "/h/" + pxToDp(NvChuangCourseDetailActivity.this, ScreenLayoutUtil.getScreenWidth(this)) * 9 / 16 * 2, nvCourseAudioDetailPicIv, displayImageOptions);
                            ImageLoader.getInstance().displayImage(courseDetail.getImageUrl() + "?imageView2/1/w/" + pxToDp(NvChuangCourseDetailActivity.this, ScreenLayoutUtil.getScreenWidth(this)) * 2 + "/h/" + pxToDp(NvChuangCourseDetailActivity.this, ScreenLayoutUtil.getScreenWidth(this)) * 9 / 16 * 2, nvChuangCourseDetailHeadIv, displayImageOptions);

                            nvMediaToolbarCommentCountsTv.setText(courseDetail.getCommentNum());
                            nvMediaToolbarPraiseCountsTv.setText(courseDetail.getPraiseNum());
                            nvMediaToolbarCollectionCountsTv.setText(courseDetail.getCollectNum());

                            pageTitles.add(getResources().getString(R.string.nv_course_detail_list));
                            pageTitles.add(getResources().getString(R.string.nv_course_detail_value));
                            pageTitles.add(getResources().getString(R.string.activity_comment) + "(" + courseDetail.getCommentNum() + ")");

                            nvCourseTabThirdRb.setText(getResources().getString(R.string.activity_comment) + "(" + courseDetail.getCommentNum() + ")");

                            // The list fragment gets the category id, uiHandler and is_have; the
                            // info fragment gets the raw reply JSON and the comments fragment the
                            // id.
                            fragments.add(CourseDetailFragment.newInstance(relateId, uiHandler, courseDetail.getIsHave()));
                            fragments.add(NvCourseInfoFragment.newInstance(dataList.toString()));
                            fragments.add(NvCourseCommentsFragment.newInstance(relateId));
                            // The adapter reads fragments and pageTitles directly, so both must be
                            // filled before setAdapter.
                            pagerAdapter = new CoursePagerAdapter(getSupportFragmentManager());

                            vp.setAdapter(pagerAdapter);

                            SlidingTabLayout pagerSlidingTabStrip = (SlidingTabLayout) findViewById(R.id.nv_course_sliding_tab);
                            pagerSlidingTabStrip.setViewPager(vp);

                            vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                    // The indicator and the scroll view move by one third of the
                                    // width per page. Example: width 1080, position 1, offset 0.5
                                    // gives 360 × 1.5 = 540 px; width / 3 is integer division
                                    // before the float multiply.
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineIv.getLayoutParams();
                                    lineHsv.setScrollX((int) (displayMetrics.widthPixels / 3 * (position + positionOffset)));
                                    params.leftMargin = (int) (displayMetrics.widthPixels / 3 * (position + positionOffset));
                                    lineIv.setLayoutParams(params);
                                }

                                @Override
                                public void onPageSelected(int position) {
                                    switch (position) {
                                        case 0:

                                            nvCourseTabFirstRb.setChecked(true);
                                            nvCourseTabSecondRb.setChecked(false);
                                            nvCourseTabThirdRb.setChecked(false);

                                            break;
                                        case 1:

                                            nvCourseTabFirstRb.setChecked(false);
                                            nvCourseTabSecondRb.setChecked(true);
                                            nvCourseTabThirdRb.setChecked(false);

                                            break;
                                        case 2:

                                            nvCourseTabFirstRb.setChecked(false);
                                            nvCourseTabSecondRb.setChecked(false);
                                            nvCourseTabThirdRb.setChecked(true);

                                            break;
                                    }
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });

                            // Opens on the item list tab.
                            vp.setCurrentItem(0);

                            // is_have 0 shows the buy toolbar; any other value shows the audio
                            // toolbar.
                            if (courseDetail != null) {
                                if (courseDetail.getIsHave() == 0) {
                                    buyToolbarView.setVisibility(View.VISIBLE);
                                    audioToolbarView.setVisibility(View.GONE);
                                } else {
                                    buyToolbarView.setVisibility(View.GONE);
                                    audioToolbarView.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            loadingFailLayout.setVisibility(View.VISIBLE);
                            failTxt.setText(R.string.nv_data_error);
                        }
                    } else {
                        // After a refresh the toolbar choice and the list fragment's play mode
                        // follow the new is_have; the fragments already exist, and index 0 is the
                        // list fragment.
                        if (courseDetail != null) {

                            if (courseDetail.getIsHave() == 0) {
                                buyToolbarView.setVisibility(View.VISIBLE);
                                audioToolbarView.setVisibility(View.GONE);
                            } else {
                                buyToolbarView.setVisibility(View.GONE);
                                audioToolbarView.setVisibility(View.VISIBLE);
                            }

                            ((CourseDetailFragment)fragments.get(0)).setPlayMode(courseDetail.getIsHave());
                        }
                    }

                    // Runs on first load and refresh alike. A non-empty price that parses above 0
                    // offers buying the course at that price; 0, a negative value or an empty
                    // price offer membership instead. A price that is not a whole number makes
                    // parseInt throw, and the outer catch leaves the labels as they were.
                    if(!"".equals(courseDetail.getPrice())){
                        if(Integer.parseInt(courseDetail.getPrice())>0){
                            nvCourseDetailBuyBtn.setText("购买课程");
                            nvCourseDetailPriceTv.setText("¥"+courseDetail.getPrice());

                            nvCourseDetailPriceTv.setTextColor(getResources().getColor(R.color.nv_color));
                            nvCourseDetailPriceTv.setTextSize(14);
                        }else{
                            nvCourseDetailBuyBtn.setText("成为会员");
                            nvCourseDetailPriceTv.setText(getResources().getString(R.string.nv_course_vip_tip));

                            nvCourseDetailPriceTv.setTextColor(getResources().getColor(R.color.my_info_text_color));
                            nvCourseDetailPriceTv.setTextSize(16);
                        }
                    }else{
                        nvCourseDetailBuyBtn.setText("成为会员");
                        nvCourseDetailPriceTv.setText(getResources().getString(R.string.nv_course_vip_tip));

                        nvCourseDetailPriceTv.setTextColor(getResources().getColor(R.color.my_info_text_color));
                        nvCourseDetailPriceTv.setTextSize(16);
                    }

                    break;
                case 4://音频播放链接
                    DebugLog.trace("course detail", dataList.toString());
                    // An audio link hides the cover and the video container and shows the audio
                    // header before playback starts.
                    NvChuangCourseDetailMediaModel mediaModel = gson.fromJson(dataList.toString(), NvChuangCourseDetailMediaModel.class);
                    progressDialog.dismiss();

                    nvChuangCourseDetailHeadIv.setVisibility(View.INVISIBLE);
                    audioHeadView.setVisibility(View.VISIBLE);
                    nvCourseMediaVideoContainerRl.setVisibility(View.GONE);

                    // The returned vuid becomes the stream URL, and the cleared total-time tag
                    // lets the coming progress broadcast set the new length.
                    streamUrl = mediaModel.getVuid();
                    nvCourseAudioDetailTotalTimeTv.setTag(null);
                    startAudioPlayback();

                    break;
                case 5://视频播放链接
                    DebugLog.trace("course detail", dataList.toString());
                    NvChuangCourseDetailMediaModel mediaModel2 = gson.fromJson(dataList.toString(), NvChuangCourseDetailMediaModel.class);
                    progressDialog.dismiss();

                    nvChuangCourseDetailHeadIv.setVisibility(View.INVISIBLE);
                    audioHeadView.setVisibility(View.GONE);
                    nvCourseMediaVideoContainerRl.setVisibility(View.VISIBLE);

                    // The video view takes the returned uuid and vuid under those keys and starts
                    // at once.
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("uuid", mediaModel2.getUuid());
                    bundle2.putString("vuid", mediaModel2.getVuid());
                    videoView.setDataSource(bundle2);
                    videoView.onStart();

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ApiRequest's other non-error outcome; the branches here treat it as a reply with no data and
     * restore the same waiting state as onError, without the network toast.
     */
    @Override
    public void openPermissionSettings(int what) {
        switch (what) {
            case 0:
                // For a comment, this outcome still shows the comment-success message.
                Toast.makeText(this, "" + getResources().getString(R.string.nv_dynamic_comment_success), Toast.LENGTH_SHORT).show();
                break;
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
                failTxt.setText(R.string.nv_no_data);
                break;
            case 4:
            case 5:
                progressDialog.dismiss();
                break;
        }
    }

    /**
     * Every failure first shows the no-network toast; then buttons and the dialog are restored per
     * code, and a failed detail load shows the failure layout with the no-network text.
     */
    @Override
    public void onError(int what) {
        Toast.makeText(this, getResources().getString(R.string.no_network_hint), Toast.LENGTH_SHORT).show();
        switch (what) {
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
            case 4:
            case 5:
                progressDialog.dismiss();
                break;
        }
    }

    /**
     * Shows the spinner unless playback is already running, then either starts the audio service
     * with the course id, title and stream URL or, when it was already started, sends a play/pause
     * broadcast. The spinner stays until updateAudioProgress hides it.
     */
    private void startAudioPlayback() {
        try {
            if (!audioPlaying && nvCourseAudioDetailPlayProgressBar.getVisibility() == View.GONE) {
                nvCourseAudioDetailPlayProgressBar.setVisibility(View.VISIBLE);
                nvCourseAudioStartBtn.setVisibility(View.GONE);
            }

            if (null == audioServiceIntent) {
                audioServiceIntent = new Intent(this, NvCourseAudioService.class);
                audioServiceIntent.putExtra(NvCourseAudioService.EXTRA_COURSE_ID, courseId);
                audioServiceIntent.putExtra(NvCourseAudioService.EXTRA_COURSE_TITLE, courseTitle);

                audioServiceIntent.putExtra(NvCourseAudioService.EXTRA_URL, streamUrl);

                // The service gets its data only in these extras; while audioServiceIntent stays
                // set, later calls send play/pause and pass no new streamUrl.
                startService(audioServiceIntent);
            } else {
                sendBroadcast(resumeIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        try {
            // Covers every action the receiver handles, plus connectivity changes for
            // networkState.
            IntentFilter audioFilter = new IntentFilter();
            audioFilter.addAction(MyApplication.ACTION_AUDIO_PLAY_STATE);
            audioFilter.addAction(MyApplication.ACTION_AUDIO_PROGRESS);
            audioFilter.addAction(MyApplication.ACTION_AUDIO_STATUS);
            audioFilter.addAction(MyApplication.ACTION_AUDIO_COMPLETE);
            audioFilter.addAction(MyApplication.ACTION_AUDIO_STOP);
            audioFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            MyApplication.registerNotExported(this, playbackReceiver, audioFilter);
            // Registers onMessageEvent for comment-count events while the screen is started.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            // Pairs with the registration in onStart; if that registration failed, the exception
            // here is caught and printed.
            unregisterReceiver(playbackReceiver);
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // The video view follows the activity lifecycle: resumed here, paused in onPause,
        // destroyed in onDestroy and told about configuration changes.
        if (videoView != null) {
            videoView.onResume();
        }
        // Runs on every resume, which is how a return from the payment app gets checked; it does
        // nothing when no order is pending.
        checkPayResult();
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoView != null) {
            videoView.onConfigurationChanged(newConfig);
        }

        // Landscape hides the tabs, pager, back button and both toolbars. Portrait restores them
        // and picks the buy or audio toolbar from is_have.
        if (ScreenUtils.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
            applyOrientationLayout(true);
        } else {
            applyOrientationLayout(false);
        }

    }

    /**
     * Only views that are currently visible are resized, so a hidden head image or audio container
     * keeps its old size. Landscape sizes use the screen width plus the navigation bar height by
     * the screen height.
     */
    private void applyOrientationLayout(boolean portrait) {
        if (portrait) {
            if (nvChuangCourseDetailHeadIv.getVisibility() == View.VISIBLE)
                nvChuangCourseDetailHeadIv.setLayoutParams(new RelativeLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.widthPixels * 360 / 640));
            if (nvCourseAudioContainerRl.getVisibility() == View.VISIBLE) {
                nvCourseAudioContainerRl.setLayoutParams(new LinearLayout.LayoutParams(ScreenLayoutUtil.getScreenWidth(this), ScreenLayoutUtil.getScreenWidth(this) * 9 / 16));
                nvCourseAudioDetailPicIv.setLayoutParams(new RelativeLayout.LayoutParams(ScreenLayoutUtil.getScreenWidth(this), ScreenLayoutUtil.getScreenWidth(this) * 9 / 16));
            }
            nvMediaDetailBackBtn.setVisibility(View.VISIBLE);
            nvCourseTabRg.setVisibility(View.VISIBLE);
            vp.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            lineHsv.setVisibility(View.VISIBLE);

            // With no detail loaded yet, the toolbars keep their current visibility.
            if (courseDetail != null) {
                if (courseDetail.getIsHave() == 0) {
                    buyToolbarView.setVisibility(View.VISIBLE);
                    audioToolbarView.setVisibility(View.GONE);
                } else {
                    buyToolbarView.setVisibility(View.GONE);
                    audioToolbarView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (nvChuangCourseDetailHeadIv.getVisibility() == View.VISIBLE)
                nvChuangCourseDetailHeadIv.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.getWidth(this) + ScreenUtils.getNavigationBarHeight(this), ScreenUtils.getHeight(this)));
            if (nvCourseAudioContainerRl.getVisibility() == View.VISIBLE) {
                nvCourseAudioContainerRl.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getWidth(this) + ScreenUtils.getNavigationBarHeight(this), ScreenUtils.getHeight(this)));
                nvCourseAudioDetailPicIv.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.getWidth(this) + ScreenUtils.getNavigationBarHeight(this), ScreenUtils.getHeight(this)));
            }
            nvMediaDetailBackBtn.setVisibility(View.GONE);
            nvCourseTabRg.setVisibility(View.GONE);
            vp.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            lineHsv.setVisibility(View.GONE);

            audioToolbarView.setVisibility(View.GONE);
            buyToolbarView.setVisibility(View.GONE);
        }

    }

    /**
     * The first progress broadcast after a start or seek flips audioPlaying and swaps the spinner
     * for the start button.
     */
    private void updateAudioProgress(Intent intent) {
        try {
            if (!audioPlaying) {
                audioPlaying = true;

                if (nvCourseAudioDetailPlayProgressBar.getVisibility() == View.VISIBLE) {
                    nvCourseAudioDetailPlayProgressBar.setVisibility(View.GONE);
                    nvCourseAudioStartBtn.setVisibility(View.VISIBLE);
                }
            }

            // A null tag means the button still shows play; it switches to pause once rather than
            // on every broadcast.
            if (nvCourseAudioStartBtn.getTag() == null) {
                nvCourseAudioStartBtn.setTag("1");
                nvCourseAudioStartBtn.setBackgroundResource(R.drawable.uamp_ic_pause_white_24dp);
            }

            // Progress defaults to 0 and the current time text to defaultTimeText when the extras
            // lack them.
            nvCourseAudioDetailSeekBar.setProgress(intent.getIntExtra(NvCourseAudioService.EXTRA_PROGRESS, 0));
            Bundle extras = intent.getExtras();
            if (extras != null) {
                nvCourseAudioDetailCurrTimeTv.setText(extras.getString(NvCourseAudioService.EXTRA_CURRENT_TIME, defaultTimeText));
            }

            // The total time is read from the first progress broadcast after each new audio URL.
            // The tag stops later broadcasts from rereading it.
            if (nvCourseAudioDetailTotalTimeTv.getTag() == null) {
                nvCourseAudioDetailTotalTimeTv.setTag("1");

                totalDurationMs = intent.getIntExtra(NvCourseAudioService.EXTRA_DURATION, -1);
                if (-1 != totalDurationMs) {
                    // Shifts the duration onto UTC midnight so HH:mm:ss, formatted in UTC, prints
                    // it as a length. Take now and subtract now % 86,400,000 to get today's UTC
                    // midnight. Example: a duration of 5,025,000 ms shows "01:23:45".
                    nvCourseAudioDetailTotalTimeTv.setText(timeFormat.format(new Date((new Date().getTime() - new Date().getTime() % oneDayMillis) + totalDurationMs)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a playing state enables the seek bar; a paused state or a broadcast without extras
     * clears the tag and shows the play icon but leaves the seek bar as it was.
     */
    private void updatePlayButtonState(Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.getBoolean(NvCourseAudioService.EXTRA_IS_PLAYING, false)) {
                    nvCourseAudioDetailSeekBar.setEnabled(true);
                    nvCourseAudioStartBtn.setTag("1");
                    nvCourseAudioStartBtn.setBackgroundResource(R.drawable.uamp_ic_pause_white_24dp);
                } else {
                    nvCourseAudioStartBtn.setTag(null);
                    nvCourseAudioStartBtn.setBackgroundResource(R.drawable.uamp_ic_play_arrow_white_24dp);
                }
            } else {
                nvCourseAudioStartBtn.setTag(null);
                nvCourseAudioStartBtn.setBackgroundResource(R.drawable.uamp_ic_play_arrow_white_24dp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.left_btn:
                    finish();
                    break;
                case R.id.nv_course_audio_start_btn:
                    // Only the no-connection state blocks playback; mobile data and Wi-Fi both
                    // start it.
                    if ("-1".equals(networkState)) {
                        Toast.makeText(NvChuangCourseDetailActivity.this, R.string.nv_no_network, Toast.LENGTH_LONG).show();
                    } else {
                        startAudioPlayback();
                    }

                    break;
                case R.id.nv_media_detail_back_btn:
                    finish();
                    break;
                // A positive whole-number price pays for the course through the payment request;
                // otherwise the membership pay screen opens with request code 0, whose result
                // triggers a refresh.
                case R.id.nv_course_detail_buy_btn:
                    if(!"".equals(courseDetail.getPrice())){
                        if(Integer.parseInt(courseDetail.getPrice())>0){
                            requestWeixinPay(relateId);
                        }else{
                            Intent intent = new Intent();
                            intent.setClass(this, NvChuangPayActivity.class);

                            startActivityForResult(intent, 0);
                        }
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(this, NvChuangPayActivity.class);

                        startActivityForResult(intent, 0);
                    }
                    break;
                case R.id.nv_media_toolbar_praise_rl:
                    // The button stays disabled until onSuccess, openPermissionSettings or onError for code 1
                    // enables it again, so repeated taps cannot overlap requests.
                    v.setEnabled(false);
                    // Sends the current state, not the desired one; the reply's state decides the
                    // new icon.
                    if (praised) deliverPraise("1");
                    else deliverPraise("0");
                    break;
                case R.id.nv_media_toolbar_collect_rl:
                    v.setEnabled(false);
                    if (collected) deliverCollect("1");
                    else deliverCollect("0");
                    break;
                case R.id.nv_media_toolbar_send_btn:
                    // deliverComment ignores an empty string, so a blank or whitespace-only input
                    // sends nothing.
                    deliverComment(nvMediaToolbarSendCommentEt.getText().toString().trim());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to create an order for the given product id, then fills a PayReq from the
     * reply's app API parameters and hands it to the payment SDK.
     */
    private void requestWeixinPay(String courseId) {
        try {
            JSONObject request = new JSONObject();
            request.put("action", "weixinPay");
            request.put("user_id", MyApplication.getCurrentUserId());
            request.put("product_type", "course_type");
            request.put("product_id", courseId);

            DebugLog.logIf(true, "weixinPay", "" + request);
            ApiRequest.requestData(request.toString(), new ResultCallback<String>() {

                @Override
                public void onSuccess(int what, String dataList) {
                    DebugLog.logIf(true, "weixinPay", dataList);

                    NvCoursePayResponseParentModel model = gson.fromJson(dataList.toString(), NvCoursePayResponseParentModel.class);
                    NvCoursePayResponseModel responseModel = model.getAppApiParameters();

                    PayReq req = new PayReq();
                    req.appId = responseModel.getAppid();
                    req.partnerId = responseModel.getPartnerid();
                    req.prepayId = responseModel.getPrepayid();
                    req.nonceStr = responseModel.getNoncestr();
                    req.timeStamp = responseModel.getTimestamp();
                    req.packageValue = responseModel.getPackageX();
                    req.sign = responseModel.getSign();
                    req.extData = "app data";

                    weixinApi.sendReq(req);

                    // Saved after the request is sent; the next onResume passes it to the pay
                    // check.
                    outTradeNo = model.getOutTradeNo();
                }

                @Override
                public void openPermissionSettings(int what) {
                    DebugLog.logIf(true, "weixinPay onNoData", "" + what);
                    // A reply with no data shows a data-error toast; failures are only logged.
                    Toast.makeText(NvChuangCourseDetailActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(int what) {
                    DebugLog.logIf(true, "weixinPay onFailure", "" + what);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any result for request code 0, including a cancelled one, reloads the detail in refresh
     * mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                DebugLog.trace("onActivityResult", "refresh");
                needsRefresh = 1;
                loadCourseTypeDetail(relateId);
                break;
        }

    }

    /**
     * Posts a trimmed, non-empty comment as code 0; the input is cleared only in the success
     * branch.
     */
    private void deliverComment(String comment) {
        try {
            if (!"".equals(comment)) {
                JSONObject request = new JSONObject();
                request.put("action", "articleCourseCommentEdit");
                request.put("relate_id", relateId);
                request.put("user_id", MyApplication.getCurrentUserId());
                request.put("content", comment);
                request.put("type", typeComment);

                DebugLog.trace("deliverComment", "" + request);
                ApiRequest.requestDataWithCode(0, request.toString(), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current praise state as code 1; the praise row stays disabled until a reply or
     * failure for that code.
     */
    private void deliverPraise(String state) {
        try {
            JSONObject request = new JSONObject();
            request.put("action", "articleCoursePraise");
            request.put("relate_id", relateId);
            request.put("user_id", MyApplication.getCurrentUserId());
            request.put("state", state);
            request.put("type", typePraise);

            DebugLog.trace("deliverPraise", "" + request);
            ApiRequest.requestDataWithCode(1, request.toString(), this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Collect counterpart of deliverPraise, sent as code 2.
     */
    private void deliverCollect(String state) {
        try {
            JSONObject request2 = new JSONObject();
            request2.put("action", "articleCourseCollectEdit");
            request2.put("relate_id", relateId);
            request2.put("user_id", MyApplication.getCurrentUserId());
            request2.put("state", state);
            request2.put("type", typeCollect);

            DebugLog.trace("deliverCollect", "" + request2);
            ApiRequest.requestDataWithCode(2, request2.toString(), this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps praised, the icon and the count colour in step; the red icon and theme colour mark
     * praised.
     */
    private void setPraiseState(boolean praiseState) {
        praised = praiseState;
        if (praiseState) {
            nvMediaToolbarPraiseIv.setBackgroundResource(R.mipmap.nv_praise_red_icon);
            nvMediaToolbarPraiseCountsTv.setTextColor(getResources().getColor(R.color.nv_color));
        } else {
            nvMediaToolbarPraiseIv.setBackgroundResource(R.mipmap.nv_praise_gray_icon);
            nvMediaToolbarPraiseCountsTv.setTextColor(getResources().getColor(R.color.my_info_text_color));
        }
    }

    /**
     * Collect counterpart of setPraiseState.
     */
    private void setCollectState(boolean collectState) {
        collected = collectState;
        if (collectState) {
            nvMediaToolbarCollectIv.setBackgroundResource(R.mipmap.nv_collect_red_icon);
            nvMediaToolbarCollectionCountsTv.setTextColor(getResources().getColor(R.color.nv_color));
        } else {
            nvMediaToolbarCollectIv.setBackgroundResource(R.mipmap.nv_collect_gray_icon);
            nvMediaToolbarCollectionCountsTv.setTextColor(getResources().getColor(R.color.my_info_text_color));
        }
    }

    /**
     * Runs on the main thread; only comment-count events whose parent id equals courseId update
     * the comment tab label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReferenceHolder referenceHolder) {
        if (referenceHolder.eventModel != null && courseId.equals(referenceHolder.eventModel.getParentId())) {
            if (DynamicEventModel.TYPE_COMMENT_COUNT.equals(referenceHolder.eventModel.getType())) {
                nvCourseTabThirdRb.setText(getResources().getString(R.string.activity_comment) + "(" + referenceHolder.eventModel.getValue() + ")");
            }
        }
    }

    /**
     * Posted through uiHandler as codes 0 and 1 rather than applied directly.
     */
    @Override
    public void onMediaSizeChanged(boolean hasFocus) {
        if (hasFocus) {
            uiHandler.sendEmptyMessage(0);
        } else {
            uiHandler.sendEmptyMessage(1);
        }
    }

    private void requestUserTypeList() {
        try {
            JSONObject request = new JSONObject();
            request.put("action", "userTypeList");
            request.put("user_id", MyApplication.getCurrentUserId());

            DebugLog.trace("userTypeList", "" + request);
            ApiRequest.requestData(request.toString(), new ResultCallback<String>() {
                @Override
                public void onSuccess(int what, String dataList) {
                    DebugLog.trace("userTypeList", dataList);

                }

                @Override
                public void openPermissionSettings(int what) {

                }

                @Override
                public void onError(int what) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter named courseId shadows the field. Course type "0" means video and goes out as
     * code 5; any other value, "1" here, is treated as audio with code 4.
     */
    private void playCourse(String courseId, String courseType) {
        DebugLog.trace("NvChuangCourseDetailAct", "getCourseDetail: courseType : " + courseType);
        try {
            // Replies to codes 4 and 5 dismiss this dialog, on success and on failure.
            progressDialog.show();

            JSONObject request = new JSONObject();
            request.put("action", "coursePlayDetailsV2");
            request.put("course_id", courseId);
            request.put("user_id", MyApplication.getCurrentUserId());
            request.put("course_type", courseType);

            DebugLog.trace("coursePlayDetailsV2", "" + request);
            ApiRequest.requestDataWithCode(courseType.equals("0")?5:4, request.toString(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early when no order is pending; the finally block clears outTradeNo even on that
     * return or a thrown request, so each order is checked once. Only a trade state of exactly
     * "SUCCESS" leads to message 2.
     */
    private void checkPayResult() {
        try{
            if("".equals(outTradeNo)){
                return;
            }
            JSONObject request = new JSONObject();
            request.put("action", "userPayCheck");
            request.put("user_id", MyApplication.getCurrentUserId());
            request.put("type", "0");
            request.put("user_type_id", userTypeId);
            request.put("out_trade_no", outTradeNo);
            request.put("state", "0");

            DebugLog.logIf(true, "userPayCheck", "" + request);
            // Code 0 is reused here, but this request has its own callback, so the reply never
            // reaches the comment branch of onSuccess.
            ApiRequest.requestDataWithCode(0, request.toString(), new ResultCallback<String>() {
                @Override
                public void onSuccess(int what, String dataList) {
                    DebugLog.logIf(true, "userPayCheck", dataList);
                    try {

                        PayResultModel resultModel = gson.fromJson(dataList, PayResultModel.class);
                        if(resultModel!=null&&resultModel.getTradeState()!=null&&resultModel.getTradeState().equals("SUCCESS")){
                            uiHandler.sendEmptyMessage(2);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void openPermissionSettings(int what) {
                }

                @Override
                public void onError(int what) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            outTradeNo = "";
        }
    }

    /**
     * Pages come straight from fragments and pageTitles; getCount follows fragments.size(), so the
     * two lists must stay the same length.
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
            return pageTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Rounds half up. Example: 1080 px at density 3 gives 360 dp; 1000 px at density 2.75 gives
     * 363.6 + 0.5, truncated to 364.
     */
    public static int pxToDp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    private void onVideoEventB(int event,Bundle bundle) {

    }

    private void onVideoEventC(int event,Bundle bundle) {
    }

    /**
     * Called for every player state event; codes other than 208 do nothing.
     */
    private void handleVideoState(int event, Bundle bundle) {
        switch (event) {
            // the player reports event 208; playback is started again
            case 208:
                if (videoView != null) videoView.onStart();
                break;
        }
    }
}
