/*
 * Shows a dynamic's web page with a bottom toolbar for praise, collect and comment counts, and
 * sends the toolbar actions to the server through ApiRequest. onCreate binds the views, wires the
 * listeners and reads the intent extras, which load the page and seed the counts. It then builds
 * the toolbar animations and queries the current praise and collect state. Each request carries an
 * integer code (0 comment, 1 praise, 2 collect, 3 state query), and onSuccess, onError and
 * openPermissionSettings switch on that code to route the reply. The praised and collected flags
 * hold the toolbar state between clicks, and finished praise, collect and comment requests are
 * posted on EventBus as ReferenceHolder events keyed by the dynamic id.
 */
package com.lanlelia.nvchuang.nv_dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.CustomWebview;
import com.lanlelia.nvchuang.common.NvMediaRelativeLayout;
import com.lanlelia.nvchuang.dynamic.ReferenceHolder;
import com.lanlelia.nvchuang.event.DynamicEventModel;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.NvDeliverResponseModel;
import com.lanlelia.nvchuang.model.NvDynamicStateResponseModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.WeChatShare;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as its own click, page-finished, media-size and request-result listener, so every callback
 * below reads and writes this activity's fields.
 */
public class NvDynamicDetailActivity extends BaseActivity implements View.OnClickListener, CustomWebview.OnPageFinishedListener,NvMediaRelativeLayout.NvMediaSizeChangeListener,ApiRequest.ResultCallback{
    //页面参数的key
    public static String EXTRA_DYNAMIC_URL ="dynamic_url";//动态地址
    /**
     * Read with getString in initData; a missing value falls back to "0", which is then sent as
     * relate_id in every request.
     */
    public static String EXTRA_DYNAMIC_ID ="dynamic_id";//动态id
    public static String EXTRA_DYNAMIC_TITLE ="dynamic_title";//动态标题
    /**
     * The three count extras are read with getString, so callers must put String values; a value
     * of another type yields the default "0".
     */
    public static String EXTRA_PRAISE_COUNTS ="dynamic_praise_counts";//点赞数量
    public static String EXTRA_COMMENTS_COUNTS ="dynamic_comments_counts";//评论数量
    public static String EXTRA_COLLECT_COUNTS ="dynamic_collect_counts";//收藏数量

    /**
     * Values for the type field of the comment, praise, state-query and collect requests, in that
     * order.
     */
    private static String commentType="0";
    private static String praiseType="2";
    private static String praiseQueryType="2";
    private static String collectType="0";
    private NvMediaRelativeLayout mediaLayout;
    private LinearLayout toolbarLayout;
    private TranslateAnimation hideAnimation;
    private TranslateAnimation showAnimation;
    /**
     * Written by updatePraiseView and applyDynamicState, and read on each praise click to choose
     * the state that is sent.
     */
    private boolean praised; // 当前是否已点赞
    /**
     * Plays the same role as praised for the collect area: true sends state "1" on the next click,
     * false sends "0".
     */
    private boolean collected;
    private boolean toolbarHidden, showing, hiding;
    /**
     * Loaded into the web view in initData and reused as the link for both share messages.
     */
    private String dynamicUrl;
    @BindView(R.id.title_layout_ll)
    LinearLayout titleLayoutLl;
    @BindView(R.id.status_view_disable)
    View statusViewDisable;
    @BindView(R.id.nv_dynamic_detail_web)
    CustomWebview nvDynamicDetailWeb;
    @BindView(R.id.left_text_btn)
    Button leftTextBtn;
    @BindView(R.id.left_btn)
    Button leftBtn;
    @BindView(R.id.middle_tv)
    TextView middleTv;
    @BindView(R.id.right_text_btn)
    Button rightTextBtn;
    @BindView(R.id.right_btn)
    Button rightBtn;
    @BindView(R.id.nv_media_toolbar_btn_ll) LinearLayout nvMediaToolbarBtnLl;
    @BindView(R.id.nv_media_toolbar_comment_rl) LinearLayout nvMediaToolbarCommentRl;
    @BindView(R.id.nv_media_toolbar_comment_counts_tv) TextView nvMediaToolbarCommentCountsTv;
    @BindView(R.id.nv_media_toolbar_collect_rl) LinearLayout nvMediaToolbarCollectRl;
    @BindView(R.id.nv_media_toolbar_collection_counts_tv) TextView nvMediaToolbarCollectionCountsTv;
    @BindView(R.id.nv_media_toolbar_collect_iv) ImageView nvMediaToolbarCollectIv;
    @BindView(R.id.nv_media_toolbar_praise_rl) LinearLayout nvMediaToolbarPraiseRl;
    @BindView(R.id.nv_media_toolbar_praise_counts_tv) TextView nvMediaToolbarPraiseCountsTv;
    @BindView(R.id.nv_media_toolbar_praise_iv) ImageView nvMediaToolbarPraiseIv;
    @BindView(R.id.nv_media_toolbar_send_comment_et) EditText nvMediaToolbarSendCommentEt;
    @BindView(R.id.nv_media_toolbar_send_btn) Button nvMediaToolbarSendBtn;

