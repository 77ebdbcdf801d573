/*
 * Lets the user add or edit one education or work experience entry. The "type" intent extra picks
 * the labels and request fields: "0" means education and anything else means work. A serializable
 * "model" extra, when present, prefills the form for editing. validateInput checks the three text
 * fields and the beginYear/endYear range, then submitEdu or submitWork posts them as JSON through
 * ApiRequest. On a decoded response whose result is "0", saveModel builds or updates
 * eduResult/workResult, which goes into a new Intent as "result_model" with a code telling add
 * from edit, and the screen closes once the tip message finishes.
 */
package com.lanlelia.nvchuang.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.DatePickerPopWin;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.EduExpModel;
import com.lanlelia.nvchuang.model.WorkExpModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch, keyed by view id, serves every clickable control, so a new button needs both
 * a listener registration in initViews and a case here.
 */
public class AddExpActivity extends BaseActivity implements View.OnClickListener {
    private TextView tipView;
private TextView nameLabel;
private LinearLayout nameLayout;
private EditText nameEdit;
private ImageButton nameClearButton;
private TextView infoLabel;
private LinearLayout infoLayout;
private EditText infoEdit;
private ImageButton infoClearButton;
private LinearLayout timeLayout;
private TextView timeNameView;
private TextView timeValueView;
private TextView desLabel;
private EditText desEdit;
private ImageButton desClearButton;
/**
 * Shown by submitEdu/submitWork before posting and dismissed in both the success and failure
 * callbacks.
 */
public CustomProDialog loadingDialog;

/**
 * Non-null only when editing an entry passed in through the intent. The null test selects the
 * empty or real id in the request, the add or edit result code, and the add or edit wording.
 */
private EduExpModel eduModel = null;
private WorkExpModel workModel = null;
/**
 * "0" selects every education branch; null or any other value falls into the work branches, since
 * "0".equals(null) is false.
 */
private String expType;

/**
 * Zero means no year has been chosen yet, and validateInput rejects the form while either year is
 * zero.
 */
private int beginYear;
private int endYear;
    /**
     * Stays null until a save succeeds, so the back button returns a null "result_model" before
     * that.
     */
    private EduExpModel eduResult = null;
    private WorkExpModel workResult = null;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    MyApplication.getInstance().addActivity(this);
    setContentView(R.layout.add_exp);
    initViews();
    initData();
}

private void initViews() {
    try {
        // The dialog style is looked up by name at runtime; getIdentifier returns 0 when no such
        // style exists.
        loadingDialog = new CustomProDialog(this, getResources().getIdentifier("Theme_dialog", "style", getPackageName()));

        tipView = (TextView) findViewById(R.id.add_exp_tip_tv);
        nameLayout = (LinearLayout) findViewById(R.id.add_exp_name_ll);
        nameLabel = (TextView) findViewById(R.id.add_exp_name_tv);
        nameEdit = (EditText) findViewById(R.id.add_exp_name_et);
        nameClearButton = (ImageButton) findViewById(R.id.add_exp_name_clear_ib);
        infoLayout = (LinearLayout) findViewById(R.id.add_exp_info_ll);
        infoLabel = (TextView) findViewById(R.id.add_exp_info_tv);
        infoEdit = (EditText) findViewById(R.id.add_exp_info_et);
        infoClearButton = (ImageButton) findViewById(R.id.add_exp_info_clear_ib);
        timeLayout = (LinearLayout) findViewById(R.id.add_exp_time_ll);
        timeNameView = (TextView) findViewById(R.id.add_exp_time_name_tv);
        timeValueView = (TextView) findViewById(R.id.add_exp_time_value_tv);
        desLabel = (TextView) findViewById(R.id.add_exp_des_tv);
        desEdit = (EditText) findViewById(R.id.add_exp_des_et);
        desClearButton = (ImageButton) findViewById(R.id.add_exp_des_clear_ib);
        Button submitButton = (Button) findViewById(R.id.add_exp_submit_btn);

        // Clear buttons, the time row, both submit controls and the back button all route into
        // this activity's onClick.
        nameClearButton.setOnClickListener(this);
        infoClearButton.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        desClearButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Each watcher only toggles the matching clear button's visibility.
        nameEdit.addTextChangedListener(nameWatcher);
        infoEdit.addTextChangedListener(infoWatcher);
        desEdit.addTextChangedListener(desWatcher);

        Button b = (Button) this.findViewById(R.id.left_btn);
        b.setBackgroundResource(R.drawable.nv_back_selector);
        b.setOnClickListener(this);

        // right_btn is hidden, and its id has no case in onClick, so its listener does nothing;
        // right_text_btn is the visible submit control.
        Button right_btn = (Button) findViewById(R.id.right_btn);
        right_btn.setText("提交");
        right_btn.setVisibility(View.GONE);
        Button right_text_btn = (Button) findViewById(R.id.right_text_btn);
        right_text_btn.setVisibility(View.VISIBLE);
        right_text_btn.setText(R.string.add_exp_submit);
        right_text_btn.setOnClickListener(this);
        right_btn.setOnClickListener(this);
    } catch (Exception e) {
        e.printStackTrace();
    }
}

