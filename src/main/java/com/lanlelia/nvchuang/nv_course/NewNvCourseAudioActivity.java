/*
 * Shows one course's detail screen and controls its audio. It requests the details with request
 * code 3, sizes the cover to 16:9, fills the praise, collect and comment counts, and builds a
 * two-page pager. Audio runs in NvCourseAudioService: the first play starts it with intent extras,
 * and later plays and seeks go out as broadcasts. The service's state, progress, completion and
 * stop broadcasts come back through a receiver registered only between onStart and onStop. Every
 * ApiRequest reply is switched on the same codes: 0 comment, 1 praise, 2 collect, 3 details.
 */
package com.lanlelia.nvchuang.nv_course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Button;
import android.widget.EditText;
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
import com.lanlelia.nvchuang.model.NvCourseMediaDetailModel;
import com.lanlelia.nvchuang.model.NvDeliverResponseModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ScreenLayoutUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 播放课程的页面
 */
public class NewNvCourseAudioActivity extends BaseFragmentActivity implements View.OnClickListener, NvMediaRelativeLayout.NvMediaSizeChangeListener, ApiRequest.ResultCallback {

    @BindView(R.id.nv_media_detail_back_btn)
    Button nvMediaDetailBackBtn;
    @BindView(R.id.nv_media_toolbar_praise_iv)
    ImageView nvMediaToolbarPraiseIv;
    @BindView(R.id.nv_media_toolbar_praise_counts_tv)
    TextView nvMediaToolbarPraiseCountsTv;
    @BindView(R.id.nv_media_toolbar_praise_rl)
    LinearLayout nvMediaToolbarPraiseRl;
    @BindView(R.id.nv_media_toolbar_collect_iv)
    ImageView nvMediaToolbarCollectIv;
    @BindView(R.id.nv_media_toolbar_collection_counts_tv)
    TextView nvMediaToolbarCollectionCountsTv;
    @BindView(R.id.nv_media_toolbar_collect_rl)
    LinearLayout nvMediaToolbarCollectRl;
    @BindView(R.id.nv_media_toolbar_comment_rl)
    LinearLayout nvMediaToolbarCommentRl;
    @BindView(R.id.nv_media_toolbar_btn_ll)
    LinearLayout nvMediaToolbarBtnLl;
    @BindView(R.id.nv_media_toolbar_send_btn)
    Button nvMediaToolbarSendBtn;
    @BindView(R.id.nv_media_toolbar_comment_counts_tv)
    TextView nvMediaToolbarCommentCountsTv;
    @BindView(R.id.nv_media_toolbar_send_comment_et)
    EditText nvMediaToolbarSendCommentEt;
    @BindView(R.id.nv_course_audio_detail_pic_iv)
    ImageView nvCourseAudioDetailPicIv;
    @BindView(R.id.nv_course_audio_container_rl)
    RelativeLayout nvCourseAudioContainerRl;
    @BindView(R.id.nv_course_audio_start_btn)
    Button nvCourseAudioStartBtn;
    @BindView(R.id.nv_course_audio_detail_play_progress_bar)
    ProgressBar nvCourseAudioDetailPlayProgressBar;
    @BindView(R.id.nv_course_audio_detail_curr_time_tv)
    TextView nvCourseAudioDetailCurrTimeTv;
    @BindView(R.id.nv_course_audio_detail_seek_bar)
    SeekBar nvCourseAudioDetailSeekBar;
    @BindView(R.id.nv_course_audio_detail_total_time_tv)
    TextView nvCourseAudioDetailTotalTimeTv;
    @BindView(R.id.nv_course_audio_detail_control_ll)
    LinearLayout nvCourseAudioDetailControlLl;
    @BindView(R.id.nv_course_audio_main_rl)
    NvMediaRelativeLayout nvCourseAudioMainRl;
    @BindView(R.id.nv_course_tab_first_rb)
    RadioButton nvCourseTabFirstRb;
    @BindView(R.id.nv_course_tab_second_rb)
    RadioButton nvCourseTabSecondRb;
    @BindView(R.id.nv_course_tab_rg)
    RadioGroup nvCourseTabRg;
    @BindView(R.id.reload_txt)
    TextView reloadTxt;
    @BindView(R.id.left_text_btn)
    Button leftTextBtn;
    @BindView(R.id.left_btn)
    Button leftBtn;
    @BindView(R.id.middle_tv)
    TextView middleTv;
    @BindView(R.id.right_btn)
    Button rightBtn;
    @BindView(R.id.right_text_btn)
    Button rightTextBtn;
    @BindView(R.id.title_layout_ll)
    LinearLayout titleLayoutLl;
    @BindView(R.id.status_view_disable)
    View statusViewDisable;
    @BindView(R.id.loading_layout)
    LinearLayout loadingLayout;
    @BindView(R.id.fail_txt)
    TextView failTxt;
    @BindView(R.id.loading_fail_layout)
    LinearLayout loadingFailLayout;
    /**
     * Intent extra keys read in initData; a caller puts the course id and title under these before
     * starting the activity.
     */
    public static String EXTRA_COURSE_ID = "course_id";
    public static String EXTRA_COURSE_TITLE = "course_title";
    @BindView(R.id.vp)
    ViewPager vp;
    @BindView(R.id.nv_course_sliding_tab)
    SlidingTabLayout nvCourseSlidingTab;

