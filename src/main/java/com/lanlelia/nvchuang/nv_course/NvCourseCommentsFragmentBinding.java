/*
 * Binds the comment list, the failure text, the reload text and the failure layout onto
 * NvCourseCommentsFragment by resource ID. unbind nulls them and the target, and throws if it is
 * called a second time.
 */
package com.lanlelia.nvchuang.nv_course;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.XListView;

public class NvCourseCommentsFragmentBinding<T extends NvCourseCommentsFragment> implements Unbinder {
  protected T target;

  public NvCourseCommentsFragmentBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The view at this ID must be the app's XListView, not just a ListView, or the typed lookup
    // throws.
    target.nvCourseCommentsLv = finder.findRequiredViewAsType(source, R.id.nv_course_comments_lv, "field 'nvCourseCommentsLv'", XListView.class);
    target.failTxt = finder.findRequiredViewAsType(source, R.id.fail_txt, "field 'failTxt'", TextView.class);
    target.reloadTxt = finder.findRequiredViewAsType(source, R.id.reload_txt, "field 'reloadTxt'", TextView.class);
    target.loadingFailLayout = finder.findRequiredViewAsType(source, R.id.loading_fail_layout, "field 'loadingFailLayout'", LinearLayout.class);
  }

  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nvCourseCommentsLv = null;
    target.failTxt = null;
    target.reloadTxt = null;
    target.loadingFailLayout = null;

    this.target = null;
  }
}