private void initData() {
    try {
        // Read once and reused by onClick, validateInput and the submit choice.
        expType = getIntent().getStringExtra("type");
    if ("0".equals(expType)) {
        ((TextView) findViewById(R.id.middle_tv)).setText("添加教育经历");
        nameLabel.setText(getResources().getString(R.string.add_exp_school_name));
        nameEdit.setHint(getResources().getString(R.string.add_exp_school_name_hint));
        infoLabel.setText(getResources().getString(R.string.add_exp_class_profession));
        infoEdit.setHint(getResources().getString(R.string.add_exp_class_name_hint));
        timeNameView.setText(getResources().getString(R.string.add_exp_edu_time_name));
        timeValueView.setText(getResources().getString(R.string.add_exp_edu_select_time_name));
        desLabel.setText(getResources().getString(R.string.add_exp_edu_remark_name));
        desEdit.setHint(getResources().getString(R.string.add_exp_edu_remark_hint));
    } else {
        ((TextView) findViewById(R.id.middle_tv)).setText("添加工作经历");
        nameLabel.setText(getResources().getString(R.string.add_exp_company_name));
        nameEdit.setHint(getResources().getString(R.string.add_exp_company_name_hint));
        infoLabel.setText(getResources().getString(R.string.add_exp_job_name));
        infoEdit.setHint(getResources().getString(R.string.add_exp_job_name_hint));
        timeNameView.setText(getResources().getString(R.string.add_exp_work_time_name));
        timeValueView.setText(getResources().getString(R.string.add_exp_work_select_time_name));
        desLabel.setText(getResources().getString(R.string.add_exp_work_remark_name));
        desEdit.setHint(getResources().getString(R.string.add_exp_work_remark_hint));
    }

    // A "model" extra switches to edit mode: the add title set above is overwritten, and the
    // fields and years are filled from the model. The type is read again from the same extra as
    // expType.
    if (getIntent().getSerializableExtra("model") != null) {
        if ("0".equals(getIntent().getStringExtra("type"))) {
            ((TextView) findViewById(R.id.middle_tv)).setText("修改教育经历");
            eduModel = (EduExpModel) getIntent().getSerializableExtra("model");
            nameEdit.setText(eduModel.getSchoolName());
            infoEdit.setText(eduModel.getDepartment());
            desEdit.setText(eduModel.getDescription());

            // An empty year string maps to 0, which validateInput treats as not chosen. For
            // example, begin "" and end "2014" display "0-2014", and validation stops at the year
            // check. A null or non-numeric string makes parseInt throw NumberFormatException,
            // which the outer catch swallows, leaving the rest of this setup undone.
            if("".equals(eduModel.getBeginYear())){
                beginYear = 0;
            }else {
                beginYear = Integer.parseInt(eduModel.getBeginYear());
            }

            if("".equals(eduModel.getEndYear())){
                endYear = 0;
            }else {
                endYear = Integer.parseInt(eduModel.getEndYear());
            }

            // For example, years 2010 and 2014 display as "2010-2014", the same format the date
            // picker writes.
            timeValueView.setText(beginYear+"-"+endYear);

        } else {
            ((TextView) findViewById(R.id.middle_tv)).setText("修改工作经历");
            workModel = (WorkExpModel) getIntent().getSerializableExtra("model");
            nameEdit.setText(workModel.getCompany());
            infoEdit.setText(workModel.getJob());
            desEdit.setText(workModel.getDescription());

            if("".equals(workModel.getBeginYear())){
                beginYear = 0;
            }else {
                beginYear = Integer.parseInt(workModel.getBeginYear());
            }

            if("".equals(workModel.getEndYear())){
                endYear = 0;
            }else {
                endYear = Integer.parseInt(workModel.getEndYear());
            }

            timeValueView.setText(beginYear+"-"+endYear);
        }
    }
    } catch (Exception e) {
        // Errors are printed only; no message is shown to the user.
        e.printStackTrace();
    }
}

