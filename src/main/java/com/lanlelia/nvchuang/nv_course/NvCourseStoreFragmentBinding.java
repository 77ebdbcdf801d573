/*
 * Binds the store list, an XListView, onto NvCourseStoreFragment. unbind clears it and throws if
 * the binding has already been cleared.
 */
package com.lanlelia.nvchuang.nv_course;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.XListView;

public class NvCourseStoreFragmentBinding<T extends NvCourseStoreFragment> implements Unbinder {
  protected T target;

  public NvCourseStoreFragmentBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Throws if the view at this ID is missing or is not an XListView.
    target.nvCourseStoreLv = finder.findRequiredViewAsType(source, R.id.nv_course_store_lv, "field 'nvCourseStoreLv'", XListView.class);
  }

  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nvCourseStoreLv = null;

    this.target = null;
  }
}
