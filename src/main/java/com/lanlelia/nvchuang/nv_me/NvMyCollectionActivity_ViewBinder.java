/*
 * Connects NvMyCollectionActivity to ButterKnife binding by passing the finder, activity and
 * source to a new NvMyCollectionActivityViewBinding, which it returns.
 */
package com.lanlelia.nvchuang.nv_me;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NvMyCollectionActivity_ViewBinder implements ViewBinder<NvMyCollectionActivity> {
    @Override
    public Unbinder bind(Finder finder, NvMyCollectionActivity activity, Object source) {
        return new NvMyCollectionActivityViewBinding<>(activity, finder, source);
    }
}