@Override
public void onClick(View v) {
    try {
        switch (v.getId()) {
    // Puts the current result into this activity's own intent under "result_model" and returns it
    // with RESULT_OK. The extra is null if no save has succeeded yet.
    case R.id.left_btn:
        if("0".equals(expType)){
            getIntent().putExtra("result_model", eduResult);
        }else{
            getIntent().putExtra("result_model", workResult);
        }

        setResult(RESULT_OK, getIntent());
        finish();
        break;
    case R.id.add_exp_name_clear_ib:
        nameEdit.setText("");
        break;
    case R.id.add_exp_info_clear_ib:
        infoEdit.setText("");
        break;
    // Opens the year picker, which writes beginYear/endYear and the time text.
    case R.id.add_exp_time_ll:
        showDatePicker();
        break;
    case R.id.add_exp_des_clear_ib:
        desEdit.setText("");
        break;
    // Submits only after validation passes; the type decides whether the education or the work
    // request is sent.
    case R.id.add_exp_submit_btn:
        if(validateInput()){
            if("0".equals(expType)){
                submitEdu();
            }else{
                submitWork();
            }

        }
        break;
        // Same path as the in-form submit button.
        case R.id.right_text_btn:
            if(validateInput()){
                if("0".equals(expType)){
                    submitEdu();
                }else{
                    submitWork();
                }

            }
            break;
        default:
        break;
    }
    } catch (Exception e) {
        e.printStackTrace();
    }
}

@Override
public boolean onKeyUp(int keyCode, KeyEvent event) {
    // The hardware back key finishes without setting a result here. The caller gets any result set
    // earlier by a successful save, or the platform default RESULT_CANCELED otherwise.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
        finish();
    }
    return super.onKeyUp(keyCode, event);
}

private TextWatcher nameWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming means whitespace-only text, such as "   ", hides the clear button just as empty
        // text does.
        if (s.toString().trim().length() > 0) {
            nameClearButton.setVisibility(View.VISIBLE);
        } else {
            nameClearButton.setVisibility(View.GONE);
        }
    }
};

private TextWatcher infoWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Same rule as the name field: shown only for text that is non-empty after trimming.
        if (s.toString().trim().length() > 0) {
            infoClearButton.setVisibility(View.VISIBLE);
        } else {
            infoClearButton.setVisibility(View.GONE);
        }
    }
};

private TextWatcher desWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Same rule for the description field, though validateInput never requires a description.
        if (s.toString().trim().length() > 0) {
            desClearButton.setVisibility(View.VISIBLE);
        } else {
            desClearButton.setVisibility(View.GONE);
        }
    }
};

/**
 * 验证输入的文字是否合法
 * @return 是否合法
 */
