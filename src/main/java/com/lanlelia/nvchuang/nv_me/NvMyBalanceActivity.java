/*
 * Shows the user's account balance and starts a recharge payment through the WeChat Open SDK. Each
 * request goes out through ApiRequest tagged with a code, and onSuccess, onError and
 * openPermissionSettings all switch on that code. Code 0 fetches the balance, 1 creates an order
 * for the chosen recharge product, and 2 reports a completed payment. A recharge button sets
 * productId and requests an order, and the order response fills a PayReq for the SDK. outTradeNo
 * is kept so that onResume reports the payment and, once that report succeeds, reloads the
 * balance.
 */
package com.lanlelia.nvchuang.nv_me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.main.JsonUtils;
import com.lanlelia.nvchuang.model.NvCoursePayResponseModel;
import com.lanlelia.nvchuang.model.NvCoursePayResponseParentModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 我的余额
 */
public class NvMyBalanceActivity extends BaseActivity implements View.OnClickListener, ApiRequest.ResultCallback {
    @BindView(R.id.status_view_disable)
    View statusViewDisable;
    @BindView(R.id.left_btn)
    Button leftBtn;
    @BindView(R.id.left_text_btn)
    Button leftTextBtn;
    @BindView(R.id.middle_tv)
    TextView middleTv;
    @BindView(R.id.right_btn)
    Button rightBtn;
    @BindView(R.id.right_text_btn)
    Button rightTextBtn;
    @BindView(R.id.title_layout_ll)
    LinearLayout titleLayoutLl;
    @BindView(R.id.nv_my_balance_value_tv)
    TextView nvMyBalanceValueTv;
    @BindView(R.id.nv_my_balance_first_recharge_btn)
    Button nvMyBalanceFirstRechargeBtn;
    @BindView(R.id.nv_my_balance_second_recharge_btn)
    Button nvMyBalanceSecondRechargeBtn;
    @BindView(R.id.nv_my_balance_third_recharge_btn)
    Button nvMyBalanceThirdRechargeBtn;
    @BindView(R.id.nv_my_balance_fourth_recharge_btn)
    Button nvMyBalanceFourthRechargeBtn;
    @BindView(R.id.loading_layout)
    LinearLayout loadingLayout;
    @BindView(R.id.fail_txt)
    TextView failTxt;
    @BindView(R.id.reload_txt)
    TextView reloadTxt;
    @BindView(R.id.loading_fail_layout)
    LinearLayout loadingFailLayout;

