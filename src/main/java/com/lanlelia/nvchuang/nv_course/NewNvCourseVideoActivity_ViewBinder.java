/*
 * ButterKnife binder for NewNvCourseVideoActivity: bind returns a NewNvCourseVideoActivityBinding
 * built from the target, finder and source, and that object is the Unbinder.
 */
package com.lanlelia.nvchuang.nv_course;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NewNvCourseVideoActivity_ViewBinder implements ViewBinder<NewNvCourseVideoActivity> {
    @Override
    public Unbinder bind(Finder finder, NewNvCourseVideoActivity target, Object source) {
        return new NewNvCourseVideoActivityBinding<>(target, finder, source);
    }
}