private boolean validateInput() {
    try {
        // Checks run in a fixed order: name, info, years chosen, years in order. The first failure
        // shows its message against the related layout and returns false, so only one problem is
        // reported at a time.
        if ("".equals(nameEdit.getText().toString().trim())) {
        if ("0".equals(expType)) {
            showTextWithAnimation(nameLayout, tipView, "您还没有填写学校～");
            return false;
        }
        showTextWithAnimation(nameLayout, tipView, "您还没有填写公司～");
        return false;
        }

        if ("".equals(infoEdit.getText().toString().trim())) {
        if ("0".equals(expType)) {
            showTextWithAnimation(infoLayout, tipView, "您还没有填写班级～");
            return false;
        }
        showTextWithAnimation(infoLayout, tipView, "您还没有填写职务～");
        return false;
        }

        // Either year still at 0 means the picker was never used and no model supplied a year.
        // Both types show the same text.
        if(beginYear ==0 || endYear == 0){
        if ("0".equals(expType)) {
            showTextWithAnimation(timeLayout, tipView, "您还没有选择年份～");
            return false;
        }
        showTextWithAnimation(timeLayout, tipView, "您还没有选择年份～");
        return false;
        }

        // Equal years pass. For example, 2014-2014 is accepted and 2015-2012 is rejected.
        if(beginYear >endYear){
        if ("0".equals(expType)) {
            showTextWithAnimation(timeLayout, tipView, "开始通常会在结束的前面～");
            return false;
        }
        showTextWithAnimation(timeLayout, tipView, "开始通常会在结束的前面～");
        return false;
        }
    } catch (Exception e) {
        // If a check throws, the exception is printed and execution falls through to return true.
        e.printStackTrace();
    }

    return true;
}

//展示时间选择器弹窗
private void showDatePicker(){
    try {
        hideKeyboard();
        // The listener receives four values. The first becomes beginYear and the third becomes
        // endYear, while the second value and the description string are not used here. For
        // example, picks of 2010 and 2014 store those years and display "2010-2014".
        final DatePickerPopWin datePickerPopWin = new DatePickerPopWin(this, new DatePickerPopWin.OnDatePickedListener() {
            @Override
            public void onDatePicked(int startDate, int endDate, int aa, String dateDesc) {
                beginYear = startDate;
                endYear = aa;
                timeValueView.setText(startDate+"-"+aa);
            }
        });
        // Runs after hideKeyboard, so the keyboard is dismissed before the popup appears.
        datePickerPopWin.show(this);
    } catch (Exception e) {
        e.printStackTrace();
    }
}

