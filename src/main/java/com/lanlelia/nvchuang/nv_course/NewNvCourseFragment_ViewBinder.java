/*
 * Gives ButterKnife the binder for NewNvCourseFragment: each bind call returns a new
 * NewNvCourseFragmentUnbinder built from the target, finder and source.
 */
package com.lanlelia.nvchuang.nv_course;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NewNvCourseFragment_ViewBinder implements ViewBinder<NewNvCourseFragment> {
  @Override public Unbinder bind(Finder finder, NewNvCourseFragment target, Object source) {
    return new NewNvCourseFragmentUnbinder<>(target, finder, source);
  }
}
