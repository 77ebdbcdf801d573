/*
 * Shows one store course with its web page, price and either a buy bar or a text, audio and video
 * bar, and runs the share and payment flows. initData requests the detail under code 0, and
 * onSuccess fills the screen from it. The share and buy buttons open the same two-entry dialog;
 * rightBtn's tag tells the handler which meaning the choice has. WeChat payment (code 1) stores a
 * trade number that onResume reports (code 2) while it is non-empty; a report or a balance payment
 * (code 3) reloads the detail.
 */
package com.lanlelia.nvchuang.nv_course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.CustomWebview;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.main.JsonUtils;
import com.lanlelia.nvchuang.model.NvCoursePayResponseModel;
import com.lanlelia.nvchuang.model.NvCoursePayResponseParentModel;
import com.lanlelia.nvchuang.model.NvCourseStoreDetailModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.WeChatShare;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

public class NvCourseStoreDetailActivity extends BaseActivity implements
        View.OnClickListener, CustomWebview.OnPageFinishedListener, ApiRequest.ResultCallback{

    /**
     * Intent extra keys read in initData; callers put the course id and title under them.
     */
    public static java.lang.String courseIdExtra = "course_id";
    public static java.lang.String titleExtra = "title";

    /**
     * Stays "0" when no extras or no id were passed, in which case no detail is ever requested.
     */
    private java.lang.String courseId;
    private java.lang.String courseTitle;
    /**
     * Trade number from the last WeChat pay order; non-empty means a payment still waits to be
     * reported on resume, and it is cleared once that report succeeds or fails.
     */
    private java.lang.String outTradeNo;
    /**
     * Dialog labels keyed 0 and 1, rebuilt on each share or buy click.
     */
    private HashMap<Integer, java.lang.String> menuItems;
    /**
     * Null until the first detail response parses; pay requests and share actions read its price
     * and page address.
     */
    private NvCourseStoreDetailModel courseDetail;
    private DecimalFormat priceFormat;

    private IWXAPI wxApi;
    private View buyToolbar;
    private View typeToolbar;

    @BindView(R.id.left_btn)Button leftBtn;
    @BindView(R.id.left_text_btn) Button leftTextBtn;
    @BindView(R.id.title_layout_ll) LinearLayout titleLayoutLl;
    @BindView(R.id.middle_tv) TextView middleTv;
    @BindView(R.id.right_btn) Button rightBtn;
    @BindView(R.id.right_text_btn) Button rightTextBtn;
    @BindView(R.id.loading_layout) LinearLayout loadingLayout;
    @BindView(R.id.reload_txt) TextView reloadTxt;
    @BindView(R.id.fail_txt) TextView failTxt;
    @BindView(R.id.loading_fail_layout) LinearLayout loadingFailLayout;
    @BindView(R.id.status_view_disable) View statusViewDisable;
    @BindView(R.id.nv_course_detail_web_view) CustomWebview nvCourseDetailWebView;
    @BindView(R.id.nv_course_detail_price_tv) TextView nvCourseDetailPriceTv;
    @BindView(R.id.nv_course_detail_buy_btn) Button nvCourseDetailBuyBtn;
    @BindView(R.id.nv_my_course_detail_text_btn) Button nvMyCourseDetailTextBtn;
    @BindView(R.id.nv_my_course_detail_audio_btn) Button nvMyCourseDetailAudioBtn;
    @BindView(R.id.nv_my_course_detail_video_btn) Button nvMyCourseDetailVideoBtn;

    /**
     * Receives the choice from the dialog that onClick opens with this handler. A non-null
     * rightBtn tag, set only by the share button, selects sharing; the buy button clears it, so
     * the same codes then start WeChat or balance payment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // 微信好友分享或微信支付
                case 273:
                    if (rightBtn.getTag() != null) {
                        // Sharing is skipped silently until a detail with a page address has
                        // arrived.
                        if (courseDetail != null &&  courseDetail.getDetailsUrl() != null) {
                            shareToWeChat(
                                    WeChatShare.SCENE_SESSION,
                                    middleTv.getText().toString(),
                                    "",
                                    null,
                                    courseDetail.getDetailsUrl()
                            );
                        }
                    } else {
                        requestWxPay(courseId);
                    }
                    break;

                // 微信朋友圈分享或余额支付
                case 546:
                    if (rightBtn.getTag() != null) {
                        if (courseDetail != null &&  courseDetail.getDetailsUrl() != null) {
                            shareToWeChat(
                                    WeChatShare.SCENE_TIMELINE,
                                    middleTv.getText().toString(),
                                    "",
                                    null,
                                    courseDetail.getDetailsUrl()
                            );
                        }
                    } else {
                        // Balance payment goes through a confirmation dialog first, while WeChat
                        // payment is requested at once.
                        showRepurchaseDialog();
                    }
                    break;

                default:

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.nv_course_store_detail_view);
        ButterKnife.bind(this);

        initViews();
        initData();
    }

    // 初始化数据
    private void initData() {
        priceFormat = new DecimalFormat("##0.00");

        menuItems = new HashMap<>();
        outTradeNo = "";
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // A missing id falls back to "0", which suppresses the detail request, so no page or
            // price is loaded.
            courseId = extra.getString(courseIdExtra, "0");
            if (!"0".equals(courseId)) {
                loadDetail(courseId);
            }

            courseTitle = extra.getString(titleExtra, "课程详情");
        } else {
            courseId = "0";
            courseTitle = "课程详情";
        }
        middleTv.setText(courseTitle);

        leftBtn.setBackgroundResource(R.drawable.nv_back_selector);

        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.nv_share_selector);
        // Sharing stays disabled until the detail response arrives and re-enables it.
        rightBtn.setEnabled(false);
    }

    // 初始化控件
    private void initViews() {
        // Looked up directly rather than bound; onSuccess shows exactly one of the two depending
        // on the user level.
        buyToolbar = findViewById(R.id.nv_course_detail_buy_toolbar);
        typeToolbar = findViewById(R.id.nv_course_detail_type_toolbar);

        nvCourseDetailWebView.setOnPageFinishedListener(this);

        nvCourseDetailBuyBtn.setOnClickListener(this);
        nvMyCourseDetailTextBtn.setOnClickListener(this);
        nvMyCourseDetailAudioBtn.setOnClickListener(this);
        nvMyCourseDetailVideoBtn.setOnClickListener(this);

        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);

    }

    // 加载线上数据
    private void loadDetail(java.lang.String courseId) {
        // Builds the request body from the action, course and current user; the response comes
        // back to onSuccess or onError with code 0. JSON errors are only printed.
        try {
            JSONObject myJson = new JSONObject();
            myJson.put("action", "courseStoreDetails");
            myJson.put("course_id", courseId);
            myJson.put("user_id", MyApplication.getCurrentUserId());

            ApiRequest.requestDataWithCode(0, myJson.toString(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 加载微信支付
    private void requestWxPay(java.lang.String courseId) {
        // Asks the server for a WeChat pay order under code 1, sending the raw cent price and the
        // title. If the detail has not arrived, the null courseDetail throws, the exception is
        // only printed and nothing is sent.
        try {
            JSONObject myJson = new JSONObject();
            myJson.put("action", "coursePay");
            myJson.put("course_id", courseId);
            myJson.put("user_id", MyApplication.getCurrentUserId());
            myJson.put("fee", courseDetail.getPrice());
            myJson.put("course_name", courseTitle);
            myJson.put("state", "0");
            DebugLog.trace("getPayByWx", myJson + "");

            ApiRequest.requestDataWithCode(1, myJson.toString(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 用钱包购买课程
    private void requestBalancePay(java.lang.String courseId) {
        // Balance purchase under code 3 with the raw cent price; like requestWxPay it needs
        // courseDetail to be loaded.
        try {
            JSONObject myJson = new JSONObject();
            myJson.put("action", "coursePayBalance");
            myJson.put("course_id", courseId);
            myJson.put("user_id", MyApplication.getCurrentUserId());
            myJson.put("fee", courseDetail.getPrice());
            myJson.put("device", "1");
            DebugLog.trace("getPayByBalance", myJson + "");

            ApiRequest.requestDataWithCode(3, myJson.toString(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 上报支付结果
    private void reportPaySuccess(java.lang.String courseId) {
        // Sends the report under code 2 only while a trade number is pending, so resuming without
        // a WeChat order does nothing.
        try {
            if (!"".equals(outTradeNo)) {
                JSONObject myJson = new JSONObject();
                myJson.put("action", "coursePaySuccess");
                myJson.put("course_id", courseId);
                myJson.put("user_id", MyApplication.getCurrentUserId());
                myJson.put("type", "0");
                myJson.put("out_trade_no", outTradeNo);
                myJson.put("state", "0");
                DebugLog.trace("getPayResult", myJson + "");

                ApiRequest.requestDataWithCode(2, myJson.toString(), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int code, Object result) {
        switch (code) {
            case 0:
                try {
                    // Sharing is enabled before parsing, so it stays enabled even if the response
                    // cannot be parsed; the handler then still checks courseDetail for null.
                    rightBtn.setEnabled(true);

                    courseDetail = JsonUtils.fromJson(
                            result.toString(),
                            NvCourseStoreDetailModel.class
                    );

                    nvCourseDetailWebView.loadUrl(courseDetail.getDetailsUrl());
                    // The price field holds cents: "1990" is shown as "￥ 19.90".
                    nvCourseDetailPriceTv.setText(
                            "￥ " + priceFormat.format(Double.parseDouble(courseDetail.getPrice()) / 100)
                    );

                    // "1" 表示可直接观看, 但不弹出提示
                    java.lang.String userLevelTip = "";
                    // Levels "1" and "2" give a toast text, "3" gives the marker "1" meaning
                    // access without a toast, and null or any other value leaves the tip empty.
                    if (courseDetail.getIsUserLevel() != null) {
                        if ("1".equals(courseDetail.getIsUserLevel())) {
                            userLevelTip = "您是女创会员, 可以直接观看课程";
                        } else if ("2".equals(courseDetail.getIsUserLevel())) {
                            userLevelTip = "您是普通会员, 可以直接观看课程";
                        } else if ("3".equals(courseDetail.getIsUserLevel())) {
                            userLevelTip = "1";
                        }
                    }

                    // An empty tip means the user must buy, so the buy bar is shown; otherwise the
                    // text, audio and video bar replaces it.
                    if ("".equals(userLevelTip)) {
                        buyToolbar.setVisibility(View.VISIBLE);
                        typeToolbar.setVisibility(View.GONE);
                    } else {
                        buyToolbar.setVisibility(View.GONE);
                        typeToolbar.setVisibility(View.VISIBLE);

                        if (!"1".equals(userLevelTip)) {
                            Toast.makeText(this, userLevelTip, Toast.LENGTH_LONG).show();
                        }

                    }


                    // Audio and video buttons are enabled only when the flag is exactly "1"; null
                    // or any other value disables them.
                    if (courseDetail.getHaveAudio() != null &&
                            "1".equals(courseDetail.getHaveAudio())) {
                        nvMyCourseDetailAudioBtn.setEnabled(true);
                    } else {
                        nvMyCourseDetailAudioBtn.setEnabled(false);
                    }
                    if (courseDetail.getHaveVideo() != null &&
                            "1".equals(courseDetail.getHaveVideo())) {
                        nvMyCourseDetailVideoBtn.setEnabled(true);
                    } else {
                        nvMyCourseDetailVideoBtn.setEnabled(false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 1:
                try {
                    NvCoursePayResponseParentModel responseParentModel =
                            JsonUtils.fromJson(
                                    result.toString(),
                                    NvCoursePayResponseParentModel.class
                            );

                    // The nested parameters are copied field by field into a WeChat SDK PayReq and
                    // handed to the WeChat app through wxApi.
                    NvCoursePayResponseModel responseModel = responseParentModel.getAppApiParameters();

                    PayReq req = new PayReq();
                    req.appId = responseModel.getAppid();
                    req.partnerId = responseModel.getPartnerid();
                    req.prepayId = responseModel.getPrepayid();
                    req.nonceStr = responseModel.getNoncestr();
                    req.timeStamp = responseModel.getTimestamp();
                    req.packageValue = responseModel.getPackageX();
                    req.sign = responseModel.getSign();
                    req.extData = "app data";

                    wxApi.sendReq(req);

                    // Stored after sendReq so that onResume, which runs when the user comes back
                    // from WeChat, reports this order.
                    outTradeNo = responseParentModel.getOutTradeNo();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A malformed order response leaves outTradeNo unchanged and only shows a data
                    // error toast.
                    Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
                }
                break;

            case 3:
                try {
                    // A successful balance purchase reloads the detail so the toolbars are
                    // recomputed from the fresh user level.
                    loadDetail(courseId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                try {
                    // Clearing the trade number first stops the next onResume from reporting the
                    // same order again.
                    outTradeNo = "";
                    loadDetail(courseId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:

                break;
        }
    }

    @Override
    public void openPermissionSettings(int code) {
        switch (code) {
            case 0:
                nvMyCourseDetailAudioBtn.setEnabled(false);
                nvMyCourseDetailVideoBtn.setEnabled(false);
                break;

            case 2:
                outTradeNo = "";
                loadDetail(courseId);
                break;

            case 3:
                Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
                break;

            default:

                break;
        }
    }

    @Override
    public void onError(int code) {
        // Every failure shows the network hint first; for code 2 the trade number is dropped so
        // the report is not retried on the next resume, and the detail is not reloaded.
        Toast.makeText(this, getResources().getString(R.string.no_network_hint), Toast.LENGTH_LONG).show();

        switch (code) {
            case 0:
                nvMyCourseDetailAudioBtn.setEnabled(false);
                nvMyCourseDetailVideoBtn.setEnabled(false);
                break;

            case 2:
                outTradeNo = "";
                break;

            default:

                break;
        }
    }

    @Override
    public void onPageFinished() {
        // Only hides the loading overlay; nothing in this class shows it again, so later page
        // loads run without it.
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // intent stays null for buttons that act in place, so startActivity is skipped for them.
        Intent intent = null;
        Intent activityIntent = new Intent();

        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;

            case R.id.right_btn:
                // Tags rightBtn to mark the dialog as the share choice for the handler; clearing
                // the map keeps exactly the two entries.
                rightBtn.setTag("1");
                if (menuItems.size() > 0) {
                    menuItems.clear();
                }
                menuItems.put(0, getResources().getString(R.string.share_to_wx_friends));
                menuItems.put(1, getResources().getString(R.string.share_to_wx_moments));
                showShareDialog(menuItems, handler);
                break;

            case R.id.nv_course_detail_buy_btn:
                // A null tag marks the same dialog as the payment choice: entry 0 WeChat, entry 1
                // wallet balance.
                rightBtn.setTag(null);
                if (menuItems.size() > 0) {
                    menuItems.clear();
                }
                menuItems.put(0, getResources().getString(R.string.nv_pay_type_wx));
                menuItems.put(1, getResources().getString(R.string.nv_pay_type_balance));
                showShareDialog(menuItems, handler);
                break;

            case R.id.nv_my_course_detail_text_btn:

                break;

            case R.id.nv_my_course_detail_audio_btn:
                // The audio and video screens get the course id and title; these buttons are
                // enabled only when the detail flagged that media.
                activityIntent.setClass(this, NewNvCourseAudioActivity.class);
                activityIntent.putExtra(NewNvCourseAudioActivity.EXTRA_COURSE_ID, courseId);
                activityIntent.putExtra(NewNvCourseAudioActivity.EXTRA_COURSE_TITLE, courseTitle);
                intent = activityIntent;
                break;

            case R.id.nv_my_course_detail_video_btn:
                activityIntent.setClass(this, NewNvCourseVideoActivity.class);
                activityIntent.putExtra(NewNvCourseVideoActivity.courseIdExtra, courseId);
                activityIntent.putExtra(NewNvCourseVideoActivity.courseTitleExtra, courseTitle);
                intent = activityIntent;
                break;

            default:
                intent = activityIntent;
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    // 弹出余额支付确认弹窗
    private void showRepurchaseDialog() {
        // customDialog comes from BaseActivity; confirm dismisses and starts the balance purchase,
        // cancel only dismisses. The shown price parses courseDetail's price, so courseDetail must
        // already be loaded.
        customDialog.showDialog("提示",
                "您购买的课程为《" + courseTitle + "》, 价格: ￥ " +
                        priceFormat.format(Double.parseDouble(courseDetail.getPrice()) / 100),
                "确定",
                "取消",
                true);
        customDialog.setCancelable(true);
        customDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                requestBalancePay(courseId);
            }
        });

        customDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume tries to report a pending WeChat payment, which covers coming back from the
        // WeChat app after paying.
        reportPaySuccess(courseId);
    }
}
