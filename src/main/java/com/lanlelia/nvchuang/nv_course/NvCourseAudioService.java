/*
 * Started service that plays one course audio stream with a single MediaPlayer and mirrors its
 * state in a custom notification and in broadcasts to the player screens. onStartCommand reads
 * URL, course id and title from the extras: a new URL goes through preparePlayer, and the same URL
 * again toggles play and pause. Control broadcasts (play/pause, seek in percent, stop) reach
 * controlReceiver, which is registered in initialize and unregistered on stop or destroy. While
 * playing, a Timer fires ProgressTask every 500 ms; it hops to the main thread, broadcasts
 * progress and rebuilds the notification views. The fields mediaPlayer, notificationViews,
 * notification, timer and completed are shared by all these paths, and mediaPlayer is null after a
 * stop.
 */
package com.lanlelia.nvchuang.nv_course;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

public class NvCourseAudioService extends Service {
    /**
     * The same id is used for every notify and cancel, so each update replaces the one
     * notification.
     */
    public static int notificationId = 6553;
    /**
     * Extra keys shared by the start intent, the broadcasts this service sends and the seek
     * broadcast it receives.
     */
    public static String extraAudioProgress = "audio_progress";
    public static String extraSecondProgress = "second_progress";
    public static String extraIsPlay = "is_play";
    public static String extraCurrTime = "curr_time";
    public static String extraTotalTime = "total_time";
    public static String extraSeekTo = "seek_to";
    public static String extraCourseId = "course_id";
    public static String extraAudioTitle = "audio_title";
    public static String extraAudioUrl = "audio_url";
    // The names the player screens use for the same extras.
    public static final String EXTRA_PROGRESS = extraAudioProgress;
    public static final String EXTRA_BUFFER_PERCENT = extraSecondProgress;
    public static final String EXTRA_IS_PLAYING = extraIsPlay;
    public static final String EXTRA_CURRENT_TIME = extraCurrTime;
    public static final String EXTRA_DURATION = extraTotalTime;
    public static final String EXTRA_SEEK_PROGRESS = extraSeekTo;
    public static final String EXTRA_COURSE_ID = extraCourseId;
    public static final String EXTRA_COURSE_TITLE = extraAudioTitle;
    public static final String EXTRA_URL = extraAudioUrl;
    public static final String EXTRA_MEDIA_URL = extraAudioUrl;
    public static final String EXTRA_AUDIO_URL = extraAudioUrl;

    /**
     * Milliseconds per day, set in preparePlayer and used to cut the current time back to a day
     * boundary when a position is formatted; it stays 0 until preparePlayer runs.
     */
    private long dayMillis;
    private MediaPlayer mediaPlayer;
    /**
     * URL now loaded. initialize sets it to the empty string, so the first non-empty URL is always
     * treated as new; onStartCommand compares against it to choose between toggling and preparing.
     */
    private String audioUrl;
    private String title;
    private String courseId;

