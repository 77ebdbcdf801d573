/*
 * Binds NvCourseFragment's views for ButterKnife by returning a NvCourseFragmentBinding built from
 * target, finder and source.
 */
package com.lanlelia.nvchuang.nv_course;

import butterknife.Unbinder;

public final class NvCourseFragment_ViewBinder implements butterknife.internal.ViewBinder<NvCourseFragment> {
  @Override
  public Unbinder bind(final butterknife.internal.Finder finder, final NvCourseFragment target, Object source) {
    return new NvCourseFragmentBinding<>(target, finder, source);
  }
}
