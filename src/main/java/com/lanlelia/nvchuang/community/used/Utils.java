package com.lanlelia.nvchuang.community.used;

import android.content.Context;

/**
 * Unit helpers for layouts built in code.
 */
public class Utils {

    /** dp to pixels at the screen's density, rounded. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The dynamic screens' name for dp2px. */
    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }
}
