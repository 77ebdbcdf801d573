/*
 * Runs file uploads to Qiniu storage in the background, shows each upload's progress in a
 * notification, then records the uploaded file on the app's server. Each start that carries a new
 * path is tracked in pathIdMap under its own notification id, tagged with a fresh session string,
 * and handed to uploadFile. A finished upload goes to addFileRecord, which posts a fileAdd request
 * and broadcasts the new file on success. Upload failures and server replies end in
 * updateStatusThenCancel. That method schedules a handler message one second later, which cancels
 * the notification, drops the path and stops the service once no path is left.
 */
package com.lanlelia.nvchuang.community;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;
import com.qiniu.token.Token;
import com.qiniu.utils.QiniuException;

import http.AjaxCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileService extends Service {
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * When true, the key, progress, URL, request and response are written to the log.
     */
    private boolean debugLog = false;
    // 文件上传的 id
    private int notificationId;
    // 文件上传所属的 社区 id
    private String communityId;
    // 文件上传所在的 文件夹 id
    private String parentId;
    // 正在上传文件的大小，用于提交给服务器作记录
    private String fileSize;
    // 保存需要上传的文件，对应 path + id
    private HashMap<String, Integer> pathIdMap;
    // 当前上传会话的标识
    private String uploadSessionTag = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // One builder is shared by all uploads, so each notify posts whatever title, text and
        // progress were last set on it.
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The map is created once and keeps every path whose upload has not finished yet.
            if (pathIdMap == null) {
                pathIdMap = new HashMap<String, Integer>();
            }
            // Taken from the clock in milliseconds, so starts in different milliseconds get
            // different ids. The id keys both the notification and this path's map entry.
            notificationId = (int) System.currentTimeMillis();

            // The first notification shows a fixed 2% until the first progress callback arrives.
            notificationBuilder.setContentTitle("正在上传");
            notificationBuilder.setContentText("2%");
            notificationBuilder.setProgress(100, 2, false);
            notificationBuilder.setTicker("开始上传...");
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setSmallIcon(R.mipmap.notification_icon);
            Bitmap bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.icon);
            notificationBuilder.setLargeIcon(bitmap);

            Notification notification = notificationBuilder.build();
            // Lets the user dismiss this first notification by tapping it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // Missing extras keep the values from an earlier start; the intent is null-checked
            // because a restarted service can be handed none.
            if (intent != null && intent.getStringExtra("community_id") != null) {
                communityId = intent.getStringExtra("community_id");
            }
            if (intent != null && intent.getStringExtra("parent_id") != null) {
                parentId = intent.getStringExtra("parent_id");
            }
            if (intent != null && intent.getStringExtra("file_size") != null) {
                fileSize = intent.getStringExtra("file_size");
            }

            // A null path skips the upload. If no earlier upload is tracked, the check below stops
            // the service.
            if (intent != null && intent.getStringExtra("path") != null && !pathIdMap.containsKey(intent.getStringExtra("path"))) {
                // A path that is already tracked fails the check above, so the same file is not
                // queued twice while its upload runs.
                pathIdMap.put(intent.getStringExtra("path"), notificationId);

                // 用于区分该会话与之前会话
                uploadSessionTag = "s:" + System.currentTimeMillis();

                // The id and tag are passed as arguments, so this upload's callbacks keep them
                // after later starts overwrite the fields.
                uploadFile(notificationId, uploadSessionTag, intent.getStringExtra("path"));
                notificationManager.notify(notificationId, notification);
            }

            // No upload is tracked, so the service stops.
            if (pathIdMap.keySet().size() == 0) {
                this.stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    // 上传 handler，用于取消上传状态栏的 notification
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Only what 0 is handled; arg1 holds the notification id and obj holds the path,
                // both set by updateStatusThenCancel.
                switch (msg.what) {
                    case 0:
                        notificationManager.cancel(msg.arg1);
                        pathIdMap.remove((String) msg.obj);

                        // 所有上传都完成时退出
                        if (pathIdMap.keySet().size() == 0) {
                            UploadFileService.this.stopSelf();
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 上传文件
     *
     * @param notificationId
     * @param uploadSessionTag
     * @param filePath
     */
    private void uploadFile(final int notificationId, final String uploadSessionTag, final String filePath) {
        try {
            // The record takes this start's community, folder and size; a later start changes the fields.
            final String communityId = this.communityId;
            final String parentId = this.parentId;
            final String fileSize = this.fileSize;
            // 七牛用于存放文件唯一标识，除去其中所有空格
            final String key = filePath.substring(filePath.lastIndexOf("/") + 1).replace(" ", "").trim();
            if (debugLog) {
                Log.e("llh", "contains blank : " + key.contains(" ") + " key : " + key);
            }

            // 生成上传 token
            MyApplication.uploadToken = Token.getUploadToken(MyApplication.bucketName);

            // 额外的设置项
            PutExtra extra = new PutExtra();
            // Each upload sends one custom x:a parameter with a fixed text value.
            extra.params = new HashMap<String, String>();
            extra.params.put("x:a", "测试中文信息");

            // 开始上传
            IO.putFile(
                    MyApplication.uploadToken,
                    key,
                    new File(filePath),
                    extra,
                    new JSONObjectRet() {
                        // doneSize: 已传送字节数
                        // totalSize: 总字节数
                        @Override
                        public void onProcess(long doneSize, long totalSize) {
                            super.onProcess(doneSize, totalSize);
                            if (debugLog) {
                                Log.e("llh", "process : " + doneSize + " / " + totalSize);
                            }
                            notificationBuilder.setContentTitle("正在上传: " + key);
                            // Progress uses integer division. doneSize 512 of totalSize 2048 gives
                            // 51200 / 2048 = 25, then 25 * 100 / 100 = 25, shown as 25%.
                            notificationBuilder.setContentText(Integer.parseInt("" + ((doneSize * 100) / totalSize * 100) / 100) + "%");
                            // The same percentage drives the bar, whose maximum is 100.
                            notificationBuilder.setProgress(100, Integer.parseInt("" + ((doneSize * 100) / totalSize * 100) / 100), false);
                            notificationManager.notify(
                                    notificationId,
                                    notificationBuilder.build()
                            );
                        }

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            // The current session and any upload still tracked get a server record
                            // and a delayed cancel.
                            if (uploadSessionTag.equals(UploadFileService.this.uploadSessionTag) || pathIdMap.containsKey(filePath)) {
                                // The key is read back from Qiniu's reply and defaults to an empty
                                // string when the reply has none.
                                String key = jsonObject.optString("key", "");

                                String fileUrl = "http://" + MyApplication.imageDomain + "/" + key;
                                if (debugLog) {
                                    Log.e("llh", "file url : " + fileUrl);
                                }

                                // 文件上传成功后，添加服务器记录
                                addFileRecord(fileUrl, notificationId, "上传成功", filePath, communityId, parentId, fileSize);
                            }
                        }

                        @Override
                        public void onFailure(QiniuException e) {
                            if (debugLog) {
                                Log.e("llh", "onFailure : " + e.getMessage());
                            }
                            // A storage failure skips the server record and goes straight to the
                            // delayed cancel.
                            updateStatusThenCancel(notificationId, "上传失败了 :(", filePath);
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新通知栏状态，且定时取消通知
     *
     * @param notificationId
     * @param tickerText
     */
    private void updateStatusThenCancel(int notificationId, String tickerText, String path) {
        try {
            // The ticker is set on the shared builder and the notification posted again, so the
            // result text appears before the cancel.
            notificationBuilder.setTicker(tickerText);
            notificationManager.notify(notificationId, notificationBuilder.build());

            Message message = new Message();
            message.what = 0;
            message.arg1 = notificationId;
            message.obj = path;
            // One second later the handler cancels this notification and removes the path from the
            // map.
            handler.sendMessageDelayed(message, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 文件上传完成后，提交文件记录到服务器
     *
     * @param fileUrl
     * @param notificationId 用于在上传成功后取消通知
     * @param tickerText     通知栏中的临时文字信息
     */
    private void addFileRecord(final String fileUrl, final int notificationId, final String tickerText, final String path,
            final String communityId, final String parentId, final String fileSize) {
        try {
            // 获取文件后缀
            String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
            String fileType = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")) : "";
            AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        // The raw reply goes through ResponseDecoder.decode before parsing; a
                        // missing result or doc_id key throws and ends in the catch below as a
                        // failure.
                        JSONObject json = new JSONObject(ResponseDecoder.decode(response));
                        if (debugLog) {
                            Log.d("llh", "json : " + json);
                        }
                        // A result of "0" means the server stored the record.
                        if ("0".equals(json.getString("result"))) {
                            // 更新本地列表数据
                            if (json.getString("doc_id") != null) {
                                // The broadcast carries the new document's id, folder, URL, type
                                // and size. Its time is the local time of the broadcast, formatted
                                // in the China locale.
                                Intent intent = new Intent(MyApplication.fileAddedAction);
                                intent.putExtra("doc_id", json.getString("doc_id"));
                                intent.putExtra("parent_id", parentId);
                                intent.putExtra("file_url", fileUrl);
                                intent.putExtra("file_type", fileType);
                                intent.putExtra("file_size", fileSize);
                                intent.putExtra("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis()));
                                sendBroadcast(intent);
                                updateStatusThenCancel(notificationId, tickerText, path);
                            }
                        } else {
                            updateStatusThenCancel(notificationId, "上传失败", path);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        updateStatusThenCancel(notificationId, "上传失败", path);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);


                    // A network or HTTP failure is reported as a failed upload.
                    updateStatusThenCancel(notificationId, "上传失败", path);
                }
            };

            // is_dir "0" marks the record as a file, and file_name holds the full URL rather than
            // the bare name.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", MyApplication.getCurrentUserId());
            jsonObject.put("community_id", communityId);
            jsonObject.put("parent_id", parentId);
            jsonObject.put("file_name", fileUrl);
            jsonObject.put("file_type", fileType);
            jsonObject.put("is_dir", "0");
            jsonObject.put("file_size", fileSize);
            jsonObject.put("action", "fileAdd");
            if (debugLog) {
                Log.e("llh", "jsonObject : " + jsonObject.toString());
            }

            ApiRequest.postToServer(jsonObject.toString(), callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
