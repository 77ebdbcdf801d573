/*
 * Gives ButterKnife the binder for NewNvCourseTxtActivity: each bind call returns a new
 * NewNvCourseTxtActivityBinding built from the target, finder and source.
 */
package com.lanlelia.nvchuang.nv_course;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NewNvCourseTxtActivity_ViewBinder implements ViewBinder<NewNvCourseTxtActivity> {
  @Override public Unbinder bind(Finder finder, NewNvCourseTxtActivity target, Object source) {
    return new NewNvCourseTxtActivityBinding<>(target, finder, source);
  }
}