//隐藏软键盘
private void hideKeyboard(){
    try {
        // Only the first field that the input method reports as active is handled, checked in the
        // order name, info, description, using HIDE_NOT_ALWAYS.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive(nameEdit)) {
            inputMethodManager.hideSoftInputFromWindow(
                    nameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }else if (inputMethodManager.isActive(infoEdit)) {
            inputMethodManager.hideSoftInputFromWindow(
                    infoEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }else if (inputMethodManager.isActive(desEdit)) {
            inputMethodManager.hideSoftInputFromWindow(
                    desEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
}

/**
 * A type of 0 fills eduResult, and any other value fills workResult. In add mode a new model is
 * built and given insertId. In edit mode the model from the intent is updated in place, keeping
 * its own id and ignoring insertId. Text is trimmed, and years are stored as decimal strings, so
 * 2010 becomes "2010".
 */
private void saveModel(int type, String insertId){
    try {
        if(type == 0){
            if(eduModel == null){
                eduResult = new EduExpModel();
                eduResult.setId(insertId);
                eduResult.setSchoolName(nameEdit.getText().toString().trim());
                eduResult.setDepartment(infoEdit.getText().toString().trim());
                eduResult.setBeginYear(beginYear + "");
                eduResult.setEndYear(endYear + "");
                eduResult.setDescription(desEdit.getText().toString().trim());
            }else{
                // This is the same object as eduModel, so the edits are visible through both
                // fields.
                eduResult = eduModel;
                eduResult.setSchoolName(nameEdit.getText().toString().trim());
                eduResult.setDepartment(infoEdit.getText().toString().trim());
                eduResult.setBeginYear(beginYear + "");
                eduResult.setEndYear(endYear + "");
                eduResult.setDescription(desEdit.getText().toString().trim());
            }
        }else{
            if(workModel == null){
                workResult = new WorkExpModel();
                workResult.setId(insertId);
                workResult.setCompany(nameEdit.getText().toString().trim());
                workResult.setJob(infoEdit.getText().toString().trim());
                workResult.setBeginYear(beginYear + "");
                workResult.setEndYear(endYear + "");
                workResult.setDescription(desEdit.getText().toString().trim());
            }else{
                // The same object as workModel; its id is kept and insertId is not applied.
                workResult = workModel;
                workResult.setCompany(nameEdit.getText().toString().trim());
                workResult.setJob(infoEdit.getText().toString().trim());
                workResult.setBeginYear(beginYear + "");
                workResult.setEndYear(endYear + "");
                workResult.setDescription(desEdit.getText().toString().trim());
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
}

//提交教育经历
private void submitEdu(){
    try {
        // The dialog stays up until either callback dismisses it.
        loadingDialog.showLoading("");
        AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                loadingDialog.dismiss();
                try {
                    // The response is decoded by ResponseDecoder before parsing, and a "result" of
                    // "0" means success.
                    JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(t));
                    if ("0".equals(jsonObject.getString("result"))) {
                        // org.json getString throws JSONException when "insertid" is absent. That
                        // exception goes to the catch below and shows the failure text instead of
                        // saving.
                        if(jsonObject.getString("insertid") != null){
                            saveModel(0, jsonObject.getString("insertid"));
                        }else{
                            saveModel(0, "");
                        }

                        // A fresh Intent, not getIntent, carries the result. Education uses code 0
                        // for add and 1 for edit. finish runs only when the tip message's callback
                        // fires.
                        Intent intent = new Intent();
                        intent.putExtra("result_model", eduResult);
                        // A non-empty server message is shown; otherwise the local add or edit
                        // success text is used.
                        if (!"".equals(jsonObject.getString("message")) && jsonObject.getString("message") != null) {
                            if(eduModel == null){
                                setResult(0, intent);
                                showTextWithCallback(tipView, jsonObject.getString("message"), new Callback() {
                                    @Override
                                    public void onFinished() {
                                            finish();
                                    }
                                });
                            }else{
                                setResult(1, intent);
                                showTextWithCallback(tipView, jsonObject.getString("message"), new Callback() {
                                    @Override
                                    public void onFinished() {
                                        finish();
                                    }
                                });
                            }
                        } else {
                            if(eduModel == null){
                                setResult(0, intent);
                                showTextWithCallback(tipView, "添加成功",new Callback() {
                                    @Override
                                    public void onFinished() {
                                        finish();
                                    }
                                });
                            }else{
                                setResult(1, intent);
                                showTextWithCallback(tipView, "修改成功",new Callback() {
                                    @Override
                                    public void onFinished() {
                                        finish();
                                    }
                                });
                            }

                        }
                    } else {
                        // On a result other than "0", the server message or a local failure text
                        // is shown and the screen stays open, keeping the entered values for
                        // another try.
                        if (!"".equals(jsonObject.getString("message")) && jsonObject.getString("message") != null) {
                            if(eduModel == null){
                                showText(tipView, jsonObject.getString("message"));
                            }else{
                                showText(tipView, jsonObject.getString("message"));
                            }
                        } else {
                            if(eduModel == null){
                                showText(tipView, "添加失败");
                            }else{
                                showText(tipView, "修改失败");
                            }
                        }
                    }
                } catch (Exception e) {
                    // JSON parse errors, missing keys or errors from saveModel land here and show
                    // the add or edit failure text.
                    e.printStackTrace();
                    if(eduModel == null){
                        showText(tipView, "添加失败");
                    }else{
                        showText(tipView, "修改失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // On a network failure the tip is shown and the dialog dismissed; no result is
                // set.
                showText(tipView, "网络错误 :(");
                loadingDialog.dismiss();
            }
        };
        // The request body holds the current uid, action "eduSave", the trimmed fields, the
        // validated years as strings and status "0". edu_id is empty in add mode and the model id
        // in edit mode.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("current_uid", MyApplication.getCurrentUid());
        jsonObject.put("action", "eduSave");
        jsonObject.put("school_name", nameEdit.getText().toString().trim());
        jsonObject.put("department", infoEdit.getText().toString().trim());
        jsonObject.put("begin_year", "" + beginYear);
        jsonObject.put("end_year", "" + endYear);
        jsonObject.put("description", desEdit.getText().toString().trim());
        jsonObject.put("status", "0");
        if(eduModel == null){
            jsonObject.put("edu_id", "");
        }else{
            jsonObject.put("edu_id", eduModel.getId());
        }

        // The callback above handles the reply; this method returns right after posting.
        ApiRequest.postToServer(jsonObject.toString(), callBack);
    } catch (JSONException e) {
        // Only JSONException from building the body is caught here.
        e.printStackTrace();
    }
}

//提交工作经历
private void submitWork(){
    // Mirrors submitEdu, but uses action "workSave", the company/job keys and work_id, with result
    // codes 2 and 3.
    try {
        loadingDialog.showLoading("");
        AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(ResponseDecoder.decode(t));
                    // Same success test as the education path: decoded "result" equal to "0".
                    if ("0".equals(jsonObject.getString("result"))) {
                        // A missing "insertid" throws here and is reported as a failure by the
                        // catch below.
                        if(jsonObject.getString("insertid") != null){
                            saveModel(1, jsonObject.getString("insertid"));
                        }else{
                            saveModel(1, "");
                        }

                        Intent intent = new Intent();
                        intent.putExtra("result_model", workResult);
                        if (!"".equals(jsonObject.getString("message")) && jsonObject.getString("message") != null) {
                            if(workModel == null){
                                // Code 2 marks a newly added work entry; code 3 below marks an
                                // edited one.
                                setResult(2, intent);
                                showTextWithCallback(tipView, jsonObject.getString("message"), new Callback() {
                                    @Override
                                    public void onFinished() {
                                        finish();
                                    }
                                });
                            }else{
                                setResult(3, intent);
                                showTextWithCallback(tipView, jsonObject.getString("message"), new Callback() {
                                    @Override
                                    public void onFinished() {
                                        finish();
                                    }
                                });
                            }
                        } else {
                            if(workModel == null){
                                setResult(2, intent);
                                showTextWithCallback(tipView, "添加成功",new Callback() {
                                    @Override
                                    public void onFinished() {
                                        finish();
                                    }
                                });
                            }else{
                                setResult(3, intent);
                                showTextWithCallback(tipView, "修改成功",new Callback() {
                                    @Override
                                    public void onFinished() {
                                        finish();
                                    }
                                });
                            }

                        }
                    } else {
                        // Failure messages follow the same rule as the education path, and the
                        // screen stays open.
                        if (!"".equals(jsonObject.getString("message")) && jsonObject.getString("message") != null) {
                            if(workModel == null){
                                showText(tipView, jsonObject.getString("message"));
                            }else{
                                showText(tipView, jsonObject.getString("message"));
                            }
                        } else {
                            if(workModel == null){
                                showText(tipView, "添加失败");
                            }else{
                                showText(tipView, "修改失败");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse or save error shows the add or edit failure text.
                    e.printStackTrace();
                    if(workModel == null){
                        showText(tipView, "添加失败");
                    }else{
                        showText(tipView, "修改失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A network failure only shows the tip and dismisses the dialog.
                showText(tipView, "网络错误:(");
                loadingDialog.dismiss();
            }
        };
        // Same body layout as the education request, with company and job in place of school and
        // department.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("current_uid", MyApplication.getCurrentUid());
        jsonObject.put("action", "workSave");
        jsonObject.put("company", nameEdit.getText().toString().trim());
        jsonObject.put("job", infoEdit.getText().toString().trim());
        jsonObject.put("begin_year", "" + beginYear);
        jsonObject.put("end_year", "" + endYear);
        jsonObject.put("description", desEdit.getText().toString().trim());
        jsonObject.put("status", "0");
        // An empty work_id is sent for a new entry; the edited model's id is sent otherwise.
        if(workModel == null){
            jsonObject.put("work_id", "");
        }else{
            jsonObject.put("work_id", workModel.getId());
        }

        ApiRequest.postToServer(jsonObject.toString(), callBack);
    } catch (Exception e) {
        e.printStackTrace();
    }
}
}
