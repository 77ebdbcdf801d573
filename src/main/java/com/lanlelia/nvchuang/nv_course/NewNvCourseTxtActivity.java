/*
 * Shows one text course. On create it reads the course id and title from the intent extras and
 * posts a coursePlayDetails request; the reply fills the cover image, the praise, collect and
 * comment counts, and a two-page ViewPager of course info and comments. Toolbar taps send comment,
 * praise and collect requests with request codes 0, 1 and 2 (the detail request uses 3), and
 * onSuccess, openPermissionSettings and onError each switch on that code. The praised and
 * collected flags hold the state sent with the next tap. The network receiver and the EventBus
 * subscription are registered in onStart and removed in onStop, and comment-count events from
 * elsewhere relabel the comments tab.
 */
package com.lanlelia.nvchuang.nv_course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class NewNvCourseTxtActivity extends BaseFragmentActivity implements View.OnClickListener, NvMediaRelativeLayout.NvMediaSizeChangeListener,ApiRequest.ResultCallback{


    /**
     * Extras keys read in loadIntentData; callers put the course id and the title under these
     * names.
     */
    public static String courseIdKey="course_id";
    public static String courseTitleKey="course_title";

    //课程类型
    private static String courseType="0";

    /**
     * Sent as "type" in the comment request.
     */
    private static String typeComment="1";

    private static String typeReserved="2";

    /**
     * Sent as "type" in the praise request.
     */
    private static String typePraise="3";

    /**
     * Sent as "type" in the collect request; it holds the same value as typeComment.
     */
    private static String typeCollect="1";

    /**
     * Course id from the extras, "0" when the key is absent; it is sent as course_id or relate_id
     * in every request and matched against the parent id of incoming events.
     */
    private String courseId;
    /**
     * "-1" for no connection, "1" for Wi-Fi and "0" for any other network type, as set by
     * networkReceiver.
     */
    private String networkState;
    private DisplayImageOptions imageOptions;

    /**
     * The same view as nvCourseVideoMainRl, looked up again by id so this activity can register as
     * its size listener.
     */
    private NvMediaRelativeLayout videoLayout;
    @BindView(R.id.nv_course_video_main_rl)
    NvMediaRelativeLayout nvCourseVideoMainRl;
    @BindView(R.id.nv_media_toolbar_btn_ll)
    LinearLayout nvMediaToolbarBtnLl;
    @BindView(R.id.nv_media_toolbar_praise_iv)
    ImageView nvMediaToolbarPraiseIv;
    @BindView(R.id.nv_media_toolbar_collect_iv)
    ImageView nvMediaToolbarCollectIv;
    @BindView(R.id.nv_media_toolbar_comment_rl)
    LinearLayout nvMediaToolbarCommentRl;

    @BindView(R.id.nv_media_toolbar_comment_counts_tv)
    TextView nvMediaToolbarCommentCountsTv;

    @BindView(R.id.nv_media_toolbar_collection_counts_tv)
    TextView nvMediaToolbarCollectionCountsTv;

    @BindView(R.id.nv_media_toolbar_praise_counts_tv)
    TextView nvMediaToolbarPraiseCountsTv;

    @BindView(R.id.nv_media_toolbar_praise_rl)
    LinearLayout nvMediaToolbarPraiseRl;

    @BindView(R.id.nv_media_toolbar_collect_rl)
    LinearLayout nvMediaToolbarCollectRl;

    @BindView(R.id.nv_media_toolbar_send_comment_et)
    EditText nvMediaToolbarSendCommentEt;

    @BindView(R.id.nv_media_toolbar_send_btn)
    Button nvMediaToolbarSendBtn;

    @BindView(R.id.middle_tv)
    TextView middleTv;

    @BindView(R.id.nv_course_tab_rg)
    RadioGroup nvCourseTabRg;
    @BindView(R.id.nv_course_tab_first_rb)
    RadioButton nvCourseTabFirstRb;

    @BindView(R.id.nv_course_tab_second_rb)
    RadioButton nvCourseTabSecondRb;

    /**
     * Used only to hide the keyboard after a comment has been posted.
     */
    private InputMethodManager inputMethodManager;

    @BindView(R.id.nv_course_txt_detail_pic_iv)
    ImageView nvCourseTxtDetailPicIv;

    /**
     * Current praise and collect state. onClick sends it with the next tap. setPraiseState,
     * setCollectState and the detail reply set it.
     */
    private boolean praised,collected;
    private NvCourseMediaDetailModel courseDetail;

    @BindView(R.id.reload_txt)
    TextView reloadTxt;

    @BindView(R.id.fail_txt)
    TextView failTxt;
    @BindView(R.id.loading_layout)
    LinearLayout loadingLayout;

    @BindView(R.id.loading_fail_layout)
    LinearLayout loadingFailLayout;

    @BindView(R.id.left_btn)
    Button leftBtn;

    @BindView(R.id.right_btn)
    Button rightBtn;

    @BindView(R.id.right_text_btn)
    Button rightTextBtn;

    @BindView(R.id.left_text_btn)
    Button leftTextBtn;
    @BindView(R.id.vp)
    ViewPager vp;
    /**
     * Filled only when the detail reply parses, in the order info then comments;
     * CoursePagerAdapter reads this list directly.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();


    /**
     * Page titles kept in the same order as fragments; created in loadIntentData before any reply
     * can add to it.
     */
    private List<String> tabTitles;
    private  CoursePagerAdapter pagerAdapter;
    @BindView(R.id.nv_course_sliding_tab)
    SlidingTabLayout nvCourseSlidingTab;
    @BindView(R.id.title_layout_ll)
    LinearLayout titleLayoutLl;
    @BindView(R.id.status_view_disable)
    View statusViewDisable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The translucent pixel format and the keep-screen-on flag are applied to the window
        // before the content view is set.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.new_nv_course_txt_view);
        // Binding must come before initViews, because initViews uses the bound views at once.
        ButterKnife.bind(this);

        initViews();
        // Runs after initViews, so the title view and the reply handlers find their views ready.
        loadIntentData();
    }

    private void initViews() {
        // Placeholder picture for an empty or failed URI, memory and disk caching, EXIF-aware
        // decoding and a 300 ms fade-in.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.defaultpic)
                .showImageOnFail(R.mipmap.defaultpic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)) // 设置图片渐显的时间 单位ms
                .build(); // 得到设置好的对象


        // The shared ImageLoader must be initialised before displayImage in the detail reply; it
        // is initialised only once per process.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration loaderConfig = new ImageLoaderConfiguration.Builder(this).build();
            ImageLoader.getInstance().init(loaderConfig);
        }

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The comment-count row is hidden; its text is still set from the detail reply.
        nvMediaToolbarCommentRl.setVisibility(View.GONE);
        // All four toolbar and title clicks go to onClick, which tells them apart by view id.
        nvMediaToolbarSendBtn.setOnClickListener(this);
        nvMediaToolbarPraiseRl.setOnClickListener(this);
        nvMediaToolbarCollectRl.setOnClickListener(this);

        videoLayout= (NvMediaRelativeLayout) findViewById(R.id.nv_course_video_main_rl);
        videoLayout.setNvMediaListenner(this);

        leftBtn.setOnClickListener(this);
        leftBtn.setBackgroundResource(R.drawable.nv_back_selector);

        // Maps the two radio buttons to pages 0 and 1. The pager's page listener, set in the
        // detail reply, mirrors the change back, so either control keeps the other in step.
        nvCourseTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id){
                    case R.id.nv_course_tab_first_rb:
                        // vp is bound, but the guard keeps the switch harmless if binding left it
                        // null.
                        if(vp!=null){
                            vp.setCurrentItem(0);
                        }
                        break;
                    case R.id.nv_course_tab_second_rb:
                        if(vp!=null){
                            vp.setCurrentItem(1);
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void loadIntentData() {
        // Starts as "no connection" until networkReceiver reports a state.
        networkState="-1";
        tabTitles = new ArrayList<>();
        Bundle bundle=getIntent().getExtras();
        // Without extras no request is sent, and the loading layout stays on screen.
        if (null!=bundle){
            courseId=bundle.getString(courseIdKey,"0");
            DebugLog.trace("course id",courseId);
            // The title falls back to a fixed course-details caption when the extra is missing.
            middleTv.setText(bundle.getString(courseTitleKey,"课程详情"));

            requestCourseDetail(courseId);
        }
    }

    /**
     * Builds the detail request. Request code 3 routes the reply to the case 3 branches of the
     * callbacks.
     */
    private void requestCourseDetail(String courseId){
        try {
            // Only an empty id is skipped. The default "0" is still sent. A JSONException is
            // caught and only printed.
            if (!"".equals(courseId)){
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("action","coursePlayDetails");
                jsonObject.put("course_id",courseId);
                jsonObject.put("user_id",MyApplication.getCurrentUserId());
                jsonObject.put("course_type",courseType);
                DebugLog.trace("coursePlayDetails",""+jsonObject);

                ApiRequest.requestDataWithCode(3,jsonObject.toString(),this);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int responseCode, Object result) {
        DebugLog.trace("audio result", ""+result);
        try {
            switch (responseCode) {
                case 0:
                    DebugLog.trace("send comment result", ""+result);

                    // Comment reply: the new comment's id and the new comment total are read from
                    // it.
                    NvDeliverResponseModel aInfoModel =gson.fromJson(result.toString(), NvDeliverResponseModel.class);

                    DynamicEventModel dynamicEventModelCC=new DynamicEventModel();
                    dynamicEventModelCC.setModelId(aInfoModel.getId());
                    dynamicEventModelCC.setParentId(courseId);
                    dynamicEventModelCC.setType(DynamicEventModel.KIND_2);
                    // The text is read from the edit box before it is cleared below; reversing the
                    // order would post an empty comment text.
                    dynamicEventModelCC.setContent(nvMediaToolbarSendCommentEt.getText().toString().trim());
                    dynamicEventModelCC.setValue(aInfoModel.getCount());
                    // Other screens receive the new comment as a KIND_2 event whose parent is this
                    // course, with the updated count as value.
                    EventBus.getDefault().post(new ReferenceHolder(dynamicEventModelCC));

                    // The tab label becomes the comment caption plus the count in parentheses, for
                    // example "(13)" after the twelfth comment is answered with 13.
                    nvCourseTabSecondRb.setText(getResources().getString(R.string.activity_comment)+"("+aInfoModel.getCount()+")");
                    nvMediaToolbarSendCommentEt.setText("");
                    inputMethodManager.hideSoftInputFromWindow(nvMediaToolbarSendCommentEt.getWindowToken(), 0);
                    break;
                case 1:
                    DebugLog.trace("praise result", ""+result);
                    // Re-enables the praise control that onClick disabled, so it can be tapped
                    // again only after a reply.
                    nvMediaToolbarPraiseRl.setEnabled(true);

                    NvDeliverResponseModel deliverResponse =gson.fromJson(result.toString(), NvDeliverResponseModel.class);
                    if (null!=deliverResponse){
                        // Only state "1" counts as praised. A null or any other state shows not
                        // praised.
                        if (null!=deliverResponse.getState()&& "1".equals(deliverResponse.getState())){
                            setPraiseState(true);
                        }else{
                            setPraiseState(false);
                        }
                        // Without a count, neither the event is posted nor the count label
                        // changed. Praise events use type "0" and collect events type "1".
                        if (null!=deliverResponse.getCount()) {
                            //发送消息
                            DynamicEventModel dynamicEventModel=new DynamicEventModel();
                            dynamicEventModel.setModelId(deliverResponse.getId());
                            dynamicEventModel.setType("0");
                            dynamicEventModel.setValue(deliverResponse.getCount());
                            EventBus.getDefault().post(new ReferenceHolder(dynamicEventModel));
                            nvMediaToolbarPraiseCountsTv.setText(deliverResponse.getCount());
                        }
                    }else{
                        setPraiseState(false);
                    }
                    break;

                case 2:
                    DebugLog.trace("collect result", ""+result);
                    // Re-enables the collect control disabled in onClick; the rest mirrors the
                    // praise branch.
                    nvMediaToolbarCollectRl.setEnabled(true);

                    NvDeliverResponseModel collectResponse =gson.fromJson(result.toString(), NvDeliverResponseModel.class);
                    if (null!=collectResponse){
                        if (null!=collectResponse.getState()&& "1".equals(collectResponse.getState())){
                            setCollectState(true);
                        }else{
                            setCollectState(false);
                        }
                        if (null!=collectResponse.getCount()) {

                            DynamicEventModel dynamicEventModel=new DynamicEventModel();
                            dynamicEventModel.setModelId(collectResponse.getId());
                            dynamicEventModel.setType("1");
                            dynamicEventModel.setValue(collectResponse.getCount());
                            EventBus.getDefault().post(new ReferenceHolder(dynamicEventModel));

                            nvMediaToolbarCollectionCountsTv.setText(collectResponse.getCount());
                        }
                    }else{
                        setCollectState(false);
                    }
                    break;
                case 3:
                    // The loading layout is hidden before parsing, so a bad reply then shows the
                    // failure layout in its place.
                    loadingLayout.setVisibility(View.GONE);
                    courseDetail =gson.fromJson(result.toString(), NvCourseMediaDetailModel.class);
                    if (null!=courseDetail){

                        // Cover height is 9/16 of the screen width, in integer pixels. A 1080 px
                        // wide screen gives 1080*9/16 = 607.
                        nvCourseTxtDetailPicIv.setLayoutParams(new RelativeLayout.LayoutParams(ScreenLayoutUtil.getScreenWidth(this), ScreenLayoutUtil.getScreenWidth(this)*9/16));

                        // The query asks the image host for twice the dp size. At 1080 px and
                        // density 3.0, pxToDp gives 360, so w = 720, and h = 360*9/16*2 = 202*2 =
                        // 404 because of integer division.
                        ImageLoader.getInstance().displayImage(courseDetail.getCover()+"?imageView2/1/w/"+pxToDp(this,ScreenLayoutUtil.getScreenWidth(this))*2+"/h/"+pxToDp(this,ScreenLayoutUtil.getScreenWidth(this))*9/16*2, nvCourseTxtDetailPicIv, imageOptions);

                        // These flags are set again by setPraiseState and setCollectState below,
                        // which also recolour the toolbar.
                        if (null!= courseDetail.getIsPraise() && "1".equals(courseDetail.getIsPraise())){
                            praised=true;
                        }else{
                            praised=false;
                        }

                        if (null!= courseDetail.getIsCollect() && "1".equals(courseDetail.getIsCollect())){
                            collected=true;
                        }else{
                            collected=false;
                        }
                        nvMediaToolbarCommentCountsTv.setText(courseDetail.getCommentNum());
                        nvMediaToolbarPraiseCountsTv.setText(courseDetail.getPraiseNum());
                        nvMediaToolbarCollectionCountsTv.setText(courseDetail.getCollectNum());

                        // Recolouring comes after the counts are written, so the count labels take
                        // the matching colour.
                        if (null!= courseDetail.getIsPraise() && "1".equals(courseDetail.getIsPraise())){
                            setPraiseState(true);
                        }else{
                            setPraiseState(false);
                        }

                        if (null!= courseDetail.getIsCollect() && "1".equals(courseDetail.getIsCollect())){
                            setCollectState(true);
                        }else{
                            setCollectState(false);
                        }

                        // The first title is the details caption. The second is the comment
                        // caption with the comment count in parentheses, matching the radio button
                        // text set next.
                        tabTitles.add(getResources().getString(R.string.nv_course_detail_value));
                        tabTitles.add(getResources().getString(R.string.activity_comment)+"("+courseDetail.getCommentNum()+")");

                        nvCourseTabSecondRb.setText(getResources().getString(R.string.activity_comment)+"("+courseDetail.getCommentNum()+")");

                        // The info page gets the raw reply JSON to parse itself, and the comments
                        // page gets only the course id.
                        fragments.add(NvCourseInfoFragment.newInstance(result.toString()));
                        fragments.add(NvCourseCommentsFragment.newInstance(courseId));
                        // The adapter is created after both lists are filled, because getCount and
                        // getItem read them. A second successful reply would append two more
                        // pages.
                        pagerAdapter = new CoursePagerAdapter(getSupportFragmentManager());
                        vp.setAdapter(pagerAdapter);
                        nvCourseSlidingTab.setViewPager(vp);
                        // Keeps the radio buttons checked to match the page shown, whether the
                        // user swiped or tapped a tab.
                        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                switch (position){
                                    case 0:
                                        nvCourseTabFirstRb.setChecked(true);
                                        nvCourseTabSecondRb.setChecked(false);
                                        break;
                                    case 1:
                                        nvCourseTabFirstRb.setChecked(false);
                                        nvCourseTabSecondRb.setChecked(true);
                                        break;
                                    default:
                                        break;

                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });
                        vp.setCurrentItem(0);
                    }else{
                        // A reply that parses to null shows the data-error text instead of the
                        // pages.
                        loadingFailLayout.setVisibility(View.VISIBLE);
                        failTxt.setText(R.string.nv_data_error);
                    }

                    break;

                default:
                    break;

            }
        }catch (Exception e){
            e.printStackTrace();
            // Only the detail request turns an exception into a visible failure. The toolbar
            // branches just print it, and a failure before the re-enable line leaves that control
            // disabled.
            if (responseCode==3){
                loadingFailLayout.setVisibility(View.VISIBLE);
                failTxt.setText(R.string.nv_data_error);
            }
        }
    }

    @Override
    public void openPermissionSettings(int responseCode) {

        switch (responseCode) {
            case 0:
                // For a comment this still shows the comment-success toast, but the text box is
                // not cleared and no event is posted.
                Toast.makeText(this, ""+ getResources().getString(R.string.nv_dynamic_comment_success), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                // Re-enables the praise control so a tap is not blocked forever.
                nvMediaToolbarPraiseRl.setEnabled(true);
                DebugLog.trace("praise result", "no data");
                break;

            case 2:
                DebugLog.trace("collect result", "no data");
                nvMediaToolbarCollectRl.setEnabled(true);
                break;
            case 3:
                loadingFailLayout.setVisibility(View.VISIBLE);
                // The no-data text replaces the loading state, which stays visible underneath
                // because it is not hidden here.
                failTxt.setText(R.string.nv_no_data);
                break;
            default:
                break;
        }

    }

    @Override
    public void onError(int responseCode) {
        Toast.makeText(this, ""+getResources().getString(R.string.no_network_hint), Toast.LENGTH_SHORT).show();

        switch (responseCode) {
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
                // The failure layout shows the no-network text over the loading layout.
                failTxt.setText(R.string.nv_no_network);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        // The receiver and the EventBus subscription are added here and removed in onStop, so
        // events reach the activity only while it is started. A registration exception, for
        // example a second EventBus register, is caught.
        super.onStart();
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, intentFilter);
            EventBus.getDefault().register(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps the connectivity broadcast to networkState: no connectivity gives "-1", Wi-Fi gives
     * "1", and any other type, including the -1 default, gives "0".
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (null!=intent.getAction() && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
                    if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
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
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();

        try {
            // Unregisters both in the reverse role of onStart. An exception from one, for example
            // when never registered, skips the other and is only printed.
            unregisterReceiver(networkReceiver);
            EventBus.getDefault().unregister(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        try {
            switch (view.getId()) {
                case R.id.left_btn:
                    finish();
                    break;

                case R.id.nv_media_toolbar_praise_rl:
                    // The tapped control stays disabled until onSuccess, openPermissionSettings or
                    // onError re-enables it, so only one request per control is in flight.
                    view.setEnabled(false);
                    // Sends the current state, "1" if praised and "0" if not. The server's reply
                    // state decides what is shown next.
                    if (praised){
                        requestPraise("1");
                    }else{
                        requestPraise("0");
                    }
                    break;

                case R.id.nv_media_toolbar_collect_rl:
                    view.setEnabled(false);
                    if (collected){
                        requestCollect("1");
                    }else{
                        requestCollect("0");
                    }
                    break;

                case R.id.nv_media_toolbar_send_btn:
                    // Trimmed, so whitespace-only input becomes empty and sendComment sends
                    // nothing.
                    sendComment(nvMediaToolbarSendCommentEt.getText().toString().trim());
                    break;

                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void sendComment(String commentText){

        try {
            // An empty comment sends no request and gives no feedback.
            if (!"".equals(commentText)){
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("action","articleCourseCommentEdit");
                jsonObject.put("relate_id",courseId);
                jsonObject.put("user_id", MyApplication.getCurrentUserId());
                jsonObject.put("content",commentText);
                jsonObject.put("type",typeComment);

                DebugLog.trace("jsonObject",""+jsonObject);

                ApiRequest.requestDataWithCode(0,jsonObject.toString(),this);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Request code 1 routes the reply to the praise branches. The state argument is the current
     * state, not the desired one.
     */
    private void requestPraise(String state){

        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("action","articleCoursePraise");
            jsonObject.put("relate_id",courseId);
            jsonObject.put("user_id", MyApplication.getCurrentUserId());
            jsonObject.put("state",state);
            jsonObject.put("type",typePraise);

            DebugLog.trace("jsonObject",""+jsonObject);

            ApiRequest.requestDataWithCode(1,jsonObject.toString(),this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Request code 2 routes the reply to the collect branches. It follows the same state rule as
     * requestPraise.
     */
    private void requestCollect(String state){

        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("action","articleCourseCollectEdit");
            jsonObject.put("relate_id",courseId);
            jsonObject.put("user_id", MyApplication.getCurrentUserId());
            jsonObject.put("state",state);
            jsonObject.put("type",typeCollect);

            DebugLog.trace("jsonObject",""+jsonObject);

            ApiRequest.requestDataWithCode(2,jsonObject.toString(),this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps the praised flag and the praise icon and count colour in step: red icon and accent
     * colour when set, gray and the plain text colour otherwise.
     */
    private void setPraiseState(boolean state){
        praised=state;
        if (state){
            nvMediaToolbarPraiseIv.setBackgroundResource(R.mipmap.nv_praise_red_icon);
            nvMediaToolbarPraiseCountsTv.setTextColor(getResources().getColor(R.color.nv_color));
        }else{
            nvMediaToolbarPraiseIv.setBackgroundResource(R.mipmap.nv_praise_gray_icon);
            nvMediaToolbarPraiseCountsTv.setTextColor(getResources().getColor(R.color.my_info_text_color));
        }
    }

    /**
     * Same pairing for collected and the collect icon and count colour.
     */
    private void setCollectState(boolean state){
        collected=state;
        if (state){
            nvMediaToolbarCollectIv.setBackgroundResource(R.mipmap.nv_collect_red_icon);
            nvMediaToolbarCollectionCountsTv.setTextColor(getResources().getColor(R.color.nv_color));
        }else{
            nvMediaToolbarCollectIv.setBackgroundResource( R.mipmap.nv_collect_gray_icon);
            nvMediaToolbarCollectionCountsTv.setTextColor(getResources().getColor(R.color.my_info_text_color));
        }
    }

    //在主线程
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReferenceHolder holder) {
        //处理获得的事件
        if (null!=holder.eventModel && courseId.equals(holder.eventModel.getParentId()) && DynamicEventModel.KIND_3.equals(holder.eventModel.getType())){
            // Only KIND_3 events whose parent id is this course change the label. The event value
            // is written as the new comment count.
            nvCourseTabSecondRb.setText(getResources().getString(R.string.activity_comment)+"("+holder.eventModel.getValue()+")");
        }
    }

    /**
     * Toolbar switch driven by onMediaSizeChanged. Message 0 hides the button row and shows the
     * send button, and message 1 does the reverse. The handler is created with the activity, so
     * messages run on the main thread.
     */
    private Handler toolbarHandler=new Handler(){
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
     * Converts pixels to dp, rounded to the nearest integer by adding 0.5 before truncation. For
     * example, 1080 px at density 3.0 gives 360.5, which becomes 360.
     */
    public static int pxToDp(Context context,float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    public void onMediaSizeChanged(boolean isOpen) {
        if (isOpen) {
            toolbarHandler.sendEmptyMessage(0);
        } else {
            toolbarHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Serves pages straight from the activity's fragments and tabTitles lists, so both lists must
     * keep the same length and order. Position 0 is the info page and 1 the comments page.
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

}
