package com.lanlelia.nvchuang.nv_course;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NewNvCourseAudioActivity_ViewBinder
  implements ViewBinder<NewNvCourseAudioActivity>
{
  @Override
  public Unbinder bind(Finder paramView, NewNvCourseAudioActivity paramT, Object paramObject)
  {
    return new NewNvCourseAudioActivityUnbinder<>(paramT, paramView, paramObject);
  }
}
