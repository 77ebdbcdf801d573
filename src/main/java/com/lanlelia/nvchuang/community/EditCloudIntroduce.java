/*
 * Lets the user edit a community's introduction text and send it to the server. initViews fills
 * the editor from a GetCommunityModel passed in the intent under "model" and reads the community
 * id from "c_id". Pressing the text submit button checks the length, builds a modifyCommunity
 * request with buildSubmitJson and sends it with callback. The canSubmit flag blocks repeat
 * submits until callback reports a server error, a parse error or a network failure. On success
 * the new text is broadcast and the screen closes.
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
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class EditCloudIntroduce extends BaseActivity implements OnClickListener {

    /**
     * Character limit of 800. The initial counter text, CdEditChangedListener and the check in
     * onClick all use this one value.
     */
    private static int maxLength = 800;
    private GetCommunityModel model;
    private EditText contentEdit;
    private TextView limitText;
    private CdEditChangedListener textWatcher;

    /**
     * Cleared when a request goes out and set back to true in each failing branch of callback. On
     * success the activity finishes, so the flag stays false.
     */
    private boolean canSubmit = true;
    /**
     * getStringExtra returns null when the intent has no "c_id" extra, and that replaces this
     * empty default.
     */
    private String communityId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);

        setContentView(R.layout.community_update_introduce);
        initViews();
    }

    public void initViews() {
        try {
            Button backBtn = (Button) findViewById(R.id.left_btn);
            TextView titleText = (TextView) findViewById(R.id.middle_tv);
            Button submitBtn = (Button) findViewById(R.id.right_btn);

            backBtn.setBackgroundResource(R.drawable.nv_back_selector);
            titleText.setText(R.string.update_cm_introduce);
            submitBtn.setBackgroundResource(R.mipmap.ic_action_submit);
            // The icon button is hidden and right_text_btn is shown in its place. onClick only
            // acts on right_text_btn and left_btn, so clicks on right_btn go to the default
            // branch.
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

            contentEdit = (EditText) findViewById(R.id.update_content_edittext);
            // Loads the current remark from the passed model. If the model is absent, the
            // exception is caught below and nothing after this point in initViews runs.
            contentEdit.setText(model.getRemark());
            // Puts the cursor after the loaded text so typing continues at the end.
            contentEdit.setSelection(model.getRemark().length());

            limitText = (TextView) findViewById(R.id.limit_textview);
            // Shows the characters left before any typing. For example, a 120-character remark
            // gives 800 - 120 = 680.
            limitText.setText("还能输入"
                    + String.valueOf(maxLength - contentEdit.getText().length())
                    + "个字符");
            textWatcher = new CdEditChangedListener(EditCloudIntroduce.this,
                    maxLength, contentEdit, limitText);

            contentEdit.addTextChangedListener(textWatcher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * modifyCommunity carries every editable field, so the name and logo are copied unchanged from
     * the model and only the remark comes from the editor.
     */
    public String buildSubmitJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "modifyCommunity");
        jsonObject.put("user_id", MyApplication.getCurrentUserId());
        jsonObject.put("community_id", communityId);
        jsonObject.put("community_name", model.getCommunityName());
        jsonObject.put("logo_img", model.getLogoImg());
        jsonObject.put("remark", contentEdit.getText().toString());

        return jsonObject.toString();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
            case R.id.left_btn: {
                finish();
                break;
            }
            case R.id.right_text_btn: {
                // Only text longer than 800 characters is rejected. Exactly 800 passes.
                if (this.contentEdit.getText().toString().length() > maxLength) {
                    Toast.makeText(this, "社群简介不能超过" + maxLength + "字",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Ignores presses while a request is in flight.
                if (canSubmit) {
                    canSubmit = false;
                    BaseActivity.currentProgressDialog.show("正在提交...");
                    try {
                        String request = buildSubmitJson();
                        sendRequest(request);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendRequest(String requestJson) {
        // Uses BaseActivity's sendRequest with an empty first argument and the shared callback.
        sendRequest("", requestJson, callback);
    }

    AjaxCallBack<String> callback = new AjaxCallBack<String>() {
        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            try {
                // The raw response goes through ResponseDecoder before it is parsed. A "result" of
                // "0" means success.
                JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(t));
                if ("0".equals(jsonObject.getString("result"))) {
                    Intent intent = new Intent();
                    // Broadcasts the new text under "introduce" and the id under "id" to receivers
                    // registered for actionPrefix + "action.c.introduce".
                    intent.setAction(MyApplication.actionPrefix + "action.c.introduce");
                    intent.putExtra("introduce", contentEdit.getText().toString());
                    intent.putExtra("id", communityId);
                    sendBroadcast(intent);

                    BaseActivity.currentProgressDialog.dismiss();
                    finish();
                } else {
                    // Re-enables submitting and shows the server's "msg" text.
                    canSubmit = true;
                    BaseActivity.currentProgressDialog.dismiss();
                    Toast.makeText(EditCloudIntroduce.this,
                            jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // Decode errors, bad JSON or missing keys land here and re-enable submitting.
                e.printStackTrace();
                canSubmit = true;
                BaseActivity.currentProgressDialog.dismiss();
                Toast.makeText(EditCloudIntroduce.this, "貌似出了点问题",
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);

            // Network failure: closes the dialog and allows another try.
            BaseActivity.currentProgressDialog.dismiss();
            canSubmit = true;
            Toast.makeText(EditCloudIntroduce.this, "您的网络不给力～",
                    Toast.LENGTH_LONG).show();
        }
    };

}
