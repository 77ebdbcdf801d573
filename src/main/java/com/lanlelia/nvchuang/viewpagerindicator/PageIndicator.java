package com.lanlelia.nvchuang.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * A view that shows which page of a ViewPager is current.
 */
public interface PageIndicator {
    void setMyViewPager(ViewPager viewPager);

    void setCurrentItem(int item);
}
