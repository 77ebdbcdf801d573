package com.lanlelia.nvchuang.community.used;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Keeps an input within maxLength characters: longer text is cut back to the limit, and the limit
 * text, when there is one, shows how many characters are left.
 */
public class CommentEditChangedListener implements TextWatcher {

	private int maxLength;
	private EditText editText;
	private TextView limitText;

	public CommentEditChangedListener(Context context, int maxLength, EditText editText, TextView limitText) {
		this.maxLength = maxLength;
		this.editText = editText;
		this.limitText = limitText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > maxLength) {
			s.delete(maxLength, s.length());
			editText.setSelection(s.length());
		}
		if (limitText != null) {
			limitText.setText("还可以输入" + (maxLength - s.length()) + "字");
		}
	}
}
