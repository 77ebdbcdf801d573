/*
 * Sets up JavaScript and its own WebViewClient in the constructor, then forwards that client's
 * page-finished callback to whatever listener is set at that moment.
 */
package com.lanlelia.nvchuang.common;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView with JavaScript on that keeps links inside itself and tells its listener when a page
 * has finished loading.
 */
public class CustomWebview extends WebView {

    public interface OnPageFinishedListener {
        void onPageFinished();
    }

    private OnPageFinishedListener onPageFinishedListener;

    public CustomWebview(Context context) {
        // Both constructors end in the two-argument one, so every instance gets the same setup.
        this(context, null);
    }

    public CustomWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation in this view instead
                // of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Read when the callback fires, so the listener may be set after construction;
                // with none set nothing happens.
                if (onPageFinishedListener != null) {
                    onPageFinishedListener.onPageFinished();
                }
            }
        });
    }

    public void setOnPageFinishedListener(OnPageFinishedListener listener) {
        this.onPageFinishedListener = listener;
    }
}