    private IWXAPI wxApi;
    private DecimalFormat moneyFormat;
    /**
     * Shown whenever the balance cannot be read: when the amount is absent, on error, or in the
     * code-0 case of openPermissionSettings.
     */
    private static String maskedBalance = "￥ *.**";
    /**
     * Recharge product ID from the last button tap. It is cleared when the payment is reported,
     * when the report fails, or when the screen is left.
     */
    private String productId;
    /**
     * Order number from the last order response. Empty means no payment is waiting to be reported,
     * which is what onResume and reportPaySuccess test.
     */
    private String outTradeNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.nv_my_balance_view);
        ButterKnife.bind(this);
        initBackButton();
        initViews();
        // Reloads in this class happen only here and after a payment report succeeds.
        requestBalance();
    }

    private void initBackButton() {
        leftBtn.setOnClickListener(this);

        leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
    }

    private void initViews() {
        this.moneyFormat = new DecimalFormat("##0.00");
        // Starts as an empty string rather than null, because onResume and reportPaySuccess
        // compare it with an empty string.
        this.outTradeNo = "";
        this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        this.middleTv.setText(getResources().getString(R.string.nv_me_my_rest_money));
        this.nvMyBalanceFirstRechargeBtn.setOnClickListener(this);
        this.nvMyBalanceSecondRechargeBtn.setOnClickListener(this);
        this.nvMyBalanceThirdRechargeBtn.setOnClickListener(this);
        this.nvMyBalanceFourthRechargeBtn.setOnClickListener(this);
    }

    private void requestBalance() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "userBalance");
            jsonObject.put("user_id", MyApplication.getCurrentUserId());
            jsonObject.put("device", "1");
            DebugLog.trace("jsonObject", jsonObject+"");
            ApiRequest.requestDataWithCode(0, jsonObject.toString(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void payCourse(String id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "coursePay");
            // The recharge product ID is sent as the course ID, so the order refers to one of the
            // fixed IDs set in onClick.
            jsonObject.put("course_id", id);
            jsonObject.put("user_id", MyApplication.getCurrentUserId());
            jsonObject.put("course_name", "");
            jsonObject.put("state", "1");
            DebugLog.trace("pay", jsonObject+"");
            ApiRequest.requestDataWithCode(1, jsonObject.toString(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportPaySuccess(String id){
        try{
            // Without an order number there is nothing to report, so no request is sent.
            if(!"".equals(outTradeNo)){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("action", "coursePaySuccess");
                jsonObject.put("course_id", id);
                jsonObject.put("user_id", MyApplication.getCurrentUserId());
                jsonObject.put("type", "0");// 支付方式：0-微信
                jsonObject.put("out_trade_no", outTradeNo);
                jsonObject.put("state", "1");
                DebugLog.trace("pay result", jsonObject+"");
                ApiRequest.requestDataWithCode(2, jsonObject.toString(), this);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate. outTradeNo is still empty then, so nothing is
        // reported until an order response has been received.
        if(!"".equals(this.outTradeNo) && !"".equals(this.productId)){
            reportPaySuccess(this.productId);
        }
    }

    @Override
    public void onSuccess(int code, Object data) {
        switch (code){
            case 0:
                try{
                    this.loadingLayout.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(data.toString());
                    if(jsonObject.has("android_money") && jsonObject.getString("android_money") != null){
                        // The amount is divided by 100 before formatting: "1234" gives 12.34 and
                        // shows "￥ 12.34", while "5" gives 0.05. The pattern always keeps two
                        // decimals, so 0.5 shows as 0.50.
                        String rest = "" + Double.parseDouble(jsonObject.getString("android_money"))/100;
                        nvMyBalanceValueTv.setText("￥ " + this.moneyFormat.format(Double.parseDouble(rest)));
                    } else {
                        nvMyBalanceValueTv.setText(maskedBalance);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case 1:
                try{
                    // A parse failure, or a null nested parameter object, lands in the catch and
                    // shows a toast, and outTradeNo keeps its previous value.
                    NvCoursePayResponseParentModel coursePayResponseParentModel = JsonUtils.fromJson(data.toString(), NvCoursePayResponseParentModel.class);
                    NvCoursePayResponseModel coursePayResponseModel = coursePayResponseParentModel.getAppApiParameters();
                    PayReq request = new PayReq();
                    request.appId = coursePayResponseModel.getAppid();
                    request.partnerId = coursePayResponseModel.getPartnerid();
                    request.prepayId = coursePayResponseModel.getPrepayid();
                    request.nonceStr = coursePayResponseModel.getNoncestr();
                    request.timeStamp = coursePayResponseModel.getTimestamp();
                    request.packageValue = coursePayResponseModel.getPackageX();
                    request.sign = coursePayResponseModel.getSign();
                    request.extData	= "app data";
                    wxApi.sendReq(request);
                    // The order number is stored only after sendReq, so a failure while building
                    // the request leaves nothing for onResume to report.
                    this.outTradeNo = coursePayResponseParentModel.getOutTradeNo();
                }catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                try{
                    // Clearing both fields before reloading stops onResume from reporting the same
                    // order again.
                    this.outTradeNo = "";
                    this.productId = "";
                    requestBalance();
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void openPermissionSettings(int code) {
        switch (code){
            // Code 0 here ends loading as a success does, but shows the masked balance instead of
            // an amount.
            case 0:
                this.loadingLayout.setVisibility(View.GONE);
                nvMyBalanceValueTv.setText(maskedBalance);
                break;
            // Code 2 here shows a failure toast and drops the pending order, so the next resume
            // does not report it again.
            case 2:
                Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
                this.outTradeNo = "";
                this.productId = "";
                break;
        }
    }

    @Override
    public void onError(int code) {
        switch (code){
            case 0:
                this.loadingLayout.setVisibility(View.GONE);
                // Unlike the code-0 path in openPermissionSettings, a failed balance request also
                // reveals the loading-failure layout.
                this.loadingFailLayout.setVisibility(View.VISIBLE);
                nvMyBalanceValueTv.setText(maskedBalance);
                break;
            case 2:
                // A failed report is likewise dropped rather than retried.
                Toast.makeText(this, R.string.nv_no_network, Toast.LENGTH_LONG).show();
                this.outTradeNo = "";
                this.productId = "";
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the four recharge buttons leave productId non-empty. The back button and any other
        // ID clear it, so the check below starts a payment for those four alone.
        switch (view.getId()){
            case R.id.left_btn:
                this.productId = "";
                finish();
                break;
            case R.id.nv_my_balance_first_recharge_btn:
                this.productId = "android_6";
                break;
            case R.id.nv_my_balance_second_recharge_btn:
                this.productId = "android_68";
                break;
            case R.id.nv_my_balance_third_recharge_btn:
                this.productId = "android_128";
                break;
            case R.id.nv_my_balance_fourth_recharge_btn:
                this.productId = "android_998";
                break;
            default:
                this.productId = "";
                break;
        }
        if(!"".equals(this.productId)){
            payCourse(this.productId);
        }
    }
}
