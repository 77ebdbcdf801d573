/*
 * Butter Knife binder for NvDynamicSendCommentActivity that creates an NvDynamicSendCommentBinder
 * and returns it as the activity's Unbinder.
 */
package com.lanlelia.nvchuang.nv_dynamic;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NvDynamicSendCommentActivity_ViewBinder
    implements ViewBinder<NvDynamicSendCommentActivity> {
  @Override
  public Unbinder bind(Finder finder, NvDynamicSendCommentActivity target,
      Object source) {
    return new NvDynamicSendCommentBinder<>(target, finder, source);
  }
}
