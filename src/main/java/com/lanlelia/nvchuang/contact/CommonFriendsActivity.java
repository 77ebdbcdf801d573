/*
 * Shows the friends that the current user and another user have in common. onCreate builds the
 * views, then posts one friendCommon request keyed by the friend_id extra. The callback either
 * fills CommonFriendsAdapter with the parsed list or reveals the failure layout. The loading
 * layout is hidden on every response, whether it succeeds or fails. The title-bar back button and
 * the hardware back key both finish the activity with the same slide-right transition.
 */
package com.lanlelia.nvchuang.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.responseModel.FriendsModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonFriendsActivity extends BaseActivity implements OnClickListener{
    private CommonFriendsAdapter adapter;
    private LinearLayout loadingLayout,loadFailLayout;
    private TextView failText;
    private Gson gson;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.common_friends);
        // initViews must run before the request is posted, because the callback reads
        // loadingLayout, failText, gson and adapter, which are all set there.
        initViews();
        Intent intent = getIntent();
        // A missing friend_id extra gives null here, and JSONObject.put with a null value removes
        // the key, so the request would then carry no user_id at all.
        loadCommonFriends(intent.getStringExtra("friend_id"));
    }

    private void initViews() {
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        loadFailLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
        failText = (TextView) findViewById(R.id.fail_txt);
        ((TextView)findViewById(R.id.middle_tv)).setText("共同好友");
        Button leftBtn = (Button)findViewById(R.id.left_btn);
        leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
        leftBtn.setOnClickListener(this);
        ListView commonFriendsListView = (ListView) findViewById(R.id.common_friends_lv);
        gson = new Gson();
        adapter = new CommonFriendsAdapter(this);
        commonFriendsListView.setAdapter(adapter);
    }
    
    private void loadCommonFriends(String friendId){
        try {
            AjaxCallBack ajaxCallBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    loadingLayout.setVisibility(View.GONE);
                    try {
                        // Any exception lands in the catch below and shows the error message: from
                        // decoding, from a body that is not JSON, from a missing result key, or
                        // from Gson rejecting data.
                        JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(t));
                        // A result of "0" is the only success case; any other value shows the
                        // no-data message instead.
                        if("0".equals(jsonObject.getString("result"))){
                            // When data is an empty string the list is left as it was and, with
                            // loading already hidden, neither the list nor the failure layout
                            // changes.
                            if(!"".equals(jsonObject.getString("data")) && jsonObject.getString("data") != null){
                                // The anonymous TypeToken subclass keeps the generic type
                                // List<FriendsModel>, so Gson builds FriendsModel objects rather
                                // than plain maps.
                                List<FriendsModel> friends = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<FriendsModel>>() {
                                }.getType());
                                adapter.setData(friends);
                            }
                        }else{
                            failText.setText("暂无数据");
                            loadFailLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        failText.setText("出错了:(");
                        loadFailLayout.setVisibility(View.VISIBLE);
                    }
                    
                }
                
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // A transport failure shows the failure layout without setting failText, so
                    // the text stays as the layout defines it.
                    loadingLayout.setVisibility(View.GONE);
                    loadFailLayout.setVisibility(View.VISIBLE);
                }
            };
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("current_uid", MyApplication.getCurrentUserId());
            jsonObject.put("user_id", friendId);
            jsonObject.put("action", "friendCommon");
            ApiRequest.postToServer(jsonObject.toString(), ajaxCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
        
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK; after finishing, the event is still passed on to
        // the superclass.
        if(keyCode == 4){
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return super.onKeyUp(keyCode, event);
    }
    
}
