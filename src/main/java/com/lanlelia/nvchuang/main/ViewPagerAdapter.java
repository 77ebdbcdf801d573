/*
 * Serves a list of ready-made Views as pages. instantiateItem adds a page's View to the ViewPager
 * and returns that View as its key, so isViewFromObject can compare by identity. A null list
 * counts as zero pages, and no state is saved.
 */
package com.lanlelia.nvchuang.main;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter{

	private List<View> pageViews;

	public ViewPagerAdapter(List<View> views) {
		this.pageViews = views;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		if (getCount() > 1) {
			((ViewPager) container).removeView(pageViews.get(position));
		} else if (getCount() == 1) {
			((ViewPager) container).removeView(pageViews.get(0));
		}
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		if (pageViews != null) {
			return pageViews.size();
		}
		return 0;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(pageViews.get(position), 0);
		return pageViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

	@Override
	public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page from the list.
        return POSITION_NONE;
	}
}
