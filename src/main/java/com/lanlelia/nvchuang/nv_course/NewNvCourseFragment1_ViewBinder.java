/*
 * Gives ButterKnife the binder for NewNvCourseFragment1. bind returns a new
 * NewNvCourseFragment1Unbinder built from the target, finder and source.
 */
package com.lanlelia.nvchuang.nv_course;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NewNvCourseFragment1_ViewBinder
  implements ViewBinder<NewNvCourseFragment1>
{
  @Override
  public Unbinder bind(Finder finder, NewNvCourseFragment1 target, Object source)
  {
    return new NewNvCourseFragment1Unbinder<>(target, finder, source);
  }
}
