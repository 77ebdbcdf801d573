/*
 * Supplies ButterKnife's binder for the adapter's row holder: bind hands the holder, finder and
 * source to a new NvCourseStoreViewHolderBinding and returns it as the Unbinder.
 */
package com.lanlelia.nvchuang.nv_course;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NvCourseStoreAdapter$ViewHolder_ViewBinder
        implements ViewBinder<NvCourseStoreAdapter.ViewHolder> {
    @Override
    public Unbinder bind(Finder finder, NvCourseStoreAdapter.ViewHolder target,
        Object source) {
        return new NvCourseStoreViewHolderBinding<>(target, finder, source);
    }
}
