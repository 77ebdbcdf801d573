/*
 * Handles the results that the WeChat app sends back to this activity, both for login
 * authorization and for message sharing. A granted login runs a chain of calls, each started from
 * the one before it. First the authorization code is exchanged for an access token and openid.
 * Then the WeChat profile is fetched and posted to the app's server as a loginWX action. Last, the
 * server profile for the returned user id is loaded, stored in MyApplication, and MainTabActivity
 * is opened. A successful share instead reports the pending article id kept in MyApplication;
 * wiseHttp and gson are shared by all steps and recreated when null.
 */
package com.lanlelia.nvchuang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.ImLoginHelper;
import com.lanlelia.nvchuang.main.LoginActivity;
import com.lanlelia.nvchuang.main.MainTabActivity;
import com.lanlelia.nvchuang.main.WechatLoginActivity;
import com.lanlelia.nvchuang.model.LoginUserModel;
import com.lanlelia.nvchuang.model.MyUserInfoModel;
import com.lanlelia.nvchuang.receiver.DService;
import com.lanlelia.nvchuang.responseModel.WeChatLoginModel;
import com.lanlelia.nvchuang.responseModel.WeChatUserInfoModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import http.AjaxCallBack;
import http.WiseHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows loading_layout while the asynchronous login chain runs. Most failures along that chain
 * show a toast and finish the activity.
 */
