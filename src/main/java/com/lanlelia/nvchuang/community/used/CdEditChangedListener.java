package com.lanlelia.nvchuang.community.used;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 输入框字数监听: keeps the counter under an EditText at "还能输入N个字符" as the text changes, and
 * says so once the text goes past the limit. It does not cut the text; the screens refuse an
 * over-long text when it is submitted.
 */
public class CdEditChangedListener implements TextWatcher {

	private Context mContext;
	private int mMaxLength;
	private EditText mEditText;
	private TextView mLimitText;

	public CdEditChangedListener(Context context, int maxLength, EditText editText, TextView limitText) {
		this.mContext = context;
		this.mMaxLength = maxLength;
		this.mEditText = editText;
		this.mLimitText = limitText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		int left = mMaxLength - mEditText.getText().length();
		mLimitText.setText("还能输入" + String.valueOf(left) + "个字符");
		if (left < 0) {
			Toast.makeText(mContext, "最多输入" + mMaxLength + "个字符", Toast.LENGTH_SHORT).show();
		}
	}
}
