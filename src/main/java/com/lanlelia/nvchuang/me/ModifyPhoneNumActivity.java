/*
 * Lets the user edit a mobile number passed in through the launching intent and hands the trimmed,
 * validated number back to the caller as a result. initView reads the extras "key", "value" and
 * "title", fills the field and wires both header buttons to onClick. The right button checks the
 * input with isValidMobileNum and only then sets a result whose code is the incoming "key"; the
 * left button just finishes. No server call is made here, so the number is only saved if whoever
 * receives the result saves it.
 */
package com.lanlelia.nvchuang.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.MyApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyPhoneNumActivity extends BaseActivity implements
		View.OnClickListener {

	private Button leftButton, rightButton;
	private TextView titleView;
	private EditText phoneEdit;

	private Intent intent;
	private String title, originalValue;
	/**
	 * Echoed back as the result code so the caller can tell which field was edited.
	 */
	private int resultCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.modify_phone_num);
		initView();
	}

	public void initView() {
		try {
			intent = getIntent();
			extras = intent.getExtras();
			resultCode = extras.getInt("key");
			originalValue = extras.getString("value");
			title = extras.getString("title");

			phoneEdit = (EditText) findViewById(R.id.modify_phone_num);

			leftButton = (Button) findViewById(R.id.left_btn);
			leftButton.setBackgroundResource(R.drawable.nv_back_selector);
			titleView = (TextView) findViewById(R.id.middle_tv);
			titleView.setText(title);
			rightButton = (Button) findViewById(R.id.right_btn);

			phoneEdit.setText(originalValue);
			// 光标移到文字末尾
			Editable etext = phoneEdit.getText();
			// Placing the cursor at the end lets the user append or backspace immediately instead
			// of starting at position zero.
			if (etext instanceof Spannable) {
				Selection.setSelection((Spannable) etext, etext.length());
			}
			leftButton.setOnClickListener(this);
			rightButton.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.left_btn:
				finish();

				// The keyboard is dismissed after finish() is requested; fadeOutAndHide skips the
				// call when the field has no window token.
				fadeOutAndHide(phoneEdit);
				break;
			case R.id.right_btn:
				// An unchanged number finishes without calling setResult, so the caller gets the
				// default cancelled result and no "value" extra.
				if (phoneEdit.getText().toString().trim().equals(originalValue)) {
					finish();
				} else {
					if (phoneEdit.getText().toString().trim() != null
							&& !"".equals(phoneEdit.getText().toString().trim())) {
						if (isValidMobileNum(phoneEdit.getText().toString()
								.trim())) {
							Intent intent = new Intent();
							intent.putExtra("value", phoneEdit.getText()
									.toString().trim());
							setResult(resultCode, intent);
							finish();
							fadeOutAndHide(phoneEdit);

						} else {
							Toast.makeText(this, "手机号码格式不正确！",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT)
								.show();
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

	// 判断手机格式是否正确
	public static boolean isValidMobileNum(String mobiles) {

		boolean flag = false;
		try {
			String regEx1 = "13\\d{9}|14[57]\\d{8}|15[012356789]\\d{8}|18\\d{9}|17[0678]\\d{8}"; // 13、14、15、17、18开头的11位手机号
			String regEx2 = "09\\d{8}"; // 09开头的10位号码
			String regEx;
			// Length picks the pattern: 11 digits such as 13812345678 use regEx1 (13 followed by
			// nine digits), 10 digits such as 0912345678 use regEx2, and any other length returns
			// false before a Pattern is compiled.
			if (11 == mobiles.length()) {
				regEx = regEx1;
			} else if (10 == mobiles.length()) {
				regEx = regEx2;
			} else
				return flag;

			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(mobiles);
			flag = m.matches();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	// 隐藏软键盘
	private void fadeOutAndHide(final View view) {
		try {

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			IBinder binder = view.getWindowToken();

			if (binder != null)
				imm.hideSoftInputFromWindow(binder, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
