/*
 * Butter Knife binder for the collection adapter's row holder: bind() passes the finder, holder
 * and source to a new MyCollectionViewHolderUnbinder and returns it.
 */
package com.lanlelia.nvchuang.nv_me;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NvMeMyCollectionAdapter$ViewHolder_ViewBinder implements ViewBinder<NvMeMyCollectionAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, NvMeMyCollectionAdapter.ViewHolder target,
      Object source) {
    return new MyCollectionViewHolderUnbinder<>(target, finder, source);
  }
}
