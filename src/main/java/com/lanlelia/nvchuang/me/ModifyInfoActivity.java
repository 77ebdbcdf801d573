/*
 * Runs one single-field text editor screen that serves several editing tasks, picked by the int
 * under extraKey: profile fields, friend requests, labels, feedback, folder creation, article
 * title or site, and a plain value returned to the caller. initView reads the launch extras and
 * wires the views. The text watcher keeps the input within a per-title limit measured by
 * countChars, and updateCountTip shows the remaining room. onClick dispatches the submit by
 * actionType. Each network callback decodes the reply with ResponseDecoder and treats "result"
 * equal to "0" as success. On success it puts values on the launching intent, calls setResult with
 * actionType as the result code, shows a tip in tipView and then finishes.
 */
package com.lanlelia.nvchuang.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.activity.NewActivityDetailActivity;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.contact.NewFriendsActivity;
import com.lanlelia.nvchuang.database.LocalDataManager;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.main.ImLoginHelper;
import com.lanlelia.nvchuang.model.ActivityDetailModel;
import com.lanlelia.nvchuang.set.SetActivity;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra names read in initView; extraValue also names the extra that carries the edited
     * text back in the result intent.
     */
    public static String extraKey = "key";
    public static String extraValue = "value";
    public static String extraTitle = "title";
    public static String extraCommunityId = "community_id";
    public static String extraParentId = "parent_id";
    private RelativeLayout containerLayout;
    private Button leftButton;
    private Button rightButton;
    private InputMethodManager inputMethodManager;
    private TextView titleView;
    private TextView tipView;
    private EditText inputEditText;
    private TextView countView;
    private Intent intent;
    /**
     * Selects the submit branch in onClick and is reused as the result code in every setResult
     * call; one branch also sets the length limit.
     */
    private int actionType;
    private String initialValue;
    private String titleText;
    public CustomProDialog progressDialog;
    private boolean alreadyFriend;
    /**
     * Outcome codes written by the callbacks: "0" server success, "1" server returned a non-zero
     * result, "-1" the reply could not be parsed, "2" the request failed.
     */
    private String resultStatus;
    private String insertId;
    private String content;
    private String fromId;
    private String communityId;
    private String parentId;
    /**
     * Limit in countChars units, not in Java chars; it is set on each text change from titleText
     * and actionType and read by updateCountTip.
     */
    private int maxLength;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.modify_info);
        initView();
    }

    /**
     * Must run after setContentView because every findViewById here depends on the inflated
     * layout; any exception is only printed, which can leave later fields null.
     */
    public void initView() {
        try {
            progressDialog = new CustomProDialog(ModifyInfoActivity.this, getResources().getIdentifier("Theme_dialog", "style", getPackageName()));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            intent = this.getIntent();
            extras = intent.getExtras();
            // getInt yields 0 when the key is absent, and no branch in onClick matches 0, so
            // submitting then does nothing.
            actionType = extras.getInt(extraKey);
            initialValue = extras.getString(extraValue);
            titleText = extras.getString(extraTitle);
            if (extras.getSerializable(NewActivityDetailActivity.modelExtra) != null) {
                activityDetail = (ActivityDetailModel) extras.getSerializable(NewActivityDetailActivity.modelExtra);
            }
            inputEditText = (EditText) this.findViewById(R.id.modify_info);
            // The watcher is attached before setText below, so the initial text is also trimmed to
            // the limit and maxLength is set before the first updateCountTip.
            inputEditText.addTextChangedListener(textWatcher);
            countView = (TextView) this.findViewById(R.id.modify_info_count);
            leftButton = (Button) this.findViewById(R.id.left_btn);
            leftButton.setBackgroundResource(R.drawable.nv_back_selector);
            titleView = (TextView) this.findViewById(R.id.middle_tv);
            titleView.setText(titleText);
            rightButton = (Button) this.findViewById(R.id.right_btn);
            rightButton.setText("提交");
            rightButton.setVisibility(View.GONE);
            Button setRight = (Button) this.findViewById(R.id.right_text_btn);
            setRight.setVisibility(View.VISIBLE);
            setRight.setText(R.string.add_exp_submit);
            setRight.setOnClickListener(this);
            // Used only by createFile; "0" is the default when the caller gives no community or
            // parent folder.
            communityId = extras.getString(extraCommunityId, "0");
            parentId = extras.getString(extraParentId, "0");
            tipView = (TextView) this.findViewById(R.id.modify_info_tip_tv);
            containerLayout = (RelativeLayout) this.findViewById(R.id.modify_info_layout);
            inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // A null initialValue leaves the field empty; this still fires the watcher and sets
            // maxLength.
            inputEditText.setText(initialValue);
            updateCountTip();
            CharSequence text = inputEditText.getText();
            // Moves the cursor to the end of the prefilled text so typing appends rather than
            // inserting at the start.
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, spanText.length());
            }
            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
            containerLayout.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.left_btn:
                    finish();
                    // Hides the soft keyboard using the field's window token; fadeOutAndHide skips
                    // the call when the view has no token.
                    fadeOutAndHide(inputEditText);
                    break;
                case R.id.right_text_btn:
                    if (actionType == 311) {
                        // Posts a friend request to the user in the friend_id extra, using the
                        // trimmed text as the request message.
                        addFriend(getIntent().getStringExtra("friend_id"), inputEditText.getText().toString().trim());
                    } else if (actionType == 8) {
                        // Codes 8, 1 and 2 differ only in the server field name; unlike labels and
                        // feedback, an empty trimmed value is still posted.
                        updateUserInfo("user_name");
                    } else if (actionType == 1) {
                        updateUserInfo("user_company");
                    } else if (actionType == 2) {
                        updateUserInfo("user_job");
                    } else if (actionType == 211) {
                        // For labels, feedback and 10911, empty trimmed text closes the screen
                        // with no request and no result.
                        if (inputEditText.getText().toString().trim().equals("")) {
                            finish();
                        } else {
                            addLabel(getIntent().getStringExtra("from_id"), inputEditText.getText().toString().trim(), "0", "0");
                        }
                    } else if (actionType == SetActivity.feedbackKey) {
                        if (inputEditText.getText().toString().trim().equals("")) {
                            finish();
                        } else {
                            submitFeedback(inputEditText.getText().toString().trim());
                        }
                    } else if (actionType == 511) {
                        createFile(inputEditText.getText().toString().trim());
                    } else if (actionType == 611) {
                        // Codes 611 and 811 both overwrite the title and 711 the site on the model
                        // before posting; without a model passed in the extras the press does
                        // nothing.
                        if (activityDetail != null) {
                            activityDetail.setTitle(inputEditText.getText().toString().trim());
                            editArticle();
                        }
                    } else if (actionType == 711) {
                        if (activityDetail != null) {
                            activityDetail.setSite(inputEditText.getText().toString().trim());
                            editArticle();
                        }
                    } else if (actionType == 811) {
                        if (activityDetail != null) {
                            activityDetail.setTitle(inputEditText.getText().toString().trim());
                            editArticle();
                        }
                    } else if (actionType == 10911) {
                        if (inputEditText.getText().toString().trim().equals("")) {
                            finish();
                        } else {
                            // Code 10911 makes no server call and hands the trimmed text straight
                            // back under extraValue.
                            fadeOutAndHide(inputEditText);
                            Intent intent = getIntent();
                            intent.putExtra(extraValue, inputEditText.getText().toString().trim());
                            setResult(actionType, intent);
                            finish();
                        }
                    }
                    break;
                case R.id.modify_info_layout:
                    // Tapping the empty area around the field forces the keyboard open.
                    inputMethodManager.showSoftInput(inputEditText, InputMethodManager.SHOW_FORCED);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Used before leaving the screen so the keyboard does not stay up over the previous activity.
     */
    private void fadeOutAndHide(View v) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder windowToken = v.getWindowToken();
            if (windowToken != null) {
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enforces the length limit after each edit by deleting characters before the cursor until the
     * weighted count fits.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence c, int i1, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                // The limit comes from matching titleText against fixed labels, with 10911 checked
                // only when no label matches. Example: title "添加标签" gives 8 units. A null title
                // makes equals throw; the catch swallows it, so maxLength keeps its old value and
                // nothing is trimmed.
                if (titleText.equals("姓名")) {
                    maxLength = 32;
                } else if (titleText.equals("公司")) {
                    maxLength = 20;
                } else if (titleText.equals("职位")) {
                    maxLength = 20;
                } else if (titleText.equals("添加标签")) {
                    maxLength = 8;
                } else if (titleText.equals("创建文件夹")) {
                    maxLength = 15;
                } else if (actionType == 10911) {
                    maxLength = 10;
                } else {
                    maxLength = 50;
                }
                selectionStart = inputEditText.getSelectionStart();
                selectionEnd = inputEditText.getSelectionEnd();
                // Detaches itself while deleting, because each editable.delete would otherwise
                // call afterTextChanged again from inside this call.
                inputEditText.removeTextChangedListener(textWatcher);
                // Example with limit 8 and 18 ASCII letters and the cursor at 18: 9 units leads to
                // deleting index 17; 17 letters round to 9, so index 16 is deleted; 16 letters
                // give 8 and the loop stops with the cursor at 16.
                while (countChars(editable.toString()) > maxLength) {
                    // With the cursor at the start there is nothing before it to delete, so
                    // deletion moves to the end of the text.
                    if (selectionStart <= 0) {
                        selectionStart = editable.length();
                        selectionEnd = selectionStart;
                    }
                    editable.delete(selectionStart - 1, selectionEnd);
                    selectionStart--;
                    selectionEnd--;
                }
                // Puts the cursor back where the deletions left it.
                inputEditText.setSelection(selectionStart);
                inputEditText.addTextChangedListener(textWatcher);
                updateCountTip();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Weighs characters 1 to 126 as half a unit and every other char, CJK included, as one.
     * Math.round rounds halves up: "abc" gives 1.5 and then 2, and "你好a" gives 2.5 and then 3.
     */
    private long countChars(CharSequence cs) {
        double chars = 0;
        try {
            for (int i = 0; i < cs.length(); i++) {
                char c = cs.charAt(i);
                if (c > 0 && c < 127) {
                    chars += 0.5;
                } else {
                    chars++;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return Math.round(chars);
    }

    /**
     * Shows maxLength minus the current weighted length. The toast appears only when the remainder
     * is exactly zero, not when it is below zero.
     */
    private void updateCountTip() {
        try {
            countView.setText("还可以输入" + String.valueOf(maxLength - getInputLength()) + "个字");
            if (String.valueOf(maxLength - getInputLength()).equals("0")) {
                Toast.makeText(getApplicationContext(), "最多输入" + maxLength + "个字", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private long getInputLength() {
        return countChars(inputEditText.getText().toString());
    }

    /**
     * 修改个人信息接口
     */
    private void updateUserInfo(String targetField) {
        try {
            progressDialog.showLoading("");
            fadeOutAndHide(inputEditText);
            // On success the trimmed text goes back under "value" with actionType as the result
            // code, and the screen finishes after the tip's callback. The failure path dismisses
            // the dialog after showing the tip.
            AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    progressDialog.dismiss();
                    try {
                        // A reply that will not decode or lacks "result" throws into the catch
                        // below and is reported as a failed edit with status "-1".
                        JSONObject json = new JSONObject(ResponseDecoder.decode(t));
                        if ("0".equals(json.getString("result"))) {
                            resultStatus = "0";
                            fadeOutAndHide(inputEditText);
                            Intent intent = getIntent();
                            intent.putExtra("value", inputEditText.getText().toString().trim());
                            setResult(actionType, intent);
                            showTextWithCallback(tipView, "修改成功", new Callback() {
                                @Override
                                public void onFinished() {
                                    finish();
                                }
                            });
                        } else {
                            resultStatus = "1";
                            showText(tipView, "修改失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        resultStatus = "-1";
                        showText(tipView, "修改失败");
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    resultStatus = "2";
                    showText(tipView, "修改失败");
                    progressDialog.dismiss();
                }
            };
            JSONObject json = new JSONObject();
            json.put("current_uid", MyApplication.getCurrentUid());
            json.put("action", "editMyUserInfo");
            json.put("field", targetField);
            json.put("value", inputEditText.getText().toString().trim());
            // The request carries the user id, the action name, the field chosen in onClick and
            // the trimmed text.
            ApiRequest.postToServer(json.toString(), callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加标签接口
     */
    private void addLabel(final String uid, final String value, String status, String ulId) {
        try {
            // The keyboard is not hidden before the request; it is hidden only on success.
            progressDialog.showLoading("");
            AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    progressDialog.dismiss();
                    try {
                        JSONObject json = new JSONObject(ResponseDecoder.decode(t));
                        if ("0".equals(json.getString("result"))) {
                            resultStatus = "0";
                            // A missing insertid makes getString throw, which lands in the catch
                            // with status "-1". When the key is present, the new id, label text
                            // and owner id all go back to the caller.
                            if (json.getString("insertid") != null) {
                                insertId = json.getString("insertid");
                                fromId = uid;
                                content = value;
                                Intent intent = getIntent();
                                intent.putExtra("value", inputEditText.getText().toString().trim());
                                intent.putExtra("insert_id", insertId);
                                intent.putExtra("content", content);
                                intent.putExtra("from_id", fromId);
                                setResult(actionType, intent);
                                fadeOutAndHide(inputEditText);
                                showTextWithCallback(tipView, "添加成功", new Callback() {
                                    @Override
                                    public void onFinished() {
                                        finish();
                                    }
                                });
                            }
                        } else {
                            insertId = "";
                            resultStatus = "1";
                            showText(tipView, "添加失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        insertId = "";
                        resultStatus = "-1";
                        showText(tipView, "添加失败");
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    insertId = "";
                    resultStatus = "2";
                    showText(tipView, "添加失败");
                    progressDialog.dismiss();
                }
            };
            JSONObject json = new JSONObject();
            // The id from the from_id extra goes in current_uid, and the signed-in user goes in
            // from_uid. The only caller passes "0" for both status and ul_id.
            json.put("current_uid", uid);
            json.put("action", "labelSave");
            json.put("from_uid", MyApplication.getCurrentUid());
            json.put("label", value);
            json.put("status", status);
            json.put("ul_id", ulId);
            ApiRequest.postToServer(json.toString(), callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addFriend(final String userId, String message) {
        try {
            progressDialog.showLoading("");
            AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    progressDialog.dismiss();
                    try {
                        JSONObject json = new JSONObject(ResponseDecoder.decode(t));
                        if ("0".equals(json.getString("result"))) {
                            resultStatus = "0";
                            // Sets the result only when the local check did not find an existing
                            // friend. That check runs before any request is posted.
                            if (!alreadyFriend) {
                                Intent intent = getIntent();
                                setResult(actionType, intent);
                            }
                            fadeOutAndHide(inputEditText);
                            // A message_id of "0" is handled as a completed add and broadcast with
                            // the new friend's id. Any other value is passed with the trimmed text
                            // to ImLoginHelper.sendApplyMessage as a pending request.
                            if ("0".equals(json.getString("message_id"))) {
                                // 添加新好友后发送广播
                                Intent intent = new Intent(NewFriendsActivity.NEW_FRIEND_ACTION);
                                intent.putExtra("new_friend_id", userId);
                                sendBroadcast(intent);
                                showTextWithCallback(tipView, "添加成功", new Callback() {
                                    @Override
                                    public void onFinished() {
                                        finish();
                                    }
                                });
                            } else {
                                showTextWithCallback(tipView, "发送成功", new Callback() {
                                    @Override
                                    public void onFinished() {
                                        finish();
                                    }
                                });
                                final String msgId = json.getString("message_id");
                                new ImLoginHelper().sendApplyMessage(ModifyInfoActivity.this, msgId,
                                        userId, "0", inputEditText.getText().toString().trim());
                            }
                        } else {
                            resultStatus = "1";
                            showText(tipView, "添加失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        resultStatus = "-1";
                        showText(tipView, "出错了:(");
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    resultStatus = "2";
                    showText(tipView, "网络异常");
                    progressDialog.dismiss();
                }
            };
            // Checks the local friend store first. A known friend gets a tip and no request, and
            // the loading dialog shown above is dismissed here.
            LocalDataManager db = new LocalDataManager();
            db.open(this);
            if (db.hasFriend(userId)) {
                alreadyFriend = true;
                progressDialog.dismiss();
                showText(tipView, "对方已经成为您的好友了");
            } else {
                JSONObject json = new JSONObject();
                json.put("current_uid", MyApplication.getCurrentUid());
                json.put("action", "friendAdd");
                json.put("user_id", userId);
                json.put("message", message);
                ApiRequest.postToServer(json.toString(), callBack);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the trimmed, non-empty text as feedback. No result intent is set, so the caller only
     * sees the screen close after a success.
     */
    private void submitFeedback(String content) {
        try {
            progressDialog.showLoading("");
            AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    progressDialog.dismiss();
                    try {
                        JSONObject json = new JSONObject(ResponseDecoder.decode(t));
                        if ("0".equals(json.getString("result"))) {
                            resultStatus = "0";
                            showTextWithCallback(tipView, "提交成功", new Callback() {
                                @Override
                                public void onFinished() {
                                    finish();
                                }
                            });
                        } else {
                            resultStatus = "1";
                            showText(tipView, "提交失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        resultStatus = "-1";
                        showText(tipView, "出错了:(");
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    resultStatus = "2";
                    showText(tipView, "网络错误:(");
                    progressDialog.dismiss();
                }
            };
            JSONObject json = new JSONObject();
            json.put("action", "sendFeedback");
            json.put("current_uid", MyApplication.getCurrentUid());
            json.put("content", content);
            ApiRequest.postToServer(json.toString(), callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建文件夹接口
     */
    private void createFile(final String fileName) {
        try {
            // No loading dialog is used for this request. The result intent is set only when the
            // reply has doc_id, but the success tip and finish happen either way.
            AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    try {
                        JSONObject json = new JSONObject(ResponseDecoder.decode(t));
                        if ("0".equals(json.getString("result"))) {
                            if (json.has("doc_id")) {
                                Intent intent = getIntent();
                                intent.putExtra("doc_id", json.getString("doc_id"));
                                intent.putExtra("name", fileName);
                                setResult(actionType, intent);
                            }
                            showTextWithCallback(tipView, "创建成功", new Callback() {
                                @Override
                                public void onFinished() {
                                    finish();
                                }
                            });
                        } else {
                            showText(tipView, "创建失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showText(tipView, "出错了 :(");
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    showText(tipView, "网络错误");
                }
            };
            // The entry goes under the community and parent ids from the extras, defaulting to
            // "0". is_dir "1" with an empty file_type marks it as a folder.
            JSONObject json = new JSONObject();
            json.put("user_id", MyApplication.getCurrentUid());
            json.put("community_id", communityId);
            json.put("parent_id", parentId);
            json.put("file_name", fileName);
            json.put("file_type", "");
            json.put("is_dir", "1");
            json.put("action", "fileAdd");
            ApiRequest.postToServer(json.toString(), callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set from the extras in initView when the detail model is present. onClick edits it in place
     * before editArticle sends it, so a failed request still leaves the local copy changed.
     */
    private ActivityDetailModel activityDetail;

    /**
     * 编辑文章
     */
    private void editArticle() {
        // Re-sends every field of the model, not just the edited one, so the request carries the
        // title or site changed in onClick along with the values already held.
        try {
            AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    try {
                        JSONObject json = new JSONObject(ResponseDecoder.decode(t));
                        // On success the trimmed text goes back under "value" so the caller can
                        // show the new title or site.
                        if ("0".equals(json.getString("result"))) {
                            Intent intent = getIntent();
                            intent.putExtra("value", inputEditText.getText().toString().trim());
                            setResult(actionType, intent);
                            fadeOutAndHide(inputEditText);
                            showTextWithCallback(tipView, "修改成功", new Callback() {
                                @Override
                                public void onFinished() {
                                    finish();
                                }
                            });
                        } else {
                            showText(tipView, "修改失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showText(tipView, "出错了 :(");
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    showText(tipView, "网络错误");
                }
            };
            JSONObject json = new JSONObject();
            json.put("action", "articleEdit");
            json.put("save", "edit");
            json.put("user_id", MyApplication.getCurrentUid());
            json.put("id", activityDetail.getId());
            json.put("title", activityDetail.getTitle());
            json.put("type", activityDetail.getType());
            json.put("start_time", activityDetail.getStartTime());
            json.put("end_time", activityDetail.getEndTime());
            json.put("content", activityDetail.getContent());
            json.put("site", activityDetail.getSite());
            json.put("imgurl", activityDetail.getImgurl());
            json.put("is_issue", activityDetail.getIsIssue());
            ApiRequest.postToServer(json.toString(), callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard when the screen is destroyed; any exception, such as fields left null by
     * a failed initView, is only printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
