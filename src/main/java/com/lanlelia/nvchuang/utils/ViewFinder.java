/*
 * Finds a child view by id and casts it to the caller's expected View type.
 */
package com.lanlelia.nvchuang.utils;

import android.view.View;

public class ViewFinder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T findView(View parent, int resId) {
		return (T) parent.findViewById(resId);
	}
}
