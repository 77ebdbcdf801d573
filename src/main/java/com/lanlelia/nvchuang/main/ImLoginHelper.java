/*
 * Logs the current user into the Tencent IM SDK and sends friend-apply messages as custom IM
 * elements. login reads the user id, name, icon and signature from MyApplication. If there is no
 * signature, it posts a "tsl" request, and resetCallback stores the returned signature and calls
 * login again. A successful login saves the user to the local database and starts CService. A
 * failed login either requests a new signature or schedules a delayed retry through retryHandler.
 * The stored context and retryCount are shared by login, the callbacks and the handler.
 */
package com.lanlelia.nvchuang.main;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanlelia.nvchuang.database.LocalDataManager;
import com.lanlelia.nvchuang.model.ApplyMessageModel;
import com.lanlelia.nvchuang.model.CustomModel;
import com.lanlelia.nvchuang.model.UserModel;
import com.lanlelia.nvchuang.receiver.CService;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.Gson;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMUser;
import com.tencent.TIMValueCallBack;

import http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ImLoginHelper {

    /**
     * Gates every log call in the class; while false nothing is logged.
     */
    private boolean debugMode = false;
    /**
     * Replaced with a freshly opened LocalDataManager on each login success and each
     * sendApplyMessage call.
     */
    private LocalDataManager chatHelper;
    /**
     * Stays null until login has run with a non-empty user id; resetCallback passes it to its next
     * login call.
     */
    private Context context;

    /**
     * Sets the retry delay in seconds and grows by 2 on each failure, so retries wait 2, 4, 6, 8
     * and 10 seconds. The next failure resets it to 0 and schedules no retry.
     */
    private int retryCount;

    /**
     * Handles the server's reply to a tsl request, for both a first request and a reset.
     */
    AjaxCallBack<String> resetCallback = new AjaxCallBack<String>() {

        @Override
        public void onSuccess(String strJson) {
            super.onSuccess(strJson);
            try {
                // 解码后解析
                JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(strJson));

                if (debugMode) Log.e("llh", "json >>> " + jsonObject);

                // 请求成功的反馈
                String result = jsonObject.getString("result");
                String sig = jsonObject.getString("data");
                // Only result "0" with a non-empty data string leads to another login. Any other
                // reply ends the attempt without a retry.
                if ("0".equals(result) && !"".equals(sig) && sig != null) {

                    // set sig
                    MyApplication.setUserSig(jsonObject.getString("data"));

                    // Uses the context stored by the most recent login call.
                    login(context);
                }
            } catch (Exception e) {
                // A decode failure, a parse failure or a missing key lands here and is only
                // printed, so login is not called again.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            // A transport failure is only logged and no new request is scheduled.
            super.onFailure(t, errorNo, strMsg);

            if (debugMode) Log.d("llh", errorNo + " : " + strMsg);
        }
    };

    public void login(final Context context) {
        final String currentUser = MyApplication.getCurrentUserId();
        final String userName = MyApplication.getUserName();
        final String userIcon = MyApplication.getUserIcon();

        if (debugMode) Log.d("llh", "login");

        // With an empty user id nothing happens, and the stored context is left unchanged.
        if (!"".equals(currentUser)) {

            // Kept in a field because resetCallback needs a context to call login once the
            // signature arrives.
            this.context = context;

            if (debugMode) Log.d("llh", "login " + currentUser + " / " + userIcon);

            // 登录
            if (MyApplication.getUserSig() != null && !"".equals(MyApplication.getUserSig())) {

                // 登录腾讯云IM
                TIMUser user = new TIMUser();
                user.setAccountType(MyApplication.leCloudAppId);
                user.setAppIdAt3rd(MyApplication.tencentAppId);

                final String sig = MyApplication.getUserSig();
                user.setIdentifier(currentUser);

                // Built before the SDK call so the success callback can save it, with chatWith set
                // to "-1" as the default.
                final UserModel userModel = new UserModel();
                userModel.setUserId(currentUser);
                userModel.setUserIcon(userIcon);
                userModel.setUserName(userName);
                userModel.setChatWith("-1"); // 设置默认值


                // Integer.parseInt throws NumberFormatException if tencentAppId is not a decimal
                // integer, and the SDK is then never called.
                TIMManager.getInstance().login(
                        Integer.parseInt(MyApplication.tencentAppId),
                        user, sig,
                        new TIMCallBack() {
                            @Override
                            public void onSuccess() {

                                if (debugMode) Log.d("llh", "login success");

                                // 重置重连次数
                                retryCount = 0;

                                // onError reads this flag, and after any success it stops
                                // scheduling retries.
                                MyApplication.loggedIn = true;

                                // 缓存登录状态
                                MyApplication.setLoginFlag("1");
                                userModel.setLoginTag("1");

                                if (debugMode) Log.d("llh", "shared preference userId : " + MyApplication.getCurrentUserId());

                                // 将用户存到数据库
                                chatHelper = new LocalDataManager();
                                // Uses the context passed to this login call, which is also the
                                // context CService is started from.
                                chatHelper.open(context);
                                chatHelper.saveUser(userModel);

                                // 启动服务
                                Intent intent = new Intent(context, CService.class);
                                context.startService(intent);
                            }

                            @Override
                            public void onError(int code, String desc) {

                                if (debugMode) Log.d("llh", "login fail ::: " + code + " : " + desc);

                                // Error 70001 requests a new signature with reset "1" instead of
                                // retrying with the current one. resetCallback stores the new
                                // signature and calls login again.
                                if (70001 == code) {
                                    sendTslRequest(currentUser, "1");
                                } else {
                                    // Trace from 0: failures raise the count to 2, 4, 6, 8 and 10
                                    // and delay each retry by that many seconds. A sixth failure
                                    // sees 10, resets it to 0 and stops retrying.
                                    if (retryCount >= 10) {
                                        retryCount = 0;
                                    } else {
                                        retryCount = retryCount + 2;
                                        // Once a login has succeeded, no retry is queued and the
                                        // counter goes back to 0.
                                        if (!MyApplication.loggedIn) {
                                            Message msg = new Message();
                                            msg.what = 0;
                                            // The handler needs the context to call login with the
                                            // same context as this attempt.
                                            msg.obj = context;

                                            retryHandler.sendMessageDelayed(msg, retryCount * 1000);
                                        } else {

                                            // 重置重连次数
                                            retryCount = 0;
                                        }
                                    }
                                }
                            }
                        });
            } else {
                if (debugMode) Log.d("llh", "first login");

                // Reset "0" asks for a signature when none is cached, while "1" after error 70001
                // asks for a replacement.
                sendTslRequest(currentUser, "0");
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates this helper. Only
     * what 0 is handled, and it re-runs login with the context from msg.obj.
     */
    private Handler retryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0: {

                    login((Context) msg.obj);
                }
                break;
            }
        }
    };

    /**
     * Results are only logged, and loggedIn, the cached login flag and retryCount are left
     * unchanged.
     */
    public void logout() {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (debugMode) Log.d("llh", "logout failed. code: " + code + " msg: " + desc);
            }

            @Override
            public void onSuccess() {
                if (debugMode) Log.d("llh", "logout");
            }
        });
    }

    /**
     * For user "42" and reset "0" this returns a JSON object with action "tsl", current_uid "42"
     * and reset "0".
     */
    public String buildTslJson(String user, String reset) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("action", "tsl");
        jsonObject.put("current_uid", user);
        jsonObject.put("reset", reset);

        if (debugMode) Log.e("llh", "jsonObject.toString() >>> " + jsonObject.toString());

        return jsonObject.toString();
    }

    public void sendTslRequest(String currentUser, String reset) {
        try {
            // An empty user id sends nothing and returns silently.
            if (!"".equals(currentUser))
                ApiRequest.postToServer(buildTslJson(currentUser, reset), resetCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求加好友
     */
    public void sendApplyMessage(final Context context, final String applyId, String receiverId, String type, String applyDes) {

        if (debugMode) Log.d("llh", "apply " + applyId);

        TIMMessage msg = new TIMMessage();
        TIMCustomElem customElem = new TIMCustomElem();

        chatHelper = new LocalDataManager();
        chatHelper.open(context);

        CustomModel customModel = new CustomModel();
        customModel.setType(type);

        ApplyMessageModel applyModel = new ApplyMessageModel();
        applyModel.setApplyId(applyId);
        // The friend fields hold the sender's own id, name and icon, so the receiver knows who
        // applied.
        applyModel.setFriendId(MyApplication.getCurrentUserId());
        applyModel.setFriendName(MyApplication.getUserName());
        applyModel.setFriendIcon(MyApplication.getUserIcon());
        applyModel.setApplyDes(applyDes);
        // Stored as epoch milliseconds in string form.
        applyModel.setApplyTime("" + System.currentTimeMillis());

        Gson gson = new Gson();

        customModel.setData(applyModel);

        // The payload is the Gson JSON of CustomModel, with type plus the apply data, encoded in
        // the platform default charset, which is UTF-8 on Android. The description repeats the
        // apply text.
        customElem.setData(gson.toJson(customModel).getBytes());
        customElem.setDesc(applyDes);

        msg.addElement(customElem);
        // A one-to-one (C2C) conversation addressed by the receiver's id.
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, receiverId);
        // Both outcomes are only logged, and nothing is recorded locally about the sent message.
        conversation.sendMessage(msg, new TIMValueCallBack() {
            @Override
            public void onSuccess(Object o) {
                TIMMessage message = (TIMMessage) o;
                onMessageSent(message);
            }

            @Override
            public void onError(int i, String s) {
                if (debugMode) Log.d("llh", "onError : " + i + "  " + s);
            }

            public void onMessageSent(TIMMessage message) {
                if (debugMode) Log.d("llh", "onSuccess");

            }
        });

    }

    /**
     * Writes the new state for this friend id only to the local database and sends no IM message.
     */
    public void notifyFriendState(final Context context, String friendId, String stateType) {

        LocalDataManager localDataManager = new LocalDataManager();
        localDataManager.open(context);

        localDataManager.updateApplyStatus(friendId, stateType);

    }
}
