/*
 * Base for plain Activity screens. onCreate builds the per-screen dialogs, a Gson instance, the
 * input method manager and an ApiRequest helper, and can turn on a translucent status bar that
 * setContentView backs with a spacer of the bar's height. While a screen is resumed it listens for
 * Constants.TI_ACTION; that broadcast raises a confirm prompt that clears stored login data,
 * finishes every activity and opens the login screen. The text banner shows a TextView, waits one
 * second on a handler, fades it out and runs one shared callback. Permission checks fall back to
 * the app's settings page, and a bottom share dialog reports the chosen action to a caller's
 * Handler by message code.
 */
package com.lanlelia.nvchuang.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.community.used.CustomDialog;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.WeChatShare;

import http.AjaxCallBack;

import java.util.HashMap;

/**
 * Activity的基类
 */
public abstract class BaseActivity extends Activity {

    // 视图区域
    // --------------------------------------------------------------------------------
    /** 进度提示框 **/
    public static CustomProDialog progressDialog;

    /** 进度提示框 **/
    public static CustomProDialog currentProgressDialog;

    /** 本界面自己的进度提示框 **/
    private CustomProDialog ownProgressDialog;

    /** 普通对话框 **/
    public CustomDialog customDialog;

    // 服务器通信区域
    // --------------------------------------------------------------------------------
    /** Http通信工具 **/
    public ApiRequest httpHelper;

    // 数据区域
    // --------------------------------------------------------------------------------
    /** 界面之间传送对象 **/
    public Bundle extras;

    /**
     * Fetched once in onCreate and used by onDestroy to hide the soft keyboard of whichever view
     * still has focus.
     */
    public InputMethodManager inputMethodManager;

    public com.google.gson.Gson gson;

