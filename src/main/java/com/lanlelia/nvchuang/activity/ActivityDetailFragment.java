/*
 * Runs the management screen for one published activity. It shows the enrolment, read and share
 * counts, toggles whether enrolment is open, shares the activity through the inherited
 * shareToWeChat, exports the registration sheet, downloads the QR code, and opens the preview,
 * edit and community-posting screens. Activity data arrives by broadcast as a model plus its link;
 * the receiver stores them, refreshes the counts and starts an ImageLoadThread that fetches the
 * share thumbnail into imageBytes. Click handlers, the share Handler and the server callbacks all
 * read that shared state, so before the first broadcast they work on the empty model created in
 * initViews.
 */
package com.lanlelia.nvchuang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.BaseCommunityFragment;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.community.used.CustomDialog;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.jiang.WebViewActivity;
import com.lanlelia.nvchuang.model.ActivityDetailModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import http.AjaxCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiRequest.ResultCallback so the fragment itself can be passed to requestApi and
 * receive onSuccess or onError for the action code it sent.
 */
public class ActivityDetailFragment extends BaseCommunityFragment implements View.OnClickListener, ApiRequest.ResultCallback {

    /**
     * Cached root view, kept across onCreateView calls and set to null in onDestroy.
     */
    private View sRootView;
    /**
     * One confirmation dialog reused for every enrolment toggle; showApplyConfirm replaces its
     * button listeners on each call.
     */
    public CustomDialog applyDialog;
    /**
     * Labels for the share dialog, keyed 0 and 1, the same target numbers the handler passes to
     * shareToWeChat.
     */
    private HashMap<Integer, String> shareOptions;
    /**
     * Loading dialog shown while an export or QR request and its file download run.
     */
    public CustomProDialog progressDialog;

    /**
     * Current activity model. Each broadcast replaces it; the main thread and ImageLoadThread both
     * read it.
     */
    private ActivityDetailModel sActivityDetail;
    /**
     * Share thumbnail bytes, null when there is no usable image or loading failed. Volatile
     * because ImageLoadThread writes it while the handler reads it on another thread. It keeps its
     * previous value until a newer loader publishes.
     */
    private volatile byte[] imageBytes = null;
    /**
     * Most recently started loader, read and written only under the fragment's monitor, so that
     * only this thread may publish into imageBytes.
     */
    private ImageLoadThread currentImageThread;

    private String activityUrl;// 活动链接
    /**
     * Timestamp format for exported file names, so repeated downloads of the same activity get
     * names that differ down to the second.
     */
    private SimpleDateFormat dateFormat;

    private TextView applyCountsTv, readCountsTv, shareCountsTv, commentCountsTv, praiseCountsTv;
    private LinearLayout exportLl;
    private ImageView applyIv;
    private TextView applyTv;
    /**
     * Enrolment state to request next, always the opposite of the state shown: "1" when the
     * current state is "0", and "0" when it is "1".
     */
    private String applyState;

    /**
     * Takes no arguments; all data reaches the fragment later through the broadcast.
     */
    public static ActivityDetailFragment newInstance(){
        ActivityDetailFragment content = new ActivityDetailFragment();
        return content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept, so it is inflated and initialised once and then reused by later
        // onCreateView calls of this instance. initViews, including the receiver registration,
        // runs only on that first inflate.
        if (sRootView == null){
            sRootView = inflater.inflate(R.layout.new_manage_activity_fragment, container, false);
            initViews();
        }
        return sRootView;
    }

