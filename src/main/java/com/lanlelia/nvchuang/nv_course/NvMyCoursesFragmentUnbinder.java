/*
 * Binds NvMyCoursesFragment's course list to its field with a required lookup and nulls it in
 * unbind, which throws if called twice.
 */
package com.lanlelia.nvchuang.nv_course;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.XListView;

public class NvMyCoursesFragmentUnbinder<T extends NvMyCoursesFragment> implements Unbinder
{
    protected T target;
    
    public NvMyCoursesFragmentUnbinder(T target, Finder finder, Object source)
    {
        this.target = target;
        
        // A missing id or a view that is not an XListView throws IllegalStateException.
        target.nvMyCoursesLv = finder.findRequiredViewAsType(source, R.id.nv_my_course_lv, "field 'nvMyCoursesLv'", XListView.class);
    }

    @Override
    public void unbind()
    {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.nvMyCoursesLv = null;

        this.target = null;
    }
}
