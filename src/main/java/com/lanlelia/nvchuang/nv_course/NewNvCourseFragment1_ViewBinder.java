package com.lanlelia.nvchuang.nv_course;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NewNvCourseFragment1_ViewBinder
  implements ViewBinder<NewNvCourseFragment1>
{
  @Override
  public Unbinder bind(Finder paramView, NewNvCourseFragment1 paramNewNvCourseFragment1, Object paramObject)
  {
    return new NewNvCourseFragment1Unbinder<>(paramNewNvCourseFragment1, paramView, paramObject);
  }
}
