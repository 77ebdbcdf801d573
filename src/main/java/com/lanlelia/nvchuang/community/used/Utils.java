package com.lanlelia.nvchuang.community.used;

import android.content.Context;

/**
 * Screen-size helpers for the community screens.
 */
public class Utils {

	/** dp to pixels on this screen, rounded. */
	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
