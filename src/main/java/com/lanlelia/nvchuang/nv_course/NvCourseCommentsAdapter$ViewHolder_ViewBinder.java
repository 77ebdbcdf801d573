/*
 * Butter Knife entry point that binds the comment row's views by passing target, finder and source
 * to a new NvCourseCommentsViewHolderBinding, returned as the Unbinder.
 */
package com.lanlelia.nvchuang.nv_course;

import butterknife.Unbinder;
import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

public final class NvCourseCommentsAdapter$ViewHolder_ViewBinder
    implements ViewBinder<NvCourseCommentsAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, NvCourseCommentsAdapter.ViewHolder target, Object source) {
    return new NvCourseCommentsViewHolderBinding<>(target, finder, source);
  }
}
