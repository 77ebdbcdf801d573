/*
 * Plays one course audio track through NvCourseAudioService and shows a comment list under a
 * header that holds the player controls. The activity talks to the service only through intents.
 * The first play starts the service with the audio URL, and later plays and seeks are broadcasts.
 * Broadcasts for play state, progress, buffering, finish and stop come back through the receiver,
 * which turns them into UI updates. The receiver also tracks the network type, so a play tap on
 * mobile data asks for confirmation first. The receiver and EventBus are registered from onStart
 * to onStop, and onCreate must build the header before initData touches its controls.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.NvMediaRelativeLayout;
import com.lanlelia.nvchuang.dynamic.ReferenceHolder;
import com.lanlelia.nvchuang.event.DynamicEventModel;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NvCourseAudioActivity extends BaseActivity implements View.OnClickListener,NvMediaRelativeLayout.NvMediaSizeChangeListener{

    @BindView(R.id.nv_course_audio_main_rl)
    NvMediaRelativeLayout nvCourseAudioMainRl;

    @BindView(R.id.title_layout_ll)
    LinearLayout titleLayoutLl;

    @BindView(R.id.middle_tv)
    TextView middleTv;

    @BindView(R.id.left_btn)
    Button leftBtn;

    @BindView(R.id.right_btn)
    Button rightBtn;

    @BindView(R.id.left_text_btn)
    Button leftTextBtn;

    @BindView(R.id.right_text_btn)
    Button rightTextBtn;

    @BindView(R.id.nv_course_audio_lv)
    ListView nvCourseAudioLv;

    @BindView(R.id.nv_media_toolbar_send_comment_et)
    EditText nvMediaToolbarSendCommentEt;

    @BindView(R.id.nv_media_toolbar_btn_ll)
    LinearLayout nvMediaToolbarBtnLl;

    @BindView(R.id.nv_media_toolbar_comment_rl)
    LinearLayout nvMediaToolbarCommentRl;

    @BindView(R.id.nv_media_toolbar_praise_rl)
    LinearLayout nvMediaToolbarPraiseRl;

    @BindView(R.id.nv_media_toolbar_collect_rl)
    LinearLayout nvMediaToolbarCollectRl;

    @BindView(R.id.nv_media_toolbar_send_btn)
    Button nvMediaToolbarSendBtn;

    @BindView(R.id.nv_media_toolbar_comment_counts_tv)
    TextView nvMediaToolbarCommentCountsTv;

    @BindView(R.id.nv_media_toolbar_praise_counts_tv)
    TextView nvMediaToolbarPraiseCountsTv;

    @BindView(R.id.nv_media_toolbar_collection_counts_tv)
    TextView nvMediaToolbarCollectionCountsTv;

    @BindView(R.id.status_view_disable)
    View statusViewDisable;

    /**
     * Placeholder shown when no current or total time is known.
     */
    private static String DEFAULT_TIME_TEXT="--:--";

    private TextView currTimeTv;

    private TextView totalTimeTv;

    private ProgressBar progressBar;

    private Button startBtn;

    private SeekBar seekBar;

    private View toolbarView;

    private NvMediaRelativeLayout mediaLayout;

    /**
     * Track length in milliseconds, read from the first progress broadcast; -1 until it is known.
     */
    private int duration;

    private SimpleDateFormat timeFormat;

    /**
     * False until the first progress broadcast arrives. While it is false, a play tap hides the
     * start button behind the progress spinner.
     */
    private boolean prepared;

    // "-1": no connection, "1": Wi-Fi, "0": other (mobile) network
    private String networkState;

    private String audioUrl;

    /**
     * Null until the first play. Its presence decides whether startPlayback starts the service or
     * broadcasts a play.
     */
    private Intent serviceIntent;

    /**
     * Reused for every seek; only the progress extra changes between sends.
     */
    private Intent seekIntent;

    private Intent playIntent;

    private NvCourseCommentsAdapter commentsAdapter;

    /**
     * Dispatches on the intent action. Any exception is caught so that a single bad broadcast
     * cannot crash the activity.
     */
    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                if(intent.getAction()!=null){
                    String action =intent.getAction();
                    if(MyApplication.ACTION_AUDIO_PLAY_STATE.equals(action)){
                        updatePlayState(intent);
                    }else if(MyApplication.ACTION_AUDIO_PROGRESS.equals(action)){
                        updatePlayback(intent);
                    }else if(MyApplication.ACTION_AUDIO_BUFFER_UPDATE.equals(action)){
                        // The secondary progress shows the buffered percentage; a missing extra
                        // resets it to 0.
                        seekBar.setSecondaryProgress(intent.getIntExtra(NvCourseAudioService.EXTRA_BUFFER_PERCENT,0));
                    }else if(MyApplication.ACTION_AUDIO_FINISHED.equals(action)){
                        // Finished and stopped reset the controls the same way: play icon,
                        // placeholder time and seek bar at 0.
                        startBtn.setBackgroundResource(R.drawable.uamp_ic_play_arrow_white_24dp);
                        currTimeTv.setText(DEFAULT_TIME_TEXT);
                        seekBar.setProgress(0);
                    }else if(MyApplication.ACTION_AUDIO_STOPPED.equals(action)){
                        startBtn.setBackgroundResource(R.drawable.uamp_ic_play_arrow_white_24dp);
                        currTimeTv.setText(DEFAULT_TIME_TEXT);
                        seekBar.setProgress(0);
                    }else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
                        // A no-connectivity flag wins. Otherwise only an active Wi-Fi network
                        // gives "1"; any other type, or no active network at all, counts as "0".
                        if(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,false)){
                            networkState="-1";
                        }else{
                            NetworkInfo active=((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                            if(active!=null && ConnectivityManager.TYPE_WIFI == active.getType()){
                                networkState="1";
                            }else{
                                networkState="0";
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Switches the toolbar between its button row and the send button. onMediaSizeChanged posts to
     * it, and the comments adapter also receives it.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // 0 is posted when the media layout reports full size.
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
        setContentView(R.layout.nv_course_audio_view);
        ButterKnife.bind(this);
        // initHeadView must run first, because initData sets icons and text on startBtn and the
        // time views that initHeadView creates. In the other order those views are null, and
        // initData's try block stops at the first of them before the adapter is set.
        initHeadView();
        initData();
    }

    private void initData(){
        try{
            networkState="-1";
            duration=-1;
            // mm:ss formatter used for both the seek time and the total length; it is fed
            // milliseconds wrapped in a Date.
            timeFormat =new SimpleDateFormat("mm:ss",Locale.CHINA);
            seekIntent=new Intent(MyApplication.ACTION_AUDIO_SEEK);
            playIntent=new Intent(MyApplication.ACTION_AUDIO_PLAY);
            startBtn.setBackgroundResource(R.drawable.uamp_ic_play_arrow_white_24dp);
            currTimeTv.setText(DEFAULT_TIME_TEXT);
            totalTimeTv.setText(DEFAULT_TIME_TEXT);
            audioUrl="http://mp3.haoduoge.com/s/2016-10-21/1477023940.mp3";
            // The adapter shares the toolbar handler.
            commentsAdapter=new NvCourseCommentsAdapter(this,handler);
            nvCourseAudioLv.setAdapter(commentsAdapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initHeadView(){
        try{
            // The header is inflated on its own and added to the list, so its controls are looked
            // up on headView and not on the activity.
            View headView=View.inflate(this,R.layout.nv_course_audio_head_view,null);
            startBtn=(Button)headView.findViewById(R.id.nv_course_audio_start_btn);
            currTimeTv =(TextView)headView.findViewById(R.id.nv_course_audio_detail_curr_time_tv);
            totalTimeTv=(TextView)headView.findViewById(R.id.nv_course_audio_detail_total_time_tv);
            progressBar=(ProgressBar)headView.findViewById(R.id.nv_course_audio_detail_play_progress_bar);
            seekBar=(SeekBar)headView.findViewById(R.id.nv_course_audio_detail_seek_bar);
            // The header is added here, before initData calls setAdapter.
            nvCourseAudioLv.addHeaderView(headView);
            startBtn.setOnClickListener(this);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The progress is read as a percentage of duration. Example: progress 50 with
                    // duration 200000 ms gives 100000 ms, shown as 01:40, and 50 is broadcast as
                    // the seek target.
                    currTimeTv.setText(timeFormat.format(new Date((int)(seekBar.getProgress()/100.0f*duration))));
                    seekIntent.putExtra(NvCourseAudioService.EXTRA_SEEK_PROGRESS,seekBar.getProgress());
                    sendBroadcast(seekIntent);
                }
            });
            // Seeking stays disabled until a play-state broadcast reports that the track is
            // playing.
            seekBar.setEnabled(false);
            nvMediaToolbarSendBtn.setOnClickListener(this);
            // Same view as the bound nvCourseAudioMainRl; it reports size changes to
            // onMediaSizeChanged.
            mediaLayout=(NvMediaRelativeLayout)findViewById(R.id.nv_course_audio_main_rl);
            mediaLayout.setNvMediaListenner(this);
            toolbarView=findViewById(R.id.nv_course_audio_detail_toolbar);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses the base activity's customDialog. Confirm starts playback and cancel only dismisses the
     * dialog.
     */
    private void showMobileDataDialog(){
        try {
            customDialog.showDialog("提示", "您正在使用手机流量，确定继续播放？", "确定", "取消",true);
            customDialog.setCancelable(true);
            customDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPlayback();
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

    private void startPlayback(){
        try{
            // Before the first progress broadcast, the spinner replaces the start button;
            // updatePlayback swaps them back.
            if(!prepared){
                progressBar.setVisibility(View.VISIBLE);
                startBtn.setVisibility(View.GONE);
            }
            // The first play creates the intent and starts the service with the URL; after that, a
            // tap only broadcasts the play action.
            if(serviceIntent==null){
                serviceIntent=new Intent(this,NvCourseAudioService.class);
                serviceIntent.putExtra(NvCourseAudioService.EXTRA_AUDIO_URL,audioUrl);
                startService(serviceIntent);
            }else{
                sendBroadcast(playIntent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        try{
            IntentFilter filter=new IntentFilter();
            filter.addAction(MyApplication.ACTION_AUDIO_PLAY_STATE);
            filter.addAction(MyApplication.ACTION_AUDIO_PROGRESS);
            filter.addAction(MyApplication.ACTION_AUDIO_BUFFER_UPDATE);
            filter.addAction(MyApplication.ACTION_AUDIO_FINISHED);
            filter.addAction(MyApplication.ACTION_AUDIO_STOPPED);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registers for the five audio actions plus connectivity changes through the
            // MyApplication helper.
            MyApplication.registerNotExported(this, receiver, filter);
            EventBus.getDefault().register(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop(){
        // Pairs with onStart, so UI updates and events arrive only while the activity is visible.
        // Registering with EventBus twice without this unregister would throw.
        super.onStop();
        try{
            unregisterReceiver(receiver);
            EventBus.getDefault().unregister(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try{
            switch (v.getId()){
                case R.id.nv_course_audio_start_btn:
                    // Posts a DynamicEventModel wrapped in a ReferenceHolder. This activity is
                    // itself subscribed, so onMessageEvent shows it as a toast.
                    DynamicEventModel model=new DynamicEventModel();
                    model.setModelId("1");
                    model.setType("1");
                    model.setValue("1");
                    EventBus.getDefault().post(new ReferenceHolder(model));
                    // networkState decides the outcome: no network shows a toast, Wi-Fi plays at
                    // once, and anything else asks first. It stays "-1" from initData until a
                    // connectivity broadcast arrives.
                    if("-1".equals(networkState)){
                        Toast.makeText(this,"没有网络 :(",Toast.LENGTH_LONG).show();
                    }else if("1".equals(networkState)){
                        startPlayback();
                    }else{
                        showMobileDataDialog();
                    }
                    break;
                case R.id.nv_media_toolbar_send_btn:
                    // The send button only refreshes the comment list.
                    commentsAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, where the toast can be shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReferenceHolder referenceHolder){
        Toast.makeText(this,referenceHolder.eventModel.toString(),Toast.LENGTH_LONG).show();
    }

    /**
     * Handles each progress broadcast. The first one marks the player prepared and brings back the
     * start button. A null tag on startBtn means the play icon is showing, so it switches to pause
     * once. The progress extra moves the seek bar, and the current time text arrives already
     * formatted from the service.
     */
    private void updatePlayback(Intent updateIntent){
        try{

            if(!prepared){
                prepared=true;
                if(progressBar.getVisibility()==View.VISIBLE){
                    progressBar.setVisibility(View.GONE);
                    startBtn.setVisibility(View.VISIBLE);
                }
            }
            if(startBtn.getTag()==null){
                startBtn.setTag("1");
                startBtn.setBackgroundResource(R.drawable.uamp_ic_pause_white_24dp);
            }
            seekBar.setProgress(updateIntent.getIntExtra(NvCourseAudioService.EXTRA_PROGRESS,0));
            Bundle data=updateIntent.getExtras();
            if(data!=null){
                currTimeTv.setText(data.getString(NvCourseAudioService.EXTRA_CURRENT_TIME,DEFAULT_TIME_TEXT));
            }
            // The total time is read only once; the tag marks it as done. Example: a duration of
            // 200000 ms shows 03:20, while -1 leaves the placeholder in place.
            if(totalTimeTv.getTag()==null){
                totalTimeTv.setTag("1");
                duration=updateIntent.getIntExtra(NvCourseAudioService.EXTRA_DURATION,-1);
                if(-1!=duration){
                    totalTimeTv.setText(timeFormat.format(new Date(duration)));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A tag of "1" marks the pause icon (playing) and null marks the play icon. Missing extras
     * count as not playing. A playing report enables the seek bar, and nothing here disables it
     * again.
     */
    private void updatePlayState(Intent stateIntent){
        try{
            Bundle data=stateIntent.getExtras();
            if(data!=null){
                if(data.getBoolean(NvCourseAudioService.EXTRA_IS_PLAYING,false)){
                    seekBar.setEnabled(true);
                    startBtn.setTag("1");
                    startBtn.setBackgroundResource(R.drawable.uamp_ic_pause_white_24dp);
                }else{
                    startBtn.setTag(null);
                    startBtn.setBackgroundResource(R.drawable.uamp_ic_play_arrow_white_24dp);
                }
            }else{
                startBtn.setTag(null);
                startBtn.setBackgroundResource(R.drawable.uamp_ic_play_arrow_white_24dp);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onMediaSizeChanged(boolean isFullSize) {
        // Full size hides the toolbar button row in favour of the send button; any other size
        // restores the row.
        if(isFullSize){
            handler.sendEmptyMessage(0);
        }else {
            handler.sendEmptyMessage(1);
        }
    }
}
