/*
 * A fragment for editing an activity that already exists. It gets its data from a broadcast on
 * NewActivityDetailActivity.detailDataAction, which replaces activityModel and baseUrl, starts a
 * thumbnail download and fills the text rows. Tapping the title, place, content or signup row
 * starts an editor activity for a result. Each result updates the model and is broadcast again on
 * the same action, so updateReceiver gets it back and redraws the rows. The time row runs a
 * two-step picker (start, then end) and saves the new times to the server, putting the old values
 * back if the save fails. The share row sends the link to WeChat, using the most recently
 * downloaded thumbnail bytes.
 */
package com.lanlelia.nvchuang.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.jiang.WebViewActivity;
import com.lanlelia.nvchuang.me.ModifyInfoActivity;
import com.lanlelia.nvchuang.model.ActivityDetailModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.lanlelia.nvchuang.utils.WeChatShare;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import http.AjaxCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityModifyFragment extends Fragment implements
        View.OnClickListener, OnDateSetListener {
    /**
     * Gates every Log call in this class; while it is false those blocks are skipped.
     */
    private boolean debugEnabled = false;

    /**
     * Starts as an empty model whose getId() is null, so populateViews does nothing until
     * updateReceiver replaces the whole object.
     */
    private ActivityDetailModel activityModel;

    /**
     * Shown while saveActivityTime waits for the server; both the success and failure callbacks
     * dismiss it.
     */
    public CustomProDialog progressDialog;
    /**
     * Month-day-time with no year; used both for the initial text and after a pick.
     */
    private SimpleDateFormat dateFormat;
    /**
     * One builder is shared by the start and end pickers; setCurrentMillseconds is called before
     * each build to choose where the wheels open.
     */
    private TimePickerDialog.Builder timePickerBuilder;
    /**
     * 0 means the next picked time is the start, 1 means it is the end; onDateSet switches between
     * the two.
     */
    private int pickerStage;
    /**
     * Both hold milliseconds, while the model keeps seconds as strings, so every transfer
     * multiplies or divides by 1000.
     */
    private long startTime, endTime;

    /**
     * Sent as the "title" extra to the editor activity that each label belongs to.
     */
    private static String titleLabel = "活动主题";
    private static String placeLabel = "活动地点";
    private static String contentLabel = "活动描述";

    private TextView titleView, timeView, placeView, contentView;
    /**
     * Sources of the image spans found in the HTML content; passed to the content editor under
     * "images".
     */
    private ArrayList<String> imageUrls;
    /**
     * Link from the broadcast; preview appends a user path to it, share sends it unchanged, and
     * every outgoing broadcast sends it back under linkExtra.
     */
    private String baseUrl;
    /**
     * Holds the inflated layout so that repeated onCreateView calls reuse it and initViews runs
     * only once per inflation; onDestroy clears it.
     */
    private View cachedView = null;

    public static ActivityModifyFragment newInstance() {
        return new ActivityModifyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation and setup happen only the first time; later calls return the same view with
        // its text and listeners intact.
        if (cachedView == null) {
            cachedView = inflater.inflate(R.layout.modify_activity_fragment, container, false);

            // Must run after cachedView is assigned, because it looks up every row via
            // cachedView.findViewById.
            initViews();
        }
        return cachedView;
    }

    /**
     * Creates the state, registers the receiver, configures the picker and binds the click rows,
     * all in one try block, so an exception partway through leaves the later rows without
     * listeners.
     */
    private void initViews() {
        try {
            imageUrls = new ArrayList<String>();
            baseUrl = "";
            activityModel = new ActivityDetailModel();
            dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);

            // The filter uses the same action this fragment sends from onActivityResult and
            // saveActivityTime, so its own updates also come back through updateReceiver.
            IntentFilter filter = new IntentFilter();
            filter.addAction(NewActivityDetailActivity.detailDataAction);
            MyApplication.registerNotExported(getActivity(), updateReceiver, filter);

            timePickerBuilder = new TimePickerDialog.Builder();
            timePickerBuilder.setCallBack(this);
            timePickerBuilder.setCancelStringId("取消");
            timePickerBuilder.setSureStringId("确认");
            timePickerBuilder.setTitleStringId("选择时间");
            timePickerBuilder.setCyclic(false);
            // This is only a first position; onClick and pickerHandler reset it before each picker
            // is shown.
            timePickerBuilder.setCurrentMillseconds(System.currentTimeMillis());
            timePickerBuilder.setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg));
            timePickerBuilder.setType(Type.ALL);
            timePickerBuilder.setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color));
            timePickerBuilder.setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg));
            timePickerBuilder.setWheelItemTextSize(12);

            // Starting at stage 0 makes the first pick count as the start time.
            pickerStage = 0;
            startTime = 0;
            endTime = 0;

            // The dialog theme is looked up by name at runtime; getIdentifier returns 0 when no
            // such style exists.
            progressDialog = new CustomProDialog(getContext(), getResources().getIdentifier("Theme_dialog", "style", getActivity().getPackageName()));

            LinearLayout titleLayout = (LinearLayout) cachedView.findViewById(R.id.activity_modify_title_ll);
            titleView = (TextView) cachedView.findViewById(R.id.activity_modify_title_tv);
            LinearLayout timeLayout = (LinearLayout) cachedView.findViewById(R.id.activity_modify_time_ll);
            timeView = (TextView) cachedView.findViewById(R.id.activity_modify_time_tv);
            LinearLayout placeLayout = (LinearLayout) cachedView.findViewById(R.id.activity_modify_place_ll);
            placeView = (TextView) cachedView.findViewById(R.id.activity_modify_place_tv);
            LinearLayout contentLayout = (LinearLayout) cachedView.findViewById(R.id.activity_modify_content_ll);
            contentView = (TextView) cachedView.findViewById(R.id.activity_modify_content_tv);
            RelativeLayout previewLayout = (RelativeLayout) cachedView.findViewById(R.id.activity_modify_preview_rl);
            RelativeLayout shareLayout = (RelativeLayout) cachedView.findViewById(R.id.activity_modify_share_rl);
            LinearLayout applyLayout = (LinearLayout) cachedView.findViewById(R.id.activity_modify_apply_ll);

            titleLayout.setOnClickListener(this);
            timeLayout.setOnClickListener(this);
            placeLayout.setOnClickListener(this);
            contentLayout.setOnClickListener(this);
            previewLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            applyLayout.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the rows from activityModel, but only once it has an id. Start and end strings hold
     * seconds, for example "86400" becomes 86,400,000 ms, and these values seed the picker
     * positions.
     */
    private void populateViews() {
        try {
            if (activityModel.getId() != null) {
                startTime = Long.parseLong(activityModel.getStartTime()) * 1000;
                endTime = Long.parseLong(activityModel.getEndTime()) * 1000;
                titleView.setText(activityModel.getTitle());
                timeView.setText(dateFormat.format(new Date(Long.parseLong(activityModel.getStartTime()) * 1000L)) + "~" + dateFormat.format(new Date(Long.parseLong(activityModel.getEndTime()) * 1000L)));
                placeView.setText(activityModel.getSite());
                // The HTML is parsed to styled text, its image spans are collected into imageUrls
                // and removed, and then newlines and spaces are stripped. For example "Hi there"
                // followed by an image becomes "Hithere" plus a U+FFFC placeholder, which the next
                // step removes.
                String content = extractImageSpans(Spannable.Factory.getInstance().newSpannable(Html.fromHtml(activityModel.getContent()))).toString().trim().replace("\n", "").replace(" ", "");
                if (content.contains("\ufffc")) {
                    content = content.replace("\ufffc", "");
                }
                // An activity whose content is only images or whitespace would leave the row
                // blank, so "..." is shown instead.
                if ("".equals(content)) {
                    content = "...";
                }
                if (debugEnabled) {
                    Log.e("llh", "\ncontent : " + content);
                }
                contentView.setText(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears imageUrls and refills it from this content in getSpans order, then removes each span
     * from the same Spannable it returns. The placeholder characters the spans sat on stay in the
     * text, which is why populateViews strips U+FFFC itself.
     */
    private Spannable extractImageSpans(Spannable content) {
        try {
            if (imageUrls.size() > 0) {
                imageUrls.clear();
            }
            ImageSpan[] spans = content.getSpans(0, content.length(), ImageSpan.class);
            for (ImageSpan span : spans) {
                imageUrls.add(span.getSource());
                content.removeSpan(span);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Dropping cachedView makes a later onCreateView inflate and initialise again. The unregister
     * call sits in a try because it throws when the receiver is not registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cachedView = null;
        try {
            getActivity().unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every row shares one Intent and Bundle. Editor rows set a request code, a title and a
     * current value; the time and share rows set intent to null so nothing is started. Any
     * exception is caught and printed.
     */
    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            int requestCode = -1;
            String title = "";
            String value = "";

            switch (v.getId()) {
                case R.id.activity_modify_title_ll:
                    intent.setClass(getActivity(), ModifyInfoActivity.class);
                    requestCode = 611;
                    title = titleLabel;
                    value = titleView.getText().toString();
                    bundle.putSerializable(NewActivityDetailActivity.modelExtra, activityModel);
                    break;

                case R.id.activity_modify_time_ll:
                    // Each tap restarts at the start stage, and the wheel opens at the later of
                    // now and the stored start. For example, a start that has already passed opens
                    // at the current time.
                    pickerStage = 0;
                    if (System.currentTimeMillis() > startTime) {
                        startTime = System.currentTimeMillis();
                    }
                    timePickerBuilder.setCurrentMillseconds(startTime);
                    showTimePicker();
                    intent = null;
                    break;

                case R.id.activity_modify_place_ll:
                    intent.setClass(getActivity(), ModifyInfoActivity.class);
                    requestCode = 711;
                    title = placeLabel;
                    value = placeView.getText().toString();
                    bundle.putSerializable(NewActivityDetailActivity.modelExtra, activityModel);
                    break;

                case R.id.activity_modify_content_ll:
                    intent.setClass(getActivity(), ModifyActivityContentActivity.class);
                    requestCode = 1;
                    title = contentLabel;
                    value = activityModel.getContent();
                    bundle.putStringArrayList("images", imageUrls);
                    bundle.putSerializable(NewActivityDetailActivity.modelExtra, activityModel);
                    break;

                // The model and edit flag go straight onto the Intent rather than into the bundle;
                // the shared key, title and value extras are still added below.
                case R.id.activity_modify_apply_ll:
                    intent.setClass(getActivity(), ApplySetActivity.class);
                    intent.putExtra(ApplySetActivity.extraModel, activityModel);
                    intent.putExtra(ApplySetActivity.extraIsEdit, ApplySetActivity.editFlagYes);
                    requestCode = 10912;
                    DebugLog.trace("key 1", 10912 + "");
                    break;

                // The request code stays -1 and no value is set, so the web view gets only the
                // type, URL and name extras plus an empty title and value.
                case R.id.activity_modify_preview_rl:
                    intent.setClass(getActivity(), WebViewActivity.class);
                    intent.putExtra(WebViewActivity.EXTRA_TYPE, DeliverSuccessActivity.defaultWebMode);
                    // With baseUrl "base" and user id 42, the URL becomes "base/user_id/42".
                    intent.putExtra(WebViewActivity.EXTRA_URL, baseUrl + "/user_id/" + MyApplication.getCurrentUserId());
                    intent.putExtra(WebViewActivity.EXTRA_NAME, activityModel.getTitle());
                    break;

                case R.id.activity_modify_share_rl:
                    showShareDialog(activityModel.getTitle(), baseUrl);
                    intent = null;
                    break;
            }
            // Editor activities read "key", "title" and "value"; the request code is repeated
            // under "key".
            if (null != intent) {
                bundle.putInt("key", requestCode);
                bundle.putString("title", title);
                bundle.putString("value", value);
                intent.putExtras(bundle);
                startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the returned Intent has a "value" string. It switches on resultCode,
     * comparing it with the same numbers used as request codes in onClick. After the switch the
     * model is broadcast whatever the code was, including codes with no case, and updateReceiver
     * then rebuilds the rows from it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.trace("key 3", resultCode + "");
        try {
            if (null != data) {
                if (null != data.getStringExtra("value")) {
                    String value = data.getStringExtra("value");
                    switch (resultCode) {
                        case 611:
                            titleView.setText(value);
                            activityModel.setTitle(value);
                            break;

                        case 711:
                            placeView.setText(value);
                            activityModel.setSite(value);
                            break;

                        case 10912:
                            // Only the "from" field is copied from the returned model; every other
                            // field keeps its current value.
                            ActivityDetailModel model = (ActivityDetailModel) (data.getExtras().getSerializable(ApplySetActivity.extraModel));
                            activityModel.setFrom(model.getFrom());
                            DebugLog.trace("detail model", activityModel.toString());
                            break;

                        case 1:
                            contentView.setText(value);
                            // A new first image becomes the model's imgurl, and a new download
                            // starts so that later shares use the new thumbnail.
                            if (null != data.getStringExtra("first_image")) {
                                activityModel.setImgurl(data.getStringExtra("first_image"));
                                startImageThread();
                            }
                            if (null != data.getStringExtra("html_value")) {
                                activityModel.setContent(data.getStringExtra("html_value"));
                            }
                            break;
                    }

                    // setPackage limits delivery to receivers inside this app's own package.
                    Intent update = new Intent();
                    update.setAction(NewActivityDetailActivity.detailDataAction);
                    update.setPackage(getActivity().getPackageName());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(NewActivityDetailActivity.modelExtra, activityModel);
                    bundle.putString(NewActivityDetailActivity.linkExtra, baseUrl);
                    update.putExtras(bundle);
                    getActivity().sendBroadcast(update);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a fresh dialog, so it uses the builder's current millisecond value and
     * callback at that moment.
     */
    private void showTimePicker() {
        TimePickerDialog dialog = timePickerBuilder.build();
        dialog.show(getActivity().getSupportFragmentManager(), "all");
    }

    /**
     * A new AlertDialog is made and shown on each call, and its layout is set on the window
     * afterwards. It is pinned to the bottom at full screen width, and the delete button is hidden
     * so only the two WeChat buttons and cancel remain.
     */
    protected void showShareDialog(final String title, final String url) {
        shareDialog = new AlertDialog.Builder(getContext()).create();
        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }
        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        window.setWindowAnimations(R.style.mystyle);
        window.setContentView(R.layout.dialog_delete_details_dynamic);
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        params.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(params);

        Button wechat = (Button) window.findViewById(R.id.share_wechat_dynamic_button);
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                // The WeChat button passes type 0 and the moments button passes type 1; each
                // dismisses the dialog first.
                shareToWeChat(0, title, url);
            }
        });
        Button wechatMomnets = (Button) window.findViewById(R.id.share_wechat_circle_dynamic_button);
        wechatMomnets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                shareToWeChat(1, title, url);
            }
        });
        Button delete = (Button) window.findViewById(R.id.delete_dynamic_button);
        delete.setVisibility(View.GONE);
        Button cancel = (Button) window.findViewById(R.id.delete_dynamic_cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
    }

    private AlertDialog shareDialog;
    /**
     * Written by the download thread and read on the main thread by shareToWeChat. While it is
     * null, the share call gets null thumbnail bytes.
     */
    private volatile byte[] thumbnailBytes = null;
    /**
     * The most recently started download; only this thread may publish into thumbnailBytes.
     */
    private ImageDownloadThread currentImageThread;

    /**
     * Synchronized on the fragment, the same lock publishImage uses, so replacing the current
     * thread cannot interleave with a check. Earlier threads keep running, but their results are
     * dropped: if thread A is still downloading when B starts, A's bytes are ignored.
     */
    private synchronized void startImageThread() {
        currentImageThread = new ImageDownloadThread();
        currentImageThread.start();
    }

    /**
     * The description is the stripped plain text from the content row. A result of "-1" or "-2"
     * shows a toast, "1" reports the share when the model has an id, and any other result does
     * nothing.
     */
    private void shareToWeChat(int type, String title, String url) {
        String description = contentView.getText().toString();
        String result = WeChatShare.shareWebpage(getContext(), type, 0, url, title, description, thumbnailBytes);

        if (result.equals("-1")) {
            Toast.makeText(getContext(), "您的微信版本不支持分享!", Toast.LENGTH_SHORT).show();
        } else if (result.equals("-2")) {
            Toast.makeText(getContext(), "您没有安装微信无法进行微信分享!", Toast.LENGTH_SHORT).show();
        } else if (result.equals("1")) {
            if (null != activityModel.getId()) {
                MyApplication.reportShare(activityModel.getId());
            }
        }
    }

    // Opens the end-time picker after the start time has been chosen
    private Handler pickerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The end wheel opens at the later of now and the stored end, in the same way as the
            // start wheel in onClick.
            switch (msg.what) {
                case 0:
                    if (System.currentTimeMillis() > endTime) {
                        endTime = System.currentTimeMillis();
                    }
                    timePickerBuilder.setCurrentMillseconds(endTime);
                    showTimePicker();
                    break;
            }
        }
    };

    /**
     * Runs for both pickers, with pickerStage telling them apart. A start earlier than now shows a
     * toast and stays at stage 0, so no end picker follows. A valid start moves to stage 1 and
     * asks pickerHandler for the end picker 300 ms later. The end stage returns to stage 0 in all
     * cases and stores endTime even when it is rejected.
     */
    @Override
    public void onDateSet(TimePickerDialog dialog, long millseconds) {
        try {
            if (0 == pickerStage) {
                if (millseconds < System.currentTimeMillis()) {
                    Toast.makeText(getContext(), "\"开始\"时间不能早于\"当前\"时间", Toast.LENGTH_SHORT).show();
                } else {
                    pickerStage = 1;
                    startTime = millseconds;
                    pickerHandler.sendEmptyMessageDelayed(0, 300);
                }
            } else {
                pickerStage = 0;
                endTime = millseconds;
                // Equal times are rejected too: a start of 10:00 with an end of 10:00 shows the
                // toast and sends no save.
                if (startTime >= endTime) {
                    Toast.makeText(getContext(), "\"结束\"时间不能早于\"开始\"时间", Toast.LENGTH_SHORT).show();
                } else {
                    // The fields now hold the new times before the server replies;
                    // saveActivityTime writes them to the model on success and puts the model's
                    // values back otherwise.
                    timeView.setText(dateFormat.format(new Date(startTime)) + " ~ " + dateFormat.format(new Date(endTime)));
                    saveActivityTime();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads imgurl from whichever model the field holds when the thread runs. Empty URLs, ".gif"
     * URLs, a missing URL and any exception all publish null, which clears an earlier thumbnail.
     */
    private class ImageDownloadThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                if (null != activityModel && null != activityModel.getImgurl()) {
                    if (!"".equals(activityModel.getImgurl()) && !activityModel.getImgurl().endsWith(".gif")) {
                        // A fixed query suffix is appended to the stored image URL before it is
                        // requested.
                        URL url = new URL(activityModel.getImgurl() + "?imageView2/1/w/100/q/100");
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        InputStream inputStream = null;
                        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
                        try {
                            inputStream = conn.getInputStream();
                            // The whole response body is read into memory in 1024-byte chunks.
                            byte[] buffer = new byte[1024];
                            int len = -1;
                            while ((len = inputStream.read(buffer)) != -1) {
                                byteOutput.write(buffer, 0, len);
                            }
                            byteOutput.close();
                        } finally {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            conn.disconnect();
                        }
                        // The bytes are published only after the stream and connection have been
                        // closed in the finally block.
                        publishImage(byteOutput.toByteArray());
                        if (debugEnabled) {
                            Log.e("llh", "\nmodify \nimg : " + thumbnailBytes);
                        }
                    } else {
                        publishImage(null);
                    }
                } else {
                    publishImage(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                publishImage(null);
            }
        }

        /**
         * Takes the fragment lock and writes only if this thread is still the current one, so a
         * stale download's result, even null, is thrown away.
         */
        private void publishImage(byte[] bytes) {
            synchronized (ActivityModifyFragment.this) {
                if (this == currentImageThread) {
                    thumbnailBytes = bytes;
                }
            }
        }
    }

    /**
     * Sends the whole model together with the newly picked times, in seconds, as an edit request.
     * Dividing by 1000 drops the millisecond part, so 1,500,999 ms is sent as "1500". The model's
     * times change only when the server returns result "0".
     */
    private void saveActivityTime() {
        try {
            progressDialog.showLoading("");
            AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    progressDialog.dismiss();
                    try {
                        JSONObject json = new JSONObject(ResponseDecoder.decode(response));
                        if (debugEnabled) {
                            Log.d("llh", "json : " + json);
                        }
                        // Only a decoded result field of "0" counts as success; on success the
                        // model is updated and broadcast so the detail screen and this fragment
                        // refresh.
                        if ("0".equals(json.getString("result"))) {
                            activityModel.setStartTime(startTime / 1000 + "");
                            activityModel.setEndTime(endTime / 1000 + "");
                            Intent intent = new Intent();
                            intent.setAction(NewActivityDetailActivity.detailDataAction);
                            intent.setPackage(getActivity().getPackageName());
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(NewActivityDetailActivity.modelExtra, activityModel);
                            bundle.putString(NewActivityDetailActivity.linkExtra, baseUrl);
                            intent.putExtras(bundle);
                            getActivity().sendBroadcast(intent);
                        } else {
                            // On any other result, the times are parsed again from the model's
                            // stored seconds and shown, which undoes the pick.
                            startTime = Long.parseLong(activityModel.getStartTime()) * 1000;
                            endTime = Long.parseLong(activityModel.getEndTime()) * 1000;
                            timeView.setText(dateFormat.format(new Date(startTime)) + " ~ " + dateFormat.format(new Date(endTime)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        startTime = Long.parseLong(activityModel.getStartTime()) * 1000;
                        endTime = Long.parseLong(activityModel.getEndTime()) * 1000;
                        timeView.setText(dateFormat.format(new Date(startTime)) + " ~ " + dateFormat.format(new Date(endTime)));
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // A network failure shows a toast and undoes the pick in the same way as a
                    // rejected save.
                    super.onFailure(t, errorNo, strMsg);
                    if (debugEnabled) {
                        Log.d("llh", errorNo + " : " + strMsg);
                    }
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    startTime = Long.parseLong(activityModel.getStartTime()) * 1000;
                    endTime = Long.parseLong(activityModel.getEndTime()) * 1000;
                    timeView.setText(dateFormat.format(new Date(startTime)) + " ~ " + dateFormat.format(new Date(endTime)));
                }
            };
            // The request body is a flat JSON object sent as a string; the reply is passed through
            // ResponseDecoder before being parsed in onSuccess.
            JSONObject json = new JSONObject();
            json.put("action", "articleEdit");
            json.put("save", "edit");
            json.put("user_id", MyApplication.getCurrentUserId());
            json.put("id", activityModel.getId());
            json.put("title", activityModel.getTitle());
            json.put("type", activityModel.getType());
            json.put("start_time", startTime / 1000 + "");
            json.put("end_time", endTime / 1000 + "");
            json.put("content", activityModel.getContent());
            json.put("site", activityModel.getSite());
            json.put("imgurl", activityModel.getImgurl());
            json.put("is_issue", activityModel.getIsIssue());
            if (debugEnabled) {
                Log.e("llh", "jsonObject : " + json);
            }
            ApiRequest.postToServer(json.toString(), callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts only detailDataAction broadcasts that carry a model. It replaces the model, takes
     * baseUrl with "" as the default, restarts the thumbnail download and refills the rows.
     * populateViews also refreshes startTime, endTime and imageUrls, and this runs for the
     * fragment's own broadcasts as well.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (NewActivityDetailActivity.detailDataAction.equals(intent.getAction()) && null != intent.getSerializableExtra(NewActivityDetailActivity.modelExtra)) {

                    activityModel = (ActivityDetailModel) intent.getSerializableExtra(NewActivityDetailActivity.modelExtra);
                    Bundle bundle = intent.getExtras();
                    baseUrl = bundle.getString(NewActivityDetailActivity.linkExtra, "");
                    DebugLog.trace("broadcast model", activityModel.toString());
                    startImageThread();
                    populateViews();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
