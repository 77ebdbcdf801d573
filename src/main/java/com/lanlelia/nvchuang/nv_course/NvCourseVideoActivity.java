/*
 * Plays a course video with a comment list under it. onCreate binds views; initViews builds the
 * list header and the UIVodVideoView; setupVideo then places the player in its container, gives it
 * a data source bundle and attaches the comments adapter. The activity forwards its lifecycle
 * calls to the player, and player state events pass through videoViewListener. Rotating to
 * landscape hides the title, header texts and toolbar. toolbarHandler, handed to the comments
 * adapter and fed by onMediaSizeChanged, swaps the toolbar buttons for the send button, and a
 * connectivity receiver updates networkType while the activity is started.
 */
package com.lanlelia.nvchuang.nv_course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.NvMediaRelativeLayout;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ScreenLayoutUtil;
import com.lecloud.sdk.videoview.IMediaDataVideoView;
import com.lecloud.sdk.videoview.VideoViewListener;
import com.lecloud.skin.ui.utils.ScreenUtils;
import com.lecloud.skin.videoview.vod.UIVodVideoView;

import java.util.LinkedHashMap;
import java.util.Map;

public class NvCourseVideoActivity extends BaseActivity implements NvMediaRelativeLayout.NvMediaSizeChangeListener {


    @BindView(R.id.middle_tv)
    TextView middleTv;
    @BindView(R.id.left_btn)
    Button leftBtn;
    @BindView(R.id.right_btn)
    Button rightBtn;
    @BindView(R.id.nv_course_media_video_container_rl)
    RelativeLayout nvCourseMediaVideoContainerRl;
    @BindView(R.id.nv_course_video_lv)
    ListView nvCourseVideoLv;
    @BindView(R.id.status_view_disable)
    View statusViewDisable;
    @BindView(R.id.title_layout_ll)
    LinearLayout titleLayoutLl;
    @BindView(R.id.left_text_btn)
    Button leftTextBtn;
    @BindView(R.id.right_text_btn)
    Button rightTextBtn;
    @BindView(R.id.nv_media_toolbar_btn_ll)
    LinearLayout nvMediaToolbarBtnLl;
    @BindView(R.id.nv_media_toolbar_comment_rl)
    LinearLayout nvMediaToolbarCommentRl;
    @BindView(R.id.nv_media_toolbar_comment_counts_tv)
    TextView nvMediaToolbarCommentCountsTv;
    @BindView(R.id.nv_media_toolbar_collection_counts_tv)
    TextView nvMediaToolbarCollectionCountsTv;
    @BindView(R.id.nv_media_toolbar_collect_rl)
    LinearLayout nvMediaToolbarCollectRl;
    @BindView(R.id.nv_media_toolbar_praise_counts_tv)
    TextView nvMediaToolbarPraiseCountsTv;
    @BindView(R.id.nv_media_toolbar_praise_rl)
    LinearLayout nvMediaToolbarPraiseRl;
    @BindView(R.id.nv_media_toolbar_send_comment_et)
    EditText nvMediaToolbarSendCommentEt;
    @BindView(R.id.nv_media_toolbar_send_btn)
    Button nvMediaToolbarSendBtn;
    /**
     * 用于测试的视频链接
     */
    private String videoUrl;
    private IMediaDataVideoView videoView;
    /**
     * "-1" means no connection, "1" Wi-Fi and "0" any other network. It stays null until the first
     * connectivity broadcast arrives.
     */
    private String networkType;
    private NvCourseCommentsAdapter commentsAdapter;
    private View titleView;
    private View toolbarView;
    private TextView courseNameTv;
    private TextView courseInfoTv;

