/*
 * ButterKnife ViewBinder for NvCourseVideoActivity: bind wraps the target, finder and source in a
 * new NvCourseVideoActivityBinding and returns it as the Unbinder.
 */
package com.lanlelia.nvchuang.nv_course;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NvCourseVideoActivity_ViewBinder implements ViewBinder<NvCourseVideoActivity> {
  @Override
  public Unbinder bind(Finder finder, NvCourseVideoActivity target, Object source) {
    return new NvCourseVideoActivityBinding<NvCourseVideoActivity>(target, finder, source);
  }
}
