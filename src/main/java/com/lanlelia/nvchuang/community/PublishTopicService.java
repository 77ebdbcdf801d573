/*
 * Publishes a community topic in the background: it reads a saved topic draft from the start
 * intent, uploads each picked image to Qiniu storage one after another, then posts the topic with
 * the collected image URLs to the server. A custom notification shows progress and is updated in
 * place under one id per publish. The uploads form a chain: each success callback records the
 * image's URL and starts the next upload until the count reaches the number of images, then the
 * JSON body is built and submitted. Outcomes go through a Handler as delayed messages that cancel
 * the progress notice, broadcast the result with a topic model, and show a short final notice.
 */
package com.lanlelia.nvchuang.community;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.database.LocalDataManager;
import com.lanlelia.nvchuang.community.used.CommunityTopicModel;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.community.used.DynamicModel;
import com.lanlelia.nvchuang.community.used.MySchoolModel;
import com.lanlelia.nvchuang.community.used.PublishTopicModel;
import com.lanlelia.nvchuang.community.used.StringUtils;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;
import com.qiniu.token.Token;
import com.qiniu.utils.QiniuException;

import http.AjaxCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Each instance carries one publish from start to final notice. Its fields hold that publish's
 * state, and only the notification counter is shared between instances.
 */
public class PublishTopicService extends Service {

    /**
     * Shared by every instance. It is incremented once per handled start, so the first publish
     * gets id 1, the next gets 2, and so on.
     */
    private static int lastNotificationId = 0;
    private int notificationId;
    private NotificationManager notificationManager;
    private RemoteViews remoteViews;
    private NotificationCompat.Builder notificationBuilder;
    private Notification notification;

    /**
     * Once this is set, the instance counts as busy, and the first check in onStartCommand hands
     * later starts to a new instance.
     */
    private PublishTopicModel topicModel;
    private String isChild;//为"1"时结果广播的action追加后缀

    /**
     * Starts as the draft's id. On a successful submit it is replaced by the server's insert_id,
     * and then sent as new_topic_id in the result broadcast.
     */
    private String topicId;

    /**
     * Serves both as the index of the image to upload next and as the count of finished uploads in
     * the current chain.
     */
    private int uploadedCount = 0;
    /**
     * Remote URLs in the order the local images were picked. It is filled only after every upload
     * has finished, and it is read when building the request and the result model.
     */
    private List<String> uploadedImages = new ArrayList<>();
    private ArrayList<String> localImagePaths = new ArrayList<>();// 原图本地路径
    /**
     * Maps a local image path to the URL built from its upload response.
     */
    private HashMap<String, String> uploadedUrls;//已上传图片
    private String uploadKey = "";//标识最后一次上传的图片，回调方法中只响应此次上传的图片
    private HashMap<Integer, String> imageUrlsByIndex;//图片地址集合，按选择图片的顺序

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is used only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The fields hold one publish. Once they are taken, a later start runs in an instance of
        // its own, so a publish still uploading keeps its topic, images and notification.
        if (null != topicModel) {
            PublishTopicService publish = new PublishTopicService();
            // Gives the directly constructed object a base context, so the system-service,
            // resource and package calls below work on it.
            publish.attachBaseContext(getBaseContext());
            return publish.onStartCommand(intent, flags, startId);
        }

        try {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            remoteViews = new RemoteViews(getPackageName(), R.layout.publish_topic_notification);

            notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
            notificationBuilder.setContentTitle("正在发布...");
            // The static counter gives each start its own notification id, which this instance keeps
            // for every later update and cancel.
            notificationId = ++lastNotificationId;
            // Shows this publish's id as the notification's number.
            notificationBuilder.setNumber(notificationId);
            notificationBuilder.setTicker("正在发布...");
            notificationBuilder.setContent(remoteViews);
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setSmallIcon(R.drawable.ic_menu_send);
            Bitmap largeIconBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.icon);
            notificationBuilder.setLargeIcon(largeIconBitmap);

