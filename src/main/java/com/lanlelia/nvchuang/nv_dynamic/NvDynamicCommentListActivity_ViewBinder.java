/*
 * Butter Knife binder for the activity, which passes the target, finder and source to a new
 * CommentListActivityUnbinder that performs the binding.
 */
package com.lanlelia.nvchuang.nv_dynamic;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NvDynamicCommentListActivity_ViewBinder implements ViewBinder<NvDynamicCommentListActivity> {
  @Override
  public Unbinder bind(Finder finder, NvDynamicCommentListActivity target, Object source) {
    return new CommentListActivityUnbinder<>(target, finder, source);
  }
}