    /**
     * Builds the share labels, creates the export directories and dialogs, registers the receiver
     * and wires the clicks. Everything runs in one try, so an exception partway leaves every later
     * field null.
     */
    private void initViews(){
        try {
            shareOptions = new HashMap<>();
            shareOptions.put(0, getResources().getString(R.string.share_to_wx_friends));
            shareOptions.put(1, getResources().getString(R.string.share_to_wx_moments));

            // Creates the directories for activity files and exported registration sheets;
            // exportRegistrations writes its .xls files into ACTIVITY_APPLY.
            File activityFile = new File(Constants.ACTIVITY_FILES);
            if (!activityFile.exists()) {
                activityFile.mkdirs();
            }
            File activityApply = new File(Constants.ACTIVITY_APPLY);
            if (!activityApply.exists()){
                activityApply.mkdirs();
            }
            // An empty link and an empty model mean clicks made before the first broadcast still
            // have non-null objects to read.
            activityUrl = "";
            sActivityDetail = new ActivityDetailModel();
            // The dialog theme is looked up at runtime by its resource name in the app's own
            // package.
            progressDialog = new CustomProDialog(getContext(), getResources().getIdentifier("Theme_dialog", "style", getActivity().getPackageName()));
            applyDialog = new CustomDialog(getActivity(), getResources().getIdentifier("Theme_dialog", "style", getActivity().getPackageName()));
            dateFormat = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒", Locale.CHINA);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(NewActivityDetailActivity.detailDataAction);
            // The receiver is registered on the host activity, which is why onDestroy unregisters
            // it through getActivity().
            MyApplication.registerNotExported(getActivity(), updateReceiver, intentFilter);

            applyCountsTv = (TextView)sRootView.findViewById(R.id.manage_apply_counts_tv);
            readCountsTv = (TextView)sRootView.findViewById(R.id.manage_read_counts_tv);
            shareCountsTv = (TextView)sRootView.findViewById(R.id.manage_share_counts_tv);
            commentCountsTv = (TextView)sRootView.findViewById(R.id.manage_comment_counts_tv);
            praiseCountsTv = (TextView)sRootView.findViewById(R.id.manage_praise_counts_tv);

            LinearLayout shareLl = (LinearLayout)sRootView.findViewById(R.id.manage_share_ll);
            exportLl = (LinearLayout)sRootView.findViewById(R.id.manage_export_ll);
            LinearLayout previewLl = (LinearLayout)sRootView.findViewById(R.id.manage_preview_ll);
            LinearLayout downloadLl = (LinearLayout)sRootView.findViewById(R.id.manage_download_qr_code_ll);
            LinearLayout newLl = (LinearLayout)sRootView.findViewById(R.id.manage_new_ll);
            LinearLayout applyLl = (LinearLayout)sRootView.findViewById(R.id.manage_apply_ll);
            applyIv = (ImageView)sRootView.findViewById(R.id.manage_apply_iv);
            applyTv = (TextView)sRootView.findViewById(R.id.manage_apply_tv);
            LinearLayout communityLayoutLl = (LinearLayout)sRootView.findViewById(R.id.manage_community_layout_ll);
            LinearLayout communityLl = (LinearLayout)sRootView.findViewById(R.id.manage_community_ll);

            shareLl.setOnClickListener(this);
            exportLl.setOnClickListener(this);
            previewLl.setOnClickListener(this);
            downloadLl.setOnClickListener(this);
            newLl.setOnClickListener(this);
            applyLl.setOnClickListener(this);
            communityLl.setOnClickListener(this);
            // The community layout is hidden, so communityLl cannot be tapped even though it has a
            // listener.
            communityLayoutLl.setVisibility(View.GONE);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Acts only on detailDataAction broadcasts that carry a non-null model extra; all others are
     * ignored. The link falls back to "" when the extra is missing.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (NewActivityDetailActivity.detailDataAction .equals(action)){
                    if (intent.getSerializableExtra(NewActivityDetailActivity.modelExtra) != null){
                        sActivityDetail = (ActivityDetailModel)intent.getSerializableExtra(NewActivityDetailActivity.modelExtra);
                        Bundle bundle = intent.getExtras();
                        activityUrl = bundle.getString(NewActivityDetailActivity.linkExtra, "");
                        ImageLoadThread loadThread = new ImageLoadThread();//下载分享用的图片
                        // Marking the new thread as current under the lock before starting it
                        // makes any older loader still running drop its result in publishImage.
                        // Example: broadcast A starts T1, then broadcast B starts T2; if T1
                        // finishes after that, its bytes are discarded and only T2's are kept.
                        synchronized (ActivityDetailFragment.this){
                            currentImageThread = loadThread;
                        }
                        loadThread.start();
                        updateCounts();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Created without a looper argument, so messages run on the thread that created the fragment.
     * What codes 273 and 546 choose share target 0 or 1. The shared text is the content with HTML
     * stripped, and the image is the current imageBytes, which may be null.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String shareState = "";
            switch (msg.what){
                case 273:// 分享到微信好友
                    shareState = shareToWeChat(0, sActivityDetail.getTitle(), Html.fromHtml(sActivityDetail.getContent()).toString(), imageBytes, activityUrl);
                    break;
                case 546:// 分享到微信朋友圈
                    shareState = shareToWeChat(1, sActivityDetail.getTitle(), Html.fromHtml(sActivityDetail.getContent()).toString(), imageBytes, activityUrl);
                    break;
            }
            // A shareToWeChat result of "1" counts as success, and only then, with a non-null id,
            // is the share reported. Any other what code leaves shareState as "" and reports
            // nothing.
            if (shareState.equals("1")){//分享成功
                if (sActivityDetail.getId() != null){
                    MyApplication.onArticleShared(sActivityDetail.getId());
                }
            }
        }
    };

    /**
     *更新参与率，阅读量，分享量等数据
     */
    private void updateCounts(){
        // Counts are shown as the model gives them. A null state is treated as "0", which is open,
        // so the button then offers to close enrolment.
        try {
            applyCountsTv.setText(sActivityDetail.getEnrollNum());
            readCountsTv.setText(sActivityDetail.getReadNum());
            shareCountsTv.setText(sActivityDetail.getShareNum());
            if (sActivityDetail.getState() != null){
                updateApplyButton(sActivityDetail.getState());
            }else {
                updateApplyButton("0");// 默认报名是开启状态
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 更新报名按钮状态
     * @param applyCurrentState
     */
    private void updateApplyButton(String applyCurrentState){
        // Parsing happens before any view is touched. A non-numeric state throws
        // NumberFormatException, which is caught below and leaves both applyState and the button
        // unchanged. Examples: "0" gives applyState "1" and the disable label; "1" gives "0" and
        // the enable label; "2" gives "-1" and the enable label.
        try {
            if (applyCurrentState != null){
                applyState = (1 - Integer.parseInt(applyCurrentState)) + "";
                if ("0".equals(applyCurrentState)){
                    applyIv.setBackgroundResource(R.mipmap.activity_disable_apply);
                    applyTv.setText(R.string.activity_disable_apply);
                }else {
                    applyIv.setBackgroundResource(R.mipmap.activity_enable_apply);
                    applyTv.setText(R.string.activity_enable_apply);
                }
            }else{
                // A null state is handled like "0": next request "1", with the disable label
                // shown.
                applyState = "1";
                applyIv.setBackgroundResource(R.mipmap.activity_disable_apply);
                applyTv.setText(R.string.activity_disable_apply);
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the view makes a later onCreateView inflate again and register the
        // receiver again, matching the unregister below.
        sRootView = null;
        try {
            // Any failure here, such as the receiver never having been registered because
            // initViews stopped early, is only logged.
            getActivity().unregisterReceiver(updateReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // intent stays null for the cases that only open a dialog or start a request, so
            // nothing is launched for them.
            Intent intent = null;
            Intent intent1 = new Intent();
            switch (v.getId()){
                case R.id.manage_share_ll:
                    showShareDialog(shareOptions, handler);
                    break;
                case R.id.manage_export_ll:
                    exportRegistrations();
                    break;
                case R.id.manage_preview_ll:
                    intent1.setClass(getActivity(), WebViewActivity.class);
                    intent1.putExtra(WebViewActivity.EXTRA_TYPE, DeliverSuccessActivity.defaultWebMode);
                    // Preview address = link + "/user_id/" + current user id; link "L" and user
                    // "7" give "L/user_id/7". Before any broadcast the link is "".
                    intent1.putExtra(WebViewActivity.EXTRA_URL, activityUrl + "/user_id/" + MyApplication.getCurrentUserId());
                    intent1.putExtra(WebViewActivity.EXTRA_NAME, sActivityDetail.getTitle());
                    intent = intent1;
                    break;
                case R.id.manage_download_qr_code_ll:
                    downloadQrCode();
                    break;
                case R.id.manage_new_ll:
                    intent1.setClass(getActivity(), EditActivityActivity.class);
                    Bundle bundle = new Bundle();
                    // The edit screen receives the whole model as a serializable extra, under the
                    // same key the broadcast uses.
                    bundle.putSerializable(NewActivityDetailActivity.modelExtra, sActivityDetail);
                    intent1.putExtras(bundle);
                    intent = intent1;
                    break;
                case R.id.manage_apply_ll:
                    showApplyConfirm();
                    break;
                case R.id.manage_community_ll:
                    intent1.setClass(getActivity(), MyCommunitiesActivity.class);
                    intent1.putExtra(DeliverSuccessActivity.extraUrl, activityUrl);
                    intent1.putExtra(DeliverSuccessActivity.extraTitle, sActivityDetail.getTitle());
                    // The community screen gets the JSON summary from buildShareJson along with
                    // the link, title, cover URL and type "1".
                    intent1.putExtra(DeliverSuccessActivity.extraContent, buildShareJson());
                    intent1.putExtra(DeliverSuccessActivity.extraImage, sActivityDetail.getImageUrl());
                    intent1.putExtra(DeliverSuccessActivity.extraType, "1");
                    intent = intent1;

                    break;
                default:
                    intent = intent1;
                    break;
            }
            if (intent != null){
                getActivity().startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The content has its HTML stripped and is capped at 50 characters plus "...": a 60-character
     * text becomes its first 50 characters followed by "...", 53 in all. On a JSONException,
     * filling stops and the fields already put are returned.
     */
    private String buildShareJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", sActivityDetail.getTitle());
            jsonObject.put("start_time", sActivityDetail.getStartTime());
            jsonObject.put("end_time", sActivityDetail.getEndTime());
            jsonObject.put("site", sActivityDetail.getSite());
            String content = Html.fromHtml(sActivityDetail.getContent()).toString();
            if (content.length() > 50){
                content = content.substring(0, 50) + "...";
            }
            jsonObject.put("content", content);
            jsonObject.put("imgurl", sActivityDetail.getImageUrl());
            jsonObject.put("url", activityUrl);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 显示报名开启/关闭的确认对话框
     */
    private void showApplyConfirm(){
        try{
            String message = "";
            // The wording follows applyState: "1" means confirming will close enrolment, and any
            // other value means it will open enrolment.
            if ("1".equals(applyState)){
                message = "确定" + getResources().getString(R.string.activity_disable_apply) + "?";
            }else {
                message = "确定" + getResources().getString(R.string.activity_enable_apply) + "?";
            }
            applyDialog.showConfirm("提示", message, "确定", "取消", true);
            applyDialog.setCancelable(false);
            // Listeners are set again on every call because the dialog is reused. Only the confirm
            // button sends a request, and it dismisses the dialog first.
            applyDialog.getSureBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyDialog.dismiss();
                    submitApplyState();
                }
            });
            applyDialog.getCancelBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyDialog.dismiss();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the requested state with action code 0. The button changes only in onSuccess, so a
     * failed request leaves it as it was while onError shows a toast.
     */
    private void submitApplyState(){
        try{
            JSONObject json = new JSONObject();
            json.put("action", "articleApplyState");
            json.put("user_id", MyApplication.getCurrentUserId());
            json.put("id", sActivityDetail.getId());
            json.put("state", applyState);
            requestApi(0, json.toString(), this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int action, Object object) {
        switch (action){
            case 0:// 开启/关闭报名
                // Action 0 is the code submitApplyState passes to requestApi. The requested state
                // is now the current one. Example: current "0" with applyState "1" leaves the
                // button on the enable label and applyState at "0".
                updateApplyButton(applyState);
                break;
        }
    }

    @Override
    public void openPermissionSettings(int action) {
    }

    @Override
    public void onError(int action) {
        // The same network-error toast is shown for every action code.
        Toast.makeText(getContext(), "网络错误 :( ", Toast.LENGTH_SHORT).show();
    }

    /**
     * 导出报名表
     */
    private void exportRegistrations(){
        try{
            // The loading dialog is shown before the request. Callback paths that do not start a
            // download dismiss it themselves; a started download dismisses it in downloadFile's
            // callbacks.
            progressDialog.showLoading("");
            AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    try {
                        JSONObject json = new JSONObject(ResponseDecoder.decode(s));
                        DebugLog.trace("manage activity getExportFile json", json + "");
                        // A result other than "0", a null downloadurl and an empty downloadurl all
                        // end in the same "no registration data" toast.
                        if ("0".equals(json.getString("result"))){
                            if (json.isNull("downloadurl")){
                                progressDialog.dismiss();
                                Toast.makeText(getContext(), "暂无报名数据", Toast.LENGTH_SHORT).show();
                            }else {
                                String downloadUrl = json.getString("downloadurl");
                                if (!"".equals(downloadUrl)){
                                    String title = sActivityDetail.getTitle();
                                    // Titles longer than 20 characters are cut to 20 plus "...",
                                    // so a 30-character title puts 23 characters into the name. A
                                    // null title throws inside the try, whose catch dismisses the
                                    // dialog.
                                    if (title.length() > 20){
                                        title = title.substring(0, 20) + "...";
                                    }
                                    // File name = ACTIVITY_APPLY + title + sheet label + timestamp
                                    // + ".xls".
                                    String fileName = Constants.ACTIVITY_APPLY + title + "_报名表_" + dateFormat.format(new Date(System.currentTimeMillis())) + ".xls";
                                    downloadFile(downloadUrl, fileName);
                                }else {
                                    progressDialog.dismiss();
                                    Toast.makeText(getContext(), "暂无报名数据", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }else {
                            progressDialog.dismiss();
                            Toast.makeText(getContext(), "暂无报名数据", Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            };
            JSONObject json = new JSONObject();
            json.put("action", "articleExportV2");
            json.put("user_id", MyApplication.getCurrentUserId());
            json.put("id", sActivityDetail.getId());
            ApiRequest.postToServer(json.toString(), callBack);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /*
     * 下载二维码
     */
    private void downloadQrCode(){
        // Follows the same flow as exportRegistrations, with three differences: the request has no
        // user_id, empty or failed results dismiss silently without a toast, and the file is saved
        // as .png under SAVE_ORG_IMG_PATH.
        try{
            progressDialog.showLoading("");
            AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    try {
                        JSONObject json = new JSONObject(ResponseDecoder.decode(s));
                        if ("0".equals(json.getString("result"))){
                            if (json.isNull("downloadurl")){
                                progressDialog.dismiss();
                            }else {
                                String downloadUrl = json.getString("downloadurl");
                                if (!"".equals(downloadUrl)){
                                    String title = sActivityDetail.getTitle();
                                    if (title.length() > 20){
                                        title = title.substring(0, 20) + "...";
                                    }
                                    String fileName = Constants.SAVE_ORG_IMG_PATH + title + "_二维码_" + dateFormat.format(new Date(System.currentTimeMillis())) + ".png";
                                    downloadFile(downloadUrl, fileName);
                                }else {
                                    progressDialog.dismiss();
                                }
                            }
                        }else {
                            progressDialog.dismiss();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    progressDialog.dismiss();
                }
            };
            JSONObject json = new JSONObject();
            json.put("action", "articleOrCode");
            json.put("id", sActivityDetail.getId());
            ApiRequest.postToServer(json.toString(), callBack);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }


    /**
     * filePath is final so the success callback can build the media-scan URI from it. A failure
     * reports the server's message in the toast, and both outcomes dismiss the loading dialog.
     */
    private void downloadFile(String url, final String filePath){
        try {
            ApiRequest.download(url, filePath, new AjaxCallBack<File>() {
                @Override
                public void onSuccess(File file) {
                    super.onSuccess(file);
                    progressDialog.dismiss();
                    // Asks the media scanner to index the new file, so it appears in gallery and
                    // file apps without a rescan.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(filePath)));
                    getActivity().sendBroadcast(intent);
                    Toast.makeText(getContext(), "文件已下载至NvChuang文件夹", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "文件下载失败了:( " + strMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /*
    * 活动封面的下载线程
    */
    private class ImageLoadThread extends Thread{
        @Override
        public void run() {
            super.run();
            try {
                // A null model, a null URL, a ".gif" URL and an empty URL all publish null, so a
                // share made then goes out without a thumbnail.
                if (sActivityDetail == null || sActivityDetail.getImageUrl() == null){
                    publishImage(null);
                }else if (sActivityDetail.getImageUrl().endsWith(".gif")) {// gif 不作为分享缩略图
                    publishImage(null);
                }else {
                    if (!"".equals(sActivityDetail.getImageUrl())){
                        // The fixed query suffix is appended to the cover URL exactly as stored.
                        URL url = new URL(sActivityDetail.getImageUrl() + "?imageView2/1/w/100/q/100");// 请求七牛压缩的缩略图
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        InputStream inputStream = null;
                        try {
                            inputStream = conn.getInputStream();
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            // The whole response is read into memory in 1 KB chunks. Any failure,
                            // including a read error partway through, sets imageBytes to null in the
                            // catch below, unless a newer load has started.
                            while( (len=inputStream.read(buffer)) != -1 ){
                                outputStream.write(buffer, 0, len);
                            }
                            // The streams are closed before publishing. The finally block closes
                            // the input stream again and disconnects whether or not reading
                            // succeeded.
                            outputStream.close();
                            inputStream.close();
                            publishImage(outputStream.toByteArray());
                        } finally {
                            if (inputStream != null){
                                inputStream.close();
                            }
                            conn.disconnect();
                        }
                    }else{
                        publishImage(null);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
                publishImage(null);
            }
        }

        /**
         * Writes imageBytes only if this thread is still the current loader, checked under the
         * same lock the receiver uses when it replaces currentImageThread.
         */
        private void publishImage(byte[] bytes){
            synchronized (ActivityDetailFragment.this){
                if (this == currentImageThread){
                    imageBytes = bytes;
                }
            }
        }
    }

}
