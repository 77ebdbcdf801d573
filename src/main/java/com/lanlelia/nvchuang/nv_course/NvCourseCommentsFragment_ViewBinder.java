/*
 * Binds NvCourseCommentsFragment's views for ButterKnife by returning a
 * NvCourseCommentsFragmentBinding built from target, finder and source.
 */
package com.lanlelia.nvchuang.nv_course;

import butterknife.Unbinder;

public final class NvCourseCommentsFragment_ViewBinder implements butterknife.internal.ViewBinder<NvCourseCommentsFragment> {
  @Override
  public Unbinder bind(final butterknife.internal.Finder finder, final NvCourseCommentsFragment target, Object source) {
    return new NvCourseCommentsFragmentBinding<>(target, finder, source);
  }
}