    /**
     * This is static and is read in onCreate and setContentView, so it affects every BaseActivity
     * created after it is set and must be set before those calls.
     */
    public static boolean immersiveStatusBar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_TRANSLUCENT_STATUS lets the layout draw under the status bar from KITKAT on, and
        // setContentView then fills that strip with status_view.
        if (immersiveStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        extras = new Bundle();
        gson = new com.google.gson.Gson();
        // progressDialog and currentProgressDialog are static, so each newly created or resumed
        // activity replaces them with a dialog bound to itself. Both dialogs look up the "Theme_dialog"
        // style by name at run time.
        progressDialog = new CustomProDialog(this, getResources().getIdentifier("Theme_dialog", "style", getPackageName()));
        // ownProgressDialog keeps this screen's dialog after another activity overwrites the
        // statics, so onResume can restore them and onDestroy dismisses the right one.
        ownProgressDialog = progressDialog;
        currentProgressDialog = progressDialog;
        customDialog = new CustomDialog(this, getResources().getIdentifier("Theme_dialog", "style", getPackageName()));

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        httpHelper = new ApiRequest();
    }

    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
        // Only the int overload is overridden, so a layout passed as a View gets no status-bar
        // spacer.
        if (immersiveStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusView = findViewById(R.id.status_view);
            if (statusView != null) {
                statusView.setVisibility(View.VISIBLE);
                // The spacer gets LinearLayout params with the bar's height, so status_view is
                // expected to sit in a LinearLayout; a height of 0 from getStatusBarHeight
                // collapses it.
                statusView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
                statusView.setBackgroundColor(getResources().getColor(R.color.title_bg_color));
            }
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name, and when no id is found (0)
        // the method returns 0 instead of throwing.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Held as a field so that onResume registers and onPause unregisters the same instance.
     */
    private BroadcastReceiver kickOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                customDialog.showConfirm("提示", "您的账号在其它设备上登录...", "确定", "取消", false);
                // setCancelable(false) keeps Back from dismissing the prompt; only the confirm
                // button is given a listener here.
                customDialog.setCancelable(false);
                customDialog.getSureBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                        NotificationManager nm = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
                        nm.cancelAll();
                        // 清空所有登录信息
                        MyApplication.setUserId("-1");
                        MyApplication.setToken("");
                        new ImLoginHelper().logout();
                        // The stored id becomes -1, the token becomes empty and ImLoginHelper logs
                        // out before finishAllActivities runs, and LoginActivity is started last.
                        MyApplication.getInstance().finishAllActivities();
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                });

            } catch (Exception e) {
                // Any failure while building the prompt is only logged; the broadcast is then
                // ignored and the stored login data stays as it was.
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onResume() {
        // Registered each time the activity resumes and released in onPause.
        progressDialog = ownProgressDialog;
        // Resetting both static pointers here makes them name the dialog of the activity resumed
        // last, undoing the overwrite done when another BaseActivity was created on top.
        currentProgressDialog = ownProgressDialog;
        // The filter matches Constants.TI_ACTION only, so no other broadcast reaches
        // kickOutReceiver.
        IntentFilter kickOutFilter = new IntentFilter();
        kickOutFilter.addAction(Constants.TI_ACTION);
        MyApplication.registerNotExported(this, kickOutReceiver, kickOutFilter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // This pairs with the registration in onResume, so only a resumed screen shows the
        // kick-out prompt.
        unregisterReceiver(kickOutReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both dialogs are dismissed as the activity is destroyed so they do not outlive its
        // window; the static pointers are left unchanged here.
        if (customDialog.isShowing()) {
            customDialog.dismiss();
        }
        if (ownProgressDialog.isShowing()) {
            ownProgressDialog.dismiss();
        }
        // Hides the keyboard still attached to the focused view, if there is one, using that
        // view's window token.
        View v = getCurrentFocus();
        if (v != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 发起http请求
     *
     * @param content  请求内容
     * @param callBack 回调器
     */
    protected void sendRequest(String content, AjaxCallBack<String> callBack) {
        // Both overloads call the static ApiRequest.postToPath, not the httpHelper field. This one
        // passes an empty path, and callBack receives the response as a String.
        ApiRequest.postToPath("", content, callBack);
    }

    /**
     * 发起http请求
     *
     * @param path     请求路径
     * @param content  请求内容
     * @param callBack 回调器
     */
    protected void sendRequest(String path, String content, AjaxCallBack<String> callBack) {
        ApiRequest.postToPath(path, content, callBack);
    }

    // 事件监听器区域
    // ###############################################################################
    /**
     * 显示文本 <br />
     *
     * @param textView 文本视图
     * @param text     显示的内容
     */
    public void showText(TextView textView, String text) {
        // This also stores a null callback, which replaces the callback of any banner still
        // showing.
        showAnimatedText(null, textView, text, null);
    }

    /**
     * 显示动画文本，在动画执行完后回调接口 <br />
     *
     * @param textView 文本视图
     * @param text     显示的内容
     * @param callback 动画结束时的回调接口
     */
    public void showTextWithCallback(TextView textView, String text, Callback callback) {
        showAnimatedText(null, textView, text, callback);
    }

    /**
     * 显示动画文本 <br />
     *
     * @param zoomImg  放大镜图标
     * @param textView 文本视图
     * @param text     显示的内容
     */
    public void showTextWithAnimation(View zoomImg, TextView textView, String text) {
        showAnimatedText(zoomImg, textView, text, null);
    }

    /**
     * 放大镜的移动动画 <br />
     *
     * @param zoomImg  放大镜图标
     * @param textView 文本视图
     * @param text     显示的内容
     */
    public void showAnimatedText(View zoomImg, TextView textView, String text, Callback callback) {
        // The run is an optional 80 ms shake (16 passes of 5 ms), a 500 ms fade-in drop, a 1000 ms
        // pause on animationHandler and a 500 ms fade-out; with no shake it lasts about 2 seconds.
        if (textView != null) {
            this.animationCallback = callback;

            TranslateAnimation zoomAnimation = null;

            if (zoomImg != null) {
                // The deltas are absolute pixels: 10 px left to 10 px right, 1 px down, with 15
                // repeats after the first pass.
                zoomAnimation = new TranslateAnimation(-10, 10, 1, 1);
                zoomAnimation.setDuration(5);
                zoomAnimation.setRepeatCount(15);
                zoomAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                zoomAnimation.setFillAfter(false);

                zoomImg.startAnimation(zoomAnimation);
            }
            AnimationSet animationSet = new AnimationSet(true);

            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            alpha.setDuration(500);
            alpha.setInterpolator(new DecelerateInterpolator());
            alpha.setFillAfter(true);
            animationSet.addAnimation(alpha);

            // The banner starts one view-height above (-1.0 relative to itself) and slides down to
            // its laid-out position.
            TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            translate.setDuration(500);
            translate.setInterpolator(new AccelerateDecelerateInterpolator());
            translate.setFillAfter(true);
            animationSet.addAnimation(translate);

            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = textView;
                    // The message carries the view in obj, and handleMessage acts only on what 0,
                    // so each finished entrance queues exactly one fade-out.
                    animationHandler.sendMessageDelayed(msg, 1000);
                }
            });

            if (zoomAnimation != null) {
                zoomAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        textView.startAnimation(animationSet);
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(text);
                    }
                });
            } else {
                textView.startAnimation(animationSet);
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the activity; each delayed what-0 message
     * runs one fade-out there.
     */
    private Handler animationHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    fadeOutAndHide((View) msg.obj);
                    break;
                default:
                    break;
            }
        }

    };

    /** 动画的回调 **/
    private Callback animationCallback;

    /**
     * 做向上消失的动画 <br />
     *
     * @param obj 动画的View对象
     */
    private void fadeOutAndHide(View obj) {
        // Alpha goes from 1 to 0 and Y from 0 to -1.0 of the view's height over 500 ms, so the
        // banner rises by its own height as it fades.
        if (obj != null) {
            AnimationSet animationSet = new AnimationSet(true);

            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            alpha.setDuration(500);
            alpha.setInterpolator(new AccelerateDecelerateInterpolator());
            alpha.setFillAfter(true);
            animationSet.addAnimation(alpha);

            TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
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
                    // clearAnimation drops the filled-after end state so the view is not left
                    // transparent and shifted when it is made VISIBLE again.
                    obj.setVisibility(View.GONE);
                    obj.clearAnimation();
                    // Runs the callback stored by the latest showAnimatedText, once for every
                    // fade-out that ends.
                    if (animationCallback != null) {
                        animationCallback.onFinished();
                    }
                }
            });

        } // end if
    }

    /**
     * 检查权限是否已经获取,如果没有,那么去向用户申请
     *
     * @param context     上下文
     * @param permission  申请的权限
     * @param requestCode 申请权限的请求号
     * @return true:已经获取权限;false:还没获取权限
     */
    public boolean checkPermission(Activity context, String permission, int requestCode) {
        // The method returns true at once below API level M. From M on, a missing permission
        // always yields false, and the outcome arrives later through onRequestPermissionsResult or
        // the settings screen.
        boolean hasPermission = true;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 验证是否许可权限
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // 如果用户选择过了拒绝,那么打开应用设置界面让用户手动添加权限
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                    // Example: on a first call no rationale is due, so the system prompt appears;
                    // after one plain refusal the rationale is true, so the toast and settings
                    // page are used instead.
                    openPermissionSettings(requestCode);
                } else {
                    // 未得到授权弹出对话框
                    ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
                }
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    /**
     * A refusal with "never ask again" ends the request without a prompt and leaves no rationale
     * to show, so the settings screen is opened then, as it is after an earlier refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is checked because checkPermission asks for one permission per
        // request; an empty grantResults, as when the request is interrupted, does nothing.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            openPermissionSettings(requestCode);
        }
    }

    /**
     * 让用户自己去添加权限
     */
    private void openPermissionSettings(int requestCode) {
        String tipMsg = "";
        // The request code only picks the toast text: 10086110 names the camera, 10086120 the
        // microphone, and any other code, such as 1, falls back to storage.
        switch (requestCode) {
            case 10086110:
                tipMsg = "请添加\"相机\"权限";
                break;
            case 10086120:
                tipMsg = "请添加\"麦克风\"权限";
                break;
            default:
                tipMsg = "请添加\"存储空间\"权限";
                break;
        }
        Toast.makeText(this, tipMsg, Toast.LENGTH_SHORT).show();
        // 创建新Intent,并指定动作为"ACTION_APPLICATION_DETAILS_SETTINGS",用于打开Settings中的权限设置管理
        Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getPackageName()));
        // 添加Intent类别
        settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The same requestCode is passed on, so the result delivered to onActivityResult on return
        // carries it.
        startActivityForResult(settingsIntent, requestCode);
    }

    /**
     * Holds the latest share dialog so the button listeners can dismiss it; each call replaces it
     * with a new dialog.
     */
    private AlertDialog shareDialog;

    /**
     * 分享对话框（带删除功能）
     */
    protected void showShareDialog(HashMap<Integer, String> hashMap, final Handler han) {
        shareDialog = new AlertDialog.Builder(BaseActivity.this).create();
        if (!shareDialog.isShowing()) {
            // The dialog is shown before its window's content is set, because AlertDialog installs
            // its own layout when first shown and would replace content set earlier.
            shareDialog.show();
        }
        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        window.setWindowAnimations(R.style.mystyle);
        window.setContentView(R.layout.dialog_delete_details_dynamic);

        // 获取对话框当前的参数值
        WindowManager.LayoutParams p = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // The width is set to the full screen width in pixels, and with bottom gravity the sheet
        // spans the bottom edge.
        p.width = screenWidth;

        window.setAttributes(p);

        Button shareWeixin = (Button) window.findViewById(R.id.share_wechat_dynamic_button);
        // Keys 0, 1 and 2 of hashMap give the labels of the three action buttons, and a missing
        // key or null value hides that button.
        if (hashMap.get(0) == null) {
            shareWeixin.setVisibility(View.GONE);
        } else {
            shareWeixin.setVisibility(View.VISIBLE);
            shareWeixin.setText(hashMap.get(0));
            shareWeixin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareDialog.dismiss();
                    // Each action first dismisses the dialog, then sends its what code to han: 273
                    // for key 0, 546 for key 1 and 819 for key 2. The caller's handler tells the
                    // actions apart by these codes.
                    han.sendEmptyMessage(273);
                }
            });
        }


        Button shareFriend = (Button) window.findViewById(R.id.share_wechat_circle_dynamic_button);
        if (hashMap.get(1) == null) {
            shareFriend.setVisibility(View.GONE);
        } else {
            shareFriend.setVisibility(View.VISIBLE);
            shareFriend.setText(hashMap.get(1));
            shareFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareDialog.dismiss();
                    han.sendEmptyMessage(546);
                }
            });

        }

        Button deleteOwn = (Button) window.findViewById(R.id.delete_dynamic_button);
        if (hashMap.get(2) == null) {
            deleteOwn.setVisibility(View.GONE);
        } else {
            deleteOwn.setVisibility(View.VISIBLE);
            deleteOwn.setText(hashMap.get(2));
            deleteOwn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareDialog.dismiss();
                    han.sendEmptyMessage(819);
                }
            });
        }

        // The cancel button is always shown, only dismisses the dialog and sends nothing to han.
        Button shareBtn = (Button) window.findViewById(R.id.delete_dynamic_cancel_button);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
    }

    /**
     * 微信分享 <br />
     *
     * @param sence 分享到微信或者朋友圈
     * @param uri   图片的uri
     * @param title 标题
     * @param url   链接
     */
    public String shareToWeChat(int sence, String uri, String title, byte[] thumb, String url) {
        // Returns WeChatShare's result unchanged. The results -1 and -2 also show a toast, and any
        // other value is passed back without one.
        String checkResult = WeChatShare.shareWebpage(BaseActivity.this, sence, 0, url, uri, title, thumb);
        if (checkResult.equals("-1")) {
            Toast.makeText(BaseActivity.this, "您的微信版本不支持分享!", Toast.LENGTH_SHORT).show();
        } else if (checkResult.equals("-2")) {
            Toast.makeText(BaseActivity.this, "您没有安装微信无法进行微信分享!", Toast.LENGTH_SHORT).show();
        }
        return checkResult;
    }

    /**
     * Run by fadeOutAndHide after a banner has faded out; callers supply it through
     * showTextWithCallback or showAnimatedText.
     */
    public interface Callback {
        /**
         * 回调方法 <br />
         */
        void onFinished();
    }

}