    @BindView(R.id.nv_course_audio_main_rl)
    NvMediaRelativeLayout nvCourseAudioMainRl;

    @BindView(R.id.reload_txt) TextView reloadTxt;
    @BindView(R.id.fail_txt) TextView failTxt;
    @BindView(R.id.loading_fail_layout)
    LinearLayout loadingFailLayout;
    @BindView(R.id.loading_layout) LinearLayout loadingLayout;
    /**
     * Set from the intent in initData and stays null if the activity starts without extras; it is
     * the relate_id of every request and the filter for incoming bus events.
     */
    private String dynamicId;

    private float dragOffset = 0;
    /**
     * initData fills keys 0 and 1 with the share labels, and the map is handed to showShareDialog
     * together with messageHandler.
     */
    private HashMap<Integer,String> shareOptions; // 动态详情分享选项


    /**
     * Created with the no-argument constructor on the thread that builds the activity, so its
     * messages run on the main thread; 273 and 546 start a share, and 0 and 1 are sent by
     * onMediaSizeChanged.
     */
    private Handler messageHandler=new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 273:
                    // The title and URL are read when the message runs, so the share uses whatever
                    // the title view shows at that moment, with an empty description and null as
                    // the fourth argument.
                    shareToWeChat(WeChatShare.SCENE_SESSION,middleTv.getText().toString(),"",null,dynamicUrl);
                    break;
                case 546:
                    shareToWeChat(WeChatShare.SCENE_TIMELINE,middleTv.getText().toString(),"",null,dynamicUrl);
                    break;
                // Cases 0 and 1 toggle the same two views in opposite directions, so the toolbar
                // shows either the action buttons or the send button, never both.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.nv_dynamic_detail_view);
        // Binding must come before initViews and initData, because both use the @BindView fields.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // initViews sets the page-finished listener before initData calls loadUrl, so the first
        // page finish is reported to this activity.
        initViews();
        initData();
        initAnimations();
        // Runs last because it needs the dynamicId that initData reads.
        queryPraiseState(dynamicId);
    }

    /**
     * Fills the two share labels, then copies the intent extras into the title, the page and the
     * toolbar counts; with no extras nothing is loaded and the counts keep their layout text.
     */
    private void initData() {
        shareOptions  = new HashMap<Integer,String> ();
        shareOptions.put(0,
                getResources().getString(R.string.share_to_wx_friends));
        shareOptions.put(1,
                getResources().getString(R.string.share_to_wx_moments));
        Bundle bundle=this.getIntent().getExtras();
        if(bundle!=null){
            // Example: if only EXTRA_DYNAMIC_URL is given, the id becomes "0", the title becomes
            // "动态详情" and all three counts show "0".
            dynamicId=bundle.getString(EXTRA_DYNAMIC_ID,"0");
            middleTv.setText(bundle.getString(EXTRA_DYNAMIC_TITLE,"动态详情"));
            dynamicUrl=bundle.getString(EXTRA_DYNAMIC_URL,"");
            nvDynamicDetailWeb.loadUrl(dynamicUrl);
            nvMediaToolbarPraiseCountsTv.setText(bundle.getString(EXTRA_PRAISE_COUNTS,"0"));
            nvMediaToolbarCommentCountsTv.setText(bundle.getString(EXTRA_COMMENTS_COUNTS,"0"));
            nvMediaToolbarCollectionCountsTv.setText(bundle.getString(EXTRA_COLLECT_COUNTS,"0"));
        }

        // Back and share are registered here rather than in initViews; the shared title bar gets a
        // back icon on the left and a share icon on the right.
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.nv_share_selector);
    }

    /**
     * Registers this activity for media size changes, page finish, and clicks on the comment,
     * send, praise and collect areas.
     */
    private void initViews() {
        mediaLayout = (NvMediaRelativeLayout) findViewById(R.id.nv_course_audio_main_rl);
        mediaLayout.setNvMediaListenner(this);

        toolbarLayout = (LinearLayout) findViewById(R.id.nv_dynamic_detail_toolbar);

        nvDynamicDetailWeb.setOnPageFinishedListener(this);
        nvMediaToolbarCommentRl.setOnClickListener(this);
        nvMediaToolbarSendBtn.setOnClickListener(this);
        nvMediaToolbarPraiseRl.setOnClickListener(this);
        nvMediaToolbarCollectRl.setOnClickListener(this);
    }

    private void initAnimations() {
        // Slides a view down by its own full height, because RELATIVE_TO_SELF with a toY of 1.0
        // means 100% of the view's height; for example, a 48 px toolbar ends 48 px lower.
        hideAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        hideAnimation.setDuration(400);
        hideAnimation.setInterpolator(new DecelerateInterpolator());
        // fillAfter keeps the view at its end position after the 400 ms decelerating slide,
        // instead of letting it snap back.
        hideAnimation.setFillAfter(true);
        // hiding is true only while the slide runs, and toolbarHidden becomes true when it ends.
        hideAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                hiding=true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hiding=false;
                toolbarHidden = true;
            }
        });
        // Mirror of hideAnimation: it starts one view-height below and ends at the view's laid-out
        // position.
        showAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        showAnimation.setDuration(400);
        showAnimation.setInterpolator(new DecelerateInterpolator());
        showAnimation.setFillAfter(true);
        // 动画执行完后， 改变完成状态
        showAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                showing=true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showing=false;
                toolbarHidden = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                toolbarLayout.clearAnimation();
            }
        });
    }

    /**
     * Dispatches on the id of every view this activity registered; the praise and collect areas
     * stay disabled until their request is answered, so a second tap cannot send a duplicate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                this.finish();
                break;
            case R.id.right_btn:
                showShareDialog(shareOptions, messageHandler);
                break;
            case R.id.nv_media_toolbar_comment_rl:
                Intent intent=new Intent(NvDynamicDetailActivity.this,NvDynamicCommentListActivity.class);
                intent.putExtra(NvDynamicCommentListActivity.dynamicIdKey,dynamicId);
                startActivity(intent);
                break;
            case R.id.nv_media_toolbar_praise_rl:
                v.setEnabled(false);
                // Example: if praised is false, the request carries state "0"; a reply whose state
                // is "1" then sets praised to true and turns the icon red.
                if (!praised) {
                    sendPraise("0");
                } else {
                    sendPraise("1");
                }
                break;
            case R.id.nv_media_toolbar_collect_rl:
                v.setEnabled(false);
                // Same toggle as praise: the current collected flag picks "1" or "0".
                if (!collected) {
                    sendCollect("0");
                } else {
                    sendCollect("1");
                }
                break;
            case R.id.nv_media_toolbar_send_btn:
                // The text is trimmed first, so input made only of spaces fails sendComment's
                // empty check and no request is sent.
                sendComment(nvMediaToolbarSendCommentEt.getText().toString().trim());
                break;
        }
    }

    /**
     * 查询点赞状态
     */
    private void queryPraiseState(String dynamicId) {
        try {
            // An empty id skips the request, which leaves both flags at their false defaults.
            if (!"".equals(dynamicId)) {
                JSONObject object = new JSONObject();
                object.put("action", "articleCourseIsPraise");
                object.put("relate_id", dynamicId);
                object.put("user_id", MyApplication.getCurrentUserId());
                // One reply to this request carries both isPraise and isCollect, and
                // applyDynamicState reads both.
                object.put("type", praiseQueryType);

                DebugLog.trace("getDate", object + "");
                // Code 3 sends the reply to applyDynamicState through onSuccess.
                ApiRequest.requestDataWithCode(3, object.toString(), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交评论
     */
    private void sendComment(String comment) {
        try {
            if (!"".equals(comment)) {
                JSONObject object = new JSONObject();
                object.put("action", "articleCourseCommentEdit");
                object.put("relate_id", dynamicId);
                object.put("user_id", MyApplication.getCurrentUserId());
                object.put("content", comment);
                object.put("type", commentType);

                DebugLog.trace("deliverComment", object + "");
                // Code 0; onSuccess reads the edit box again for the event content, so the box is
                // cleared only after the reply arrives.
                ApiRequest.requestDataWithCode(0, object.toString(), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交点赞
     */
    private void sendPraise(String state) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "articleCoursePraise");
            object.put("relate_id", dynamicId);
            object.put("user_id", MyApplication.getCurrentUserId());
            // state is "0" or "1", chosen in onClick from the praised flag.
            object.put("state",state);
            object.put("type", praiseType);

            DebugLog.trace("deliverPraise", object + "");
            // Code 1 sends the reply to the praise branch of onSuccess, which also re-enables the
            // praise area.
            ApiRequest.requestDataWithCode(1, object.toString(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交收藏
     */
    private void sendCollect(String state) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "articleCourseCollectEdit");
            object.put("relate_id", dynamicId);
            object.put("user_id", MyApplication.getCurrentUserId());
            object.put("state",state);
            object.put("type", collectType);

            DebugLog.trace("deliverCollect", object + "");
            // Code 2; the collect area stays disabled until onSuccess, onError or
            // openPermissionSettings handles this code.
            ApiRequest.requestDataWithCode(2, object.toString(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载完成
     */
    @Override
    public void onPageFinished() {
        // Hides the loading overlay the first time the page finishes; later finishes find it
        // already gone.
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 为true时隐藏工具栏按钮并显示发送按钮，否则显示工具栏按钮并隐藏发送按钮。
     */
    @Override
    public void onMediaSizeChanged(boolean isHasMeasured) {
        // Posted to messageHandler, so the visibility swap runs as a separate main-thread message
        // rather than inside the size callback.
        if(isHasMeasured) {
            messageHandler.sendEmptyMessage(0);
        }else{
            messageHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Each branch parses the reply with the inherited gson and catches its own exceptions, so a
     * reply that fails to parse is only logged.
     */
    @Override
    public void onSuccess(int requestType,Object response) {
        switch (requestType){
            case 3://动态状态更新返回
                try {
                    // Gson returns null for an empty body; applyDynamicState then resets both
                    // flags to false.
                    NvDynamicStateResponseModel model=gson.fromJson(response.toString(),NvDynamicStateResponseModel.class);
                    applyDynamicState(model);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 1://点赞的请求结果
                try {
                    DebugLog.trace("praise result",response+"");
                    // Re-enabled before parsing, so the praise area works again even if the reply
                    // cannot be parsed.
                    nvMediaToolbarPraiseRl.setEnabled(true);
                    NvDeliverResponseModel model=gson.fromJson(response.toString(),NvDeliverResponseModel.class);
                    if(model!=null){
                        // Any state other than "1", including null, shows the not-praised look.
                        if(model.getState()!=null&&"1".equals(model.getState())){
                            updatePraiseView(true);
                        }else{
                            updatePraiseView(false);
                        }
                        // The count and the event are applied only when the reply carries a count;
                        // without one, only the icon and the text color change.
                        if(model.getCount()!=null){
                            DynamicEventModel event=new DynamicEventModel();
                            event.setModelId(model.getId());
                            event.setParentId(dynamicId);
                            event.setType(DynamicEventModel.TYPE_PRAISE);
                            event.setValue(model.getCount());
                            event.setContent(model.getState());
                            // Posted on the default bus; this activity receives it too, but
                            // onMessageEvent here reacts only to the comment types.
                            EventBus.getDefault().post(new ReferenceHolder(event));
                            nvMediaToolbarPraiseCountsTv.setText(model.getCount());
                        }
                    }else{
                        updatePraiseView(false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 2://收藏的请求结果
                try {
                    DebugLog.trace("collect result",response+"");
                    nvMediaToolbarCollectRl.setEnabled(true);
                    NvDeliverResponseModel model=gson.fromJson(response.toString(),NvDeliverResponseModel.class);
                    if(model!=null){
                        if(model.getState()!=null&&"1".equals(model.getState())){
                            updateCollectView(true);
                        }else{
                            updateCollectView(false);
                        }
                        // Same flow as praise, with TYPE_COLLECT and the collection count.
                        if(model.getCount()!=null){
                            DynamicEventModel event=new DynamicEventModel();
                            event.setModelId(model.getId());
                            event.setParentId(dynamicId);
                            event.setType(DynamicEventModel.TYPE_COLLECT);
                            event.setValue(model.getCount());
                            event.setContent(model.getState());
                            EventBus.getDefault().post(new ReferenceHolder(event));
                            nvMediaToolbarCollectionCountsTv.setText(model.getCount());
                        }
                    }else{
                        updateCollectView(false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 0: // 提交评论的请求结果
                try {
                    DebugLog.trace("send comment result",response+"");
                    // Reads the id and count straight from the model, and takes the event content
                    // from the trimmed text still in the edit box before that box is cleared.
                    NvDeliverResponseModel model=gson.fromJson(response.toString(),NvDeliverResponseModel.class);
                        DynamicEventModel event=new DynamicEventModel();
                        event.setModelId(model.getId());
                        event.setParentId(dynamicId);
                        event.setType(DynamicEventModel.TYPE_COMMENT);
                        event.setContent(nvMediaToolbarSendCommentEt.getText().toString().trim());
                        event.setValue(model.getCount());
                        // When the id is not null, this post also reaches onMessageEvent in this
                        // activity, which sets the same comment count again.
                        EventBus.getDefault().post(new ReferenceHolder(event));
                        //更新toolbar的评论栏数量
                        nvMediaToolbarCommentCountsTv.setText(model.getCount());
                        //清空输入框
                        nvMediaToolbarSendCommentEt.setText("");
                        //隐藏键盘
                        inputMethodManager.hideSoftInputFromWindow(nvMediaToolbarSendCommentEt.getWindowToken(), 0);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Re-enables the praise or collect area for codes 1 and 2 and only logs for code 3; other
     * codes, such as the comment code 0, are ignored.
     */
    @Override
    public void openPermissionSettings(int i) {
        switch (i){
            case 1://点赞
                nvMediaToolbarPraiseRl.setEnabled(true);
                DebugLog.trace("praise result","no data");
                break;
            case 2://收藏
                DebugLog.trace("collect result","no data");
                nvMediaToolbarCollectRl.setEnabled(true);
                break;
            case 3://动态状态更新返回
                DebugLog.trace("state result","no data");
                break;
        }
    }

    @Override
    public void onError(int requestType) {
        // Shows the no-network hint for every failed code, then re-enables the matching toolbar
        // area so the user can retry.
        Toast.makeText(this,getResources().getString(R.string.no_network_hint),Toast.LENGTH_SHORT).show();
        switch (requestType){
            case 1://点赞
                DebugLog.trace("praise result","no data");
                nvMediaToolbarPraiseRl.setEnabled(true);
                break;
            case 2://收藏
                DebugLog.trace("collect result","no data");
                nvMediaToolbarCollectRl.setEnabled(true);
                break;
            case 3://动态状态更新返回
                DebugLog.trace("state result","no data");
                break;
        }
    }

    /**
     * 更新动态的当前状态
     */
    private void applyDynamicState(NvDynamicStateResponseModel model) {
        // Only the exact string "1" sets a flag; a null model, null fields or any other value
        // clear it. Example: isPraise "1" and isCollect "0" give a red praise icon and a gray
        // collect icon.
        if(model!=null){
            if(model.getIsPraise()!=null&&"1".equals(model.getIsPraise())){
                this.praised=true;
            }else{
                this.praised=false;
            }
            if(model.getIsCollect()!=null&&"1".equals(model.getIsCollect())){
                this.collected=true;
            }else{
                this.collected=false;
            }
        }else{
            this.praised=false;
            this.collected=false;
        }
        // Both views are refreshed even when the model is null, so the toolbar matches the flags.
        updatePraiseView(this.praised);
        updateCollectView(this.collected);
    }

    /**
     * Stores the flag as well as redrawing, so the next click toggles from the state on screen;
     * the count text takes the accent color when praised and the plain info color otherwise.
     */
    private void updatePraiseView(boolean praised){
        this.praised=praised;
        if(praised){
            nvMediaToolbarPraiseIv.setBackgroundResource(R.mipmap.nv_praise_red_icon);
            nvMediaToolbarPraiseCountsTv.setTextColor(getResources().getColor(R.color.nv_color));
        }else{
            nvMediaToolbarPraiseIv.setBackgroundResource(R.mipmap.nv_praise_gray_icon);
            nvMediaToolbarPraiseCountsTv.setTextColor(getResources().getColor(R.color.my_info_text_color));
        }
    }

    /**
     * Works the same way as updatePraiseView, but for the collect icon and its count.
     */
    private void updateCollectView(boolean collected) {
        this.collected=collected;
        if(collected){
            nvMediaToolbarCollectIv.setBackgroundResource(R.mipmap.nv_collect_red_icon);
            nvMediaToolbarCollectionCountsTv.setTextColor(getResources().getColor(R.color.nv_color));
        }else{
            nvMediaToolbarCollectIv.setBackgroundResource(R.mipmap.nv_collect_gray_icon);
            nvMediaToolbarCollectionCountsTv.setTextColor(getResources().getColor(R.color.my_info_text_color));
        }

    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, so this activity stops receiving
        // ReferenceHolder events once destroyed.
        super.onDestroy();
        // 取消注册eventbus
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread; keeps the toolbar comment count in step with comment events
     * posted on the bus for the same dynamic.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReferenceHolder event) {
        // Events without a model id are ignored.
        if(event.event!=null&&event.event.getModelId()!=null){
            // Events for another dynamic are dropped by comparing parentId with this page's id.
            if(!dynamicId.equals(event.event.getParentId())){
                return;
            }
            // Both comment types set the count from the event value; every other type leaves the
            // toolbar unchanged.
            if(DynamicEventModel.TYPE_COMMENT.equals(event.event.getType())){
                nvMediaToolbarCommentCountsTv.setText(event.event.getValue());
            }else if(DynamicEventModel.TYPE_COMMENT_COUNT.equals(event.event.getType())){
                nvMediaToolbarCommentCountsTv.setText(event.event.getValue());
            }
        }
    }

}
