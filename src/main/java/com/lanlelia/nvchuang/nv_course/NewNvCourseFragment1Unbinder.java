package com.lanlelia.nvchuang.nv_course;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;

/**
 * Binds only the four shared loading and failure views of NewNvCourseFragment1. These fields are
 * assigned directly, so they cannot be private.
 */
public class NewNvCourseFragment1Unbinder<T extends NewNvCourseFragment1> implements Unbinder
{
    protected T target;
    
    public NewNvCourseFragment1Unbinder(T target, Finder finder, Object source)
    {
        this.target = target;
        
        target.loadingLayout = finder.a(source, R.id.loading_layout, "field 'loadingLayout'", LinearLayout.class);
        target.failTxt = finder.a(source, R.id.fail_txt, "field 'failTxt'", TextView.class);
        target.reloadTxt = finder.a(source, R.id.reload_txt, "field 'reloadTxt'", TextView.class);
        target.loadingFailLayout = finder.a(source, R.id.loading_fail_layout, "field 'loadingFailLayout'", LinearLayout.class);
    }
}
