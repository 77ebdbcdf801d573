package com.lanlelia.nvchuang.dynamic.used;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlelia.nvchuang.community.used.CommentEditChangedListener;

/**
 * The dynamic screens' name for CommentEditChangedListener: keeps an input within maxLength
 * characters, and the limit text, when there is one, shows how many are left.
 */
public class ReviewTextWatcher extends CommentEditChangedListener {

	public ReviewTextWatcher(Context context, int maxLength, EditText editText, TextView limitText) {
		super(context, maxLength, editText, limitText);
	}
}
