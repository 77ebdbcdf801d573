/*
 * Base for FragmentActivity screens, with the same set-up as BaseActivity. onCreate builds the
 * dialogs, Gson, the input method manager and an ApiRequest helper, and can turn on a translucent
 * status bar that setContentView fills with a status_view spacer. While the screen is resumed, a
 * receiver for Constants.TI_ACTION shows a confirm prompt that clears login data, finishes every
 * activity and opens the login screen. Two static progress-dialog fields point at the dialog of
 * the most recently created instance and are set to null when that instance is destroyed. A
 * handler can fade out and hide a view, then run a callback.
 */
package com.lanlelia.nvchuang.main;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.community.used.CustomDialog;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;

/**
 * Activity的基类
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    // 视图区域
    // ###############################################################################
    /**
     * 进度提示框 <br />
     */
    public static CustomProDialog sharedProgressDialog;

    /**
     * 普通对话框 <br />
     */
    public CustomDialog customDialog;

    // 服务器通信区域
    // ###############################################################################
    /**
     * Http通信工具 <br />
     */
    public ApiRequest httpHelper;

    // 数据区域
    // ###############################################################################
    /**
     * 界面之间传送对象 <br />
     */
    public Bundle extras;


    // 事件监听器区域
    // ###############################################################################
    public static CustomProDialog progressDialog;

    /**
     * The progress dialog created by this activity.
     */
    private CustomProDialog ownProgressDialog;

    public InputMethodManager inputMethodManager;

    public com.google.gson.Gson gson;

    /**
     * This is static and is read in onCreate and setContentView, so it must be set before a screen
     * is created for the translucent bar and spacer to appear.
     */
    public static boolean immersiveStatusBar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (immersiveStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        extras = new Bundle();
        gson = new com.google.gson.Gson();
        // Each new instance overwrites both static fields with its own dialog, and onResume does
        // not reassign them, so they keep naming the newest screen until it is destroyed.
        progressDialog = new CustomProDialog(this, getResources().getIdentifier("Theme_dialog","style",getPackageName()));
        ownProgressDialog = progressDialog;
        sharedProgressDialog = progressDialog;
        customDialog = new CustomDialog(this, getResources().getIdentifier("Theme_dialog","style",getPackageName()));
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        httpHelper = new ApiRequest();
    }

    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
        if (immersiveStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusView = findViewById(R.id.status_view);
            if (statusView != null) {
                statusView.setVisibility(View.VISIBLE);
                // status_view gets LinearLayout params sized to the status bar, so it is expected
                // to sit in a LinearLayout; a layout without that view is left as it is.
                statusView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getStatusBarHeight()));
                statusView.setBackgroundColor(getResources().getColor(R.color.title_bg_color));
            }
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Returns 0 when the platform's status_bar_height dimension cannot be found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private BroadcastReceiver kickOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                // setCancelable(false) keeps Back from closing the prompt; only the confirm button
                // is given a listener here.
                customDialog.showConfirm("提示", "您的账号在其它设备上登录...", "确定", "取消", false);
                customDialog.setCancelable(false);
                customDialog.getSureBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancelAll();
                        //清空所有登录信息
                        MyApplication.setUserId("-1");
                        MyApplication.setToken("");
                        new ImLoginHelper().logout();
                        // The stored id becomes -1, the token becomes empty and ImLoginHelper logs
                        // out before finishAllActivities runs, and LoginActivity is started last.
                        MyApplication.getInstance().finishAllActivities();
                        Intent intent = new Intent();
                        intent.setClass(BaseFragmentActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                });

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onResume() {
        IntentFilter kickOutFilter = new IntentFilter();
        kickOutFilter.addAction(Constants.TI_ACTION);
        // Listens for Constants.TI_ACTION while resumed and is released in onPause.
        MyApplication.registerNotExported(this, kickOutReceiver, kickOutFilter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // This matches the registration in onResume, so the kick-out prompt appears only while
        // this screen is resumed.
        unregisterReceiver(kickOutReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (customDialog.isShowing()) {
            customDialog.dismiss();
        }
        if (ownProgressDialog.isShowing()) {
            ownProgressDialog.dismiss();
        }
        // A static is cleared only if it still holds this screen's dialog. Example: A is created,
        // then B, so both statics hold B's dialog; destroying A leaves them alone, and destroying
        // B sets them to null.
        if (progressDialog == ownProgressDialog) {
            progressDialog = null;
        }
        if (sharedProgressDialog == ownProgressDialog) {
            sharedProgressDialog = null;
        }
        View v = getCurrentFocus();
        if (v != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Implemented by callers that want to know when fadeOutAndHide is done; it runs after the view
     * has been hidden.
     */
    public interface Callback {
        /**
         * 回调方法 <br />
         */
        void onFinished();
    }
    /**
     * Read at the end of each fade-out; when it is null, nothing is called.
     */
    private Callback animationCallback;

    /**
     * Acts only on what 0 with the view to hide in obj and ignores any other code. It runs on the
     * looper of the thread that constructs the activity.
     */
    private Handler animationHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    fadeOutAndHide((View)msg.obj);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * 做向上消失的动画 <br />
     *
     * @param obj
     *            动画的View对象
     */
    private void fadeOutAndHide(View obj) {
        // A null view is skipped. Alpha goes from 1 to 0 and Y from 0 to -1.0 of the view's own
        // height over 500 ms, so the view moves up by its height while it fades.
        if (obj != null) {
            AnimationSet animationSet = new AnimationSet(true);

            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            alpha.setDuration(500);
            alpha.setInterpolator(new AccelerateDecelerateInterpolator());
            alpha.setFillAfter(true);
            animationSet.addAnimation(alpha);

            TranslateAnimation translate = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
            translate.setDuration(500);
            translate.setInterpolator(new AccelerateDecelerateInterpolator());
            translate.setFillAfter(true);
            animationSet.addAnimation(translate);

            obj.startAnimation(animationSet);

            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // GONE frees the view's space, and clearAnimation removes the filled-after
                    // state so the view is not left transparent and raised when it is next shown.
                    obj.setVisibility(View.GONE);
                    obj.clearAnimation();
                    if (animationCallback != null) {
                        animationCallback.onFinished();
                    }
                }
            });

        } // end if
    }

}
