/*
 * Builds a self-contained browser screen around a WebView. It inflates a layout that holds a title
 * bar, a loading indicator, a content frame and a full-screen container, puts itself in the
 * content frame, and hands the outer frame to the host through getLayout. When each page finishes,
 * injected script passes the page's HTML to a JavaScript bridge. The bridge uses Jsoup to pick a
 * title, the first image URL and a description, and a background thread downloads that image. The
 * share dialog opened from the title bar reads these fields. For video full-screen, the page's
 * custom view is swapped in for the WebView and swapped back afterwards.
 */
package com.lanlelia.nvchuang.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.StringUtils;
import com.lanlelia.nvchuang.jiang.WebJsInterface;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.WeChatShare;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HTML5WebView extends WebView implements View.OnTouchListener {

    /**
     * Serves as the name of the WebJsInterface bridge and is also appended to the user-agent
     * string.
     */
    private static String JS_APP_TAG = "nvchuang";
    private Context mContext;
    private String mTitle;
    /**
     * Non-null only while a page's full-screen custom view is shown; the back key and the left
     * button check it before going back in history.
     */
    private View mCustomView;
    private FrameLayout mCustomViewContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private MyWebChromeClient mWebChromeClient;
    private FrameLayout mContentView;
    private FrameLayout mBrowserFrameLayout;
    private FrameLayout mLayout;
    private View html_title;
    private Button right_btn;
    private Button left_text_btn;
    private AlertDialog dialog;
    private boolean debug = false;
    /**
     * Set false when configureTitleBar gets an empty title; only then does the bridge replace
     * mTitle with the page's own title.
     */
    private boolean hasTitle = true;
    /**
     * Supplied by the host; it is passed to WebJsInterface, and it receives message 0 200 ms after
     * a reload from either left button.
     */
    private Handler handler;
    /**
     * The bridge writes imageUrl, img and resource and shareToWeChat reads them; img is written by
     * ImageUrlThread off the UI thread.
     */
    private String imageUrl;
    private byte[] img = null;
    private String resource = "";


    /**
     * The context is cast to Activity in initViews and in the chrome client, so it must be an
     * Activity.
     */
    public HTML5WebView(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        initViews(context);
    }

    /**
     * Inflates the screen, wires the clients and bridges, configures settings, and finally adds
     * this view into the content frame.
     */
    private void initViews(Context context) {
        mContext = context;
        Activity aty = (Activity) mContext;
        mLayout = new FrameLayout(context);
        mBrowserFrameLayout = (FrameLayout) LayoutInflater.from(aty).inflate(
                R.layout.custom_screen, null);
        mContentView = (FrameLayout) mBrowserFrameLayout
                .findViewById(R.id.main_content);
        mCustomViewContainer = (FrameLayout) mBrowserFrameLayout
                .findViewById(R.id.fullscreen_custom_content);
        html_title = mBrowserFrameLayout.findViewById(R.id.html_title);
        /**
         * 设置状态栏
         */
        if (BaseActivity.immersiveStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 设置状态栏颜色
            View status_bar = mBrowserFrameLayout.findViewById(R.id.status_view);
            // Only runs when the immersive flag is set on KitKat or newer; the lookup is
            // null-checked, so a layout without the view is skipped.
            if (status_bar != null) {
                status_bar.setVisibility(View.VISIBLE);
                // The height comes from getStatusBarHeight, so the view is 0 px tall when the
                // system dimen is not found.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, getStatusBarHeight());
                status_bar.setLayoutParams(param);
                status_bar.setBackgroundColor(getResources().getColor(R.color.welcome_bg));
            }
        }
        // The inflated screen fills mLayout, so the host must show getLayout() rather than this
        // view itself.
        mLayout.addView(mBrowserFrameLayout, COVER_SCREEN_PARAMS);
        // Configure the webview
        mWebChromeClient = new MyWebChromeClient();
        setWebChromeClient(mWebChromeClient);
        // The name local_obj must match the script that onPageFinished runs
        // (window.local_obj.showSource).
        addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        // 稍后再注册一次JS接口
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Runs after initViews returns, registering a fresh WebJsInterface under the same
                // name with the same host handler.
                addJavascriptInterface(new WebJsInterface(mContext, HTML5WebView.this.handler), JS_APP_TAG);
            }
        });
        // Registered now as well, so the name exists before the first page load.
        addJavascriptInterface(new WebJsInterface(mContext, handler), JS_APP_TAG);
        // MyWebViewClient returns false for every URL, so links open inside this view.
        setWebViewClient(new MyWebViewClient());
        WebSettings webSettings = getSettings();
        // 屏幕自适应
        webSettings.setBuiltInZoomControls(false);
        // Wide viewport together with overview mode lays the page out at its declared viewport
        // width, then zooms out to fit the screen.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 对JS的支持
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAppCacheEnabled(false);
        // 设置user-agent
        PackageInfo info = null;
        try {
            info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The suffix is glued to the default string with no leading space; with a versionName of
        // 1.0 the agent ends in "nvchuang /1.0".
        webSettings.setUserAgentString(webSettings.getUserAgentString() + JS_APP_TAG + " /" + info.versionName);

        // 开启DOM storage API 功能
        webSettings.setDomStorageEnabled(true);

        // A view can have only one parent, so this WebView must not be added anywhere else.
        mContentView.addView(this);
        // onTouch always returns false, so touches still reach the views beneath.
        mContentView.setOnTouchListener(this);
    }


    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        // Looks the system dimen up by name; an id of 0 means it was not found, and 0 is returned.
        int result = 0;
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Inflates a fresh copy of the layout, so the returned bar is not the one on screen, and
     * changes to it do not show.
     */
    public View getTitleView() {
        FrameLayout browserFrameLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(
                R.layout.custom_screen, null);
        return browserFrameLayout.findViewById(R.id.html_title);
    }

    /**
     * Shared by all instances; it makes the inflated screen match the parent in both directions.
     */
    static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * @param position 为1时显示右侧按钮
     */
    public void configureTitleBar(int position, String title, final String url) {
        // right_btn and left_text_btn are only assigned here, and the web client and
        // setRightBtnVisible use them, so this must run before a page loads. An empty title sets
        // the fallback mTitle and lets the bridge take the page title; a null title takes the else
        // branch.
        if ("".equals(title)) {
            hasTitle = false;
            mTitle = "链接详情";
        } else {
            mTitle = title;
        }
        TextView middle_tv = (TextView) mBrowserFrameLayout.findViewById(R.id.middle_tv);
        // Shows the raw argument, so an empty title leaves the bar blank until the bridge posts a
        // title.
        middle_tv.setText(title);

        Button left_btn = (Button) mBrowserFrameLayout.findViewById(R.id.left_btn);
        left_btn.setBackgroundResource(R.drawable.nv_back_selector);
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back when there is history and no full-screen view; otherwise it reloads
                // the current page and notifies the host after 200 ms.
                if (mCustomView == null && canGoBack()) {
                    goBack();
                } else {
                    stopLoading();
                    reload();
                    handler.sendEmptyMessageDelayed(0, 200);
                }
            }
        });

        left_text_btn = (Button) mBrowserFrameLayout.findViewById(R.id.left_text_btn);
        // Stays invisible until onPageFinished sees back history.
        left_text_btn.setVisibility(View.INVISIBLE);
        left_text_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                stopLoading();
                reload();
                handler.sendEmptyMessageDelayed(0, 200);
            }
        });

        right_btn = (Button) mBrowserFrameLayout.findViewById(R.id.right_btn);
        // Only position 1 shows the share button; INVISIBLE still keeps its space in the bar.
        if (1 == position) {
            right_btn.setVisibility(View.VISIBLE);
        } else {
            right_btn.setVisibility(View.INVISIBLE);
        }
        right_btn.setBackgroundResource(R.drawable.navigationbar_more);
        right_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Passes mTitle as read at click time, so a title the bridge set later is used.
                showShareDialog(mTitle, url);
            }
        });
    }

    /**
     * 分享
     */
    protected void showShareDialog(final String title, final String url) {
        // A new dialog is built on every call; it is shown first, and then its window is restyled
        // and given the custom layout.
        dialog = new AlertDialog.Builder(mContext).create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
        Window window = dialog.getWindow();
        // Anchors the dialog to the bottom edge and stretches it horizontally.
        window.setGravity(Gravity.BOTTOM + Gravity.FILL_HORIZONTAL);
        // 设置窗口弹出动画
        window.setWindowAnimations(R.style.mystyle);
        // 设置对话框布局
        window.setContentView(R.layout.dialog_delete_details_dynamic);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        // 设置为屏幕宽度
        lp.width = this.getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(lp);
        // 设置点击事件
        Button btn_share_wechat_dynamic_button = (Button) window.findViewById(R.id.share_wechat_dynamic_button);
        btn_share_wechat_dynamic_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Scene 0 for this button and 1 for the circle button; both share the page
                // currently loaded, via getUrl().
                shareToWeChat(0, title, getUrl());
            }
        });

        Button btn_share_wechat_circle_dynamic_button = (Button) window.findViewById(R.id.share_wechat_circle_dynamic_button);
        btn_share_wechat_circle_dynamic_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                shareToWeChat(1, title, getUrl());
            }
        });

        Button btn_refresh_dynamic_button = (Button) window.findViewById(R.id.refresh_dynamic_button);
        btn_refresh_dynamic_button.setVisibility(View.VISIBLE);
        btn_refresh_dynamic_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                reload();
            }
        });

        Button btn_delete_dynamic_button = (Button) window.findViewById(R.id.delete_dynamic_button);
        // The layout is shared with a delete dialog, so the delete button is hidden here.
        btn_delete_dynamic_button.setVisibility(View.GONE);

        Button btn_delete_dynamic_cancel_button = (Button) window.findViewById(R.id.delete_dynamic_cancel_button);
        btn_delete_dynamic_cancel_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    private void shareToWeChat(int scene, String title, String url) {
        // Trims long descriptions: a 40-character text becomes its first 31 characters plus "...",
        // 34 in all. The field itself is changed, and a second pass gives the same 34 characters.
        if (resource.length() > 30) {
            resource = resource.substring(0, 31) + "...";
        }
        // img is null if the download failed or has not finished yet; any status other than -1 or
        // -2 shows no toast.
        String shareStatus = WeChatShare.shareWebpage(mContext, scene, 0, url, title, resource, img);
        if (shareStatus.equals("-1")) {
            Toast.makeText(mContext, "您的微信版本不支持分享!", Toast.LENGTH_SHORT).show();
        } else if (shareStatus.equals("-2")) {
            Toast.makeText(mContext, "您没有安装微信无法进行微信分享!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from page script on a WebView thread rather than the UI thread, so title changes go
     * through mHandler to reach the TextView.
     */
    final class InJavaScriptLocalObj {

        @JavascriptInterface
        public void showSource(String html) {
            DebugLog.trace("html", html);

            // Empty HTML leaves every field as the previous page set it.
            if (!StringUtils.isEmpty(html)) {
                Document doc = Jsoup.parse(html);
                if (doc.head() != null && doc.head().select("title") != null) {
                    String title = doc.head().select("title").text();
                    if (!"".equals(title)) {
                        // A page title replaces mTitle only when the caller passed an empty title;
                        // a page with no title restores the fallback.
                        if (!hasTitle) {
                            mTitle = title;
                            mHandler.sendEmptyMessage(0);
                        }
                    } else {
                        if (!hasTitle) {
                            mTitle = "链接详情";
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                }
                // Reset per page so an earlier page's image is not reused; only the first img with
                // a src attribute counts.
                imageUrl = null;
                if (doc.select("img[src]") != null) {
                    Elements mImg = doc.select("img[src]");
                    if (mImg != null) {
                        if (mImg.size() > 0) {
                            Element mImgText = mImg.first();
                            if (mImgText != null) {
                                imageUrl = mImgText.attr("src");
                            }
                        }
                    }
                }
                if (imageUrl == null || imageUrl.endsWith(".gif") || !imageUrl.contains("http")) {
                    img = null;
                } else {
                    new ImageUrlThread().start();
                }
                DebugLog.trace("HTML5WebView", "imageUrl" + " : " + imageUrl + " byte[]" + " : "
                        + (imageUrl == null ? null : imageUrl.getBytes()));
                // Scans meta tags in order. The first tag named description sets resource and ends
                // the loop, and any other tag sets the fallback text. Given an unnamed meta
                // followed by name="description" content="abc", resource ends as "abc"; with no
                // description tag, it ends as the fallback.
                Elements mResource = doc.select("meta[content]");
                if (mResource != null) {
                    if (mResource.size() > 0) {
                        for (int i = 0; i < mResource.size(); i++) {
                            Element mWebDescribe = mResource.get(i);
                            String name = mWebDescribe.attr("name");
                            if (!StringUtils.isEmpty(name)) {
                                if ("description".equals(name)) {
                                    String content = mWebDescribe.attr("content");
                                    resource = content;
                                    break;
                                } else {
                                    resource = "分享网页";
                                }
                            } else {
                                resource = "分享网页";
                            }
                        }
                    } else {
                        resource = "分享网页";
                    }
                } else {
                    resource = "分享网页";
                }
                // Covers an empty mTitle left over, so the bar never stays blank.
                if ("".equals(mTitle)) {
                    mTitle = "链接详情";
                    mHandler.sendEmptyMessage(0);
                }
            }
        }

        /**
         * Created along with the bridge object inside initViews, so it is bound to that thread's
         * looper; message 0 copies mTitle into the title bar.
         */
        private Handler mHandler = new Handler() {
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                try {
                    switch (msg.what) {
                        case 0:
                            TextView middle_tv = (TextView) mBrowserFrameLayout.findViewById(R.id.middle_tv);
                            middle_tv.setText(mTitle);
                            break;
                        default:
                            break;
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * WebViewClient is used to receive events/requests from the webview and
     * various types of errors that could occur when downloading web content.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Swaps the loading indicator for the content frame when any page finishes.
            mBrowserFrameLayout.findViewById(R.id.html_loading).setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);
            // The share button is disabled from onPageStarted until here. The page data the share
            // uses is still parsed asynchronously after this.
            right_btn.setEnabled(true);
            // Wraps the document's inner HTML in a head tag and sends it to showSource, which
            // Jsoup parses.
            view.loadUrl("javascript:window.local_obj.showSource('<head>'+" +
                    "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            // Shown once back history exists; nothing here hides it again.
            if (canGoBack()) {
                left_text_btn.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            right_btn.setEnabled(false);
        }

    }

    /**
     * Provides a hook for calling "alert" from javascript.
     */
    private class MyWebChromeClient extends WebChromeClient {
        /**
         * Both fields are created lazily on first request and then reused.
         */
        private Bitmap mDefaultVideoPoster;
        private View mVideoProgressView;

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Mirrors each page title into the Activity's title.
            if (mContext != null) {
                ((Activity) mContext).setTitle(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Web progress runs 0 to 100, and the window progress feature uses a 0 to 10000 scale,
            // hence the factor of 100.
            if (mContext != null || ((Activity) mContext).getWindow() != null) {
                ((Activity) mContext).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, progress * 100);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            // The dialog cannot be cancelled, so the callback always gets an answer; retain is
            // false, so the origin is asked again next time.
            AlertDialog.Builder b = new AlertDialog.Builder(getContext());
            b.setMessage("是否允许 " + origin + " 获取您的位置信息?");
            b.setPositiveButton("允许", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, true, false);
                }
            });
            b.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, false, false);
                }
            });
            b.setCancelable(false);
            b.create().show();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (HTML5WebView.this != null) {
                // The WebView is hidden before the existing-view check below.
                HTML5WebView.this.setVisibility(View.GONE);
            }

            // if a view already exists then immediately terminate the new one
            if (mCustomView != null) {
                // A second custom view is ended at once through its own callback while one is
                // showing.
                callback.onCustomViewHidden();
                return;
            }

            // Add the custom view to its container.
            mCustomViewContainer.addView(view);
            mCustomView = view;
            mCustomViewCallback = callback;
            mCustomViewContainer.setVisibility(View.VISIBLE);
            // The title bar is hidden while full-screen content shows and restored in
            // onHideCustomView.
            html_title.setVisibility(View.GONE);

        }

        @Override
        public void onHideCustomView() {
            // Returns early when no custom view is shown, so calling hideCustomView repeatedly has
            // no effect.
            if (mCustomView == null) {
                return;
            }

            mCustomView.setVisibility(View.GONE);

            mCustomViewContainer.removeView(mCustomView);
            mCustomView = null;
            mCustomViewContainer.setVisibility(View.GONE);
            html_title.setVisibility(View.VISIBLE);

            // The page is told the view is gone only after the container has been emptied and the
            // title restored.
            mCustomViewCallback.onCustomViewHidden();

            if (HTML5WebView.this != null) {
                HTML5WebView.this.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            if (mDefaultVideoPoster == null) {
                mDefaultVideoPoster = BitmapFactory.decodeResource(
                        getResources(), R.mipmap.default_video_poster);
            }
            return mDefaultVideoPoster;
        }

        @Override
        public View getVideoLoadingProgressView() {
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                mVideoProgressView = inflater.inflate(
                        R.layout.video_loading_progress, null);
            }
            return mVideoProgressView;
        }

        /**
         * Returning true stops WebView from showing its own alert; the page's script stays blocked
         * until OK confirms the result.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(getContext());
            b.setMessage(message);
            b.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            b.setCancelable(false);
            b.create().show();
            return true;
        }

    }

    /**
     * Reads the imageUrl field when it runs, so a newer page may already have replaced it. It
     * copies the stream in 1024-byte chunks; img gets the bytes on success and null on any
     * exception, and the finally block closes the stream and disconnects.
     */
    private class ImageUrlThread extends Thread {
        @Override
        public void run() {
            super.run();
            HttpURLConnection conn = null;
            InputStream object = null;
            try {
                URL url = new java.net.URL(imageUrl);
                conn = (HttpURLConnection) url.openConnection();
                object = conn.getInputStream();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while (-1 != (len = object.read(buffer))) {
                    baos.write(buffer, 0, len);
                }
                baos.close();
                object.close();
                img = baos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
                img = null;
            } finally {
                if (object != null) {
                    try {
                        object.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }

        }
    }

    /**
     * The host adds this frame, which already contains the WebView, to its own layout.
     */
    public FrameLayout getLayout() {
        return mLayout;
    }

    public boolean isCustomViewShowing() {
        return mCustomView != null;
    }

    /**
     * Delegates to the chrome client, which returns at once when no custom view is shown.
     */
    public void hideCustomView() {
        mWebChromeClient.onHideCustomView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back moves through history only when no full-screen view is shown and history exists;
        // every other key, and back otherwise, goes to the default handling, whose result is
        // returned.
        if (keyCode == KeyEvent.KEYCODE_BACK && mCustomView == null && canGoBack()) {
            goBack();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false never consumes a touch, so the content frame keeps its normal handling.
        return false;
    }

    /**
     * Needs configureTitleBar to have run first, since right_btn is assigned there; hiding uses
     * INVISIBLE, which keeps the button's space.
     */
    public void setRightBtnVisible(boolean visible) {
        if (visible) {
            right_btn.setVisibility(View.VISIBLE);
        } else {
            right_btn.setVisibility(View.INVISIBLE);
        }
    }

}
