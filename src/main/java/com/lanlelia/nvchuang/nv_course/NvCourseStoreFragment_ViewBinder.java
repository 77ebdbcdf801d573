/*
 * ButterKnife ViewBinder for NvCourseStoreFragment: bind wraps the target, finder and source in a
 * new NvCourseStoreFragmentBinding and returns it as the Unbinder.
 */
package com.lanlelia.nvchuang.nv_course;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NvCourseStoreFragment_ViewBinder implements ViewBinder<NvCourseStoreFragment> {
  @Override
  public Unbinder bind(Finder finder, NvCourseStoreFragment target, Object source) {
    return new NvCourseStoreFragmentBinding<NvCourseStoreFragment>(target, finder, source);
  }
}