public class WXEntryActivity extends Activity implements
        IWXAPIEventHandler {

    /**
     * Created in onCreate and unregistered in onResp's finally block. Later steps use wiseHttp and
     * ApiRequest, not this object.
     */
    private IWXAPI wxApi;
    private WiseHttp wiseHttp;
    private Gson gson;
    /**
     * Gates the Log output in buildLoginJson, loginWithWechat and reportArticleShare. The DebugLog
     * calls in loadMyUserInfo pass true and do not read it.
     */
    private boolean debugMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_layout);

        // The false argument turns off the SDK's signature check.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // Must follow createWXAPI. If handleIntent dispatches onResp synchronously, wiseHttp and
        // gson are still null at that point, which is why the later steps recreate them when null.
        wxApi.handleIntent(getIntent(), this);
        wiseHttp = new WiseHttp();
        gson = new Gson();
    }

    /**
     * Requests started from WeChat are ignored; only responses drive this activity.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        try {
            switch (resp.getType()) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    switch (resp.errCode) {
                        // Only a granted login continues. The cast is valid because the outer case
                        // matched COMMAND_SENDAUTH. The activity stays open until the token
                        // request's callbacks finish it.
                        case BaseResp.ErrCode.ERR_OK:
                            requestAccessToken((SendAuth.Resp) resp);
                            break;
                        // Cancel, denial and every other auth code close the activity without a
                        // message.
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                            finish();
                            break;
                        case BaseResp.ErrCode.ERR_AUTH_DENIED:
                            finish();
                            break;
                        case BaseResp.ErrCode.ERR_COMM:
                        case BaseResp.ErrCode.ERR_UNSUPPORT:
                        default:
                            finish();
                            break;
                    }
                    break;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    switch (resp.errCode) {
                        case BaseResp.ErrCode.ERR_OK:
                            // An empty string means no article is pending, so nothing is reported.
                            // The success toast is shown either way.
                            String articleId = MyApplication.getShareArticleId();
                            if(!"".equals(articleId)){
                                reportArticleShare(articleId);
                            }
                            Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                            break;
                        case BaseResp.ErrCode.ERR_AUTH_DENIED:
                            Toast.makeText(WXEntryActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                            break;
                        case BaseResp.ErrCode.ERR_COMM:
                        case BaseResp.ErrCode.ERR_UNSUPPORT:
                        default:
                            break;
                    }
                    // Every share response closes the activity. The report's callback only updates
                    // MyApplication and logs, so it does not need the activity to stay open.
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(WXEntryActivity.this, "出错了:(", Toast.LENGTH_SHORT).show();
        } finally {
            // Runs after every response, including ERR_OK, where the token request is still
            // pending.
            wxApi.unregisterApp();
        }
    }

    /**
     * 获取登录的token
     */
    private void requestAccessToken(SendAuth.Resp resp) {
        try {
            if (wiseHttp == null) {
                wiseHttp = new WiseHttp();
            }
            // Exchanges the one-time code from the SendAuth response, together with the app id and
            // secret, for an access token and openid.
            wiseHttp
                    .get("https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                            + "YOUR_WECHAT_APP_ID"
                            + "&secret="
                            + "YOUR_WECHAT_APP_SECRET"
                            + "&code="
                            + resp.code
                            + "&grant_type=authorization_code",
                            new AjaxCallBack<String>() {
                                @Override
                                public void onSuccess(String strResult) {
                                    super.onSuccess(strResult);

                                    JSONObject json;
                                    try {
                                        // Parsing into JSONObject first sends text that is not
                                        // JSON to the JSONException branch before Gson reads it.
                                        json = new JSONObject(strResult);

                                        if (gson == null) {
                                            gson = new Gson();
                                        }

                                        WeChatLoginModel loginModel = gson.fromJson(
                                                json.toString(), WeChatLoginModel.class);
                                        // The model's access token and openid are read by
                                        // requestWechatUserInfo to build the next URL.
                                        requestWechatUserInfo(loginModel);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(WXEntryActivity.this, "出错了:(", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }

                                @Override
                                public void onFailure(Throwable t, int errorNo,
                                              String strErrMsg) {
                                    super.onFailure(t, errorNo, strErrMsg);
                                    Toast.makeText(WXEntryActivity.this, "网路错误", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(WXEntryActivity.this, "出错了:(", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 获取用户头像、昵称等
     */
    private void requestWechatUserInfo(final WeChatLoginModel loginModel) {
        if (wiseHttp == null) {
            wiseHttp = new WiseHttp();
        }

        // A null token or openid would be concatenated as the text "null".
        wiseHttp
                .get("https://api.weixin.qq.com/sns/userinfo?access_token="
                                + loginModel.getAccessToken() + "&openid="
                                + loginModel.getOpenid(),
                        new AjaxCallBack<String>() {
                            @Override
                            public void onSuccess(String strResult) {
                                super.onSuccess(strResult);

                                JSONObject json;
                                try {
                                    json = new JSONObject(strResult);

                                    if (gson == null) {
                                        gson = new Gson();
                                    }

                                    WeChatUserInfoModel infoModel = gson.fromJson(json.toString(),
                                            WeChatUserInfoModel.class);
                                    loginWithWechat(infoModel);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(WXEntryActivity.this, "出错了:(", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo,
                                          String strErrMsg) {
                                super.onFailure(t, errorNo, strErrMsg);

                                // Uses its own numbered login-failed message, so this step can be
                                // told apart from the others.
                                Toast.makeText(WXEntryActivity.this, "登录失败(7)", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
    }

    /**
     * Builds the loginWX request body from the WeChat profile. With org.json, putting a null value
     * removes the key, so a null nickname or unionid is left out of the body.
     */
    public String buildLoginJson(WeChatUserInfoModel userInfoModel) throws JSONException {
        JSONObject getInfoJSONObject = new JSONObject();

        getInfoJSONObject.put("action", "loginWX");
        getInfoJSONObject.put("openid", userInfoModel.getOpenid());
        getInfoJSONObject.put("nickname", userInfoModel.getNickname());
        getInfoJSONObject.put("sex", userInfoModel.getSex());
        getInfoJSONObject.put("city", userInfoModel.getCity());
        getInfoJSONObject.put("country", userInfoModel.getCountry());
        getInfoJSONObject.put("province", userInfoModel.getProvince());
        getInfoJSONObject.put("headimgurl", userInfoModel.getHeadImgUrl());
        getInfoJSONObject.put("unionid", userInfoModel.getUnionId());

        // An empty upload token gives "1". Any other value gives "0", including null and the icon
        // that loadMyUserInfo saves as the upload token. For example, after one successful login
        // the next login sends "0".
        getInfoJSONObject.put("first", "".equals(MyApplication.getUploadToken()) ? "1" : "0");
        getInfoJSONObject.put("phone_type", "1");
        getInfoJSONObject.put("source", "5");

        if (debugMode) {
            Log.e("llh", "getInfoJSONObject.toString() >>> " + getInfoJSONObject.toString());
        }
        return getInfoJSONObject.toString();
    }

    /**
     * 用户在微信上点击确认后, 用授权的用户信息登录
     */
    public void loginWithWechat(WeChatUserInfoModel model) {
        try {
            // Built before the openid check, but it is only used when openid is present.
            AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String strResult) {
                    super.onSuccess(strResult);

                    try {
                        // The server reply goes through ResponseDecoder before it is parsed as
                        // JSON.
                        JSONObject json = new JSONObject(
                                ResponseDecoder
                                        .decode(strResult));
                        if (debugMode) {
                            Log.e("llh", "json >>> " + json);
                        }

                        // getString throws if "result" or "user_id" is missing. The catch below
                        // then shows an error and finishes.
                        String result = json.getString("result");
                        // "0" means the server accepted the login. Any other code is shown inside
                        // the failure toast, e.g. result "3" gives "登录失败(3)".
                        if ("0".equals(result)) {
                            Toast.makeText(WXEntryActivity.this,
                                    "用户id(" + json.getString("user_id") + ")",
                                    Toast.LENGTH_SHORT).show();
                            // The WeChat openid is passed on so it can overwrite the openid field
                            // built from the server profile.
                            loadMyUserInfo(model.getOpenid(),
                                    json.getString("user_id"));

                        } else {
                            Toast.makeText(WXEntryActivity.this,
                                    "登录失败(" + result + ")",
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(WXEntryActivity.this, "出错了:(", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo,
                              String strErrMsg) {
                    super.onFailure(t, errorNo, strErrMsg);
                    Toast.makeText(WXEntryActivity.this,
                            "网络错误",
                            Toast.LENGTH_SHORT).show();
                    finish();
                }

            };

            // Without an openid no server request is sent and the activity closes.
            if (model.getOpenid() != null) {
                ApiRequest.postToServer(
                        buildLoginJson(model),
                        ajaxCallBack);
            } else {
                Toast.makeText(WXEntryActivity.this, "出错了:(", Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            Toast.makeText(WXEntryActivity.this, "出错了:(", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Last step of the login chain: it loads the server profile for userId, stores it, starts the
     * background service and IM login, then switches to the main tabs.
     */
    private void loadMyUserInfo(final String openId, final String userId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "getMyUserInfo");
            jsonObject.put("current_uid", userId);

            DebugLog.logIf(true, "getMyUserInfo",
                    "" + jsonObject);

            ApiRequest.requestDataWithCode(
                    0,
                    jsonObject.toString(),
                    new ApiRequest.ResultCallback<String>() {
                        @Override
                        public void onSuccess(int type, String response) {
                            DebugLog.logIf(true, "getMyUserInfo",
                                    response);
                            LoginUserModel loginUser;
                            try {
                                // Set before parsing, so the flag stays true even if the steps
                                // below throw.
                                MainTabActivity.isDialogShowing = true;
                                if (gson == null) {
                                    gson = new Gson();
                                }
                                MyUserInfoModel myUserInfoModel = gson.fromJson(
                                        response, MyUserInfoModel.class);
                                loginUser = toLoginUserModel(myUserInfoModel);
                                // Overwrites the openid that toLoginUserModel copied from
                                // getUserWeixin.
                                loginUser.setOpenId(openId);
                                // A null phone is stored as an empty string.
                                if (loginUser.getPhone() == null) {
                                    loginUser.setPhone("");
                                }
                                MyApplication.saveLoginUser(loginUser);
                                MyApplication.saveUserId(userId);
                                // getLoginInfo is read right after saveLoginUser; the name and
                                // icon come from it, not directly from loginUser.
                                MyApplication.setUserName(MyApplication
                                        .getLoginInfo().getRealName());
                                // The icon saved here becomes the upload token that buildLoginJson
                                // checks for its "first" flag.
                                MyApplication
                                        .setUploadToken(MyApplication
                                                .getLoginInfo().getIcon());
                                MyApplication.setAuthState(loginUser.getIsAuth());

                                // Started only after the user id and login user are saved.
                                Intent serviceIntent = new Intent(
                                        WXEntryActivity.this,
                                        DService.class);
                                startService(serviceIntent);
                                new ImLoginHelper().login(getApplicationContext());

                                Intent eIntent = new Intent(
                                        WXEntryActivity.this,
                                        MainTabActivity.class);
                                // The main tabs are opened before this activity finishes, so the
                                // task always has a screen.
                                startActivity(eIntent);
                                finish();

                                // Finishes any login screens still referenced, so Back from the
                                // main tabs does not return to them.
                                if (LoginActivity.currentActivity != null) {
                                    LoginActivity.currentActivity
                                            .finish();
                                }

                                if (WechatLoginActivity.currentActivity != null) {
                                    WechatLoginActivity.currentActivity
                                            .finish();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Toast.makeText(WXEntryActivity.this, "出错了:(", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }

                        // A permission-settings callback is treated as a login failure with its
                        // own numbered message.
                        @Override
                        public void openPermissionSettings(int type) {
                            Toast.makeText(WXEntryActivity.this, "登录失败(9)", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onError(int type) {
                            Toast.makeText(WXEntryActivity.this,
                                    "网络错误",
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
            );

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies server profile fields into a LoginUserModel: userName becomes realName, userNative
     * becomes nativeCity, userWeixin becomes openId, and the rest map by name.
     */
    private LoginUserModel toLoginUserModel(MyUserInfoModel myUserInfoModel) {
        LoginUserModel model = new LoginUserModel();
        model.setUserId(myUserInfoModel.getUserId());
        model.setBirthday(myUserInfoModel.getUserBirthday());
        model.setCity(myUserInfoModel.getUserCity());
        model.setCompany(myUserInfoModel.getUserCompany());
        model.setIcon(myUserInfoModel.getUserIcon());
        model.setIndustry(myUserInfoModel.getUserIndustry());
        model.setIsAuth(myUserInfoModel.getIsAuth());
        model.setJob(myUserInfoModel.getUserJob());
        model.setNativeCity(myUserInfoModel.getUserNative());
        model.setPhone(myUserInfoModel.getUserPhone());
        model.setRealName(myUserInfoModel.getUserName());
        model.setSex(myUserInfoModel.getUserSex());
        model.setOpenId(myUserInfoModel.getUserWeixin());
        return model;
    }

    /**
     * Posts an articleShare action with the shared article's id.
     */
    private void reportArticleShare(String articleId) {
        try {
            AjaxCallBack<String> requestCallback = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String strResult) {
                    super.onSuccess(strResult);
                    // Clearing the id once the request completes means a later share that has no
                    // new id reports nothing. This also happens in onFailure.
                    MyApplication.setShareArticleId("");

                    JSONObject json;
                    try {
                        json = new JSONObject(ResponseDecoder.decode(strResult));
                        if (debugMode) {
                            Log.d("llh", "json : " + json);
                        }
                        String result = json.getString("result");
                        if ("0".equals(result)) {
                        } else {
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo,
                              String strErrMsg) {
                    super.onFailure(t, errorNo, strErrMsg);
                    if (debugMode) {
                        Log.d("llh", errorNo + " : " + strErrMsg);
                    }
                    MyApplication.setShareArticleId("");
                }
            };

            // The body is built after the callback and holds only the action and the article id.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "articleShare");
            jsonObject.put("id", articleId);
            if (debugMode) {
                Log.e("llh", "jsonObject : " + jsonObject);
            }
            ApiRequest.postToServer(
                    jsonObject.toString(),
                    requestCallback
            );
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
