/*
 * ButterKnife ViewBinder for NvMyCoursesAdapter.ViewHolder: bind wraps the holder, finder and
 * source in a new NvMyCoursesViewHolderBinding and returns it as the Unbinder.
 */
package com.lanlelia.nvchuang.nv_course;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NvMyCoursesAdapter$ViewHolder_ViewBinder implements ViewBinder<NvMyCoursesAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, NvMyCoursesAdapter.ViewHolder target, Object source) {
    return new NvMyCoursesViewHolderBinding<NvMyCoursesAdapter.ViewHolder>(target, finder, source);
  }
}