    private DisplayImageOptions imageOptions;
    /**
     * Fixed type values sent to the server: courseType with the details request, commentType,
     * praiseType and collectType with their matching edits.
     */
    private static String courseType = "1";

    private static String commentType = "1";
    /**
     * ZERO_TIME is shown for position zero, PLACEHOLDER_TIME stands in the total-time label until
     * a progress broadcast carries a duration.
     */
    private static String ZERO_TIME = "00:00:00";
    private static String PLACEHOLDER_TIME = "--:--:--";

    private static String praiseType = "3";
    private static String relatedType = "2";
    private static String collectType = "1";
    private List<String> pageTitles;
    private CoursePagerAdapter pagerAdapter;
    /**
     * Course id from the intent extras, sent as course_id or relate_id in every request and
     * matched against event parent ids in onMessageEvent.
     */
    private String courseId;
    /**
     * Mirror the server's praise and collect flags; onClick reads them to pick the state sent, and
     * setPraised and setCollected keep them in step with the icons.
     */
    private boolean isPraised;
    private boolean isCollected;
    private NvMediaRelativeLayout mediaLayout;
    /**
     * "-1" means no connection, "1" Wi-Fi, "0" any other active network; it starts at "-1" and
     * changes only on a connectivity broadcast.
     */
    private String networkState;
    /**
     * Audio length in milliseconds, -1 until the first progress broadcast supplies it; the seek
     * listener scales seek progress by it.
     */
    private int totalDuration;
    private SimpleDateFormat timeFormat;
    /**
     * Null until the first play starts the service, and reset to null on ACTION_AUDIO_STOPPED, so
     * that the next play starts the service again instead of broadcasting resume.
     */
    private Intent serviceIntent;
    private Intent seekIntent;
    /**
     * True from the first progress broadcast until a seek, completion or stop; while false, a play
     * or seek swaps the start button for the loading spinner.
     */
    private boolean isPlaying;
    private String courseTitle;
    private Intent resumeIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before ButterKnife.bind, and binding before initViews and
        // initData, since both use the bound views right away.
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.new_nv_course_audio_view);
        ButterKnife.bind(this);
        initViews();
        initData();
    }

    /**
     * Filled in the details reply in the same order as pageTitles: index 0 the info page, index 1
     * the comments page, matching the two radio buttons.
     */
    private ArrayList<Fragment> pageFragments = new ArrayList<>();
    private View detailToolbar;

    private void initViews() {
        // Empty or failed cover URIs fall back to the default picture, and loaded images are
        // cached in memory and on disk and fade in over 300 ms.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.defaultpic)
                .showImageOnFail(R.mipmap.defaultpic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .build();

        // The configuration is built and passed only when ImageLoader.getInstance().isInited() is false.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
            ImageLoader.getInstance().init(config);
        }


        nvCourseAudioDetailSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seek progress is taken as a percentage of totalDuration: progress 50 of 3723000
                // ms gives 1861500 ms, shown as 00:31:01 after the same zone-offset shift used for
                // the total time.
                int currPosition = (int) (seekBar.getProgress() / 100f * totalDuration);
                nvCourseAudioDetailCurrTimeTv.setText(timeFormat.format(new Date(currPosition - TimeZone.getDefault().getOffset(currPosition))));
                // A non-null tag means the service last reported playing; the spinner then shows
                // until the next progress broadcast sets isPlaying again and hides it.
                if (nvCourseAudioStartBtn.getTag() != null) {
                    isPlaying = false;
                    if (nvCourseAudioDetailPlayProgressBar.getVisibility() == View.GONE) {
                        nvCourseAudioDetailPlayProgressBar.setVisibility(View.VISIBLE);
                        nvCourseAudioStartBtn.setVisibility(View.GONE);
                    }
                }
                // The service receives the raw seek bar progress, not the computed milliseconds.
                seekIntent.putExtra(NvCourseAudioService.EXTRA_SEEK_PROGRESS, seekBar.getProgress());
                sendBroadcast(seekIntent);
            }
        });


        // Alpha 150 of 255 leaves the control bar background about 59% opaque.
        nvCourseAudioDetailControlLl.getBackground().setAlpha(150);

        nvMediaToolbarCommentRl.setVisibility(View.GONE);
        nvCourseAudioStartBtn.setOnClickListener(this);

        // Stays disabled until the service reports playing in updatePlayButton, and is disabled
        // again on completion or stop.
        nvCourseAudioDetailSeekBar.setEnabled(false);

        nvMediaDetailBackBtn.setOnClickListener(this);
        nvMediaToolbarSendBtn.setOnClickListener(this);
        nvMediaToolbarPraiseRl.setOnClickListener(this);
        nvMediaToolbarCollectRl.setOnClickListener(this);

        mediaLayout = (NvMediaRelativeLayout) findViewById(R.id.nv_course_audio_main_rl);
        mediaLayout.setNvMediaListenner(this);


        leftBtn.setOnClickListener(this);
        leftBtn.setBackgroundResource(R.drawable.nv_back_selector);


        detailToolbar = findViewById(R.id.nv_course_audio_detail_toolbar);

        // Tapping a tab radio button moves the pager; the pager's page listener set in the details
        // reply checks the matching button, so the two stay in sync both ways.
        nvCourseTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.nv_course_tab_first_rb:
                        if (vp != null) {
                            vp.setCurrentItem(0);
                        }

                        break;
                    case R.id.nv_course_tab_second_rb:
                        if (vp != null) {
                            vp.setCurrentItem(1);
                        }
                        break;
                }
            }
        });

    }

    private void initData() {
        // Starting at "-1" makes a play tap show the no-network toast until a connectivity
        // broadcast updates the state.
        networkState = "-1";
        totalDuration = -1;

        // Only hours, minutes and seconds are printed, so durations of 24 hours or more wrap
        // around.
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        pageTitles = new ArrayList<>();
        seekIntent = new Intent(MyApplication.ACTION_AUDIO_SEEK);
        resumeIntent = new Intent(MyApplication.ACTION_AUDIO_PLAY);

        nvCourseAudioStartBtn.setBackgroundResource(R.drawable.uamp_ic_play_arrow_white_24dp);
        nvCourseAudioDetailCurrTimeTv.setText(ZERO_TIME);
        nvCourseAudioDetailTotalTimeTv.setText(PLACEHOLDER_TIME);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing id falls back to "0" and a missing title to the default course title;
            // without any extras no details request is sent.
            courseId = bundle.getString(EXTRA_COURSE_ID, "0");
            courseTitle = bundle.getString(EXTRA_COURSE_TITLE, "课程详情");
            middleTv.setText(courseTitle);
            loadCourseDetail(courseId);
        }
    }

    // 课程详情
    private void loadCourseDetail(String courseId) {
        try {
            // An empty id sends nothing, so neither the success, empty-reply nor error path runs
            // for code 3.
            if (!"".equals(courseId)) {
                JSONObject object = new JSONObject();
                object.put("action", "coursePlayDetails");
                object.put("course_id", courseId);
                object.put("user_id", MyApplication.getCurrentUserId());
                object.put("course_type", courseType);

                DebugLog.trace("coursePlayDetails", object + "");
                // Code 3 routes the reply to the details branch of onSuccess,
                // openPermissionSettings or onError.
                ApiRequest.requestDataWithCode(3, object.toString(), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int code, Object result) {
        switch (code) {
            // 评论结果
            case 0:
                try {
                    DebugLog.trace("send comment result", result + "");
                    // The reply is parsed with the gson instance inherited from the base activity;
                    // a parse failure is caught below and leaves the input untouched.
                    NvDeliverResponseModel responseModel = gson.fromJson(result.toString(), NvDeliverResponseModel.class);
                    DynamicEventModel model = new DynamicEventModel();
                    model.setModelId(responseModel.getId());
                    model.setParentId(courseId);
                    model.setType(DynamicEventModel.TYPE_COMMENT_ADDED);
                    // The typed text is read here, before setText clears the field two steps
                    // later, so the event carries the comment just sent.
                    model.setContent(nvMediaToolbarSendCommentEt.getText().toString().trim());
                    model.setValue(responseModel.getCount());
                    // The event goes out wrapped in a ReferenceHolder, the same type
                    // onMessageEvent receives, so other subscribers can add the comment and update
                    // its count.
                    EventBus.getDefault().post(new ReferenceHolder(model));

                    nvCourseTabSecondRb.setText(getResources().getString(R.string.activity_comment) + "(" + responseModel.getCount() + ")");
                    nvMediaToolbarSendCommentEt.setText("");
                    inputMethodManager.hideSoftInputFromWindow(nvMediaToolbarSendCommentEt.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // 点赞结果
            case 1:
                try {
                    DebugLog.trace("praise result", result + "");
                    // Re-enables the praise row that onClick disabled, so a second tap cannot send
                    // another request before this reply.
                    nvMediaToolbarPraiseRl.setEnabled(true);
                    NvDeliverResponseModel responseModel = gson.fromJson(result.toString(), NvDeliverResponseModel.class);
                    if (responseModel != null) {
                        // Only state "1" marks the course praised; any other state, a null state
                        // or an unparsable reply clears it.
                        if (responseModel.getState() != null && "1".equals(responseModel.getState())) {
                            setPraised(true);
                        } else {
                            setPraised(false);
                        }
                        if (responseModel.getCount() != null) {
                            DynamicEventModel model = new DynamicEventModel();
                            model.setModelId(responseModel.getId());
                            // Praise count events use type "0" and collect count events type "1",
                            // each carrying the server's new count.
                            model.setType("0");
                            model.setValue(responseModel.getCount());
                            EventBus.getDefault().post(new ReferenceHolder(model));

                            nvMediaToolbarPraiseCountsTv.setText(responseModel.getCount());
                        }
                    } else {
                        setPraised(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // 收藏结果
            case 2:
                try {
                    DebugLog.trace("collect result", result + "");
                    // Re-enables the collect row disabled in onClick, in the same way as the
                    // praise branch.
                    nvMediaToolbarCollectRl.setEnabled(true);
                    NvDeliverResponseModel responseModel = gson.fromJson(result.toString(), NvDeliverResponseModel.class);
                    if (responseModel != null) {
                        if (responseModel.getState() != null && "1".equals(responseModel.getState())) {
                            setCollected(true);
                        } else {
                            setCollected(false);
                        }

                        if (responseModel.getCount() != null) {
                            DynamicEventModel model = new DynamicEventModel();
                            model.setModelId(responseModel.getId());
                            model.setType("1");
                            model.setValue(responseModel.getCount());
                            EventBus.getDefault().post(new ReferenceHolder(model));

                            nvMediaToolbarCollectionCountsTv.setText(responseModel.getCount());
                        }
                    } else {
                        setCollected(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 课程详情
            case 3:
                try {
                    loadingLayout.setVisibility(View.GONE);
                    NvCourseMediaDetailModel model = gson.fromJson(result.toString(), NvCourseMediaDetailModel.class);
                    if (model != null) {
                        if (model.getContent() != null) {
                            // Content holds the audio URL later passed to the service; a null
                            // content becomes "" rather than leaving null.
                            mediaUrl = model.getContent();
                        } else {
                            mediaUrl = "";
                        }

                        if (model.getIsPraise() != null && "1".equals(model.getIsPraise())) {
                            isPraised = true;
                        } else {
                            isPraised = false;
                        }

                        if (model.getIsCollect() != null && "1".equals(model.getIsCollect())) {
                            isCollected = true;
                        } else {
                            isCollected = false;
                        }

                        // 以屏幕宽度为基准，设置View的宽高，满足16:9
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenLayoutUtil.getScreenWidth(this), ScreenLayoutUtil.getScreenWidth(this) * 9 / 16);
                        nvCourseAudioContainerRl.setLayoutParams(params);
                        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(ScreenLayoutUtil.getScreenWidth(this), ScreenLayoutUtil.getScreenWidth(this) * 9 / 16);
                        nvCourseAudioDetailPicIv.setLayoutParams(rParams);

                        // The requested size is appended to the cover URL as a query; with width
                        // 1080 and density 3.0, dpToPx gives 360, so w is 720 and h is 360*9/16*2
                        // = 404.
                        ImageLoader.getInstance().displayImage(model.getCover() + "?imageView2/1/w/" + (dpToPx(this, (float) ScreenLayoutUtil.getScreenWidth(this)) * 2) + "/h/" + (dpToPx(this, (float) ScreenLayoutUtil.getScreenWidth(this)) * 9 / 16 * 2), nvCourseAudioDetailPicIv, imageOptions);

                        // Counts are shown as the strings the server sent; a null count is passed
                        // straight to setText.
                        nvMediaToolbarCommentCountsTv.setText(model.getCommentNum());
                        nvMediaToolbarPraiseCountsTv.setText(model.getPraiseNum());
                        nvMediaToolbarCollectionCountsTv.setText(model.getCollectNum());
                        if (model.getIsPraise() != null && "1".equals(model.getIsPraise())) {
                            setPraised(true);
                        } else {
                            setPraised(false);
                        }
                        if (model.getIsCollect() != null && "1".equals(model.getIsCollect())) {
                            setCollected(true);
                        } else {
                            setCollected(false);
                        }


                        // Each details reply appends two titles and two fragments, one per page;
                        // the comment title carries the count as "(n)".
                        pageTitles.add(getResources().getString(R.string.nv_course_detail_value));
                        pageTitles.add(getResources().getString(R.string.activity_comment) + "(" + model.getCommentNum() + ")");

                        nvCourseTabSecondRb.setText(getResources().getString(R.string.activity_comment) + "(" + model.getCommentNum() + ")");
                        // The info page gets the whole reply JSON, the comments page only the
                        // course id.
                        pageFragments.add(NvCourseInfoFragment.newInstance(result.toString()));
                        pageFragments.add(NvCourseCommentsFragment.newInstance(courseId));

                        // getSupportFragmentManager is passed so the pager's fragments live in
                        // this activity's fragment manager.
                        pagerAdapter = new CoursePagerAdapter(getSupportFragmentManager());
                        vp.setAdapter(pagerAdapter);
                        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.nv_course_sliding_tab);
                        slidingTabLayout.setViewPager(vp);

                        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                switch (position) {
                                    case 0:
                                        nvCourseTabFirstRb.setChecked(true);
                                        nvCourseTabSecondRb.setChecked(false);
                                        break;
                                    case 1:
                                        nvCourseTabFirstRb.setChecked(false);
                                        nvCourseTabSecondRb.setChecked(true);
                                        break;
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });

                        vp.setCurrentItem(0);

                    } else {
                        // A null parse result and any exception in this branch both show the fail
                        // layout with the data-error text.
                        loadingFailLayout.setVisibility(View.VISIBLE);
                        failTxt.setText(R.string.nv_data_error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingFailLayout.setVisibility(View.VISIBLE);
                    failTxt.setText(R.string.nv_data_error);
                }

                break;


        }
    }

    @Override
    public void openPermissionSettings(int code) {
        switch (code) {
            // 评论结果
            case 0:
                Toast.makeText(this, "" + getResources().getString(R.string.nv_dynamic_comment_success), Toast.LENGTH_SHORT).show();
                break;

            // 点赞结果
            case 1:
                DebugLog.trace("praise result", "no data");
                nvMediaToolbarPraiseRl.setEnabled(true);
                break;

            // 收藏结果
            case 2:
                DebugLog.trace("collect result", "no data");
                nvMediaToolbarCollectRl.setEnabled(true);
                break;

            case 3:
                loadingFailLayout.setVisibility(View.VISIBLE);
                failTxt.setText(R.string.nv_no_data);
                break;

        }

    }

    @Override
    public void onError(int code) {
        // The no-network toast shows for every code; code 0 has no branch, so a failed comment
        // only shows the toast and keeps the typed text.
        Toast.makeText(this, getResources().getString(R.string.no_network_hint), Toast.LENGTH_SHORT).show();
        switch (code) {

            // 点赞结果
            case 1:
                DebugLog.trace("praise result", "no data");
                nvMediaToolbarPraiseRl.setEnabled(true);
                break;

            // 收藏结果
            case 2:
                DebugLog.trace("collect result", "no data");
                nvMediaToolbarCollectRl.setEnabled(true);
                break;
            case 3:
                loadingFailLayout.setVisibility(View.VISIBLE);
                failTxt.setText(R.string.nv_no_network);
                break;

        }
    }

    /**
     * Pages come from pageFragments and titles from pageTitles at the same index; both are filled
     * together in the details reply, so the counts agree.
     */
    private class CoursePagerAdapter extends FragmentPagerAdapter {

        public CoursePagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            return pageFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragments.get(position);
        }
    }


    /**
     * 手机网络的弹窗提示
     */
    private void showMobileDataDialog() {
        try {
            // The dialog is built by the base activity; the last argument and setCancelable let
            // the user back out without choosing.
            customDialog.showDialog("提示", "您正在使用手机流量，确定继续播放？", "确定", "取消", true);

            customDialog.setCancelable(true);

            customDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();

                    // Confirming goes through the same startPlayback path as a Wi-Fi tap, so a
                    // mobile-data play differs only by this prompt.
                    startPlayback();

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

    private void startPlayback() {
        try {
            // The spinner replaces the start button until the first progress broadcast; if audio
            // is already playing, the button stays as it is.
            if (!isPlaying) {
                if (nvCourseAudioDetailPlayProgressBar.getVisibility() == View.GONE) {
                    nvCourseAudioDetailPlayProgressBar.setVisibility(View.VISIBLE);
                    nvCourseAudioStartBtn.setVisibility(View.GONE);
                }
            }
            // The service is started only once per activity life, or after a stop broadcast
            // cleared serviceIntent; mediaUrl is null until the details reply arrives and "" if it
            // had no content.
            if (serviceIntent == null) {
                serviceIntent = new Intent(this, NvCourseAudioService.class);
                serviceIntent.putExtra(NvCourseAudioService.EXTRA_COURSE_ID, courseId);
                serviceIntent.putExtra(NvCourseAudioService.EXTRA_COURSE_TITLE, courseTitle);
                serviceIntent.putExtra(NvCourseAudioService.EXTRA_MEDIA_URL, mediaUrl);
                startService(serviceIntent);
            } else {
                // Later taps broadcast resume to the running service instead of starting it again.
                sendBroadcast(resumeIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String mediaUrl;

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Registers for the service's five audio actions plus connectivity changes; broadcasts
            // sent while the activity is stopped are not received.
            IntentFilter filter = new IntentFilter();
            filter.addAction(MyApplication.ACTION_AUDIO_PLAY_STATE);
            filter.addAction(MyApplication.ACTION_AUDIO_PROGRESS);
            filter.addAction(MyApplication.ACTION_AUDIO_STATUS);
            filter.addAction(MyApplication.ACTION_AUDIO_COMPLETE);
            filter.addAction(MyApplication.ACTION_AUDIO_STOPPED);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            MyApplication.registerNotExported(this, playbackReceiver, filter);
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Unregistering in the same try as EventBus means a failed registration in onStart is
            // caught here too, since unregisterReceiver throws for an unregistered receiver.
            unregisterReceiver(playbackReceiver);
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction() != null) {
                    String action = intent.getAction();
                    // ACTION_AUDIO_STATUS is received but matched by no branch, so it changes
                    // nothing.
                    if (MyApplication.ACTION_AUDIO_PLAY_STATE.equals(action)) {
                        // 根据播放状态更新播放暂停按钮
                        updatePlayButton(intent);
                    } else if (MyApplication.ACTION_AUDIO_PROGRESS.equals(action)) {
                        // 更新播放时间、进度和播放按钮状态
                        handlePlaybackProgress(intent);
                    } else if (!MyApplication.ACTION_AUDIO_STATUS.equals(action)) {
                        // 按钮恢复为播放状态，进度归零
                        if (MyApplication.ACTION_AUDIO_COMPLETE.equals(action)) {
                            // Completion resets the button, time and seek bar but keeps
                            // serviceIntent, so the next play broadcasts resume to the same
                            // service.
                            isPlaying = false;
                            nvCourseAudioStartBtn.setBackgroundResource(R.drawable.uamp_ic_play_arrow_white_24dp);
                            nvCourseAudioDetailCurrTimeTv.setText(ZERO_TIME);
                            nvCourseAudioDetailSeekBar.setProgress(0);
                            nvCourseAudioDetailSeekBar.setEnabled(false);
                        } else if (MyApplication.ACTION_AUDIO_STOPPED.equals(action)) { // 重置服务Intent，按钮恢复为播放状态，进度归零
                            // A stop also clears serviceIntent, so the next play starts the
                            // service afresh with the course extras.
                            serviceIntent = null;
                            isPlaying = false;
                            nvCourseAudioStartBtn.setBackgroundResource(R.drawable.uamp_ic_play_arrow_white_24dp);
                            nvCourseAudioDetailCurrTimeTv.setText(ZERO_TIME);
                            nvCourseAudioDetailSeekBar.setProgress(0);
                            nvCourseAudioDetailSeekBar.setEnabled(false);
                        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                            // 当手机网络转换时处理相关事件
                            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                            if (noConnectivity) {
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
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 根据播放状态更新播放暂停按钮
    private void updatePlayButton(Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing extra counts as not playing; only the playing case enables seeking and
                // sets the "1" tag that the seek listener and handlePlaybackProgress test.
                if (bundle.getBoolean(NvCourseAudioService.EXTRA_IS_PLAYING, false)) {
                    nvCourseAudioDetailSeekBar.setEnabled(true);
                    nvCourseAudioStartBtn.setTag("1");
                    nvCourseAudioStartBtn.setBackgroundResource(R.drawable.uamp_ic_pause_white_24dp);
                } else {
                    nvCourseAudioStartBtn.setTag(null);
                    nvCourseAudioStartBtn.setBackgroundResource(R.drawable.uamp_ic_play_arrow_white_24dp);
                }
            } else {
                // Without extras the button shows play and its tag is cleared, just as for a
                // paused report.
                nvCourseAudioStartBtn.setTag(null);
                nvCourseAudioStartBtn.setBackgroundResource(R.drawable.uamp_ic_play_arrow_white_24dp);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 更新播放进度和播放按钮状态、播放时间
    private void handlePlaybackProgress(Intent intent) {
        try {
            // The first progress broadcast after a play or seek ends the loading state: isPlaying
            // turns true and the spinner gives way to the button.
            if (!isPlaying) {
                isPlaying = true;
                if (nvCourseAudioDetailPlayProgressBar.getVisibility() == View.VISIBLE) {
                    nvCourseAudioDetailPlayProgressBar.setVisibility(View.GONE);
                    nvCourseAudioStartBtn.setVisibility(View.VISIBLE);
                }
            }

            // A progress broadcast means audio is moving, so the pause icon and "1" tag are set
            // even if no play-state broadcast arrived first.
            if (nvCourseAudioStartBtn.getTag() == null) {
                nvCourseAudioStartBtn.setTag("1");
                nvCourseAudioStartBtn.setBackgroundResource(R.drawable.uamp_ic_pause_white_24dp);
            }

            // The service's progress value goes to the seek bar unchanged, defaulting to 0 when
            // absent.
            nvCourseAudioDetailSeekBar.setProgress(intent.getIntExtra(NvCourseAudioService.EXTRA_PROGRESS, 0));

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                nvCourseAudioDetailCurrTimeTv.setText(bundle.getString(NvCourseAudioService.EXTRA_CURRENT_TIME, ZERO_TIME));
            }

            // The total-time tag is never cleared here, so the duration is read from the first
            // progress broadcast only; if that one lacks it, the label keeps its placeholder.
            if (nvCourseAudioDetailTotalTimeTv.getTag() == null) {
                nvCourseAudioDetailTotalTimeTv.setTag("1");
                totalDuration = intent.getIntExtra(NvCourseAudioService.EXTRA_DURATION, -1);
                if (-1 != totalDuration) {
                    // The duration less the default zone's offset, formatted in that zone, reads
                    // as the duration. For example, 3723000 ms shows as 01:02:03.
                    nvCourseAudioDetailTotalTimeTv.setText(timeFormat.format(new Date(totalDuration - TimeZone.getDefault().getOffset(totalDuration))));
                }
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
                    // networkState picks the action: "-1" refuses with a toast, "1" plays
                    // directly, "0" asks first about mobile data.
                    if ("-1".equals(networkState)) {
                        Toast.makeText(this, R.string.nv_no_network, Toast.LENGTH_LONG).show();
                    } else if ("1".equals(networkState)) {
                        startPlayback();
                    } else {
                        showMobileDataDialog();
                    }

                    break;

                case R.id.nv_media_detail_back_btn:
                    finish();
                    break;

                case R.id.nv_media_toolbar_praise_rl:
                    // The row stays disabled until a success, empty or error reply for code 1
                    // re-enables it.
                    v.setEnabled(false);
                    if (isPraised) {
                        // The current flag is sent as the state, "1" when already praised and "0"
                        // otherwise; the reply's state then sets the icon.
                        sendPraise("1");
                    } else {
                        sendPraise("0");
                    }
                    break;

                case R.id.nv_media_toolbar_collect_rl:
                    v.setEnabled(false);
                    // Same pattern as praise: the row is disabled and the current collect flag
                    // sent as "1" or "0".
                    if (isCollected) {
                        sendCollect("1");
                    } else {
                        sendCollect("0");
                    }
                    break;

                case R.id.nv_media_toolbar_send_btn:
                    sendComment(nvMediaToolbarSendCommentEt.getText().toString().trim());
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 发送评论
    private void sendComment(String content) {
        try {
            // Blank or whitespace-only input was trimmed to "" by the caller and sends nothing.
            if (!"".equals(content)) {
                JSONObject object = new JSONObject();
                object.put("action", "articleCourseCommentEdit");
                object.put("relate_id", courseId);
                object.put("user_id", MyApplication.getCurrentUserId());
                object.put("content", content);
                object.put("type", commentType);
                DebugLog.trace("deliverComment", object + "");
                // Code 0 routes the reply to the comment branch of the callbacks.
                ApiRequest.requestDataWithCode(0, object.toString(), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 更新点赞
    private void sendPraise(String state) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "articleCoursePraise");
            object.put("relate_id", courseId);
            object.put("user_id", MyApplication.getCurrentUserId());
            object.put("state", state);
            object.put("type", praiseType);

            DebugLog.trace("deliverPraise", object + "");
            // Code 1 ties this request to the praise branches, which re-enable the praise row.
            ApiRequest.requestDataWithCode(1, object.toString(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 更新收藏
    private void sendCollect(String state) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "articleCourseCollectEdit");
            object.put("relate_id", courseId);
            object.put("user_id", MyApplication.getCurrentUserId());
            object.put("state", state);
            object.put("type", collectType);

            DebugLog.trace("deliverCollect", object + "");
            // Code 2 ties this request to the collect branches.
            ApiRequest.requestDataWithCode(2, object.toString(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets the flag and swaps the icon and count color together, so the state shown and the state
     * sent on the next tap agree.
     */
    private void setPraised(boolean isPraised) {
        this.isPraised = isPraised;
        if (isPraised) {
            nvMediaToolbarPraiseIv.setBackgroundResource(R.mipmap.nv_praise_red_icon);
            nvMediaToolbarPraiseCountsTv.setTextColor(getResources().getColor(R.color.nv_color));
        } else {
            nvMediaToolbarPraiseIv.setBackgroundResource(R.mipmap.nv_praise_gray_icon);
            nvMediaToolbarPraiseCountsTv.setTextColor(getResources().getColor(R.color.my_info_text_color));
        }
    }

    private void setCollected(boolean isCollected) {
        this.isCollected = isCollected;
        if (isCollected) {
            nvMediaToolbarCollectIv.setBackgroundResource(R.mipmap.nv_collect_red_icon);
            nvMediaToolbarCollectionCountsTv.setTextColor(getResources().getColor(R.color.nv_color));
        } else {
            nvMediaToolbarCollectIv.setBackgroundResource(R.mipmap.nv_collect_gray_icon);
            nvMediaToolbarCollectionCountsTv.setTextColor(getResources().getColor(R.color.my_info_text_color));
        }
    }


    /**
     * Runs on the main thread, so the tab label can be set directly; only comment-count events for
     * this course's id update it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReferenceHolder event) {
        if (event.eventModel != null && courseId.equals(event.eventModel.getParentId()) && DynamicEventModel.TYPE_COMMENT_COUNT.equals(event.eventModel.getType())) {
            nvCourseTabSecondRb.setText(getResources().getString(R.string.activity_comment) + "(" + event.eventModel.getValue() + ")");
        }
    }


    @Override
    public void onMediaSizeChanged(boolean isLarge) {
        if (isLarge) {
            toolbarHandler.sendEmptyMessage(0);
        } else {
            toolbarHandler.sendEmptyMessage(1);
        }

    }

    /**
     * Created with the no-argument constructor during activity construction, so it handles
     * messages on the main thread; message 0 shows only the send button, message 1 only the button
     * row.
     */
    private Handler toolbarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    nvMediaToolbarBtnLl.setVisibility(View.GONE);
                    nvMediaToolbarSendBtn.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    nvMediaToolbarBtnLl.setVisibility(View.VISIBLE);
                    nvMediaToolbarSendBtn.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * Divides the value by the display density and rounds to the nearest integer by adding 0.5
     * before truncating: 1080 at density 3.0 gives 360.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue / scale + 0.5f);
    }

}
