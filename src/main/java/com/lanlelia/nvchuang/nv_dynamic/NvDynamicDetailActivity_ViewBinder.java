/*
 * Binds NvDynamicDetailActivity's views by passing the target, finder and source to a new
 * NvDynamicDetailBinder, which it returns as the Unbinder.
 */
package com.lanlelia.nvchuang.nv_dynamic;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * ButterKnife view binder for {@link NvDynamicDetailActivity}.
 */
public final class NvDynamicDetailActivity_ViewBinder implements ViewBinder<NvDynamicDetailActivity> {
  @Override
  public Unbinder bind(Finder finder, NvDynamicDetailActivity target, Object source) {
    return new NvDynamicDetailBinder<>(target, finder, source);
  }
}