    /**
     * Reports input-mode changes back to this activity through onMediaSizeChanged.
     */
    private NvMediaRelativeLayout mediaLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.nv_course_video_view);
        // initViews uses nvCourseVideoLv, which is bound here, and setupVideo uses the videoView
        // that initViews creates. These three calls must therefore stay in this order.
        ButterKnife.bind(this);
        initViews();
        setupVideo();
    }

    private void setupVideo() {
        videoUrl = "rtmp://live.hkstv.hk.lxdns.com/live/hks";
        videoView.setVideoViewListener(videoViewListener);
        // The player goes into the container as a plain View, using layout params that
        // ScreenLayoutUtil builds from 16 and 9. The cast depends on videoView being the
        // UIVodVideoView made in initViews.
        nvCourseMediaVideoContainerRl.addView((View) videoView,
                ScreenLayoutUtil.createCenteredLayoutParams(NvCourseVideoActivity.this, 16, 9));
        // The player reads its source from the "uuid" and "vuid" keys of this bundle.
        Bundle bundle = new Bundle();
        bundle.putString("uuid", "YOUR_LECLOUD_UUID");
        bundle.putString("vuid", "49bf3407cb");
        videoView.setDataSource(bundle);

        commentsAdapter = new NvCourseCommentsAdapter(this, toolbarHandler);
        nvCourseVideoLv.setAdapter(commentsAdapter);
    }

    private void initViews() {
        View headView = View.inflate(this, R.layout.nv_course_video_head, null);
        courseNameTv = (TextView) headView.findViewById(R.id.nv_course_detail_info_name_tv);
        courseInfoTv = (TextView) headView.findViewById(R.id.nv_course_detail_info_tv);
        nvCourseVideoLv.addHeaderView(headView);
        videoView = new UIVodVideoView(this);
        titleView = findViewById(R.id.nv_course_video_title_view);
        toolbarView = findViewById(R.id.nv_course_detail_toolbar);
        mediaLayout = (NvMediaRelativeLayout) findViewById(R.id.nv_course_audio_main_rl);
        mediaLayout.setNvMediaListenner(this);
    }

    /**
     * Each state event goes, in this order, to onVideoStateReported, handleVideoState and
     * onVideoStateChanged.
     */
    VideoViewListener videoViewListener = new VideoViewListener() {

        @Override
        public void onStateResult(int event, Bundle bundle) {
            onVideoStateReported(event, bundle);
            handleVideoState(event, bundle);
            onVideoStateChanged(event, bundle);
        }

        @Override
        public String onGetVideoRateList(LinkedHashMap<String, String> vtypes) {
            for (Map.Entry<String, String> entry : vtypes.entrySet()) {
                if (entry.getValue().equals("高清")) {
                    return entry.getKey();
                }
            }
            return "";
        }
    };

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
                    .getAction())) {
                //当网络变化时，改变标识
                if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    networkType = "-1";
                } else {
                    // If EXTRA_NETWORK_TYPE is missing, the default -1 never equals TYPE_WIFI, so
                    // the type falls to "0".
                    if (ConnectivityManager.TYPE_WIFI == intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1)) {
                        networkType = "1";
                    } else {
                        networkType = "0";
                    }
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered in onStart and unregistered in onStop, so networkType only changes while the
        // activity is started.
        registerReceiver(networkReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch prints it so onStop always completes.
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoView != null) {
            videoView.onConfigurationChanged(newConfig);
        }
        // Portrait shows the title, header texts and toolbar; any other orientation hides them.
        if (ScreenUtils.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
            setHeaderVisible(true);
        } else {
            setHeaderVisible(false);
        }
    }

    /**
     * true sets all four views VISIBLE; false sets them GONE, so they also stop taking layout
     * space.
     */
    private void setHeaderVisible(boolean isPortrait) {
        if (isPortrait) {
            titleView.setVisibility(View.VISIBLE);
            courseNameTv.setVisibility(View.VISIBLE);
            courseInfoTv.setVisibility(View.VISIBLE);
            toolbarView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
            courseNameTv.setVisibility(View.GONE);
            courseInfoTv.setVisibility(View.GONE);
            toolbarView.setVisibility(View.GONE);
        }
    }

    private void handleVideoState(int event, Bundle bundle) {
        // Only event 208 is acted on; every other event code falls through to default and is
        // ignored.
        switch (event) {
            // start playback when the player reports event 208
            case 208:
                if (videoView != null) {
                    videoView.onStart();
                }
                break;
            default:
                break;
        }
    }

	private void onVideoStateChanged(int event, Bundle bundle) {
    }

	private void onVideoStateReported(int event, Bundle bundle) {
    }

    /**
     * 底部互动帖按钮事件处理
     */
    private Handler toolbarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The two cases are exact opposites, so after either message exactly one of the button
            // row and the send button is visible; other codes change nothing.
            switch (msg.what) {
                // 输入框获得焦点
                case 0:
                    nvMediaToolbarBtnLl.setVisibility(View.GONE);
                    nvMediaToolbarSendBtn.setVisibility(View.VISIBLE);
                    break;
                // 输入框失去焦点
                case 1:
                    nvMediaToolbarBtnLl.setVisibility(View.VISIBLE);
                    nvMediaToolbarSendBtn.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onMediaSizeChanged(boolean isInputMode) {
        // Posting to the handler, rather than changing views inline, defers the swap until the
        // current callback returns. It runs on the main looper, since the handler is created while
        // the activity is constructed.
        if (isInputMode) {
            //输入框获得焦点
            toolbarHandler.sendEmptyMessage(0);
        } else {
            //输入框失去焦点
            toolbarHandler.sendEmptyMessage(1);
        }
    }
}
