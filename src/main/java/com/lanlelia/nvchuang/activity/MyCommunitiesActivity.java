/*
 * Lets the user pick one of the communities they have joined and posts to it the topic passed in
 * the launching Intent. The list comes from the community JSON cached in MyApplication, keeping
 * only entries whose isJoin is "1". Tapping a row sends an addTopic2 request with that community's
 * id and with the title, content, image, type and jump URL extras. A "0" result shows a success
 * toast and closes the screen, while a network failure only dismisses the progress dialog.
 */
package com.lanlelia.nvchuang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.CloudCommnunityModel;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import http.AjaxCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.reflect.TypeToken;

public class MyCommunitiesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Joined communities only, in the order the adapter shows them, so a row position indexes this
     * list directly.
     */
    private List<CloudCommnunityModel> communities;
    /**
     * Sent as is_jump on every post.
     */
    private static String isJump = "1";
    private CustomProDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.my_communities);
        initViews();
    }

    private void initViews() {

        // Gson returns null for null or empty input, which leaves communities empty and the list
        // blank.
        List<CloudCommnunityModel> models = gson.fromJson(MyApplication.getCommunityJson(), new TypeToken<List<CloudCommnunityModel>>() {}.getType());
        communities = new ArrayList<>();
        if (models != null) {
            for (CloudCommnunityModel model : models) {
                if (model.getIsJoin() != null && "1".equals(model.getIsJoin())) {
                    communities.add(model);
                }
            }
        }

        progressDialog = new CustomProDialog(this, this.getResources().getIdentifier("Theme_dialog", "style", this.getPackageName()));
        Button leftButton = (Button) findViewById(R.id.left_btn);
        TextView middleTv = (TextView) findViewById(R.id.middle_tv);
        Button rightButton = (Button) findViewById(R.id.right_btn);

        leftButton.setBackgroundResource(R.drawable.nv_back_selector);
        leftButton.setOnClickListener(this);
        middleTv.setText(R.string.select_my_community);
        ListView listView = (ListView) findViewById(R.id.my_communities_lv);

        MyCommunitiesAdapter adapter = new MyCommunitiesAdapter(this);
        listView.setAdapter(adapter);
        adapter.setData(communities);

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position needs no offset because no header rows are added to this ListView.
        publishTopic(communities.get(position).getCommunityId());
    }

    private void publishTopic(String communityId) {

        try {
            progressDialog.showLoading("");

            AjaxCallBack<String> modelCallBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    progressDialog.dismiss();

                    try {
                        JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(s));
                        String result = jsonObject.getString("result");
                        // Any other result dismisses the dialog with no message and keeps the
                        // screen open.
                        if ("0".equals(result)) {
                            Toast.makeText(MyCommunitiesActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Shown only when the response cannot be decoded or parsed.
                        Toast.makeText(MyCommunitiesActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    progressDialog.dismiss();
                }
            };

            Intent intent = getIntent();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "addTopic2");
            jsonObject.put("user_id", MyApplication.getCurrentUserId());
            jsonObject.put("community_id", communityId);
            jsonObject.put("title", intent.getStringExtra(DeliverSuccessActivity.extraTitle));

            // Strip object replacement characters left by embedded images
            String content = intent.getStringExtra(DeliverSuccessActivity.extraContent);
            if (content.contains("\uFFFC")) {
                content = content.replace("\uFFFC", "");
            }
            // Content that is empty after stripping, such as a post that held only images, is sent
            // as "...".
            jsonObject.put("content", content.equals("") ? "..." : content);

            jsonObject.put("img_address", intent.getStringExtra(DeliverSuccessActivity.extraImage));
            jsonObject.put("type", intent.getStringExtra(DeliverSuccessActivity.extraType));
            jsonObject.put("jump_url", intent.getStringExtra(DeliverSuccessActivity.extraUrl));
            jsonObject.put("is_jump", isJump);

            ApiRequest.postToServer(jsonObject.toString(), modelCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }
}
