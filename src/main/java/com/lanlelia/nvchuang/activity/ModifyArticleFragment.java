/*
 * Shows an article's title and a text-only summary of its content, and lets the user edit either,
 * preview it in a web view, or share it to WeChat. Data arrives by broadcast: updateReceiver
 * stores the model and link, then starts an image download thread and refreshes the views. Edits
 * come back through onActivityResult, which updates activityModel and rebroadcasts it on the same
 * action, so this fragment also receives its own update. The download thread and the share code
 * meet only at imageBytes, which only the newest download thread may set, under the fragment's
 * lock.
 */
package com.lanlelia.nvchuang.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import com.lanlelia.nvchuang.jiang.WebViewActivity;
import com.lanlelia.nvchuang.me.ModifyInfoActivity;
import com.lanlelia.nvchuang.model.ActivityDetailModel;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.WeChatShare;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * “我的活动” 修改文章
 */

public class ModifyArticleFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept across onCreateView calls so the layout is inflated and initViews runs once per
     * instance; onDestroy clears it.
     */
    private View rootView = null;

    /**
     * Sent as the "title" extra to the editor screens opened from the title and content rows.
     */
    private static String titleKey = "文章主题";
    private static String contentKey = "文章内容";

    private LinearLayout ll_title, ll_content;
    private RelativeLayout ll_preview, ll_share;
    private TextView tv_title, tv_content;

    /**
     * When true, logs the received link and model, the summary text and the image bytes under the
     * "llh" tag.
     */
    private boolean debugMode = false;

    /**
     * Used by the receiver, the editor results, the image thread and sharing; replaced as a whole
     * whenever a broadcast carries a model.
     */
    private ActivityDetailModel activityModel;
    /**
     * Source URLs of the images found in the content, refilled by extractImages and handed to the
     * content editor.
     */
    private ArrayList<String> images;
    /**
     * Article URL from the broadcast, used for preview and sharing; empty until the first
     * broadcast arrives.
     */
    private String link;

    private AlertDialog shareDialog; // 分享对话框

    /**
     * 接收广播并更新数据
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only the detail-data action with a non-null model is handled; other intents
                // leave the current state untouched.
                if (NewActivityDetailActivity.detailDataAction.equals(intent.getAction())) {
                    if (intent.getSerializableExtra(NewActivityDetailActivity.modelExtra) != null) {
                        activityModel = (ActivityDetailModel) intent.getSerializableExtra(NewActivityDetailActivity.modelExtra);
                        Bundle bundle = intent.getExtras();
                        // A missing or null link becomes an empty string, so the preview and share
                        // code always get a non-null link.
                        link = bundle.getString(NewActivityDetailActivity.linkExtra, "");
                        if (debugMode) {
                            Log.e("llh", "\nmodify \nlink : " + link + "\nmodel : " + activityModel);
                        }
                        // 加载图片
                        startImageThread();
                        // 更新控件
                        updateViews();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static ModifyArticleFragment newInstance() {
        ModifyArticleFragment fragment = new ModifyArticleFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.modify_article_fragment, container, false);
            initViews();
        }
        return rootView;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        try {
            // Defaults are set before the receiver is registered, so updateViews, onClick and the
            // image thread see an empty model, list and link instead of null before the first
            // broadcast.
            images = new ArrayList<>();
            link = "";
            activityModel = new ActivityDetailModel();
            // 注册广播
            IntentFilter filter = new IntentFilter();
            filter.addAction(NewActivityDetailActivity.detailDataAction);
            // Registered here and unregistered in onDestroy, so the fragment hears detail updates,
            // including the ones it sends itself, until it is destroyed.
            MyApplication.registerNotExported(getActivity(), updateReceiver, filter);

            ll_title = (LinearLayout) rootView.findViewById(R.id.article_modify_title_ll);
            tv_title = (TextView) rootView.findViewById(R.id.article_modify_title_tv);
            ll_content = (LinearLayout) rootView.findViewById(R.id.article_modify_content_ll);
            tv_content = (TextView) rootView.findViewById(R.id.article_modify_content_tv);
            ll_preview = (RelativeLayout) rootView.findViewById(R.id.article_modify_preview_rl);
            ll_share = (RelativeLayout) rootView.findViewById(R.id.article_modify_share_rl);

            ll_title.setOnClickListener(this);
            ll_content.setOnClickListener(this);
            ll_preview.setOnClickListener(this);
            ll_share.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rootView = null;
        // 注销广播
        try {
            // Any exception from unregistering is caught and printed so destruction still
            // completes.
            getActivity().unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新控件
     */
    private void updateViews() {
        try {
            // A model without an id, such as the empty default from initViews, leaves the views as
            // they are.
            if (activityModel.getId() != null) {
                tv_title.setText(activityModel.getTitle());

                String content = activityModel.getContent();
                // Html.fromHtml turns the HTML into styled text with an ImageSpan for each img
                // tag; wrapping it in a Spannable lets extractImages remove those spans.
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(content));
                Spannable temp = extractImages(spannable);
                // Every newline and space is removed, not only at the ends, so the summary is one
                // unbroken run of text.
                String showContent = temp.toString().trim().replace("\n", "").replace(" ", "");
                // Removing the image spans still leaves the placeholder character Html.fromHtml
                // inserted for each image, so those are stripped here.
                if (showContent.contains("￼")) {
                    showContent = showContent.replace("￼", "");
                }
                // Example: content that is only an img tag with source a.jpg inside a paragraph
                // yields images ["a.jpg"] and an empty summary, which is shown as "...".
                if ("".equals(showContent)) {
                    showContent = "...";
                }
                if (debugMode) {
                    Log.e("llh", "\ncontent : " + showContent);
                }

                tv_content.setText(showContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从Spannable中提取出图片链接
     */
    private Spannable extractImages(Spannable spannable) {
        try {
            // The list is rebuilt on every call, so it reflects only the latest content.
            if (images.size() > 0) {
                images.clear();
            }
            ImageSpan[] imageSpans = spannable.getSpans(0, spannable.length(), ImageSpan.class);
            for (ImageSpan imageSpan : imageSpans) {
                images.add(imageSpan.getSource());
                // Each image source is collected in span order, and its span is removed from the
                // Spannable that was passed in, which is changed in place and also returned.
                spannable.removeSpan(imageSpan);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannable;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent();
            Bundle bd = new Bundle();
            // key is also the request code; it stays -1 for preview, and a negative request code
            // means no result comes back.
            int key = -1;
            String title = "";
            String value = "";
            switch (v.getId()) {
                case R.id.article_modify_title_ll:
                    intent.setClass(getActivity(), ModifyInfoActivity.class);
                    // 811 and 2 mark the title and content edits; onActivityResult expects the
                    // editor to return the same number as its result code.
                    key = 811;
                    title = titleKey;
                    value = tv_title.getText().toString();
                    bd.putSerializable(NewActivityDetailActivity.modelExtra, activityModel);
                    break;
                case R.id.article_modify_content_ll:
                    intent.setClass(getActivity(), ModifyActivityContentActivity.class);
                    key = 2;
                    title = contentKey;
                    // The content editor gets the raw HTML plus the extracted image list, while
                    // the title editor gets the text currently shown.
                    value = activityModel.getContent();
                    bd.putStringArrayList("images", images);
                    bd.putSerializable(NewActivityDetailActivity.modelExtra, activityModel);
                    break;
                case R.id.article_modify_preview_rl:
                    intent.setClass(getActivity(), WebViewActivity.class);
                    intent.putExtra(WebViewActivity.EXTRA_TYPE, DeliverSuccessActivity.defaultWebMode);
                    // The preview URL is the article link with the current user id appended, e.g.
                    // link L and user 7 give "L/user_id/7".
                    intent.putExtra(WebViewActivity.EXTRA_URL, link + "/user_id/" + MyApplication.getCurrentUserId());
                    intent.putExtra(WebViewActivity.EXTRA_NAME, activityModel.getTitle());
                    break;
                case R.id.article_modify_share_rl:
                    // Clearing the intent skips the launch below; sharing happens in a dialog
                    // instead.
                    intent = null;
                    showShareDialog(activityModel.getTitle(), link);
                    break;
            }

            // Every launched screen gets key, title and value, preview included, where they stay
            // -1 and empty.
            if (intent != null) {
                bd.putInt("key", key);
                bd.putString("title", title);
                bd.putString("value", value);
                intent.putExtras(bd);
                startActivityForResult(intent, key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (data != null) {
                // Results without a "value" string are ignored entirely, and no rebroadcast is
                // sent for them.
                if (data.getStringExtra("value") != null) {
                    final String value = data.getStringExtra("value");
                    // The branch is chosen by resultCode, not requestCode, so any other result
                    // code changes nothing locally but still triggers the rebroadcast below.
                    switch (resultCode) {
                        case 811:
                            tv_title.setText(value);
                            activityModel.setTitle(value);
                            break;
                        case 2:
                            tv_content.setText(value);
                            // A returned first image becomes the model's image URL and a new
                            // download starts, superseding any download still running.
                            if (data.getStringExtra("first_image") != null) {
                                activityModel.setImgurl(data.getStringExtra("first_image"));
                                // 加载图片
                                startImageThread();
                            }
                            if (data.getStringExtra("html_value") != null) {
                                activityModel.setContent(data.getStringExtra("html_value"));
                            }
                            break;
                    }

                    // 发送广播
                    Intent intent = new Intent();
                    // The updated model and link go out on the action this fragment listens on, so
                    // updateReceiver runs here too, restarting the download and rebuilding the
                    // summary from the model.
                    intent.setAction(NewActivityDetailActivity.detailDataAction);
                    // Limiting the broadcast to this app's package keeps it from reaching other
                    // apps.
                    intent.setPackage(getActivity().getPackageName());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(NewActivityDetailActivity.modelExtra, activityModel);
                    bundle.putString(NewActivityDetailActivity.linkExtra, link);
                    intent.putExtras(bundle);
                    getActivity().sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result of the newest download thread, or null; share reads it without locking, hence
     * volatile.
     */
    private volatile byte[] imageBytes = null;
    private ImageLoadThread currentImageThread;

    /**
     * Synchronized with publishImage, so a thread cannot publish while currentImageThread is being
     * replaced. Example: thread A starts, then B; if A finishes after B started, A is no longer
     * current and its bytes are dropped.
     */
    private synchronized void startImageThread() {
        currentImageThread = new ImageLoadThread();
        currentImageThread.start();
    }

    private class ImageLoadThread extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                // A null model or URL, an empty URL, or a GIF each publish null, clearing any
                // earlier bytes.
                if (activityModel != null && activityModel.getImgurl() != null) {
                    if (!"".equals(activityModel.getImgurl()) && !activityModel.getImgurl().endsWith(".gif")) {
                        // A fixed query string is appended to the image URL before it is
                        // requested.
                        URL url = new URL(activityModel.getImgurl() + "?imageView2/1/w/100/q/100");
                        HttpURLConnection con = (HttpURLConnection) url.openConnection();
                        InputStream is = null;
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        try {
                            is = con.getInputStream();
                            byte[] buff = new byte[1024];
                            int len = 0;
                            while ((len = is.read(buff)) != -1) {
                                baos.write(buff, 0, len);
                            }
                            baos.close();
                        } finally {
                            // The stream and connection are closed even if reading fails; the
                            // exception then reaches the outer catch, which publishes null.
                            if (is != null) {
                                is.close();
                            }
                            con.disconnect();
                        }
                        publishImage(baos.toByteArray());
                        if (debugMode) {
                            Log.e("llh", "\nmodify \nimg : " + imageBytes);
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

        private void publishImage(byte[] bytes) {
            synchronized (ModifyArticleFragment.this) {
                // Compared by identity: a thread superseded by a later startImageThread call
                // leaves imageBytes alone.
                if (this == currentImageThread) {
                    imageBytes = bytes;
                }
            }
        }
    }
    // share
    protected void showShareDialog(final String title, final String link ) {
        // A new dialog is built on each call and stored in shareDialog, which the button handlers
        // dismiss.
        shareDialog = new AlertDialog.Builder(getContext()).create(); // 创建菜单对话框
        // 显示对话框
        if (!shareDialog.isShowing()) {
            // The dialog is shown before its window gets the custom layout, gravity and animation.
            shareDialog.show();
        }
        Window window = shareDialog.getWindow();
        // 设置窗体显示的位置
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        // 设置动画
        window.setWindowAnimations(R.style.mystyle);
        // 设置对话框的内容和宽度
        window.setContentView(R.layout.dialog_delete_details_dynamic);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        // The dialog spans the full screen width in pixels and sits at the bottom.
        lp.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(lp);
        // 分享文字至微信朋友
        Button share_wechat = (Button) window.findViewById(R.id.share_wechat_dynamic_button);
        share_wechat.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                // The friends button passes 0 and the moments button passes 1; share hands this to
                // WeChatShare unchanged.
                share(0, title, link);
            }
        });
        // 分享文字至微信朋友圈
        Button share_wechat_circle = (Button) window.findViewById(R.id.share_wechat_circle_dynamic_button);
        share_wechat_circle.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                share(1, title ,link);
            }
        });

        //删除 分享
        Button delete_dynamic = (Button) window.findViewById(R.id.delete_dynamic_button);
        // The layout also holds a delete button, hidden here so only the two share buttons and
        // cancel appear.
        delete_dynamic.setVisibility(android.view.View.GONE);

        // 取消分享
        Button cancel_dynamic = (Button) window.findViewById(R.id.delete_dynamic_cancel_button);
        cancel_dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });

    }

    private void share(int s, String title, String link) {
        // The share description is the content HTML reduced to plain text.
        String instruction = Html.fromHtml(activityModel.getContent()).toString();
        // The image passed is whatever imageBytes holds right now, which is null before any
        // download finishes or when there was nothing to load.
        String code = WeChatShare.shareWebpage(getContext(), s, 0, link, title, instruction, imageBytes);
        // Only the codes "-1", "-2" and "1" get a response; any other code does nothing.
        if (code.equals("-1")) {
            Toast.makeText(getContext(), "您的微信版本不支持分享!", Toast.LENGTH_SHORT).show();
        } else if (code.equals("-2")) {
            Toast.makeText(getContext(), "您没有安装微信无法进行微信分享!", Toast.LENGTH_SHORT).show();
        } else if (code.equals("1")) {

            // A share is recorded only on code "1", and only when the model has an id.
            if (activityModel.getId()!=null){
                MyApplication.recordShare(activityModel.getId());
            }
        }
    }

}
