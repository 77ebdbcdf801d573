/*
 * ButterKnife ViewBinder for NvMyCourseDetailActivity: bind wraps the target, finder and source in
 * a new NvMyCourseDetailActivityBinding and returns it as the Unbinder.
 */
package com.lanlelia.nvchuang.nv_course;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NvMyCourseDetailActivity_ViewBinder implements ViewBinder<NvMyCourseDetailActivity> {
  @Override
  public Unbinder bind(Finder finder, NvMyCourseDetailActivity target, Object source) {
    return new NvMyCourseDetailActivityBinding<NvMyCourseDetailActivity>(target, finder, source);
  }
}
