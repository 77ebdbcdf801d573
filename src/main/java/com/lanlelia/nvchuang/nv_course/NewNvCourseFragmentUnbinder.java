/*
 * Binds ten views of NewNvCourseFragment to its fields: the shared loading and failure views, a
 * radio group with two buttons, and a TabHost with its tab widget and content frame. The
 * constructor fills each field through a required Finder lookup, which throws
 * IllegalStateException on a missing id or wrong class. unbind nulls every field and drops the
 * target, and a second unbind throws.
 */
package com.lanlelia.nvchuang.nv_course;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;

public class NewNvCourseFragmentUnbinder<T extends NewNvCourseFragment> implements Unbinder
{
    protected T target;
    
    public NewNvCourseFragmentUnbinder(T target, Finder finder, Object source)
    {
        this.target = target;
        
        target.loadingLayout = finder.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LinearLayout.class);
        target.failTxt = finder.findRequiredViewAsType(source, R.id.fail_txt, "field 'failTxt'", TextView.class);
        target.reloadTxt = finder.findRequiredViewAsType(source, R.id.reload_txt, "field 'reloadTxt'", TextView.class);
        target.loadingFailLayout = finder.findRequiredViewAsType(source, R.id.loading_fail_layout, "field 'loadingFailLayout'", LinearLayout.class);
        // The tab widget and content frame use the platform ids android.R.id.tabs and
        // android.R.id.tabcontent, which TabHost looks for among its children.
        target.tabs = finder.findRequiredViewAsType(source, android.R.id.tabs, "field 'tabs'", TabWidget.class);
        target.nvCourseTabFirstRb = finder.findRequiredViewAsType(source, R.id.nv_course_tab_first_rb, "field 'nvCourseTabFirstRb'", RadioButton.class);
        target.nvCourseTabSecondRb = finder.findRequiredViewAsType(source, R.id.nv_course_tab_second_rb, "field 'nvCourseTabSecondRb'", RadioButton.class);
        target.nvCourseTabRg = finder.findRequiredViewAsType(source, R.id.nv_course_tab_rg, "field 'nvCourseTabRg'", RadioGroup.class);
        target.tabcontent = finder.findRequiredViewAsType(source, android.R.id.tabcontent, "field 'tabcontent'", FrameLayout.class);
        // The host itself uses the app's own id, so the layout needs both the platform ids and
        // this one.
        target.nvCourseTabHost = finder.findRequiredViewAsType(source, R.id.nv_course_tab_host, "field 'nvCourseTabHost'", TabHost.class);
    }

    @Override
    public void unbind()
    {
        T target = this.target;
        // Guards against reuse: once target is null, every further unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.loadingLayout = null;
        target.failTxt = null;
        target.reloadTxt = null;
        target.loadingFailLayout = null;
        target.tabs = null;
        target.nvCourseTabFirstRb = null;
        target.nvCourseTabSecondRb = null;
        target.nvCourseTabRg = null;
        target.tabcontent = null;
        target.nvCourseTabHost = null;

        this.target = null;
    }
}