    /**
     * Set by the completion listener after stop(). It tells togglePlayback to call prepareAsync
     * before start, because a stopped MediaPlayer must be prepared again.
     */
    private boolean completed; //播放完成
    /**
     * Timer and task are replaced on every toggle, because a cancelled Timer or TimerTask cannot
     * be scheduled again.
     */
    private Timer timer;
    private TimerTask progressTask;
    /**
     * ProgressTask re-posts itself here so that MediaPlayer and notification calls run on the main
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Broadcast intents are built once in initialize and reused; each putExtra overwrites the
     * value from the previous send.
     */
    private Intent progressIntent;
    private Intent readyIntent;
    private Intent playStateIntent;
    private Intent completionIntent;
    /**
     * Formats HH:mm:ss in GMT+8. Together with the minus-8-hours offset in each formatting
     * expression, it renders a millisecond count as a clock-style duration; values of 24 hours or
     * more wrap around.
     */
    private SimpleDateFormat timeFormat;

    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews notificationViews;
    /**
     * placeholderTime stands in for the total time until onPrepared runs, or whenever the duration
     * is reported as -1.
     */
    private static String zeroTime = "00:00:00", placeholderTime = "--:--:--";
    /**
     * Formatted duration. It is reset in preparePlayer, set in onPrepared, and written into the
     * notification on every refresh.
     */
    private String totalTimeText;
    /**
     * Handles the notification buttons and the player screens. It is nulled after unregistering,
     * so stop and release never unregister it twice.
     */
    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent.getAction()) {
                String action = intent.getAction();
                if (MyApplication.ACTION_AUDIO_PLAY_PAUSE.equals(action)) {  //播放或暂停
                    // Builds the notification on first use, so that the toggle below has a manager
                    // and views to update.
                    if (null == notificationManager) {
                        showNotification(title, "", "");
                    }
                    togglePlayback();
                } else if (MyApplication.ACTION_AUDIO_SEEK.equals(action)) { //拖动
                    // Progress is a percent. Float math keeps progress/100 from truncating to 0:
                    // for example, 30 of a 200000 ms duration gives (int)(200000 * 0.3) = 60000
                    // ms.
                    float progress = intent.getIntExtra(extraSeekTo, -1);
                    float totalTime = mediaPlayer.getDuration();
                    int to = (int) (totalTime * (progress / 100));
                    seekPlayback(to);
                } else if (MyApplication.ACTION_AUDIO_STOP.equals(action)) { //停止播放和服务
                    stopPlaybackAndService();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers the receiver and creates the player before any start command arrives.
        initialize();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started; binding returns null.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent && null != intent.getExtras()) {
            Bundle bundle = intent.getExtras();
            // A missing or empty URL leaves playback untouched; only the course id and title below
            // are updated.
            if (!"".equals(bundle.getString(extraAudioUrl, ""))) {
                // The same URL again acts as play/pause. A different URL resets the player and
                // prepares the new source.
                if (audioUrl.equals(bundle.getString(extraAudioUrl, ""))) {
                    if (null != mediaPlayer) {
                        togglePlayback();
                    }
                } else {
                    audioUrl = bundle.getString(extraAudioUrl, "");
                    preparePlayer();
                }
            }
            // These are read after preparePlayer has started, but the notification is built in the
            // prepared callback, which comes asynchronously, so it sees the values set here.
            courseId = bundle.getString(extraCourseId, "0");
            title = bundle.getString(extraAudioTitle, "课程");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the ticks, frees the player, removes the notification and unregisters the
        // receiver. Its null checks make it harmless after stopPlaybackAndService.
        release();
    }

    /**
     * Fires on the Timer thread every 500 ms while playing; the work runs on the main thread and
     * pushes progress both to the UI broadcast and to the notification.
     */
    class ProgressTask extends TimerTask {

        @Override
        public void run() {
            // When run on the Timer thread, this task re-posts itself to the main looper and
            // returns; the posted run then passes this check.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(this);
                return;
            }
            // Ends early once the player is paused, stopped or released.
            if (null == mediaPlayer || !mediaPlayer.isPlaying()) {
                return;
            }
            //向播放界面传递播放进度
            //音频播放进度
            if (-1 == mediaPlayer.getDuration()) { //文件无法读取时进度为0
                progressIntent.putExtra(extraAudioProgress, 0);
            } else {
                // Integer percent: a position of 30000 in a duration of 120000 gives
                // 100*30000/120000 = 25, and the trailing *100/100 leaves that value unchanged.
                progressIntent.putExtra(extraAudioProgress,
                        (100 * mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration()) * 100 / 100);
            }
            // Local midnight in UTC+8 plus the position, formatted HH:mm:ss in UTC+8, so 65000 ms
            // shows "00:01:05".
            progressIntent.putExtra(extraCurrTime, timeFormat.format(new Date(new Date().getTime()
                    - (new Date().getTime()) % dayMillis - 8 * 60 * 60 * 1000 + mediaPlayer.getCurrentPosition())));
            // The duration goes out as raw milliseconds, unlike the elapsed time, which is a
            // formatted string.
            progressIntent.putExtra(extraTotalTime, mediaPlayer.getDuration());
            sendBroadcast(progressIntent);

            //通知栏中的进度
            rebuildNotificationViews();
            notificationViews.setTextViewText(R.id.nv_course_audio_notification_curr_time_tv,
                    timeFormat.format(new Date(new Date().getTime()
                            - (new Date().getTime()) % dayMillis - 8 * 60 * 60 * 1000 + mediaPlayer.getCurrentPosition())));
            // The views were just rebuilt, so the total time has to be set again on every tick.
            notificationViews.setTextViewText(R.id.nv_course_audio_notification_total_time_tv, totalTimeText);
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Registers the control actions, builds the reusable intents and the formatter, and creates
     * the one MediaPlayer.
     */
    private void initialize() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyApplication.ACTION_AUDIO_PLAY_PAUSE);
        filter.addAction(MyApplication.ACTION_AUDIO_PLAY_STATE);
        filter.addAction(MyApplication.ACTION_AUDIO_SEEK);
        filter.addAction(MyApplication.ACTION_AUDIO_STOP);
        MyApplication.registerNotExported(this, controlReceiver, filter);
        progressIntent = new Intent(MyApplication.ACTION_AUDIO_PROGRESS);
        readyIntent = new Intent(MyApplication.ACTION_AUDIO_READY);
        playStateIntent = new Intent(MyApplication.ACTION_AUDIO_PLAY_STATE);
        completionIntent = new Intent(MyApplication.ACTION_AUDIO_COMPLETE);
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        // This time zone pairs with the minus 8 hours in each formatting expression; changing one
        // without the other shifts every displayed time.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        mediaPlayer = new MediaPlayer();
        audioUrl = "";
    }

    /**
     * 初始化播放器
     */
    private void preparePlayer() {
        // Any exception thrown while setting the source or listeners stops playback and the
        // service.
        try {
            // 86,400,000, which fits in an int.
            dayMillis = 1000 * 60 * 60 * 24;
            totalTimeText = placeholderTime;
            Uri uri = Uri.parse(audioUrl);
            // A player that already holds a source must be reset before it takes a new one.
            mediaPlayer.reset();
            // Cleared so that the prepared callback's toggle uses a plain start.
            completed = false;
            mediaPlayer.setDataSource(getApplicationContext(), uri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The listeners are attached after prepareAsync; the prepared callback arrives later,
            // not inside this call.
            mediaPlayer.prepareAsync();  //异步准备
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) { //准备完成
                    if (null == notificationManager) {
                        showNotification(title, "", "");
                    }
                    // MediaPlayer reports -1 when the duration is not known.
                    if (-1 == mediaPlayer.getDuration()) { //文件无法读取时显示
                        totalTimeText = placeholderTime;
                    } else {
                        // For example, a duration of 3725000 ms is shown as "01:02:05".
                        totalTimeText = timeFormat.format(new Date(new Date().getTime()
                                - (new Date().getTime()) % dayMillis - 8 * 60 * 60 * 1000 + mediaPlayer.getDuration())) + "";
                    }

                    //准备播放并给出提示
                    //通知栏消息的播放按钮
                    notificationViews.setImageViewResource(R.id.nv_course_audio_notification_play_iv, R.mipmap.uamp_ic_play_arrow_white_24dp);
                    //通知栏中进度条及时间
                    notificationViews.setTextViewText(R.id.nv_course_audio_notification_curr_time_tv, zeroTime);
                    notificationViews.setTextViewText(R.id.nv_course_audio_notification_total_time_tv, totalTimeText);

                    // Starts playback automatically. Because the player is not playing yet,
                    // togglePlayback schedules the ticks and switches the icon to pause.
                    togglePlayback(); //请求开始播放播放
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    //缓存计算,通知栏不做显示
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    DebugLog.trace("error", "what : " + what + "  extra : " + extra);
                    // Any player error releases everything and stops the service.
                    stopPlaybackAndService();
                    return false;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) { //播放完毕
                    // Cancels the ticks first, so that no tick reads the player after it stops.
                    if (null != timer) {
                        timer.cancel();
                    }
                    if (null != progressTask) {
                        progressTask.cancel();
                    }
                    completed = true;
                    if (null != mediaPlayer) {
                        // stop() leaves the player in the Stopped state, which is why
                        // togglePlayback prepares again when completed is set.
                        mediaPlayer.stop();
                    }
                    notificationViews.setImageViewResource(R.id.nv_course_audio_notification_play_iv, R.mipmap.uamp_ic_play_arrow_white_24dp);
                    notificationViews.setTextViewText(R.id.nv_course_audio_notification_curr_time_tv, zeroTime);
                    notificationViews.setTextViewText(R.id.nv_course_audio_notification_total_time_tv, totalTimeText);
                    notificationManager.notify(notificationId, notification);
                    // Lets the player screens reset their own controls.
                    sendBroadcast(completionIntent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            stopPlaybackAndService();
        }
    }

    /**
     * 切换播放状态
     */
    private void togglePlayback() {
        // The old Timer and task are always cancelled. New ones are scheduled only when playback
        // starts, so pausing also stops the progress ticks.
        try {
            if (null != timer) {
                timer.cancel();
            }
            timer = new Timer();
            if (null != progressTask) {
                progressTask.cancel();
            }
            progressTask = new ProgressTask();
            if (!mediaPlayer.isPlaying()) {
                // After completion the player is Stopped. It is prepared again and started from a
                // new prepared listener, which replaces the one set by preparePlayer.
                if (completed) {  //播放完成后仍可启动
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                            // The first tick comes after 500 ms, then one every 500 ms.
                            timer.schedule(progressTask, 500, 500);
                        }
                    });
                } else {
                    mediaPlayer.start();
                    timer.schedule(progressTask, 500, 500);
                }
                // Cleared so that the next toggle uses a plain start.
                completed = false;
                // The views may not exist yet when this runs before the notification has been
                // built.
                if (null != notificationViews) {
                    notificationViews.setImageViewResource(R.id.nv_course_audio_notification_play_iv, R.mipmap.uamp_ic_pause_white_24dp);
                }
                playStateIntent.putExtra(extraIsPlay, true);
            } else {
                mediaPlayer.pause();
                completed = false;
                if (null != notificationViews) {
                    notificationViews.setImageViewResource(R.id.nv_course_audio_notification_play_iv, R.mipmap.uamp_ic_play_arrow_white_24dp);
                }
                playStateIntent.putExtra(extraIsPlay, false);
            }
            sendBroadcast(playStateIntent);
            if (null != notificationManager) {
                notificationManager.notify(notificationId, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放及服务
     */
    private void stopPlaybackAndService() {
        // Ticks are cancelled before the player is released, so that ProgressTask never touches it
        // afterwards.
        if (null != timer) {
            timer.cancel();
        }
        if (null != progressTask) {
            progressTask.cancel();
        }
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Set to null so that later paths see the player is gone.
            mediaPlayer = null;
        }
        try {
            // Tells the screens that playback has ended.
            sendBroadcast(new Intent(MyApplication.ACTION_AUDIO_STOP));
            if (null != notificationManager) {
                notificationManager.cancel(notificationId);
            }
            if (null != controlReceiver) {
                unregisterReceiver(controlReceiver);
                // Set to null so that release, called from onDestroy, skips unregistering.
                controlReceiver = null;
            }
            // Leads to onDestroy, whose release finds everything already cancelled or null.
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拖动进度
     */
    private void seekPlayback(int to) {
        try {
            if (null != mediaPlayer) {
                // to is a position in milliseconds.
                mediaPlayer.seekTo(to);
            }
            if (null != notificationViews) {
                // Shows the position after the seek at once, without waiting for the next tick.
                notificationViews.setTextViewText(R.id.nv_course_audio_notification_curr_time_tv,
                        timeFormat.format(new Date(new Date().getTime()
                                - (new Date().getTime()) % dayMillis - 8 * 60 * 60 * 1000 + mediaPlayer.getCurrentPosition())));
                notificationViews.setTextViewText(R.id.nv_course_audio_notification_total_time_tv, totalTimeText);
            }
            if (null != notificationManager) {
                notificationManager.notify(notificationId, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示通知栏通知
     */
    private void showNotification(String title, String content, String date) {
        try {
            // Builds the custom-view notification and posts it.
            notificationManager = (NotificationManager) getApplicationContext().getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
            android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(getApplicationContext());
            //进入该课程声音详情页
            Intent intent = new Intent(getApplicationContext(), NewNvCourseAudioActivity.class);
            intent.putExtra(NewNvCourseAudioActivity.EXTRA_COURSE_ID, courseId);
            intent.putExtra(NewNvCourseAudioActivity.EXTRA_COURSE_TITLE, title);
            // CLEAR_TOP with SINGLE_TOP reuses an existing player screen when one is on top,
            // instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
            notificationViews = new RemoteViews(getPackageName(), R.layout.nv_course_audio_notification_view);
            notificationViews.setImageViewResource(R.id.nv_course_audio_notification_play_iv, R.mipmap.uamp_ic_play_arrow_white_24dp);
            notificationViews.setTextViewText(R.id.nv_course_audio_notification_title_tv, title);
            Intent playPauseIntent = new Intent(MyApplication.ACTION_AUDIO_PLAY_PAUSE); //播放或暂停
            // Both broadcast PendingIntents use request code 0, but their actions differ, so they
            // stay distinct and each reaches controlReceiver with its own action.
            PendingIntent playPausePi = PendingIntent.getBroadcast(getApplicationContext(), 0, playPauseIntent, PendingIntent.FLAG_IMMUTABLE);
            notificationViews.setOnClickPendingIntent(R.id.nv_course_audio_notification_play_iv, playPausePi);
            Intent clearIntent = new Intent(MyApplication.ACTION_AUDIO_STOP); //关闭通知
            PendingIntent clearPi = PendingIntent.getBroadcast(getApplicationContext(), 0, clearIntent, PendingIntent.FLAG_IMMUTABLE);
            notificationViews.setOnClickPendingIntent(R.id.nv_course_audio_notification_cancel_btn, clearPi);
            mBuilder.setContent(notificationViews);
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(content);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setSmallIcon(R.mipmap.notification_icon);
            notification = mBuilder.build();
            // The notification survives a swipe; the cancel button's stop broadcast is what
            // removes it.
            notification.flags |= Notification.FLAG_NO_CLEAR; //通知不可被清除
            notificationManager.notify(notificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the notification fresh views while playing, so progress updates do not pile up.
     */
    private void rebuildNotificationViews() {
        // Called only from ProgressTask while playing, so it always shows the pause icon and
        // re-attaches both button intents.
        notificationViews = new RemoteViews(getPackageName(), R.layout.nv_course_audio_notification_view);
        notificationViews.setImageViewResource(R.id.nv_course_audio_notification_play_iv, R.mipmap.uamp_ic_pause_white_24dp);
        notificationViews.setTextViewText(R.id.nv_course_audio_notification_title_tv, title);
        notificationViews.setOnClickPendingIntent(R.id.nv_course_audio_notification_play_iv, PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(MyApplication.ACTION_AUDIO_PLAY_PAUSE), PendingIntent.FLAG_IMMUTABLE));
        notificationViews.setOnClickPendingIntent(R.id.nv_course_audio_notification_cancel_btn, PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(MyApplication.ACTION_AUDIO_STOP), PendingIntent.FLAG_IMMUTABLE));
        // The new views replace the content view of the existing notification object, which the
        // next notify posts.
        notification.contentView = notificationViews;
    }

    /**
     * Same teardown as stopPlaybackAndService, minus the stop broadcast. Each step is null-checked
     * and then nulled, so calling it again does nothing.
     */
    public void release() {
        try {
            if (null != timer) {
                timer.cancel();
            }
            if (null != progressTask) {
                progressTask.cancel();
            }
            if (null != mediaPlayer) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (null != notificationManager) {
                notificationManager.cancel(notificationId);
            }
            if (null != controlReceiver) {
                unregisterReceiver(controlReceiver);
                controlReceiver = null;
            }
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
