/*
 * Butter Knife view binder for NvChuangPayActivity: bind creates a PayActivityBinding from the
 * target, finder and source and returns it as the Unbinder.
 */
package com.lanlelia.nvchuang.nv_course;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NvChuangPayActivity_ViewBinder implements ViewBinder<NvChuangPayActivity> {

  @Override
  public Unbinder bind(Finder finder, NvChuangPayActivity target, Object source){
    return new PayActivityBinding<>(target, finder, source);
  }
}
