/*
 * Builds RelativeLayout parameters that give a view the full screen width, a height set by a
 * ratio, and centre it in its parent.
 */
package com.lanlelia.nvchuang.utils;

import android.content.Context;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * 屏幕、布局帮助类
 */
public class ScreenLayoutUtil {
    /**
     * 指定宽高比
     */
    public static RelativeLayout.LayoutParams createCenteredLayoutParams(Context ctx, int hRatio, int wRatio){

        int sWidth = getScreenWidth(ctx);
        // Multiplying before dividing keeps integer precision: width 1080 with hRatio 16 and
        // wRatio 9 gives 1080*9/16 = 607, and an hRatio of 0 throws ArithmeticException.
        int sHeight = sWidth*wRatio/hRatio;
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        p.width = sWidth;
        p.height = sHeight;
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        return p;
    }

    public static int getScreenWidth(Context ctx) {
        return ((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

}