            notification = notificationBuilder.build();
            // Lets the user dismiss the notice by tapping it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(notificationId, notification);

            if (null != intent.getExtras()) {
                // When the extra is absent, the default "0" sends the result on the plain action.
                isChild = intent.getExtras().getString("is_child", "0");
            } else {
                isChild = "0";
            }

            Gson gson = new Gson();
            topicModel = (PublishTopicModel) intent.getSerializableExtra("model");
            topicId = topicModel.getTopicId();
            // The draft keeps its image paths as a JSON array string; for example,
            // ["/a.jpg","/b.jpg"] becomes a list of two paths.
            localImagePaths = gson.fromJson(topicModel.getImagePaths(), new TypeToken<List<String>>() {
            }.getType());

            if (localImagePaths.size() > 0) {
                // A single image shows a percentage, which onProcess then advances. Several images
                // show a count such as 1/3 instead, which each finished upload moves on.
                if (1 == localImagePaths.size()) {
                    notification.contentView.setTextViewText(R.id.curr_progress_tv, "正在发布...1%");
                    notification.contentView.setProgressBar(R.id.curr_progress_bar, 100, 1, true);
                } else {
                    notification.contentView.setTextViewText(R.id.curr_progress_tv, "正在发布...1/" + localImagePaths.size());
                }
                startPublish();//开始发布
            } else {
                // With no images, uploading is skipped and the topic is submitted at once with an
                // empty img_address.
                notification.contentView.setTextViewText(R.id.curr_progress_tv, "正在发布...5%");
                notification.contentView.setProgressBar(R.id.curr_progress_bar, 100, 5, true);
                submitTopic(buildTopicJson());
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Resets the upload state and begins the chain with the first image under a fresh key.
     */
    public void startPublish() {

        try {
            if (null != uploadedImages) {
                uploadedImages.clear();
            }

            DynamicModel dynamicModel = new DynamicModel();

            dynamicModel.setTitle("");
            dynamicModel.setContent("");
            dynamicModel.setAuthorId(MyApplication.getCurrentUserId());
            dynamicModel.setUserName(MyApplication.getUserName());
            dynamicModel.setUserIcon(MyApplication.getUserIcon());
            dynamicModel.setUserCompany(MyApplication.getUserInfo().getCompany());
            dynamicModel.setUserJob(MyApplication.getUserInfo().getJob());
            dynamicModel.setSchoolShortName("");
            dynamicModel.setShareCount("0");
            dynamicModel.setPraiseCount("0");
            dynamicModel.setCommentCount("0");
            dynamicModel.setReadCount("0");
            dynamicModel.setIsPraise("0");
            dynamicModel.setAddTime(System.currentTimeMillis() / 1000 + "");
            dynamicModel.setType("0");
            new MySchoolModel();

            StringBuilder sb = new StringBuilder();
            if (!"".equals(sb.toString())) {
                dynamicModel.setSchoolShortName(sb.toString().substring(0, sb.toString().length() - 1));
            } else {
                dynamicModel.setSchoolShortName("");
            }
            boolean hasImage = localImagePaths.size() != 0 ? true : false;
            if ("".equals("") && "".equals("") && !hasImage && StringUtils.isEmpty("")) {
                Toast.makeText(getApplicationContext(), "请填写内容", Toast.LENGTH_SHORT).show();
            } else if (hasImage) {
                // Recreates the counters and maps, so nothing from an earlier chain is carried
                // into this one.
                uploadedCount = 0;
                uploadedImages = null;
                uploadedImages = new ArrayList<String>();
                uploadedUrls = null;
                uploadedUrls = new HashMap<>();
                imageUrlsByIndex = null;
                imageUrlsByIndex = new HashMap<>();
                for (int i = 0; i < localImagePaths.size(); i++) {
                    imageUrlsByIndex.put(i, localImagePaths.get(i));
                }
                // A new key such as "s:" plus the current millis makes callbacks from any earlier
                // chain fail the key check in onSuccess.
                uploadKey = "s:" + System.currentTimeMillis();
                uploadFile(uploadKey);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //上传指定图片
    private void uploadFile(final String key) {
        try {
            // Passed to putFile as the object key.
            final String token = IO.UNDEFINED_KEY;
            // A token is fetched before each upload and stored in the shared application field
            // that putFile reads.
            MyApplication.uploadToken = Token.getUploadToken(MyApplication.bucketName);
            PutExtra extra = new PutExtra();
            extra.params = new HashMap<String, String>();
            extra.params.put("x:a", "测试中文信息");

            // After two successes uploadedCount is 2, so this call takes the third picked image.
            final String imagePath = localImagePaths.get(uploadedCount);
            String savePath = "";

            // Uploads a down-sampled JPEG copy written to the image folder, not the original file.
            savePath = saveBitmapToFile(decodeSampledBitmap(imagePath));

            File file = new File(savePath);
            IO.putFile(MyApplication.uploadToken, token, file, extra, new JSONObjectRet() {

                @Override
                public void onProcess(long uploaded, long total) {
                    super.onProcess(uploaded, total);

                    // Only a single-image publish shows byte progress. With several images, the
                    // notice is re-posted unchanged here.
                    if (1 == localImagePaths.size()) {
                        if (uploaded == total) {
                            notification.contentView.setTextViewText(R.id.curr_progress_tv, "正在发布...99%");
                            notification.contentView.setProgressBar(R.id.curr_progress_bar, 100, 99, true);
                        } else if (0 == uploaded) {
                            notification.contentView.setTextViewText(R.id.curr_progress_tv, "正在发布...2%");
                            notification.contentView.setProgressBar(R.id.curr_progress_bar, 100, 2, true);
                        } else {
                            // For example, 300 of 1200 bytes gives 100*300/1200 = 25, and *100/100
                            // keeps it at 25, so "25%" is shown.
                            notification.contentView.setTextViewText(R.id.curr_progress_tv, "正在发布..." + Integer.parseInt((100 * uploaded / total * 100 / 100) + "") + "%");
                            notification.contentView.setProgressBar(R.id.curr_progress_bar, 100, Integer.parseInt((100 * uploaded / total * 100 / 100) + ""), true);
                        }
                    }
                    notificationManager.notify(notificationId, notification);
                }

                @Override
                public void onSuccess(JSONObject response) {
                    // Ignores results from a chain whose key has since been replaced.
                    if (key.equals(uploadKey)) {
                        String hashKey = response.optString("hash", "");
                        // The public URL is the configured image domain plus the hash returned by
                        // the upload.
                        String imageUrl = "http://" + MyApplication.imageDomain + "/" + hashKey;
                        int size = localImagePaths.size();
                        for (int i = 0; i < size; i++) {
                            // Keyed by path, so if the same path was picked twice, the later
                            // upload's URL is what both positions get when uploadedImages is
                            // filled.
                            if (localImagePaths.get(i).equals(imagePath)) {
                                uploadedUrls.put(imagePath, imageUrl);
                                break;
                            }
                        }

                        for (int i = 0; i < size; i++) {
                            if (imagePath.equals(imageUrlsByIndex.get(i))) {
                                imageUrlsByIndex.put(i, imageUrl);
                            }
                        }

                        // While the application flag is set, this success only clears the flag.
                        // The count is not advanced and no further upload is started.
                        if (MyApplication.getInstance().getFlag()) {
                            MyApplication.getInstance().setFlag(false);
                        } else {
                            uploadedCount++;
                            if (1 < size) {
                                notification.contentView.setTextViewText(R.id.curr_progress_tv, "正在发布..." + uploadedCount + "/" + size);
                                notification.contentView.setProgressBar(R.id.curr_progress_bar, 100, 100, true);
                                notificationManager.notify(notificationId, notification);
                            }

                            // All images are done. Every path must have a URL before the topic is
                            // submitted.
                            if (size == uploadedCount) {
                                for (int i = 0; i < localImagePaths.size(); i++) {
                                    String eachImageUrl = uploadedUrls.get(localImagePaths.get(i));
                                    if (StringUtils.isEmpty(eachImageUrl)) {
                                        Toast.makeText(getApplicationContext(), "发送失败请重新发送!", Toast.LENGTH_SHORT).show();
                                        // With any URL missing, a toast is shown and nothing is
                                        // submitted.
                                        return;
                                    }
                                    uploadedImages.add(eachImageUrl);
                                }

                                submitTopic(buildTopicJson());
                            } else {
                                // Continues the chain with the next index under the same key.
                                uploadFile(key);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(QiniuException ex) {
                    // Cancels the progress notice after one second, then shows an "upload failed"
                    // result after three.
                    handler.sendEmptyMessageDelayed(1, 1000);
                    handler.sendEmptyMessageDelayed(4, 3000);
                    Toast.makeText(getApplicationContext(), "上传失败！", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the image folder if needed and writes the bitmap there as a JPEG at quality 50.
     */
    public String saveBitmapToFile(Bitmap bitmap) {
        String path = "";
        try {
            new File(Constants.IMAGE_PATH).mkdirs();
            path = Constants.IMAGE_PATH + generateImageFileName();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The path is returned once it has been built, whether or not the write succeeded. An
        // empty string comes back only if an error happened before that.
        return path;
    }

    private static String generateImageFileName() {
        double random = Math.random() * 100000 + 1;
        int randomNumber = (int) random;
        // The long and the int are added before the string is joined. For example, millis 1000
        // plus random 42 gives "1042.jpg".
        return System.currentTimeMillis() + randomNumber + ".jpg";
    }

    /**
     * 根据图片路径取得按尺寸压缩后的bitmap
     *
     * @return 成功返回bitmap,解码失败返回null
     */
    public static Bitmap decodeSampledBitmap(String pathName) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // First pass: reads only the image size into options, without loading the pixels.
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(pathName, options);
            options.inSampleSize = calculateInSampleSize(options, 720, 1280);
            options.inJustDecodeBounds = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Second pass: decodes the pixels with the chosen sample size. It returns null when
        // decoding fails.
        bitmap = BitmapFactory.decodeFile(pathName, options);
        return bitmap;
    }

    /**
     * Returns 1 when the image fits within reqWidth by reqHeight. Otherwise it returns the smaller
     * of the rounded height and width ratios. For example, a 3000x4000 image against 720x1280
     * gives round(3.125)=3 and round(4.17)=4, so the result is 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        int ratio = 0;
        try {
            int outHeight = options.outHeight;
            int outWidth = options.outWidth;
            ratio = 1;

            if (outHeight > reqHeight || outWidth > reqWidth) {
                final int rheight = Math.round((float) outHeight
                        / (float) reqHeight);
                final int rwidth = Math.round((float) outWidth / (float) reqWidth);

                ratio = rheight < rwidth ? rheight : rwidth;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ratio;
    }


    /**
     * Builds the addTopic request from the draft and the current user. A null content is sent as
     * an empty string.
     */
    public String buildTopicJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "addTopic");
            jsonObject.put("user_id", MyApplication.getCurrentUserId());
            jsonObject.put("community_id", topicModel.getCommunityId());
            jsonObject.put("title", topicModel.getTitle());
            jsonObject.put("content", null == topicModel.getContent() ? "" : topicModel.getContent());

            int size = uploadedImages.size();
            if (size > 0) {
                String images = "";
                // Joins the URLs with commas, so [a, b] becomes "a,b".
                for (int i = 0; i < uploadedImages.size(); i++) {
                    if (i == size - 1) {
                        images += uploadedImages.get(i);
                    } else {
                        images += uploadedImages.get(i) + ",";
                    }
                }
                jsonObject.put("img_address", images);
            } else {
                jsonObject.put("img_address", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Posts the body to the API's base path. The outcome arrives in submitCallback.
     */
    private void submitTopic(String body) {
        new ApiRequest();
        ApiRequest.postToPath("", body, submitCallback);
    }

    /**
     * Decodes the server reply and schedules the matching result messages. Server errors,
     * unparseable replies and network failures all end in the failure result.
     */
    AjaxCallBack<String> submitCallback = new AjaxCallBack<String>() {
        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            try {
                JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(t));
                // A result of "0" means the topic was created, and data carries its new insert_id.
                if ("0".equals(jsonObject.getString("result"))) {
                    JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                    topicId = dataObject.getString("insert_id");
                    // Cancels the progress notice at one second and shows the success result at
                    // three.
                    handler.sendEmptyMessageDelayed(1, 1000);
                    handler.sendEmptyMessageDelayed(0, 3000);

                    LocalDataManager dataManager = new LocalDataManager();
                    dataManager.open(getApplicationContext());
                    // The local draft is removed using the draft's own id, not the new server id.
                    dataManager.deletePublishTopic(MyApplication.getCurrentUserId(), topicModel.getTopicId(), topicModel.getCommunityId());
                    dataManager.close();
                } else {
                    handler.sendEmptyMessageDelayed(1, 1000);
                    handler.sendEmptyMessageDelayed(3, 3000);
                    Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                handler.sendEmptyMessageDelayed(1, 1000);
                handler.sendEmptyMessageDelayed(3, 3000);
                Toast.makeText(getApplicationContext(), "貌似出了点问题", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            handler.sendEmptyMessageDelayed(1, 1000);
            handler.sendEmptyMessageDelayed(3, 3000);
            Toast.makeText(getApplicationContext(), "您的网络不给力～", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Broadcasts the outcome to listeners and briefly replaces the progress notice with the result
     * text and icon. Code 0 marks success and code 2 marks failure.
     */
    private void showPublishResult(int isSuccess, String message) {
        try {
            int topicStatus = R.drawable.publish_topic_success;
            Intent intent = new Intent();

            // A child caller receives the result on the action with the child suffix added.
            if ("1".equals(isChild)) {
                intent.setAction(MyApplication.actionPrefix + "action.add.result" + MyApplication.childSuffix);
            } else {
                intent.setAction(MyApplication.actionPrefix + "action.add.result");
            }
            CommunityTopicModel model = new CommunityTopicModel();
            model.setImages(uploadedImages);
            // The model keeps the draft's id. The server's id travels separately in new_topic_id.
            model.setTopicId(topicModel.getTopicId());

            // Any other code leaves the status unset and keeps the success icon.
            switch (isSuccess) {
                case 0:
                    model.setStatus("0");
                    break;
                case 2:
                    model.setStatus("2");
                    topicStatus = R.drawable.publish_topic_fail;
                    break;
                default:
                    break;
            }
            intent.putExtra("new_topic_id", topicId);
            intent.putExtra("model", model);
            getApplicationContext().sendBroadcast(intent);

            //按发布结果更新通知的图标和文字
            notificationBuilder.setSmallIcon(topicStatus);
            notificationBuilder.setTicker(message);
            notificationBuilder.setContentText(message);
            Bitmap largeIconBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.icon);
            notificationBuilder.setLargeIcon(largeIconBitmap);
            // The builder still holds the progress layout, so its text is replaced with the result
            // message.
            Notification cancelNotification = notificationBuilder.build();
            cancelNotification.contentView.setTextViewText(R.id.curr_progress_tv, message);

            notificationManager.notify(notificationId, cancelNotification);
            // Removes the result notice 1.5 seconds after it is shown.
            handler.sendEmptyMessageDelayed(2, 1500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Message codes: 0 shows success, 3 shows publish failure, 4 shows upload failure, and 1 and 2
     * cancel this instance's notification. The handler runs on the looper of the thread that
     * constructs the service.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showPublishResult(0, "发布成功");
                    break;
                case 1:
                    notificationManager.cancel(notificationId);
                    break;
                case 2:
                    notificationManager.cancel(notificationId);
                    break;
                case 3:
                    showPublishResult(2, "发布失败");
                    break;
                case 4:
                    showPublishResult(2, "上传失败");
                    break;
            }
        }
    };

}
