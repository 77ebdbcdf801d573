/*
 * Runs as a background Android service that keeps the signed-in user attached to the Tencent IM
 * SDK. It turns each incoming message into local database rows, broadcasts and system
 * notifications. onCreate logs in if needed, tracks screen on/off and calls initImListeners, which
 * opens the database and registers the SDK listeners; nothing else can be saved until that has
 * run. Each new message passes through onNewMessages, which looks up the sender; for an unknown
 * sender it also calls fetchUserInfo. handleMessage then dispatches on the first element's type to
 * the save methods, SoundSaveThread or the custom-message branches, and notifyUi ends in
 * broadcasts and showNotification. Per-message state is handed between these methods through the
 * fields sentFlag, isSelfSent and voiceBytes, and per-sender state through unreadCounts.
 */
package com.lanlelia.nvchuang.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.database.LocalDataManager;
import com.lanlelia.nvchuang.chat.ChatNewActivity;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.contact.NewFriendsActivity;
import com.lanlelia.nvchuang.main.ImLoginHelper;
import com.lanlelia.nvchuang.model.ApplyMessageModel;
import com.lanlelia.nvchuang.model.ApplyRecordModel;
import com.lanlelia.nvchuang.model.ChatModel;
import com.lanlelia.nvchuang.model.CheckMessageModel;
import com.lanlelia.nvchuang.model.CommunityNewMsgModel;
import com.lanlelia.nvchuang.model.CustomModel;
import com.lanlelia.nvchuang.model.DynamicNewMsgModel;
import com.lanlelia.nvchuang.model.FriendModel;
import com.lanlelia.nvchuang.model.LinkInfoModel;
import com.lanlelia.nvchuang.model.TempMessageModel;
import com.lanlelia.nvchuang.model.UserModel;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.Gson;
import com.tencent.TIMConnListener;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElemType;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserStatusListener;
import com.tencent.TIMValueCallBack;

import http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A started service only, since onBind returns null; all of its work is driven by SDK callbacks
 * registered in initImListeners, not by the intents passed to onStartCommand.
 */
public class CService extends Service {

    /**
     * Gates every Log call in this class; with false nothing is logged, while printStackTrace
     * calls still run.
     */
    private boolean debugLog = false;

    private SimpleDateFormat dateFormat;
    /**
     * Written by handleMessage for each message ("1" when the sender differs from the IM user id,
     * else "0") and read later by the save methods and SoundSaveThread as the temp message's
     * unread count.
     */
    private String sentFlag;

    /**
     * Hand-off slot from the getSound callback to SoundSaveThread, whose constructor copies the
     * reference into its own field right after it is set.
     */
    private byte[] voiceBytes;

    /**
     * Created and opened in initImListeners; every save and count call in this class goes through
     * this instance.
     */
    private LocalDataManager database;

    /**
     * Broadcast action strings carry the MyApplication prefix; receivers must register for exactly
     * these strings to get the extras put by notifyUi.
     */
    public static String dataChangedAction = MyApplication.actionPrefix + "action.data.changed";
    public static String unreadCountsAction = MyApplication.actionPrefix + "action.unread.counts";
    public static String newApplyAction = MyApplication.actionPrefix + "action.new.apply";
    // The same broadcast, under the name SchoolContactFragment listens for.
    public static String unreadApplyAction = newApplyAction;

    /**
     * Message type codes written into ChatModel and TempMessageModel type columns; profileType
     * marks a profile-submission notice shown as a chat row.
     */
    public static String textType = "0";
    public static String imageType = "1";
    public static String soundType = "2";
    public static String profileType = "3";

    /**
     * Codes matched against CustomModel.getType() for custom messages. They share values with the
     * chat type codes above, for example applyType and textType are both "0", but the two sets are
     * never compared with each other.
     */
    public static String applyType = "0";
    public static String agreeType = "1";
    public static String profileSubmitType = "2";
    public static String dynamicType = "3";
    public static String notifyOnType = "4";
    public static String notifyOffType = "5";
    public static String linkType = "6";
    public static String communityType = "7";
    public static String refreshType = "8";

    /**
     * Checked by notifyUi only while the screen is on; with the screen off a notification is shown
     * regardless of this flag.
     */
    public static boolean notifyEnabled = true;

    /**
     * Per-sender count of messages that arrived before the sender's profile was known locally. The
     * first such message stores 1 and starts fetchUserInfo; later ones add 1. The fetch callback
     * removes the entry and reports the total.
     */
    private Map<String, Integer> unreadCounts = new HashMap<>();

    /**
     * Static so other classes can read it; kept current by screenReceiver and false until the
     * first ACTION_SCREEN_OFF arrives.
     */
    public static boolean screenOff;

