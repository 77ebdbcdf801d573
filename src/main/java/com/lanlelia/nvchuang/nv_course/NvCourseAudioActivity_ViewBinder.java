/*
 * Butter Knife entry point that binds views for NvCourseAudioActivity by passing target, finder
 * and source to a new NvCourseAudioActivityBinding, returned as the Unbinder.
 */
package com.lanlelia.nvchuang.nv_course;

import butterknife.Unbinder;
import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

public final class NvCourseAudioActivity_ViewBinder implements ViewBinder<NvCourseAudioActivity> {
  @Override
  public Unbinder bind(Finder finder, NvCourseAudioActivity target, Object source) {
    return new NvCourseAudioActivityBinding<>(target, finder, source);
  }
}
