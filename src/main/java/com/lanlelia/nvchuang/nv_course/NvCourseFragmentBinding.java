/*
 * Binds the course fragment's loading, failure and reload views, a SlidingTabLayout, a ViewPager
 * and a search button onto NvCourseFragment, and unbind clears them. Construction throws at the
 * first ID that is missing or has the wrong type. unbind throws if the binding has already been
 * cleared.
 */
package com.lanlelia.nvchuang.nv_course;

import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.tab.SlidingTabLayout;

public class NvCourseFragmentBinding<T extends NvCourseFragment> implements Unbinder {
  protected T target;

  public NvCourseFragmentBinding(T target, Finder finder, Object source) {
    this.target = target;

    // loadingLayout and loadingFailLayout are both LinearLayouts, so swapping their IDs would
    // still pass the type check.
    target.loadingLayout = finder.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LinearLayout.class);
    target.failTxt = finder.findRequiredViewAsType(source, R.id.fail_txt, "field 'failTxt'", TextView.class);
    target.reloadTxt = finder.findRequiredViewAsType(source, R.id.reload_txt, "field 'reloadTxt'", TextView.class);
    target.loadingFailLayout = finder.findRequiredViewAsType(source, R.id.loading_fail_layout, "field 'loadingFailLayout'", LinearLayout.class);
    target.nvCourseSlidingTab = finder.findRequiredViewAsType(source, R.id.nv_course_sliding_tab, "field 'nvCourseSlidingTab'", SlidingTabLayout.class);
    // The type check expects the support v4 ViewPager class, so the layout must declare that class
    // or a subclass.
    target.vp = finder.findRequiredViewAsType(source, R.id.vp, "field 'vp'", ViewPager.class);
    target.nvCourseSearchBtn = finder.findRequiredViewAsType(source, R.id.nv_course_search_btn, "field 'nvCourseSearchBtn'", Button.class);
  }

  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.loadingLayout = null;
    target.failTxt = null;
    target.reloadTxt = null;
    target.loadingFailLayout = null;
    target.nvCourseSlidingTab = null;
    target.vp = null;
    target.nvCourseSearchBtn = null;

    this.target = null;
  }
}
