/*
 * Binds nine views of NewNvCourseFragment2 to its fields: the shared loading and failure views, a
 * radio group with two buttons, and two layouts. The constructor looks each up in the source with
 * Butter Knife's Finder and writes it into the target; unbind nulls every one of them and drops
 * the target. All lookups are required, so the layout given as source must contain all nine ids
 * with matching view classes.
 */
package com.lanlelia.nvchuang.nv_course;

import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;

public class NewNvCourseFragment2Unbinder<T extends NewNvCourseFragment2> implements Unbinder
{
    protected T target;
    
    public NewNvCourseFragment2Unbinder(T target, Finder finder, Object source)
    {
        this.target = target;
        
        // If a lookup throws, fields after it stay unset, so order matters only for what a partial
        // failure leaves behind.
        target.loadingLayout = finder.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LinearLayout.class);
        target.failTxt = finder.findRequiredViewAsType(source, R.id.fail_txt, "field 'failTxt'", TextView.class);
        target.reloadTxt = finder.findRequiredViewAsType(source, R.id.reload_txt, "field 'reloadTxt'", TextView.class);
        target.loadingFailLayout = finder.findRequiredViewAsType(source, R.id.loading_fail_layout, "field 'loadingFailLayout'", LinearLayout.class);
        target.nvCourseTabFirstRb = finder.findRequiredViewAsType(source, R.id.nv_course_tab_first_rb, "field 'nvCourseTabFirstRb'", RadioButton.class);
        target.nvCourseTabSecondRb = finder.findRequiredViewAsType(source, R.id.nv_course_tab_second_rb, "field 'nvCourseTabSecondRb'", RadioButton.class);
        target.nvCourseTabRg = finder.findRequiredViewAsType(source, R.id.nv_course_tab_rg, "field 'nvCourseTabRg'", RadioGroup.class);
        // The two layout ids are bound only here in this package, not in the other course
        // unbinders.
        target.nvCourseStoreFragmentLl = finder.findRequiredViewAsType(source, R.id.nv_course_store_fragment_ll, "field 'nvCourseStoreFragmentLl'", LinearLayout.class);
        target.nvMyCourseFragmentLl = finder.findRequiredViewAsType(source, R.id.nv_my_course_fragment_ll, "field 'nvMyCourseFragmentLl'", LinearLayout.class);
    }

    @Override
    public void unbind()
    {
        T target = this.target;
        // Throws on a second call, since the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The set of fields nulled here has to match the set bound in the constructor.
        target.loadingLayout = null;
        target.failTxt = null;
        target.reloadTxt = null;
        target.loadingFailLayout = null;
        target.nvCourseTabFirstRb = null;
        target.nvCourseTabSecondRb = null;
        target.nvCourseTabRg = null;
        target.nvCourseStoreFragmentLl = null;
        target.nvMyCourseFragmentLl = null;

        this.target = null;
    }
}
