package com.lanlelia.nvchuang.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Lays its children (tags) out left to right and starts a new row when one does not fit. While
 * collapsible and not expanded, only the first COLLAPSED_ROWS rows are shown; isAllShown tells
 * whether every child fits in those rows, getTotalHeight is the height of the rows laid out.
 * With wrapping disabled everything stays on one row.
 */
public class AutoWrapLinearLayout extends LinearLayout {

    private static final int COLLAPSED_ROWS = 2;

    private boolean wrapEnabled = true;
    private boolean expanded = true;
    private boolean collapsible;
    private boolean allShown = true;
    private int totalHeight;

    public AutoWrapLinearLayout(Context context) {
        super(context);
    }

    public AutoWrapLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWrapEnabled(boolean wrapEnabled) {
        this.wrapEnabled = wrapEnabled;
        requestLayout();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
        requestLayout();
    }

    public boolean isAllShown() {
        return allShown;
    }

    public int getTotalHeight() {
        return totalHeight;
    }

    /**
     * Places the children, or only measures when layout is false; returns the height used.
     */
    private int place(int width, boolean layout) {
        int maxRows = collapsible && !expanded ? COLLAPSED_ROWS : Integer.MAX_VALUE;
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0, rows = 1;
        boolean fitsCollapsed = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (wrapEnabled && x > getPaddingLeft() && x + w > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
                rows++;
            }
            if (rows > COLLAPSED_ROWS) {
                fitsCollapsed = false;
            }
            if (rows > maxRows) {
                if (layout) {
                    child.layout(0, 0, 0, 0);
                }
                continue;
            }
            if (layout) {
                int left = x + lp.leftMargin, top = y + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        allShown = fitsCollapsed;
        return y + rowHeight + getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
        totalHeight = place(width, false);
        setMeasuredDimension(width, resolveSize(totalHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }
}
