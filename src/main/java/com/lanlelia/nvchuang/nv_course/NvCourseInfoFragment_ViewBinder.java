/*
 * Binds NvCourseInfoFragment's views for ButterKnife by returning a NvCourseInfoFragmentBinding
 * built from target, finder and source.
 */
package com.lanlelia.nvchuang.nv_course;

import butterknife.Unbinder;

public final class NvCourseInfoFragment_ViewBinder implements butterknife.internal.ViewBinder<NvCourseInfoFragment> {
  @Override
  public Unbinder bind(final butterknife.internal.Finder finder, final NvCourseInfoFragment target, Object source) {
    return new NvCourseInfoFragmentBinding<>(target, finder, source);
  }
}
