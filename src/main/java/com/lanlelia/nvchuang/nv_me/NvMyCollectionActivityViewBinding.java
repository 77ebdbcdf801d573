/*
 * Binds the views of a collection screen's layout to fields of an activity and clears them again.
 * The constructor looks up each view by resource id through the Finder, failing when one is
 * missing, and keeps the activity so that unbind can null the same twelve fields. unbind should be
 * called once after construction, because a second call throws.
 */
package com.lanlelia.nvchuang.nv_me;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.XListView;

public class NvMyCollectionActivityViewBinding<T extends NvMyCollectionActivity> implements Unbinder {
    /**
     * Set only between construction and unbind, so a null value marks the bindings as already
     * cleared.
     */
    protected T target;

    public NvMyCollectionActivityViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        // Looked up as a plain view with no type check, unlike the fields below, which are also
        // cast to the given class. The quoted text names the field in the error raised when the id
        // is absent.
        target.statusViewDisable = finder.findRequiredView(source, R.id.status_view_disable, "field 'statusViewDisable'");
        target.leftBtn = finder.findRequiredViewAsType(source, R.id.left_btn, "field 'leftBtn'", Button.class);
        target.leftTextBtn = finder.findRequiredViewAsType(source, R.id.left_text_btn, "field 'leftTextBtn'", Button.class);
        target.middleTv = finder.findRequiredViewAsType(source, R.id.middle_tv, "field 'middleTv'", TextView.class);
        target.rightBtn = finder.findRequiredViewAsType(source, R.id.right_btn, "field 'rightBtn'", Button.class);
        target.rightTextBtn = finder.findRequiredViewAsType(source, R.id.right_text_btn, "field 'rightTextBtn'", Button.class);
        target.titleLayoutLl = finder.findRequiredViewAsType(source, R.id.title_layout_ll, "field 'titleLayoutLl'", LinearLayout.class);
        target.loadingLayout = finder.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LinearLayout.class);
        target.failTxt = finder.findRequiredViewAsType(source, R.id.fail_txt, "field 'failTxt'", TextView.class);
        target.reloadTxt = finder.findRequiredViewAsType(source, R.id.reload_txt, "field 'reloadTxt'", TextView.class);
        target.loadingFailLayout = finder.findRequiredViewAsType(source, R.id.loading_fail_layout, "field 'loadingFailLayout'", LinearLayout.class);
        target.nvMyCollectionLv = finder.findRequiredViewAsType(source, R.id.nv_my_collection_lv, "field 'nvMyCollectionLv'", XListView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.statusViewDisable = null;
        target.leftBtn = null;
        target.leftTextBtn = null;
        target.middleTv = null;
        target.rightBtn = null;
        target.rightTextBtn = null;
        target.titleLayoutLl = null;
        target.loadingLayout = null;
        target.failTxt = null;
        target.reloadTxt = null;
        target.loadingFailLayout = null;
        target.nvMyCollectionLv = null;

        // Dropping the reference releases the activity and makes any later unbind fail the check
        // above.
        this.target = null;
    }
}
