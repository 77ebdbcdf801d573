/*
 * Lets the user pick a membership type and pay for it through the WeChat SDK. onCreate builds the
 * list with a header and a footer pay button, then loadPayList fetches the types from the server
 * and preselects the first. The footer button passes the checked type's id to pay. pay asks the
 * server for prepay parameters, hands them to WeChat and stores the returned trade number. Each
 * time the activity resumes, checkPayResult asks the server once about a pending trade; a SUCCESS
 * state posts message 1 to the handler, which closes the screen. The handler also keeps the list
 * single-choice for toggle messages, and the adapter is given the handler so it can post them.
 */
package com.lanlelia.nvchuang.nv_course;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.NvChuangPayModel;
import com.lanlelia.nvchuang.model.NvCoursePayResponseModel;
import com.lanlelia.nvchuang.model.NvCoursePayResponseParentModel;
import com.lanlelia.nvchuang.model.PayResultModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.json.JSONObject;

public class NvChuangPayActivity extends BaseActivity {

    @BindView(R.id.middle_tv)
    TextView middleTv;

    @BindView(R.id.title_layout_ll)
    LinearLayout titleLayoutLl;

    @BindView(R.id.left_btn)
    Button leftBtn;

    @BindView(R.id.right_btn)
    Button rightBtn;

    @BindView(R.id.left_text_btn)
    Button leftTextBtn;

    @BindView(R.id.right_text_btn)
    Button rightTextBtn;

    @BindView(R.id.status_view_disable)
    View statusViewDisable;

    @BindView(R.id.pay_lv)
    ListView payLv;

    @BindView(R.id.loading_layout)
    LinearLayout loadingLayout;

    @BindView(R.id.fail_txt)
    TextView failTxt;

    @BindView(R.id.reload_txt)
    TextView reloadTxt;

    @BindView(R.id.loading_fail_layout)
    LinearLayout loadingFailLayout;

    /**
     * Adapter for the membership list; it receives the handler in initViews.
     */
    private PayListAdapter adapter;

    /**
     * Membership types parsed from the server; null until loadPayList succeeds. The checked flags
     * on its items are the selection that the footer button reads.
     */
    private List<NvChuangPayModel> payList;

    /**
     * WeChat API handle created in initViews; pay uses it to send the payment request.
     */
    private IWXAPI wxApi;

    /**
     * Trade number of the last order sent to WeChat. An empty value means there is nothing to
     * check, and checkPayResult clears it after a single check.
     */
    private String outTradeNo;

    /**
     * Type id of the order being paid, kept so the userPayCheck request can include it.
     */
    private String userTypeId;

    // 0: toggle the item at arg1, 1: payment succeeded, 2: no membership type selected
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // Positions outside the list are ignored. Otherwise the chosen item flips and
                    // every other item is cleared, so at most one item stays checked. Example:
                    // items A (checked), B, C with arg1 = 1 leave only B checked; a second toggle
                    // on B leaves nothing checked.
                    if(msg.arg1<payList.size()){
                        for (int i=0;i<payList.size();i++){
                            if(i==msg.arg1){
                                payList.get(i).setChecked(!payList.get(i).isChecked());
                            }else {
                                payList.get(i).setChecked(false);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    break;
                // Posted by checkPayResult when the server reports the trade state as SUCCESS; the
                // screen sets result code 0 and closes.
                case 1:
                    Toast.makeText(NvChuangPayActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
                    setResult(0);
                    finish();
                    break;
                case 2:
                    Toast.makeText(NvChuangPayActivity.this,"请选择您要开通的会员类别",Toast.LENGTH_SHORT).show();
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
        setContentView(R.layout.nv_chuang_pay_view);
        ButterKnife.bind(this);
        initViews();
        loadPayList();
    }

    private void initViews(){
        ((TextView)findViewById(R.id.middle_tv)).setText("成为会员");
        Button leftBtn=(Button)findViewById(R.id.left_btn);
        leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both start empty, so the first onResume after onCreate makes checkPayResult return
        // early. If they were left null, the "".equals test would fail and a check request would
        // go out with no trade.
        outTradeNo="";
        userTypeId="";
        wxApi= WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
        View headerView=View.inflate(this,R.layout.nv_chuang_pay_header_view,null);
        View footerView=View.inflate(this,R.layout.nv_chuang_pay_footer_view,null);
        Button footerBtn=(Button)footerView.findViewById(R.id.pay_footer_btn);
        footerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pays for the first checked item. If none is checked, the pass over the last
                // index posts message 2. With a null or empty list the loop never runs, so the tap
                // does nothing.
                for (int i=0;payList!=null&&i<payList.size();i++){
                    if(payList.get(i).isChecked()){
                        pay(payList.get(i).getId());
                        // Stored for the later userPayCheck request sent from checkPayResult.
                        userTypeId=payList.get(i).getId();
                        break;
                    }else if(i==payList.size()-1&&!payList.get(i).isChecked()){
                        handler.sendEmptyMessage(2);
                    }
                }

            }
        });
        // Header and footer are added before setAdapter, because older Android versions of
        // ListView require that order.
        payLv.addHeaderView(headerView);
        payLv.addFooterView(footerView);
        adapter=new PayListAdapter(this);
        adapter.setMessageHandler(handler);
        payLv.setAdapter(adapter);
    }

