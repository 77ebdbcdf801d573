/*
 * Gives ButterKnife the binder for NewNvCourseAudioActivity. bind wraps the target, finder and
 * source in a new NewNvCourseAudioActivityUnbinder and returns it.
 */
package com.lanlelia.nvchuang.nv_course;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NewNvCourseAudioActivity_ViewBinder
  implements ViewBinder<NewNvCourseAudioActivity>
{
  @Override
  public Unbinder bind(Finder finder, NewNvCourseAudioActivity target, Object source)
  {
    return new NewNvCourseAudioActivityUnbinder<>(target, finder, source);
  }
}
