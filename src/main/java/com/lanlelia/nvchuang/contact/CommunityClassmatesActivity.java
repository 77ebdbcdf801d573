/*
 * Shows the students of one class. onCreate first wires an XListView with a header row and with
 * pull-to-refresh and load-more off. It then reads the school, class and class-name extras and
 * posts a getAddressListStudentList request for that class id. A successful response replaces the
 * adapter's list and shows the list view. An unsuccessful result, a parse error or a transport
 * failure disables the right-hand button and reveals the failure layout. The three steps in
 * onCreate must keep their order: readIntentExtras gives the adapter from initViews an empty list,
 * and the request uses the class id that readIntentExtras stores.
 */
package com.lanlelia.nvchuang.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.common.XListView.IXListViewListener;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.CommunityClassmatesModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityClassmatesActivity extends BaseActivity implements OnClickListener, IXListViewListener {
    private XListView listView;
    private View headerView;
    private TextView failText,addClassTipText;
    private ClassmatesAdapter adapter;
    private LinearLayout loadingLayout, loadFailLayout;
    /**
     * In this class the right button is only ever hidden and disabled.
     */
    private Button rightButton;
    private Gson gson;
    /**
     * Starts as an empty list in readIntentExtras and is replaced by the parsed response.
     */
    private List<CommunityClassmatesModel> classmates;
    /**
     * None of these is null after readIntentExtras, because each missing extra becomes an empty
     * string.
     */
    private String schoolId,classId,className;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.classmates_view);
        initViews();
        readIntentExtras();
        loadClassmates();
    }

    private void initViews() {
        try {
            gson = new Gson();
            Button leftBtn = (Button) findViewById(R.id.left_btn);
            rightButton = (Button) findViewById(R.id.right_btn);
            loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
            failText = (TextView) findViewById(R.id.fail_txt);
            loadFailLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
            addClassTipText = (TextView) findViewById(R.id.add_class_tip_tv);
            listView = (XListView) findViewById(R.id.contact_view_lv);
            // The header is inflated with no parent and then attached to the list as its first
            // row.
            headerView = View.inflate(this, R.layout.classmates_head, null);
            listView.addHeaderView(headerView);
            // Paging and refreshing are switched off here, which is why onRefresh and onLoadMore
            // have empty bodies.
            listView.setPullLoadEnable(false);
            listView.setCanRefresh(false);
            // The listener is still registered even though both of its callbacks are empty.
            listView.setXListViewListener(this);
            leftBtn.setOnClickListener(this);
            rightButton.setOnClickListener(this);
            rightButton.setVisibility(View.INVISIBLE);
            leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
            adapter = new ClassmatesAdapter(this);
            listView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    private void readIntentExtras(){
        try {
            // The adapter is seeded with an empty list so it has data before the request returns.
            classmates = new ArrayList<CommunityClassmatesModel>();
            // Each extra falls back to an empty string, so the title shows nothing and the request
            // sends class_id "" rather than dropping the key.
            if(getIntent().getStringExtra("school_id") != null){
                schoolId = getIntent().getStringExtra("school_id");
            }else{
                schoolId = "";
            }
            if(getIntent().getStringExtra("class_id") != null){
                classId = getIntent().getStringExtra("class_id");
            }else{
                classId = "";
            }
            if(getIntent().getStringExtra("class_name") != null){
                className = getIntent().getStringExtra("class_name");
            }else{
                className = "";
            }
            ((TextView) findViewById(R.id.middle_tv)).setText(className);
            // Relies on adapter having been created in initViews; if initViews failed, the
            // exception is caught below and only logged.
            adapter.setClassmates(classmates);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void loadClassmates(){
        try {
            AjaxCallBack ajaxCallBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    loadingLayout.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(t));
                        if("0".equals(jsonObject.getString("result"))){
                            // With empty data the adapter keeps the empty seed list and the list
                            // view's visibility is not changed.
                            if (!"".equals(jsonObject.getString("data")) && jsonObject.getString("data") != null) {
                                // The TypeToken subclass keeps the element type so Gson returns
                                // CommunityClassmatesModel objects.
                                classmates =  gson.fromJson(jsonObject.getString("data"),
                                        new TypeToken<List<CommunityClassmatesModel>>() {
                                        }.getType());
                                adapter.setClassmates(classmates);
                                // The list is made visible only once classmates have actually
                                // arrived.
                                listView.setVisibility(View.VISIBLE);
                            }
                        }else{
                            // A non-"0" result disables the right button and shows the no-data
                            // message.
                            rightButton.setEnabled(false);
                            failText.setText("暂无数据");
                            loadFailLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        // Decoding, JSON or Gson errors disable the right button and show the
                        // error message.
                        rightButton.setEnabled(false);
                        failText.setText("出错了:(");
                        loadFailLayout.setVisibility(View.VISIBLE);
                    }     
                }
                
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // A transport failure disables the right button and shows the failure layout
                    // with its default text.
                    rightButton.setEnabled(false);
                    loadingLayout.setVisibility(View.GONE);
                    loadFailLayout.setVisibility(View.VISIBLE);
                }
            };
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("class_id", classId);
            // The current user id is sent under the key user_id in this request.
            jsonObject.put("user_id", MyApplication.getCurrentUserId());
            jsonObject.put("action", "getAddressListStudentList");
            ApiRequest.postToServer(jsonObject.toString(), ajaxCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty because refresh is disabled on the list in initViews.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Left empty because load-more is disabled on the list in initViews.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
            case R.id.left_btn:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            // Opens ClassesActivity for the same school, passing the class name under the
            // school_name key.
            case R.id.class_rl:
                Intent intent = new Intent();
                intent.setClass(this, ClassesActivity.class);
                intent.putExtra("school_id", schoolId);
                intent.putExtra("school_name", className);
                startActivity(intent);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK; the event is still passed on to the superclass
        // after finishing.
        if(keyCode == 4){
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return super.onKeyUp(keyCode, event);
    }
}
