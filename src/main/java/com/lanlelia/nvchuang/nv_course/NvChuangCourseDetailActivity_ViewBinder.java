/*
 * Butter Knife view binder for NvChuangCourseDetailActivity: bind passes the target, finder and
 * source to a new NvChuangCourseDetailActivityBinding and returns it as the Unbinder.
 */
package com.lanlelia.nvchuang.nv_course;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NvChuangCourseDetailActivity_ViewBinder implements ViewBinder<NvChuangCourseDetailActivity> {

  @Override
  public Unbinder bind(Finder finder, NvChuangCourseDetailActivity target, Object source){
    return new NvChuangCourseDetailActivityBinding<>(target, finder, source);
  }
}
