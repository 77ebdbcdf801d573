/*
 * Draws a scrolling row of text tabs for a ViewPager and keeps it in step with the pager.
 * setViewPager builds one tab per adapter page and hooks a page listener. While the pager scrolls,
 * the listener feeds the shared position and positionOffset fields. When a page settles, it calls
 * select, which recolours the tabs and scrolls the chosen one toward the middle. dispatchDraw
 * reads the same two fields to place the underline.
 */
package com.lanlelia.nvchuang.common.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs over a ViewPager: one tab per page titled with the adapter's page title, a tap
 * on a tab turns to its page, and an underline follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Used both for the selected tab's text and for the underline paint; every other tab gets
     * COLOR_NORMAL.
     */
    private static final int COLOR_SELECTED = 0xFFE8546B;
    private static final int COLOR_NORMAL = 0xFF666666;

    /**
     * Sole child of the scroll view, holding one TextView per page in page order, so a child index
     * is also a page index; select and dispatchDraw depend on that.
     */
    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager viewPager;
    /**
     * Index of the page at the pager's left edge and how far, 0 to 1, the view has moved toward
     * the next page.
     */
    private int position;
    private float positionOffset;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            SlidingTabLayout.this.position = position;
            SlidingTabLayout.this.positionOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Two density-independent pixels, truncated; at density 3 this is 6 px.
        indicatorHeight = (int) (2 * context.getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(COLOR_SELECTED);
    }

    public void setViewPager(ViewPager viewPager) {
        // Unhooks the earlier pager so its scrolling no longer moves this strip.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // Each tab's side padding is six underline heights, e.g. 36 px when the underline is 6 px.
        int padding = indicatorHeight * 6;
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(page);
                }
            });
            // Weight 1 together with fillViewport lets the tabs share out any spare width when
            // they all fit; when they don't, the strip grows and scrolls.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(pageListener);
        // Colours and scrolls to the pager's current page at once, without waiting for a page
        // change.
        select(viewPager.getCurrentItem());
    }

    /**
     * Gives the pager an adapter over the fragments, tab i titled titles.get(i), then shows it.
     */
    public void setViewPager(ViewPager viewPager, final List<String> titles, FragmentActivity activity,
                             final ArrayList<Fragment> fragments) {
        viewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        setViewPager(viewPager);
    }

    private void select(int selected) {
        position = selected;
        // Resetting the offset snaps the underline under the selected tab until the next scroll
        // callback.
        positionOffset = 0;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextColor(i == selected ? COLOR_SELECTED : COLOR_NORMAL);
        }
        View tab = tabStrip.getChildAt(selected);
        if (tab != null) {
            // Centres the tab: with a 400 px wide view and a 100 px tab at left 300, the target is
            // 300 - 150 = 150.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = tabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft(), right = tab.getRight();
        View next = tabStrip.getChildAt(position + 1);
        // Slides both ends toward the next tab by the offset: tab 0 spanning 0 to 100 and tab 1
        // spanning 100 to 250 at offset 0.5 give an underline from 50 to 175.
        if (next != null && positionOffset > 0) {
            left += (next.getLeft() - left) * positionOffset;
            right += (next.getRight() - right) * positionOffset;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
