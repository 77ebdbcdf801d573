/*
 * Advances the pager one page every INTERVAL milliseconds through a runnable that reposts itself;
 * startAutoScroll begins it and leaving the window stops it.
 */
package com.lanlelia.nvchuang.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that, once started, moves to the next page every few seconds and back to the first
 * after the last.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final long INTERVAL = 4000;
    private boolean autoScroll;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                // Wraps to the first page: with 3 pages, item 2 goes to (2+1)%3 = 0.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            }
            postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // Keeps a second call from posting a second runnable, which would advance the pager twice
        // per interval.
        if (!autoScroll) {
            autoScroll = true;
            postDelayed(next, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        autoScroll = false;
        super.onDetachedFromWindow();
    }
}