    /**
     * Sends a userTypeList request for the current user. On success it hides the loading view,
     * parses the JSON array into payList and shows the list. Every failure path, including a
     * thrown exception before the request, shows the fail layout with a message.
     */
    private void loadPayList(){
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "userTypeList");
            jsonObject.put("user_id", MyApplication.getCurrentUserId());
            DebugLog.trace("userTypeList",""+jsonObject);
            ApiRequest.requestDataWithCode(0, jsonObject.toString(), new ApiRequest.ResultCallback<String>() {
                @Override
                public void onSuccess(int flag,String data) {
                    if (loadingLayout.getVisibility() == View.VISIBLE) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    try{
                       DebugLog.trace("userTypeList",""+data);
                        payList=gson.fromJson(data,new TypeToken<List<NvChuangPayModel>>(){}.getType());
                        // The first type is preselected so the pay button works without a choice.
                        // A null or empty result leaves the adapter unchanged, but the list is
                        // still made visible.
                        if(payList!=null&&payList.size()>0){
                            for (int i=0;i<payList.size();i++){
                                if(i==0){
                                    payList.get(i).setChecked(true);
                                }else {
                                    payList.get(i).setChecked(false);
                                }
                            }
                            adapter.setPayModels(payList);
                        }
                        payLv.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        e.printStackTrace();
                        loadingFailLayout.setVisibility(View.VISIBLE);
                        failTxt.setText("数据异常");
                    }
                }

                @Override
                public void openPermissionSettings(int flag) {
                    if (loadingLayout.getVisibility() == View.VISIBLE) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    loadingFailLayout.setVisibility(View.VISIBLE);
                    failTxt.setText("暂无数据");
                }

                @Override
                public void onError(int flag) {
                    if (loadingLayout.getVisibility() == View.VISIBLE) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    loadingFailLayout.setVisibility(View.VISIBLE);
                    failTxt.setText("数据异常");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                loadingLayout.setVisibility(View.GONE);
            }
            loadingFailLayout.setVisibility(View.VISIBLE);
            failTxt.setText("数据异常");
        }
    }

    /**
     * Asks the server (action userPay) to create an order for the given type. It then copies the
     * returned app parameters into a WeChat PayReq and sends it through wxApi.
     */
    private void pay(String userTypeId){
        try{
            final JSONObject jsonObject=new JSONObject();
            jsonObject.put("action","userPay");
            jsonObject.put("user_type_id",userTypeId);
            jsonObject.put("user_id",MyApplication.getCurrentUserId());
            DebugLog.logIf(true,"userPay",""+jsonObject);
            ApiRequest.requestDataWithCode(0, jsonObject.toString(), new ApiRequest.ResultCallback<String>() {
                @Override
                public void onSuccess(int flag,String data) {
                    try{
                        DebugLog.logIf(true,"userPay",data);
                        // If the response parses to null or has no app parameters, the exception
                        // is caught and a toast is shown, and WeChat is not called.
                        NvCoursePayResponseParentModel payModel=gson.fromJson(data.toString(),NvCoursePayResponseParentModel.class);
                        NvCoursePayResponseModel parentModel=payModel.getAppApiParameters();
                        PayReq req=new PayReq();
                        req.appId=parentModel.getAppid();
                        req.partnerId=parentModel.getPartnerid();
                        req.prepayId=parentModel.getPrepayid();
                        req.nonceStr=parentModel.getNoncestr();
                        req.timeStamp=parentModel.getTimestamp();
                        req.packageValue=parentModel.getPackageX();
                        req.sign=parentModel.getSign();
                        req.extData="app data";
                        wxApi.sendReq(req);
                        // Set after the request goes to WeChat; the next onResume uses it to ask
                        // whether this trade went through.
                        outTradeNo=payModel.getOutTradeNo();
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(NvChuangPayActivity.this,"数据异常",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void openPermissionSettings(int flag) {

                }

                @Override
                public void onError(int flag) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called on every onResume, but sends a userPayCheck request only while a trade number is
     * pending.
     */
    private void checkPayResult(){
        try{
            if("".equals(outTradeNo)){
                return;
            }
            final JSONObject jsonObject=new JSONObject();
            jsonObject.put("action","userPayCheck");
            jsonObject.put("user_id",MyApplication.getCurrentUserId());
            jsonObject.put("type","0");
            jsonObject.put("out_trade_no",outTradeNo);
            jsonObject.put("user_type_id",userTypeId);
            jsonObject.put("state","0");
            DebugLog.trace("userPayCheck",""+jsonObject);
            ApiRequest.requestDataWithCode(0, jsonObject.toString(), new ApiRequest.ResultCallback<String>() {
                @Override
                public void onSuccess(int flag,String data) {
                    DebugLog.logIf(true,"userPayCheck",data);
                    try{
                        PayResultModel resultModel=gson.fromJson(data,PayResultModel.class);
                        // Only a trade state of exactly SUCCESS closes the screen. Any other
                        // state, a parse error or an error callback leaves the screen open without
                        // a message.
                        if(resultModel!=null&&resultModel.getTradeState()!=null&&resultModel.getTradeState().equals("SUCCESS")){
                            handler.sendEmptyMessage(1);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void openPermissionSettings(int flag) {

                }

                @Override
                public void onError(int flag) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            outTradeNo="";
            userTypeId="";
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Resuming, for example on coming back from WeChat, is when a pending payment is checked.
        checkPayResult();
    }
}
