// Stand-in for the LeCloud player skin's screen helper (com.lecloud.skin.ui.utils.ScreenUtils):
// the display's size, the navigation bar's height and the orientation, read from the context.
package com.lecloud.skin.ui.utils;

import android.content.Context;

public class ScreenUtils {

	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getNavigationBarHeight(Context context) {
		int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
	public static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}
}
