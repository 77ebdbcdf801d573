/*
 * Butter Knife's entry point for NvMyCoursesFragment, creating the unbinder, whose constructor
 * does the lookups at once.
 */
package com.lanlelia.nvchuang.nv_course;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NvMyCoursesFragment_ViewBinder implements ViewBinder<NvMyCoursesFragment>
{
    @Override
    public Unbinder bind(Finder finder, NvMyCoursesFragment target, Object source)
    {
        return new NvMyCoursesFragmentUnbinder<>(target, finder, source);
    }
}
