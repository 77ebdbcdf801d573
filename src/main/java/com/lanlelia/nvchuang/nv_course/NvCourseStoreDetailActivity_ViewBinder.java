/*
 * Supplies ButterKnife's binder for the course detail screen: bind passes the activity, finder and
 * source to a new NvCourseStoreDetailActivityBinding and returns it as the Unbinder.
 */
package com.lanlelia.nvchuang.nv_course;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NvCourseStoreDetailActivity_ViewBinder
        implements ViewBinder<NvCourseStoreDetailActivity> {
    @Override
    public Unbinder bind(Finder finder, NvCourseStoreDetailActivity target,
        Object source) {
        return new NvCourseStoreDetailActivityBinding<>(target, finder, source);
    }
}
