/*
 * Base fragment for the community screens. onCreate builds helpers that subclasses share: Gson, an
 * inflater, resources, two dialogs and an ApiRequest. It also publishes its progress dialog in a
 * static field, so the static requestApi methods can show that dialog around a POST. The request
 * path decodes the reply, reads its "result" field and routes it to the callback's onSuccess,
 * openPermissionSettings or onError. Between onResume and onPause, a receiver for
 * Constants.TI_ACTION is registered; when it fires it shows a forced-logout prompt. The fragment
 * also offers a bottom share sheet that reports taps through a Handler, and a WeChat share wrapper
 * that toasts its error codes.
 */
package com.lanlelia.nvchuang.community;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.community.used.CustomDialog;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.main.ImLoginHelper;
import com.lanlelia.nvchuang.main.LoginActivity;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.lanlelia.nvchuang.utils.WeChatShare;

import http.AjaxCallBack;
import http.WiseHttp;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class BaseCommunityFragment extends Fragment {
    /**
     * Set to this in onCreate, so anonymous inner classes can refer to the fragment.
     */
    protected Fragment selfFragment;
    /**
     * True only while kickOutReceiver is registered. Both onPause and onDestroy call
     * unregisterKickOut, and this flag keeps it from unregistering twice.
     */
    private boolean isRegist;
    public LayoutInflater inflater;
    public Resources resources;
    /**
     * Static, so all instances share it. Each onCreate overwrites it with the newest fragment's
     * dialog. onDestroy clears it only if it still holds that fragment's own dialog. The static
     * requestApiWithParams reads it.
     */
    public static CustomProDialog progressDialog;
    public CustomDialog customDialog;
    /**
     * Same object this fragment stored into progressDialog; onDestroy compares the two to tell
     * whether the static field still belongs to this fragment.
     */
    public CustomProDialog loadingDialog;

    /**
     * Kept in a field so the button listeners in showShareDialog can dismiss it.
     */
    private AlertDialog shareDialog;

    public com.google.gson.Gson gson;

    public ApiRequest requestHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getContext must be non-null here. Both dialogs look up the "Theme_dialog" style by name
        // at runtime; if that style is missing, getIdentifier returns 0.
        super.onCreate(savedInstanceState);
        selfFragment = this;
        gson = new com.google.gson.Gson();
        inflater=LayoutInflater.from(getContext());
        resources=this.getContext().getResources();
        progressDialog=new CustomProDialog(this.getContext(),getResources().getIdentifier("Theme_dialog","style",getContext().getPackageName()));
        loadingDialog = progressDialog;
        customDialog=new CustomDialog(this.getContext(),resources.getIdentifier("Theme_dialog","style",getContext().getPackageName()));

        //请求网络
        requestHelper = new ApiRequest();
    }

    /**
     * Posts to a full URL through ApiRequest; no dialog is shown and parsing the reply is left to
     * the callback.
     */
    protected void sendRequest(String url, AjaxCallBack<String> stringAjaxCallBack) {
        ApiRequest.postToServer(url, stringAjaxCallBack);
    }

    /**
     * Posts params to a path that ApiRequest resolves; as with sendRequest, no dialog is shown
     * here.
     */
    protected void sendRequestWithExtra(String urlExtra, String params, AjaxCallBack<String> stringAjaxCallBack) {
        ApiRequest.postToPath(urlExtra, params, stringAjaxCallBack);
    }

    /**
     * Same as requestApiWithParams with an empty extra, so the request goes to ApiRequest.baseUrl
     * itself.
     */
    public static void requestApi(final int requestCode, String params, final ApiRequest.ResultCallback<String> callback) {
        requestApiWithParams(requestCode, "", params, callback);
    }

    public static void requestApiWithParams(final int requestCode, String extra, String params, final ApiRequest.ResultCallback<String> callback) {
        // Uses the static dialog of the latest live fragment, when there is one. The dialog is
        // dismissed on both success and failure before the callback runs.
        final CustomProDialog dialog = progressDialog;
        // The dialog is captured in a local first. If a newer fragment replaces the static field
        // during the request, the dialog shown here is still the one dismissed.
        if (dialog != null) {
            dialog.showLoading("");
        }
        WiseHttp wise = new WiseHttp();
        // Plain concatenation: an extra of "user/info" gives baseUrl + "user/info", so extra must
        // carry any separator that baseUrl lacks.
        String url = ApiRequest.baseUrl + extra;

        wise.post(url, ApiRequest.buildParams(params), new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (dialog != null) {
                    dialog.dismiss();
                }
                try {

                    // The raw body passes through ResponseDecoder before parsing. A reply that
                    // isn't JSON, or lacks a "result" key, throws and lands in the catch, which
                    // reports it like a failed result.
                    JSONObject json = new JSONObject(ResponseDecoder.decode(t));
                    DebugLog.trace("json", json + "");
                    String result = json.getString("result");
                    // Only "0" counts as success. For example {"result":"0","data":{...}} passes
                    // data's text to onSuccess, while {"result":"1"} goes to
                    // openPermissionSettings.
                    if ("0".equals(result)) {
                        // 请求成功
                        if (json.has("data")) {
                            // getString returns the data value as text even when it is an object
                            // or array, so callers parse it themselves, for example with gson.
                            callback.onSuccess(requestCode, json.getString("data"));
                        } else {
                            //请求成功，但是没有返回数据
                            callback.onSuccess(requestCode, "");
                        }
                    }else {
                        //请求失败
                        callback.openPermissionSettings(requestCode);
                    }
                } catch (Exception e) {
                    // An exception thrown inside callback.onSuccess is also caught here, so the
                    // callback then also receives openPermissionSettings for the same request.
                    e.printStackTrace();
                    callback.openPermissionSettings(requestCode);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A transport failure goes to onError, which is kept apart from a reply whose
                // result isn't "0".
                if (dialog != null) {
                    dialog.dismiss();
                }
                callback.onError(requestCode);
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means only a fragment in the foreground
        // reacts to the kick-out broadcast.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.TI_ACTION);
        MyApplication.registerNotExported(this.getContext(), kickOutReceiver, filter);
        isRegist = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterKickOut();
    }

    private void unregisterKickOut() {
        // unregisterReceiver throws for a receiver that isn't registered; the flag and the catch
        // keep repeated calls from crashing.
        try {
            if (isRegist) {
                this.getContext().unregisterReceiver(kickOutReceiver);
                isRegist = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重写onDestroy方法  在销毁的时候注销广播接收者
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clear the static only if it still holds this fragment's dialog. If a newer fragment has
        // already replaced it, that fragment's dialog stays available to requestApi.
        if (progressDialog == loadingDialog) {
            progressDialog = null;
        }
        unregisterKickOut();


    }
    /**
     * Shows a confirm dialog that can't be cancelled; only the sure button gets a listener.
     * Confirming cancels all notifications, sets the user id to "-1" and the token to empty, and
     * calls ImLoginHelper.logout. It then finishes all activities and starts LoginActivity, so the
     * login screen opens with the session already cleared.
     */
    private BroadcastReceiver kickOutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                //提示用户被踢出
                customDialog.showConfirm("提示","您的账号在其它设备上登录...","确定",
                        "取消",false);
                customDialog.setCancelable(false);
                customDialog.getSureBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                        NotificationManager nm = (NotificationManager) getContext().getSystemService(getContext().NOTIFICATION_SERVICE);
                        nm.cancelAll();
                        MyApplication.setUserId("-1");
                        MyApplication.setUserToken("");
                        new ImLoginHelper().logout();
                        MyApplication.getInstance().finishAllActivities();

                        Intent intent = new Intent();
                        intent.setClass(getContext(), LoginActivity.class);
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Builds a full-width AlertDialog at the bottom of the screen from
     * dialog_delete_details_dynamic. btnMap keys 0, 1 and 2 label the three option buttons, and a
     * missing key hides that button. A tap dismisses the dialog and sends an empty message with
     * what 273, 546 or 819 to handler. For example, the map {0:"微信"} shows only the first button
     * and cancel.
     */
    protected void showShareDialog(final HashMap<Integer, String> btnMap, final Handler handler) {

        shareDialog = new AlertDialog.Builder(getContext())
                .create();
        if (!shareDialog.isShowing()) {
            // The dialog is shown first, so AlertDialog's own content setup has already run before
            // the window content is replaced below.
            shareDialog.show();
        }
        Window window = shareDialog.getWindow();
        // 设置显示位置与动画
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        window.setWindowAnimations(R.style.mystyle);
        window.setContentView(R.layout.dialog_delete_details_dynamic);
        WindowManager.LayoutParams wl = window.getAttributes();

        // Width is set to the screen's pixel width, so the sheet spans the display.
        wl.width = getResources().getDisplayMetrics().widthPixels;
        // 设置显示宽度
        window.setAttributes(wl);
        Button weixin = (Button) window
                .findViewById(R.id.share_wechat_dynamic_button);
        if (btnMap.get(0) == null) {
            weixin.setVisibility(View.GONE);
        } else {
            weixin.setVisibility(View.VISIBLE);
            weixin.setText(btnMap.get(0));
            weixin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                    handler.sendEmptyMessage(273);
                }

            });
        }
        Button pyq = (Button) window
                .findViewById(R.id.share_wechat_circle_dynamic_button);
        if (btnMap.get(1) == null) {
            pyq.setVisibility(View.GONE);
        } else {
            pyq.setVisibility(View.VISIBLE);
            pyq.setText(btnMap.get(1));
            pyq.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                    handler.sendEmptyMessage(546);
                }

            });
        }
        // The third option button, labelled from btnMap key 2 and reporting what 819.
        Button weibo = (Button) window
                .findViewById(R.id.delete_dynamic_button);
        if (btnMap.get(2) == null) {
            weibo.setVisibility(View.GONE);
        } else {
            weibo.setVisibility(View.VISIBLE);
            weibo.setText(btnMap.get(2));
            weibo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                    handler.sendEmptyMessage(819);
                }

            });
        }
        Button cancel = (Button) window
                .findViewById(R.id.delete_dynamic_cancel_button);
        // Cancel always shows and only dismisses; no message is sent.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }

        });
    }

    /**
     * 用于分享到微信
     * <p>
     * 返回 "-1" 表示微信版本不支持分享，"-2" 表示没有安装微信
     */
    public String shareToWeChat(int flag, String title, String des, byte[] byteimg, String weburl) {
        // Returns WeChatShare's code unchanged. Only "-1" and "-2" produce a toast; any other
        // value is returned without a message.
        String errors = WeChatShare.shareWebpage(getContext(), flag, 0, weburl, title, des, byteimg);
        if (errors.equals("-1")) {
            Toast.makeText(getContext(),"您的微信版本不支持分享!",Toast.LENGTH_SHORT).show();
        } else if (errors.equals("-2")) {
            Toast.makeText(getContext(),"您没有安装微信无法进行微信分享!",Toast.LENGTH_SHORT).show();
        }
        return errors;
    }

}
