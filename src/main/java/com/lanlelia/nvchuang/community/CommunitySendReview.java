/*
 * Screen for writing a comment on a topic or a reply to another comment, then posting it to the
 * server. initViews reads the topic id, and in reply mode the reply id and name, from the
 * launching intent into fields that buildCommentJson later serializes. A send click validates the
 * text, clears canSend, shows a progress dialog and posts the JSON through sendComment. The shared
 * callback parses the decoded response, broadcasts the outcome and finishes the screen. Network
 * failures and exceptions instead dismiss the dialog and set canSend back to true so the user can
 * retry.
 */
package com.lanlelia.nvchuang.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.CommentEditChangedListener;
import com.lanlelia.nvchuang.community.used.CommnunityCommentModel;
import com.lanlelia.nvchuang.community.used.CommunityTopicModel;
import com.lanlelia.nvchuang.community.used.StringUtils;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunitySendReview extends BaseActivity implements View.OnClickListener{
    private EditText contentEdit;
    CommunityTopicModel topicModel;
    CommnunityCommentModel commentModel;

    private CommentEditChangedListener changedListener;
    /**
     * One limit feeds the hint label, the text-change listener and the length check in onClick, so
     * changing it here changes all three.
     */
    private static int maxLength = 10000;
    private TextView limitText;
    /**
     * Cleared when a request starts and set back to true on network failure, a non-"0" server
     * result or a parse exception. On success it stays false because the screen finishes.
     */
    private boolean canSend = true;
    private String topicId = "";
    /**
     * Stays "0" unless the intent marks this as a reply, so a top-level comment is sent with
     * reply_id "0".
     */
    private String replyId = "0";
    private String replyName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.community_send_review);
        initViews();
    }

    /**
     * The whole setup sits in one try block. If a step throws, such as a missing "model" extra in
     * non-reply mode, the trace is printed, later steps are skipped and fields keep their
     * defaults, e.g. topicId stays "".
     */
    public void initViews() {
        try {
            Button left_btn = (Button)findViewById(R.id.left_btn);
            TextView middle_tv = (TextView)findViewById(R.id.middle_tv);
            Button right_btn = (Button)findViewById(R.id.right_btn);
            left_btn.setBackgroundResource(R.drawable.nv_back_selector);
            middle_tv.setText(R.string.send_review_top_text);
            right_btn.setBackgroundResource(R.mipmap.ic_action_publish);
            right_btn.setVisibility(View.GONE);
            Button editBtn = (Button)findViewById(R.id.right_text_btn);
            editBtn.setVisibility(View.VISIBLE);
            editBtn.setText(R.string.send_review_btn);
            editBtn.setOnClickListener(this);
            right_btn.setOnClickListener(this);
            left_btn.setOnClickListener(this);
            right_btn.setOnClickListener(this);
            contentEdit = (EditText)findViewById(R.id.review_content_edittext);
            limitText = (TextView) findViewById(R.id.review_limit_textview);
            limitText.setText("评论内容不能超过"+maxLength+"字");
            commentModel = new CommnunityCommentModel();
            changedListener = new CommentEditChangedListener(this, maxLength, contentEdit, limitText);
            contentEdit.addTextChangedListener(changedListener);
            // A reply takes the topic id, reply id and reply name from string extras. A new
            // comment takes the topic id from the serialized CommunityTopicModel under "model".
            if (getIntent().getBooleanExtra("isReply", false)) {
                replyId = getIntent().getStringExtra("replyId");
                replyName = getIntent().getStringExtra("replyName");
                contentEdit.setHint("回复 "+ getIntent().getStringExtra("replyName"));
                topicId = getIntent().getStringExtra("topicId");
            } else {
                topicModel = (CommunityTopicModel) getIntent().getSerializableExtra("model");
                topicId = topicModel.getTopicId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.left_btn:
                    // The keyboard is hidden only when some view has focus, because
                    // getCurrentFocus can return null.
                    View view = getCurrentFocus();
                    if (view != null) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    finish();
                    break;
                case R.id.right_text_btn:
                    // The emptiness check trims, so text of only spaces is rejected. The length
                    // check and the sent content use the untrimmed text, so 10000 characters plus
                    // one trailing space fail the limit.
                    if (StringUtils.isEmpty(contentEdit.getText().toString().trim())) {
                        Toast.makeText(CommunitySendReview.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (contentEdit.getText().toString().length() > maxLength) {
                        Toast.makeText(CommunitySendReview.this, "评论内容不能超过"+ maxLength +"字", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        // Guard against sending the same comment twice while a request is pending
                        if (canSend) {
                            canSend = false;
                            // The dialog is shown before the request, and each callback path that
                            // ends the attempt dismisses it.
                            currentProgressDialog.showWithMessage("正在发送...");
                            String json = buildCommentJson();
                            sendComment(json);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the request body for the "topicCommentadd" action from the current user id, the reply
     * and topic ids set in initViews, and the raw edit text.
     */
    public String buildCommentJson () throws JSONException {
        JSONObject json = new JSONObject();
        json.put("action", "topicCommentadd");
        json.put("user_id", MyApplication.getCurrentUserId());
        json.put("reply_id", replyId);
        json.put("topic_id", topicId);
        json.put("comment_content", contentEdit.getText().toString());

        return json.toString();
    }

    /**
     * Only a result of "0" counts as success. Its "data" is parsed into a comment model and
     * broadcast under "comment_model". Any other result broadcasts "isExist" = 1 and shows the
     * server's message. Both cases dismiss the dialog and finish, and an exception anywhere keeps
     * the screen open.
     */
    AjaxCallBack<String> callback = new AjaxCallBack<String>() {

        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            try {
                JSONObject json = new JSONObject(ResponseDecoder.decode(t));
                String result = json.getString("result");
                Intent intent = new Intent();
                intent.setAction(MyApplication.actionPrefix + "action.comment");
                if ("0".equals(result)) {
                    String data = json.getString("data");
                    commentModel = gson.fromJson(data, new TypeToken<CommnunityCommentModel>() {}.getType());
                    // The parsed model gets this screen's reply id and reply name before it goes
                    // into the broadcast intent.
                    commentModel.setReplyId(replyId);
                    commentModel.setReplyRealName(replyName);
                    intent.putExtra("comment_model", commentModel);
                } else {
                    canSend = true;
                    intent.putExtra("isExist", 1);
                    Toast.makeText(CommunitySendReview.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                }
                sendBroadcast(intent);
                currentProgressDialog.dismiss();
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                canSend = true;
                currentProgressDialog.dismiss();
                Toast.makeText(CommunitySendReview.this, "貌似出了点问题", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            currentProgressDialog.dismiss();
            canSend = true;
            Toast.makeText(CommunitySendReview.this, "您的网络不给力～", Toast.LENGTH_LONG).show();
        }

    };

    /**
     * Posts the JSON through BaseActivity.sendRequest with an empty first argument, and the
     * response goes to the shared callback field.
     */
    private void sendComment(String jsonStr) {
        sendRequest("", jsonStr, callback);
    }
}
