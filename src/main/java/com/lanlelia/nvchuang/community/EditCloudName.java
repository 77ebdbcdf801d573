/*
 * Lets the user rename a community and send the change to the server. initViews loads the current
 * name from the GetCommunityModel passed in the intent under "model" and reads the id from "c_id".
 * Pressing the text submit button rejects an empty or over-long name, builds a modifyCommunity
 * request with buildSubmitJson and posts it through callback. The canSubmit flag stops repeat
 * submits until a failure or server error clears it. After success, a broadcast carries the new
 * name and the activity finishes.
 */
package com.lanlelia.nvchuang.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.CdEditChangedListener;
import com.lanlelia.nvchuang.community.used.GetCommunityModel;
import com.lanlelia.nvchuang.community.used.StringUtils;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class EditCloudName extends BaseActivity implements OnClickListener {

    /**
     * The name may have at most 30 characters. The counter, the text watcher and the submit check
     * share this value.
     */
    private static int maxLength = 30;
    private GetCommunityModel model;
    private EditText nameEdit;
    private TextView limitText;
    private CdEditChangedListener textWatcher;

    /**
     * Set to false when a request is sent and back to true in each failure path of callback. It
     * stays false after success because the screen closes.
     */
    private boolean canSubmit = true;
    /**
     * Replaced by the "c_id" extra, which is null if the intent lacks it.
     */
    private String communityId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);

        setContentView(R.layout.community_update_name);
        initViews();
    }

    public void initViews() {
        try {
            Button backBtn = (Button) findViewById(R.id.left_btn);
            TextView titleText = (TextView) findViewById(R.id.middle_tv);
            Button submitBtn = (Button) findViewById(R.id.right_btn);

            backBtn.setBackgroundResource(R.drawable.nv_back_selector);
            titleText.setText(R.string.update_cm_name);
            submitBtn.setBackgroundResource(R.mipmap.ic_action_submit);
            // The icon button is hidden in favour of right_text_btn. onClick has no case for
            // right_btn.
            submitBtn.setVisibility(View.GONE);

            Button btnUpload = (Button) findViewById(R.id.right_text_btn);
            btnUpload.setVisibility(View.VISIBLE);
            btnUpload.setText(R.string.add_exp_submit);
            btnUpload.setOnClickListener(this);
            submitBtn.setOnClickListener(this);

            backBtn.setOnClickListener(this);
            submitBtn.setOnClickListener(this);

            // 获取intent传入的参数
            model = (GetCommunityModel) getIntent()
                    .getSerializableExtra("model");
            communityId = getIntent().getStringExtra("c_id");

            nameEdit = (EditText) findViewById(R.id.update_content_edittext);
            // Loads the current name. If no model was passed, the exception is caught below and
            // the editor setup after this line is skipped.
            nameEdit.setText(model.getCommunityName());
            // Puts the cursor at the end of the loaded name.
            nameEdit.setSelection(model.getCommunityName()
                    .length());

            limitText = (TextView) findViewById(R.id.limit_textview);
            // Characters left at start. For example, a 12-character name shows 30 - 12 = 18.
            limitText.setText("还能输入"
                    + String.valueOf(maxLength - nameEdit.getText().length())
                    + "个字符");
            textWatcher = new CdEditChangedListener(EditCloudName.this,
                    maxLength, nameEdit, limitText);

            nameEdit.addTextChangedListener(textWatcher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The name comes from the editor, while the logo and remark are resent unchanged from the
     * model, because modifyCommunity takes all three.
     */
    public String buildSubmitJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "modifyCommunity");
        jsonObject.put("user_id", MyApplication.getCurrentUserId());
        jsonObject.put("community_id", communityId);
        jsonObject.put("community_name", nameEdit.getText().toString());
        jsonObject.put("logo_img", model.getLogoImg());
        jsonObject.put("remark", model.getRemark());

        return jsonObject.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_btn: {
            finish();
            break;
        }
        case R.id.right_text_btn: {
            // Checks emptiness first, as judged by StringUtils.isEmpty, so an empty name never
            // reaches the length check or the server.
            if (StringUtils.isEmpty(nameEdit.getText().toString())) {
                Toast.makeText(this, "社群名称不可为空", Toast.LENGTH_SHORT).show();
                return;
            }

            // Names longer than 30 characters are refused. A name of exactly 30 is allowed.
            if (nameEdit.getText().toString().length() > maxLength) {
                Toast.makeText(this, "社群名称不能超过" + maxLength + "字",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Drops presses while an earlier request has not yet been answered.
            if (canSubmit) {
                canSubmit = false;
                BaseActivity.currentProgressDialog.show("正在保存...");
                try {
                    String request = buildSubmitJson();
                    sendRequest(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
        default: {
            break;
        }
        }
    }

    private void sendRequest(String requestJson) {
        // Delegates to BaseActivity's sendRequest, passing an empty first argument and the shared
        // callback.
        sendRequest("", requestJson, callback);
    }

    AjaxCallBack<String> callback = new AjaxCallBack<String>() {
        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            try {
                // Decodes the response with ResponseDecoder before parsing. "result" equal to "0"
                // means the rename was accepted.
                JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(t));
                if ("0".equals(jsonObject.getString("result"))) {
                    Intent intent = new Intent();
                    // Sends the new name under "name" and the id under "id" to receivers
                    // registered for actionPrefix + "action.c.name".
                    intent.setAction(MyApplication.actionPrefix + "action.c.name");
                    intent.putExtra("name", nameEdit.getText().toString());
                    intent.putExtra("id", communityId);
                    sendBroadcast(intent);

                    BaseActivity.currentProgressDialog.dismiss();
                    finish();
                } else {
                    // Server refusal: allows another submit and shows the server's "msg".
                    canSubmit = true;
                    BaseActivity.currentProgressDialog.dismiss();
                    Toast.makeText(EditCloudName.this,
                            jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // Any decode or JSON error re-enables submitting and shows a generic message.
                e.printStackTrace();
                canSubmit = true;
                BaseActivity.currentProgressDialog.dismiss();
                Toast.makeText(EditCloudName.this, "貌似出了点问题",
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);

            // Network failure: closes the dialog and lets the user retry.
            BaseActivity.currentProgressDialog.dismiss();
            canSubmit = true;
            Toast.makeText(EditCloudName.this, "您的网络不给力～", Toast.LENGTH_LONG).show();
        }
    };
}
