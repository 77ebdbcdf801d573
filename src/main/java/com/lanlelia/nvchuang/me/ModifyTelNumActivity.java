/*
 * Edits a landline number split across three fields for area code, number and extension, and
 * returns the rejoined number to the caller. initView splits the incoming "value" on dashes into
 * the fields. onClick rebuilds the string, checks it with isValidLandline and, when it passes,
 * sets a result coded by the incoming "key". Nothing is sent to a server here.
 */
package com.lanlelia.nvchuang.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.MyApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyTelNumActivity extends BaseActivity implements
		View.OnClickListener {

	private Button leftButton, rightButton;
	private TextView titleView;
	private EditText firstPartEdit;
	private EditText middlePartEdit;
	private EditText lastPartEdit;

	private Intent intent;
	private String title, originalValue;
	/**
	 * Taken from the "key" extra and used as the result code, so the caller can tell which field
	 * returned.
	 */
	private int resultCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.modify_tel_num);
		initView();
	}

	public void initView() {
		try {
			intent = getIntent();
			extras = intent.getExtras();
			resultCode = extras.getInt("key");
			originalValue = extras.getString("value");
			title = extras.getString("title");

			firstPartEdit = (EditText) findViewById(R.id.modify_tel_num_first);
			middlePartEdit = (EditText) findViewById(R.id.modify_tel_num_middle);
			lastPartEdit = (EditText) findViewById(R.id.modify_tel_num_last);
			leftButton = (Button) findViewById(R.id.left_btn);
			titleView = (TextView) findViewById(R.id.middle_tv);
			titleView.setText(title);
			rightButton = (Button) findViewById(R.id.right_btn);

			// 按“-”拆分原号码，分别填入区号、号码、分机号
			if (originalValue != null && !"".equals(originalValue)) {
				if (originalValue.split("-").length == 1) {
					firstPartEdit.setText(originalValue.split("-")[0]);
				}
				if (originalValue.split("-").length == 2) {
					firstPartEdit.setText(originalValue.split("-")[0]);
					middlePartEdit.setText(originalValue.split("-")[1]);
				}
				if (originalValue.split("-").length == 3) {
					firstPartEdit.setText(originalValue.split("-")[0]);
					middlePartEdit.setText(originalValue.split("-")[1]);
					lastPartEdit.setText(originalValue.split("-")[2]);
				}
			}
			leftButton.setOnClickListener(this);
			rightButton.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// The unchanged check always joins the three trimmed fields with two dashes, for
			// example "021-5555666-12", before comparing with the original.
			if (originalValue.equals(firstPartEdit.getText().toString().trim()
					+ "-" + middlePartEdit.getText().toString().trim() + "-"
					+ lastPartEdit.getText().toString().trim())) {
				finish();
			} else {
				String telNumString = "";
				String areaCode = firstPartEdit.getText().toString().trim();
				// Empty parts drop their dash: area "021", number "5555666" and no extension give
				// "021-5555666"; with no area code the string starts directly with the number.
				String areaPrefix = "".equals(areaCode) ? "" : areaCode + "-";
				if (lastPartEdit.getText().toString().trim() != null
						&& !"".equals(lastPartEdit.getText().toString().trim())) {
					telNumString = areaPrefix
							+ middlePartEdit.getText().toString().trim()
							+ "-" + lastPartEdit.getText().toString().trim();
				} else {
					telNumString = areaPrefix
							+ middlePartEdit.getText().toString().trim();
				}

				if (isValidLandline(telNumString)) {
					Intent intent = new Intent();
					intent.putExtra("value", telNumString);
					setResult(resultCode, intent);
					finish();

				} else {
					Toast.makeText(this, "固定电话格式不正确！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	public static boolean isValidLandline(String mobiles) {
		// 区号（可选）：0 加 2-3 位数字
		// 号码：2-9 开头的 7-8 位数字
		// 分机号（可选）：1-4 位数字
		// 空字符串也视为有效

		Pattern p = Pattern
				.compile("^(0[0-9]{2,3}\\-)?([2-9][0-9]{6,7})(\\-[0-9]{1,4})?$");
		Matcher m = p.matcher(mobiles);
		// Worked case: "0571-87654321-12" matches as area 0571, an eight-digit number starting
		// with 8 and a two-digit extension; an empty string passes through the explicit check, so
		// clearing every field is accepted.
		return m.matches() || mobiles.equals("");
	}
}