    @Override
    public IBinder onBind(Intent intent) {
        if (debugLog) {
            Log.d("llh", "onBind");
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (debugLog) {
            Log.d("llh", "onCreate");
        }
        try {
            // Logs into IM only when a user id is stored (neither "" nor "-1") and the connection
            // flag says IM is not connected, so re-creating the service while connected does not
            // log in twice.
            if (!"".equals(MyApplication.getLoginUserId()) && !"-1".equals(MyApplication.getLoginUserId())) {
                if (!MyApplication.imConnected) {
                    new ImLoginHelper().login(getApplicationContext());
                }
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Screen on/off broadcasts can only be received by a receiver registered at runtime.
            // It is registered on the application context because onDestroy unregisters it from
            // that same context.
            getApplicationContext().registerReceiver(screenReceiver, filter);

            // Runs inside the same try, so an exception from the login or the registration above
            // skips listener setup and no messages are handled.
            initImListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (debugLog) {
            Log.d("llh", "onStartCommand : " + flags + " / " + startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver was never
            // registered, as when onCreate failed before the registration step.
            getApplicationContext().unregisterReceiver(screenReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two screen actions are registered, so any other action leaves screenOff
            // unchanged.
            if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                screenOff = false;
            }else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                screenOff = true;
            }
        }
    };

    /**
     * Static and only ever incremented, so the number shown on each new notification keeps growing
     * for the life of the process.
     */
    private static int unreadBadge = 0;
    /**
     * Time of the last posted notification, used to allow sound or vibration at most once per 2000
     * ms.
     */
    private long lastNotifyTime;

    /**
     * Builds a notification that opens ChatNewActivity for a one-to-one chat with sender and
     * applies the user's sound/vibration setting. All failures are swallowed, so a bad sender id
     * just means no notification.
     */
    private void showNotification(String nickname, String last_msg, String sender, String user_icon) {
        try {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
            //设定点击时的跳转
            Intent intent = new Intent(getApplicationContext(), ChatNewActivity.class);
            intent.putExtra("chat_type", ChatNewActivity.CHAT_TYPE_C2C);
            intent.putExtra("user_id", sender);
            intent.putExtra("user_name", nickname);
            intent.putExtra("user_icon", user_icon);
            intent.putExtra("unread_counts", "1");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Using sender.hashCode() as the request code gives each sender a distinct
            // PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras when the same sender
            // notifies again.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), sender.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            //设定通知信息
            builder.setContentTitle(nickname);
            builder.setContentText(last_msg);
            builder.setContentIntent(pendingIntent);

            // Counts every notification posted by this process, not only those for this sender.
            unreadBadge += 1;
            builder.setNumber(unreadBadge);

            //设定状态栏下方标题
            builder.setTicker(nickname + " : " + last_msg);
            //设定显示时间
            builder.setWhen(System.currentTimeMillis());
            //设定通知图标
            builder.setSmallIcon(R.mipmap.notification_icon);
            //设定大图标
            builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.icon));

            String notify_setting = MyApplication.getNotifySetting();
            //-1 不通知 0：静音 1：震动+铃声 2：仅铃声 3：仅震动
            if (!"-1".equals(notify_setting)) {
                // Sound and vibration are added only for a non-empty nickname and when more than
                // 2000 ms have passed. Messages at 0, 1500 and 3000 ms give one alert followed by
                // two silent notifications, because lastNotifyTime is reset by each posted one.
                if (!"".equals(nickname) && System.currentTimeMillis() - lastNotifyTime > 2000) {
                    //只有不是静音的才提示音
                    if (!"0".equals(notify_setting)) {
                        if ("1".equals(notify_setting)) {
                            //设定震动，并且需要权限
                            builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
                        } else if ("2".equals(notify_setting)) {
                            builder.setDefaults(Notification.DEFAULT_SOUND);
                        } else if ("3".equals(notify_setting)) {
                            builder.setDefaults(Notification.DEFAULT_VIBRATE);
                        } else {
                            builder.setDefaults(Notification.DEFAULT_VIBRATE);
                        }
                    }
                }
                lastNotifyTime = System.currentTimeMillis();
                //设定自动取消
                Notification notification = builder.build();
                // Auto-cancel removes the notification when the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // The sender id parsed as an int is the notification id, so a newer message from
                // the same sender replaces the older notification. A non-numeric sender throws
                // NumberFormatException here, which the catch below absorbs.
                notificationManager.notify(Integer.parseInt(sender), notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before any message arrives, because handleMessage and the save methods use the
     * database opened here.
     */
    private void initImListeners() {
        try {
            // Display format, for example 03-07 14:05; handleMessage recreates it if this field is
            // still null.
            dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);//可以方便地修改日期格式

            database = new LocalDataManager();
            database.open(getApplicationContext());

            gson = new Gson();
            TIMManager.getInstance().addMessageListener(new TIMMessageListener() {
                @Override
                public boolean onNewMessages(List<TIMMessage> timMessages) {
                    if (debugLog) {
                        Log.d("llh", "new msg : " + timMessages.size());
                    }
                    try {
                        // Walks the batch from the last index to the first.
                        for (int i = timMessages.size() - 1; i >= 0; i--) {

                            // Messages sent by the logged-in user are skipped; the check uses the
                            // login user id, while handleMessage compares against the IM user id.
                            if (MyApplication.getLoginUserId().equals(timMessages.get(i).getSender())) {
                                if (debugLog) {
                                    Log.d("llh", "myself --> continue");
                                }
                                continue;
                            }
                            // Marks the SDK conversation read for every message from another user,
                            // even though the local row is saved as unread.
                            timMessages.get(i).getConversation().setReadMessage();

                            // A returned model with a null user id means the sender is not in the
                            // local user table, i.e. a stranger.
                            UserModel te = database.getUser(timMessages.get(i).getSender());
                            if (te.getUserId() == null) {
                                if (!unreadCounts.containsKey(timMessages.get(i).getSender())) {
                                    unreadCounts.put(timMessages.get(i).getSender(), 1);
                                    // Only the first unseen message from a stranger starts a
                                    // profile fetch; the count lets the fetch callback report how
                                    // many arrived meanwhile.
                                    fetchUserInfo(timMessages.get(i), MyApplication.getLoginUserId(), timMessages.get(i).getSender());
                                } else {
                                    unreadCounts.put(timMessages.get(i).getSender(), unreadCounts.get(timMessages.get(i).getSender()) + 1);
                                }
                            }
                            // Runs for strangers too; the save methods then fall back to
                            // message.getSender() for ids, and the UI is notified later by the
                            // fetch callback.
                            handleMessage(timMessages.get(i), te);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });


            TIMManager.getInstance().setConnectionListener(new TIMConnListener() {
                @Override
                public void onConnected() {
                    if (debugLog) {
                        Log.d("llh", "connected");
                    }
                }

                @Override
                public void onDisconnected(int code, String desc) {
                    if (debugLog) {
                        Log.d("llh", "disconnected");
                    }
                    // Clearing the flag lets the login check in onCreate log in again when the
                    // service is next created.
                    MyApplication.imConnected = false;
                }

                @Override
                public void onWifiNeedAuth(String name) {

                }
            });

            TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
                @Override
                public void onForceOffline() {
                    //首先断开本地数据库连接
                    //清空用户ID和当前登录状态
                    if (debugLog) {
                        Log.d("llh", "it_receiver 异常登录");
                    }

                    LocalDataManager database = new LocalDataManager();
                    database.close();

                    MyApplication.setUserId("0");
                    MyApplication.setLoginState("-1");
                    MyApplication.imConnected = false;

                    Intent t = new Intent(Constants.TI_ACTION);
                    sendBroadcast(t);
                }

                @Override
                public void onUserSigExpired() {

                }
            });

            TIMManager.getInstance().disableCrashReport();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //event 0：收到新消息  1：好友申请
    private void notifyUi(int event, TIMMessage message, UserModel te, String count) {
        // Event 0 broadcasts a new chat message and may notify; event 1 broadcasts the unread
        // friend-application count and always notifies. Any other event value sends nothing.
        Intent it = null;
        try {
            // Computed once up front for both the broadcast extra and the notification text.
            String last = getMessageText(message);
            if (event == 0) {
                //接收到新消息
                it = new Intent(dataChangedAction);
                it.putExtra("resource", "0");
                it.putExtra("user_name", te.getUserName());
                it.putExtra("user_icon", te.getUserIcon());
                it.putExtra("user_id", message.getSender());
                it.putExtra("is_self", "0");
                it.putExtra("last_content", last);
                // The SDK timestamp is in seconds; multiplying by 1000 gives milliseconds, e.g.
                // 1000 becomes "1000000".
                it.putExtra("time", "" + message.timestamp() * 1000);
                it.putExtra("count", count);

                // No notification for an empty user name. With the screen off one is always shown;
                // with it on, only when notifyEnabled and isSelfSent are both true. isSelfSent was
                // set by handleMessage for this same message just before.
                if (!"".equals(te.getUserName())) {
                    if (screenOff) {
                        showNotification(te.getUserName(), last, te.getUserId(), te.getUserIcon());
                    } else if (notifyEnabled) {
                        if (isSelfSent) {
                            showNotification(te.getUserName(), last, te.getUserId(), te.getUserIcon());
                        }
                    }
                }
            } else if (1 == event) {
                //好友申请，已保存到好友申请数据库，通知更新未读申请数量
                it = new Intent(newApplyAction);
                // Counted after handleMessage has saved the new apply record, so the figure
                // includes this application.
                it.putExtra("unread_apply_counts", "" + database.countUnreadApplyRecords(MyApplication.getLoginUserId()));

                // Friend applications notify without checking screenOff or notifyEnabled.
                showNotification(te.getUserName(), "想加你为好友", te.getUserId(), te.getUserIcon());
            }
            if (it != null) {
                getApplicationContext().sendBroadcast(it);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Summarises only the first element: text as-is, fixed labels for image and sound, and "[链接] "
     * plus title for link custom messages. Every other custom type, any other element type and any
     * exception give "".
     */
    private String getMessageText(TIMMessage message){
        try{
            if (message.getElement(0).getType() == TIMElemType.Text) {
                return ((TIMTextElem) message.getElement(0)).getText();
            } else if (message.getElement(0).getType() == TIMElemType.Image) {
                return "[图片]";
            } else if (message.getElement(0).getType() == TIMElemType.Sound) {
                return "[语音]";
            } else if (message.getElement(0).getType() == TIMElemType.Custom) {
                if(gson == null){
                    gson = new Gson();
                }
                // The custom payload is JSON bytes turned into a String with the platform default
                // charset before Gson parses it.
                String data = new String(((TIMCustomElem) message.getElement(0)).getData());
                CustomModel customModel = gson.fromJson(data, CustomModel.class);

                if(linkType.equals(customModel.getType())){
                    return "[链接] " + customModel.getLinkInfoData().getTitle();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //保存收到的消息
    private void handleMessage(final TIMMessage message, final UserModel te) {

        if (this.debugLog) {
            Log.i("llh", "saveData ");
        }
        try {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);//可以方便地修改日期格式
            }

            // Both fields are instance-wide and overwritten per message, so they must be set
            // before any save or notifyUi call for this message.
            sentFlag = "0";
            // Compared with the IM user id. A sender different from it sets isSelfSent true and
            // sentFlag "1", which notifyUi and the temp-message unread count then use.
            if (!MyApplication.getImUserId().equals(message.getSender())) {
                //这个会传进 notifyUi
                isSelfSent = true;
                sentFlag = "1";
            } else {
                isSelfSent = false;
                sentFlag = "0";
            }

            if (gson == null) {
                gson = new Gson();
            }

            // Receives the friend id chosen by saveTextMessage; the image and sound branches fill
            // it in locally.
            FriendModel friendModel = new FriendModel();
            // Only the first element of a message is considered; further elements are ignored.
            if (message.getElement(0).getType() == TIMElemType.Text) {
                saveTextMessage(message, te, friendModel, dateFormat, textType, ((TIMTextElem) message.getElement(0)).getText());
            } else if (message.getElement(0).getType() == TIMElemType.Image) {
                if (te.getUserId() != null) {//说明不是存在保存本地过
                    friendModel.setFriendId(te.getUserId());
                    friendModel.setFriendName(te.getUserName());

                    // Known senders are announced before the image is saved; strangers are
                    // announced by fetchUserInfo once their profile arrives.
                    notifyUi(0, message, te, "1");
                } else {//这是陌生人，临时聊天，没有进行本地操作呢
                    friendModel.setFriendId(message.getSender());
                }

                TIMImageElem elem = (TIMImageElem) message.getElement(0);
                if (debugLog) {
                    Log.d("llh", "getImageList : " + elem.getImageList().size());
                }
                String thumbUrl = "", largeUrl = "", originalUrl = "";
                for (TIMImage image : elem.getImageList()) {

                    if (image.getType() == TIMImageType.Thumb) {
                        if (debugLog) {
                            Log.d("llh", "Thumb : " + image.getUrl());
                        }
                        // Appending the current millis gives every download a new local file name.
                        thumbUrl = Constants.CHAT_FILE_PATH + image.getUuid() + System.currentTimeMillis() + ".jpg";

                        // 下载图片
                        final File thumbImage = new File(thumbUrl);
                        if (!thumbImage.exists()) {
                            // The download is asynchronous, so saveImageMessage below stores this
                            // path before the file exists; readers may briefly find it missing.
                            image.getImage(new TIMValueCallBack<byte[]>() {
                                @Override
                                public void onSuccess(byte[] data) {
                                    saveThumbnail(data);
                                }

                                @Override
                                public void onError(int code, String desc) {
                                    if (debugLog) {
                                        Log.e("llh", "getThumbPic failed. code: " + code + " errmsg: " + desc);
                                    }
                                }

                                // Creates the chat directory if needed and writes the bytes. A
                                // write failure is only logged, and the database row still points
                                // at the path.
                                public void saveThumbnail(byte[] data) {
                                    if (debugLog) {
                                        Log.d("llh", "getThumbPic success. data size: " + data.length);
                                    }
                                    try {
                                        if(!thumbImage.getParentFile().exists()){
                                            //如果不存在当前目录创建文件夹
                                            thumbImage.getParentFile().mkdirs();
                                        }
                                        FileOutputStream outputStream = new FileOutputStream(thumbImage);
                                        try {
                                            outputStream.write(data);
                                            outputStream.flush();
                                        } finally {
                                            outputStream.close();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        if (debugLog) {
                                            Log.e("llh", "image : error ::: " + e.toString());
                                        }
                                    }
                                }
                            });
                        }

                    } else if (image.getType() == TIMImageType.Large) {
                        if (debugLog) {
                            Log.d("llh", "Large : " + image.getUrl());
                        }
                        // Large and original images are kept as remote URLs only; only the
                        // thumbnail is downloaded.
                        largeUrl = image.getUrl();
                    } else if (image.getType() == TIMImageType.Original) {
                        if (debugLog) {
                            Log.d("llh", "Original : " + image.getUrl());
                        }
                        originalUrl = image.getUrl();
                    }
                }

                //保存聊天数据库
                saveImageMessage(message, te, dateFormat, thumbUrl, largeUrl, originalUrl);
            } else if (message.getElement(0).getType() == TIMElemType.Sound) {//接收语音
                if (te.getUserId() != null) {//说明不是存在保存本地过
                    friendModel.setFriendId(te.getUserId());
                    friendModel.setFriendName(te.getUserName());

                    // As with images, only known senders are announced here, before the sound is
                    // fetched and saved.
                    notifyUi(0, message, te, "1");
                } else {//这是陌生人，临时聊天，没有进行本地操作呢
                    friendModel.setFriendId(message.getSender());
                }

                final TIMSoundElem elem = (TIMSoundElem) message.getElement(0);

                //注意，getSound 接口需要在回调中处理数据
                elem.getSound(new TIMValueCallBack<byte[]>() {//获取语音数据

                    @Override
                    public void onError(int code, String desc) {
                        if (debugLog) {
                            Log.e("llh", "getSound failed. code: " + code + " errmsg: " + desc);
                        }
                    }

                    @Override
                    public void onSuccess(byte[] data) {
                        onSoundReceived(data);
                    }

                    public void onSoundReceived(byte[] data) {
                        if (debugLog) {
                            Log.d("llh", " getSound success");
                        }
                        // The field is written and then read by the SoundSaveThread constructor on
                        // the next line, which keeps its own copy of the reference for the
                        // background write.
                        voiceBytes = data;
                        Thread sst = new SoundSaveThread(message, te);
                        sst.start();
                    }
                });
            } else if (message.getElement(0).getType() == TIMElemType.Custom) {
                // Custom messages carry a JSON payload whose type field selects one of the
                // branches below; unrecognised types are dropped silently.
                String data = new String(((TIMCustomElem) message.getElement(0)).getData());
                if (debugLog) {
                    Log.e("llh", "custom : " + data);
                }

                CustomModel customModel = gson.fromJson(data, CustomModel.class);
                if (applyType.equals(customModel.getType())) {
                    //如果申请人，已在我的好友列表中，则不通知ui
                    if (!database.hasFriend(message.getSender())) {
                        ApplyMessageModel applyMessageModel = customModel.getData();
                        if (debugLog) {
                            Log.d("llh", "model : " + applyMessageModel.toString());
                        }

                        ApplyRecordModel model = new ApplyRecordModel();
                        model.setUserId(MyApplication.getLoginUserId());
                        model.setFriendId(applyMessageModel.getFriendId());
                        model.setFriendName(applyMessageModel.getFriendName());
                        model.setFriendIcon(applyMessageModel.getFriendIcon());
                        model.setApplyId(applyMessageModel.getApplyId());
                        model.setApplyMessage(applyMessageModel.getApplyDes());
                        model.setApplyDate(applyMessageModel.getApplyTime());
                        // A new record starts with apply status "0" and read status "0", i.e.
                        // pending and unread, which countUnreadApplyRecords in notifyUi then
                        // includes.
                        model.setApplyStatus("0");
                        model.setReadStatus("0");
                        database.saveApplyRecord(model);

                        UserModel userModel = new UserModel();
                        userModel.setUserId(applyMessageModel.getFriendId());
                        userModel.setUserName(applyMessageModel.getFriendName());
                        userModel.setUserIcon(applyMessageModel.getFriendIcon());

                        // The user model is built from the payload rather than the local lookup,
                        // because an applicant is normally a stranger with no local row.
                        notifyUi(1, message, userModel, "1");
                    }
                } else if (agreeType.equals(customModel.getType())) {//对方同意了好友申请
                    ApplyMessageModel applyMessageModel = customModel.getData();

                    // Acceptance of our request shows a notification and broadcasts
                    // NEW_FRIEND_ACTION with the new friend's id; nothing is written to the
                    // database here.
                    showNotification(applyMessageModel.getFriendName(), "  同意了我的加好友请求", applyMessageModel.getFriendId(), applyMessageModel.getFriendIcon());
                    Intent it = new Intent(NewFriendsActivity.NEW_FRIEND_ACTION);
                    it.putExtra("new_friend_id", applyMessageModel.getFriendId());
                    sendBroadcast(it);

                    if (debugLog) {
                        Log.d("llh", "通过申请");
                    }
                } else if (profileSubmitType.equals(customModel.getType())) {
                    CheckMessageModel checkMessageModel = customModel.getCheckData();

                    if (debugLog) {
                        Log.d("llh", "" + gson.toJson(checkMessageModel));
                    }

                    //显示在聊天界面
                    saveTextMessage(message, te, friendModel, dateFormat, profileType,
                            checkMessageModel.getClassName() + " 的 “" + checkMessageModel.getStuName() + "” 提交了资料，去看看吧");

                } else if (dynamicType.equals(customModel.getType())) {
                    DynamicNewMsgModel dynamicNewMsgModel = customModel.getDynamicNewMsgData();
                    if (debugLog) {
                        Log.e("llh", "dynamicNewMsgModel : " + dynamicNewMsgModel.toString());
                    }

                    // Dynamic-feed notices bypass the chat tables and go to their own table via
                    // saveDynamicMsg.
                    saveDynamicMsg(dynamicNewMsgModel);

                    //显示在动态界面
                } else if (notifyOnType.equals(customModel.getType())) {
                    // A remote switch: "1" is the vibrate-plus-sound setting and "0" below is
                    // silent, per the codes in showNotification; the broadcast lets open screens
                    // refresh.
                    MyApplication.setNotifySetting("1");
                    sendBroadcast(new Intent(MyApplication.notifySettingAction));
                } else if (notifyOffType.equals(customModel.getType())) {
                    MyApplication.setNotifySetting("0");
                    sendBroadcast(new Intent(MyApplication.notifySettingAction));
                } else if (linkType.equals(customModel.getType())) {
                    LinkInfoModel linkInfoModel = customModel.getLinkInfoData();

                    // Link messages are stored as text rows with the same "[链接] " prefix that
                    // getMessageText builds for the conversation list.
                    saveTextMessage(message, te, friendModel, dateFormat, linkType, "[链接] " + linkInfoModel.getTitle());
                } else if (communityType.equals(customModel.getType())) {
                    CommunityNewMsgModel communityNewMsgModel = customModel.getTopicMsgData();

                    saveCommunityMsg(communityNewMsgModel);
                } else if (refreshType.equals(customModel.getType())) {
                    // A refresh message only triggers a broadcast; nothing is stored.
                    sendBroadcast(new Intent(MyApplication.refreshListAction));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves one incoming text-like message as a chat row and updates the conversation's temp row;
     * known senders are announced first through notifyUi.
     */
    private void saveTextMessage(TIMMessage message, UserModel te, FriendModel friendModel, SimpleDateFormat dateFormat, String msgType, String message1) {
        try {
            if (te.getUserId() != null) {//说明不是存在保存本地过
                friendModel.setFriendId(te.getUserId());
                notifyUi(0, message, te, "1");
            } else {//这是陌生人，临时聊天，没有进行本地操作呢
                friendModel.setFriendId(message.getSender());
            }

            ChatModel model = new ChatModel();
            // A null SDK message id is stored as "" in the chat row, while the temp row below
            // takes the raw value.
            if (message.getMsgId() != null) {
                model.setMsgId(message.getMsgId());
            } else {
                model.setMsgId("");
            }
            model.setUserId(MyApplication.getLoginUserId());//本地用户名
            model.setSendStatus("");
            // Incoming messages are saved unread; sendStatus stays empty because it applies to
            // outgoing messages.
            model.setReadStatus("" + 0);//收到的消息是未读的
            model.setTime("" + message.timestamp() * 1000);
            // Both the raw millisecond time and a formatted display string are stored, e.g. "03-07
            // 14:05".
            model.setDisplayTime(dateFormat.format(new Date(message.timestamp() * 1000)));
            model.setIsSelf(message.isSelf() ? "1" : "0");
            model.setIsGroup("0");
            // The peer's id: the local user's id for known senders, otherwise the message sender.
            model.setToId(friendModel.getFriendId());
            model.setType(msgType);
            model.setContent(message1);
            model.setLargeImage("");
            model.setOriginalImage("");
            if (debugLog) {
                Log.d("llh", model.toString());
            }
            database.saveChatMessage(model);

            //更新时间/消息，更新未读消息数
            TempMessageModel tempMessageModel = new TempMessageModel();
            tempMessageModel.setUserId(MyApplication.getLoginUserId());
            tempMessageModel.setChatWith(message.getSender());
            tempMessageModel.setType(msgType);
            tempMessageModel.setLastContent(message1);
            tempMessageModel.setTime("" + message.timestamp() * 1000);
            tempMessageModel.setDisplayTime(dateFormat.format(new Date(message.timestamp() * 1000)));
            tempMessageModel.setIsGroup("0");
            tempMessageModel.setMsgId(message.getMsgId());//消息记录本地标记
            // Known senders get read status "0"; strangers get "-1", marking a temporary chat with
            // no saved profile.
            if (te.getUserId() != null) {
                tempMessageModel.setReadStatus("0");
            } else {
                tempMessageModel.setReadStatus("-1");
            }
            // Writes this message's flag ("1" or "0") rather than a running total; any
            // accumulation is left to saveTempMessage.
            tempMessageModel.setUnreadCounts(sentFlag);
            tempMessageModel.setIsSelf(message.isSelf() ? "1" : "0");
            database.saveTempMessage(tempMessageModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same row layout as saveTextMessage but with the thumbnail path as content; the peer id is
     * always the sender, and notifyUi is left to handleMessage.
     */
    private void saveImageMessage(TIMMessage message, UserModel te, SimpleDateFormat dateFormat, String thumbPath, String largeImage, String originalImage) {
        try {
            ChatModel model = new ChatModel();
            if (message.getMsgId() != null) {
                model.setMsgId(message.getMsgId());
            } else {
                model.setMsgId("");
            }
            model.setUserId(MyApplication.getLoginUserId());//本地用户名
            model.setSendStatus("");
            model.setReadStatus("" + 0);
            model.setTime("" + message.timestamp() * 1000);
            model.setDisplayTime(dateFormat.format(new Date(message.timestamp() * 1000)));
            model.setIsSelf(message.isSelf() ? "1" : "0");
            model.setIsGroup("0");
            model.setToId(message.getSender());
            model.setType(imageType);
            model.setContent(thumbPath);//缩略图本地路径
            model.setLargeImage(largeImage);
            model.setOriginalImage(originalImage);
            database.saveChatMessage(model);

            //更新时间/消息，更新未读消息数
            TempMessageModel tempMessageModel = new TempMessageModel();
            tempMessageModel.setUserId(MyApplication.getLoginUserId());
            tempMessageModel.setChatWith(message.getSender());
            tempMessageModel.setType(imageType);
            tempMessageModel.setLastContent("[图片]");
            tempMessageModel.setTime("" + message.timestamp() * 1000);
            tempMessageModel.setDisplayTime(dateFormat.format(new Date(message.timestamp() * 1000)));
            tempMessageModel.setIsGroup("0");
            tempMessageModel.setMsgId(message.getMsgId());//消息记录本地标记

            if (te.getUserId() != null) {
                tempMessageModel.setReadStatus("0");
            } else {
                tempMessageModel.setReadStatus("-1");
            }
            tempMessageModel.setUnreadCounts(sentFlag);
            tempMessageModel.setIsSelf(message.isSelf() ? "1" : "0");
            database.saveTempMessage(tempMessageModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by handleMessage for each message and read by notifyUi to decide on a notification while
     * the screen is on.
     */
    private boolean isSelfSent;
    /**
     * Created in initImListeners and lazily in handleMessage and getMessageText, so parsing works
     * even if setup order differs.
     */
    private Gson gson;

    //语音消息保存异步线程
    private class SoundSaveThread extends Thread {//保存相对路径

        /**
         * Each thread gets its own formatter, since SimpleDateFormat is not safe to share between
         * threads.
         */
        final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);//可以方便地修改日期格式

        private TIMMessage message;
        private UserModel te;
        /**
         * Captures voiceBytes at construction, so a later sound message overwriting the field does
         * not change what this thread writes.
         */
        private final byte[] voiceData = voiceBytes;

        public SoundSaveThread(TIMMessage message, UserModel te) {
            this.message = message;
            this.te = te;
        }

        @Override
        public void run() {
            super.run();
            try {
                TempMessageModel tempMessageModel = new TempMessageModel();
                tempMessageModel.setUserId(MyApplication.getLoginUserId());
                tempMessageModel.setChatWith(message.getSender());
                tempMessageModel.setType(soundType);
                tempMessageModel.setTime("" + message.timestamp() * 1000);
                tempMessageModel.setDisplayTime(dateFormat.format(new Date(message.timestamp() * 1000)));
                tempMessageModel.setIsGroup("0");
                tempMessageModel.setMsgId(message.getMsgId());//消息记录本地标记
                if (te.getUserId() != null) {
                    tempMessageModel.setReadStatus("0");
                } else {
                    tempMessageModel.setReadStatus("-1");
                }
                // Reads the shared sentFlag when the thread runs, not when it was created.
                tempMessageModel.setUnreadCounts(sentFlag);
                tempMessageModel.setIsSelf(message.isSelf() ? "1" : "0");

                // A millisecond-based file name; the absolute file goes under CHAT_FILE_PATH/audio
                // while the chat row stores only "_doc/audio/" plus the same name.
                String amr = System.currentTimeMillis() + ".amr";
                String filePath = Constants.CHAT_FILE_PATH + "/" + "audio" + "/" + amr;
                byte[] data = voiceData;
                try {
                    File file = new File(filePath);

                    if (!file.getParentFile().exists()) {
                        //如果不存在当前目录创建文件夹
                        file.getParentFile().mkdirs();
                    }

                    FileOutputStream outStream;
                    outStream = new FileOutputStream(file);
                    try {
                        outStream.write(data);
                        outStream.flush();
                    } finally {
                        outStream.close();
                    }

                    // Both rows are saved only after the audio file is written, so a write failure
                    // leaves this message out of the chat and conversation tables.
                    ChatModel model = new ChatModel();
                    if (message.getMsgId() != null) {
                        model.setMsgId(message.getMsgId());
                    } else {
                        model.setMsgId("");
                    }
                    model.setUserId(MyApplication.getLoginUserId());//本地用户名
                    model.setSendStatus("");
                    model.setReadStatus("" + 0);
                    model.setTime("" + message.timestamp() * 1000);
                    model.setDisplayTime(dateFormat.format(new Date(message.timestamp() * 1000)));
                    model.setIsSelf(message.isSelf() ? "1" : "0");
                    model.setIsGroup("0");
                    model.setToId(message.getSender());
                    model.setType(soundType);

                    //以相对路径存放
                    model.setContent("_doc/audio/" + amr);
                    model.setLargeImage("");
                    model.setOriginalImage("");
                    database.saveChatMessage(model);

                    tempMessageModel.setLastContent("[语音]");
                    database.saveTempMessage(tempMessageModel);

                    if (debugLog) {
                        Log.d("llh", "file path : " + file.getAbsolutePath());
                    }
                } catch (IllegalArgumentException e) {
                    if (debugLog) {
                        Log.e("llh", "ptt paly  failed" + e.toString());
                    }
                } catch (IOException e) {
                    if (debugLog) {
                        Log.e("llh", "ptt paly  failed" + e.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //获取用户信息的请求参数
    public String getUserViewJson(String current_uid, String user_id) throws JSONException {//当前操作的登陆者id，查询的好友id
        // Request body for the "userView" action, e.g.
        // {"action":"userView","current_uid":"12","user_id":"34"}, sent by fetchUserInfo.
        JSONObject getInfoJSONObject = new JSONObject();
        getInfoJSONObject.put("action", "userView");
        getInfoJSONObject.put("current_uid", current_uid);
        getInfoJSONObject.put("user_id", user_id);

        if (debugLog) {
            Log.e("llh", "getInfoJSONObject.toString() >>> " + getInfoJSONObject.toString());
        }
        return getInfoJSONObject.toString();
    }

    //陌生人发来消息时，获取其用户信息并存入本地数据库
    public void fetchUserInfo(final TIMMessage message, final String current_uid, final String user_id) {
        if (debugLog) {
            Log.d("llh", "friendId : " + user_id);
        }

        // Looks up a stranger's profile on the server, saves it as a non-friend user and announces
        // the pending messages. onNewMessages calls this only for the first unseen message from
        // each sender.
        try {
            AjaxCallBack callBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        // The raw response is passed through ResponseDecoder before parsing, so
                        // the server body is not plain JSON.
                        String jsonStr = ResponseDecoder.decode(result);
                        JSONObject decodeJson = new JSONObject(jsonStr);
                        if (debugLog) {
                            Log.e("llh", "json >>> " + decodeJson);
                        }
                        // Only result "0" with a non-empty data object is handled; any other
                        // response leaves the unreadCounts entry in place with no UI update.
                        if ("0".equals(decodeJson.getString("result"))) {
                            if ("".equals(decodeJson.getString("data")) || decodeJson.getString("data") == null) {
                                //未获取到该数据
                            } else {
                                JSONObject data = new JSONObject(decodeJson.getString("data"));
                                UserModel userModel = new UserModel();
                                userModel.setUserId(data.getString("user_id"));
                                userModel.setUserName(data.getString("real_name"));
                                userModel.setUserIcon(data.getString("icon"));
                                // chatWith "-1" and isFriend "0" mark a saved stranger rather than
                                // a friend.
                                userModel.setChatWith("-1");
                                userModel.setIsFriend("0");

                                database.saveUser(userModel);

                                // If three messages arrived before the response, the entry holds 3
                                // and notifyUi gets "3". Removing it lets later messages find the
                                // saved user locally instead of counting again.
                                String temp_unread = "1";
                                if (unreadCounts.containsKey(userModel.getUserId())) {
                                    temp_unread = "" + unreadCounts.get(userModel.getUserId());
                                    unreadCounts.remove(userModel.getUserId());
                                }
                                // Announces only the first message, with the accumulated count;
                                // later messages saved meanwhile were never announced
                                // individually.
                                notifyUi(0, message, userModel, temp_unread);//好友头像，好友名字
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, int strMsg, String variableString) {
                    super.onFailure(t, strMsg, variableString);
                    if (debugLog) {
                        Log.d("llh", "" + strMsg + " : " + variableString);
                    }
                }
            };

            String putData = "";
            // With no login user id no request is sent, and the sender's unreadCounts entry stays,
            // so later messages only add to it.
            if (!"".equals(current_uid)) {
                putData = getUserViewJson(current_uid, user_id);
                ApiRequest.postToServer(putData, callBack);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //保存动态新消息
    private void saveDynamicMsg(DynamicNewMsgModel dynamicNewMsgModel) {
        // Saves the dynamic notice as unread, then broadcasts the new unread total and the latest
        // sender icon, which is also stored in MyApplication for screens not yet open.
        try {
            dynamicNewMsgModel.setReadStatus("0");
            database.saveDynamicNewMsg(dynamicNewMsgModel);

            Intent dynamicIntent = new Intent(MyApplication.dynamicMsgAction);
            dynamicIntent.putExtra(MyApplication.dynamicCountExtra, database.countUnreadDynamicMsgs(MyApplication.getLoginUserId()));
            dynamicIntent.putExtra("user_icon", dynamicNewMsgModel.getUserIcon());
            MyApplication.setDynamicUserIcon(dynamicNewMsgModel.getUserIcon());
            getApplicationContext().sendBroadcast(dynamicIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //保存社区消息
    private void saveCommunityMsg(CommunityNewMsgModel communityNewMsgModel) {
        // Same flow as saveDynamicMsg but for community topic messages: save as unread, broadcast
        // the unread count and icon, and store the icon in MyApplication.
        try {
            communityNewMsgModel.setReadStatus("0");
            database.saveCommunityNewMsg(communityNewMsgModel);

            Intent communityIntent = new Intent(MyApplication.communityMsgAction);
            communityIntent.putExtra(MyApplication.communityCountExtra, database.countUnreadCommunityMsgs(MyApplication.getLoginUserId()));
            communityIntent.putExtra("user_icon", communityNewMsgModel.getUserIcon());
            MyApplication.setCommunityUserIcon(communityNewMsgModel.getUserIcon());
            getApplicationContext().sendBroadcast(communityIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
