/*
 * Styles itself once in the constructor and decides its own visibility on every text change, so
 * callers only set a count or text.
 */
package com.lanlelia.nvchuang.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A red round count badge. It hides itself while its text is empty or "0".
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // A radius this large fully rounds the short sides, giving a circle or pill for a badge up
        // to 200 px tall.
        background.setCornerRadius(100);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }

    /**
     * Every setText overload ends here, so visibility follows any text: setBadgeCount(0) gives "0"
     * and hides the badge, setBadgeCount(12) shows it.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        setVisibility(text == null || text.length() == 0 || "0".equals(text.toString()) ? View.GONE : View.VISIBLE);
    }
}
