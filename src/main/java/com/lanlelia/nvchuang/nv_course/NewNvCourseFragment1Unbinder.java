/*
 * Binds four loading and failure views of NewNvCourseFragment1 to its fields in the constructor
 * and nulls them again in unbind, which may run once. Each lookup is required, so a missing id or
 * wrong view class throws IllegalStateException naming the field.
 */
package com.lanlelia.nvchuang.nv_course;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;

public class NewNvCourseFragment1Unbinder<T extends NewNvCourseFragment1> implements Unbinder
{
    protected T target;
    
    public NewNvCourseFragment1Unbinder(T target, Finder finder, Object source)
    {
        this.target = target;
        
        // These four ids match those bound in the other course unbinders of this package.
        target.loadingLayout = finder.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LinearLayout.class);
        target.failTxt = finder.findRequiredViewAsType(source, R.id.fail_txt, "field 'failTxt'", TextView.class);
        target.reloadTxt = finder.findRequiredViewAsType(source, R.id.reload_txt, "field 'reloadTxt'", TextView.class);
        target.loadingFailLayout = finder.findRequiredViewAsType(source, R.id.loading_fail_layout, "field 'loadingFailLayout'", LinearLayout.class);
    }

    @Override
    public void unbind()
    {
        T target = this.target;
        // A repeated unbind throws, because target was nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.loadingLayout = null;
        target.failTxt = null;
        target.reloadTxt = null;
        target.loadingFailLayout = null;

        this.target = null;
    }
}
