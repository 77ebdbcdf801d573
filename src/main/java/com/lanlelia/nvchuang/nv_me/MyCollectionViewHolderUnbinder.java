/*
 * Connects one collection row's views to the adapter's ViewHolder, ButterKnife style. The
 * constructor looks up each view by id in source and casts it to the field's type. unbind later
 * clears those fields and drops the holder. It works only once: after the first unbind, a second
 * call throws.
 */
package com.lanlelia.nvchuang.nv_me;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;

/**
 * Binds one collection row (picture, title, time, type labels, cancel button) into the adapter's
 * ViewHolder.
 */
public class MyCollectionViewHolderUnbinder<T extends NvMeMyCollectionAdapter.ViewHolder> implements Unbinder {
    protected T target;

    public MyCollectionViewHolderUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type. The
        // quoted field description appears in that error.
        target.nvMeMyCollectionItemPicIv = finder.findRequiredViewAsType(source, R.id.nv_me_my_collection_item_pic_iv, "field 'nvMeMyCollectionItemPicIv'", ImageView.class);
        target.nvMeMyCollectionItemTitleTv = finder.findRequiredViewAsType(source, R.id.nv_me_my_collection_item_title_tv, "field 'nvMeMyCollectionItemTitleTv'", TextView.class);
        target.nvMeMyCollectionItemNameTv = finder.findRequiredViewAsType(source, R.id.nv_me_my_collection_item_name_tv, "field 'nvMeMyCollectionItemNameTv'", TextView.class);
        // The dynamic and course buttons are bound side by side. The row decides which type label
        // to show.
        target.nvMeMyCollectionItemDynamicBtn = finder.findRequiredViewAsType(source, R.id.nv_me_my_collection_item_dynamic_btn, "field 'nvMeMyCollectionItemDynamicBtn'", Button.class);
        target.nvMeMyCollectionItemCourseBtn = finder.findRequiredViewAsType(source, R.id.nv_me_my_collection_item_course_btn, "field 'nvMeMyCollectionItemCourseBtn'", Button.class);
        target.nvMeMyCollectionItemCancelBtn = finder.findRequiredViewAsType(source, R.id.nv_me_my_collection_item_cancel_btn, "field 'nvMeMyCollectionItemCancelBtn'", Button.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target is cleared at the end of unbind, so this guard turns a second unbind into
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Setting the fields to null drops the holder's references to the row's views.
        target.nvMeMyCollectionItemPicIv = null;
        target.nvMeMyCollectionItemTitleTv = null;
        target.nvMeMyCollectionItemNameTv = null;
        target.nvMeMyCollectionItemDynamicBtn = null;
        target.nvMeMyCollectionItemCourseBtn = null;
        target.nvMeMyCollectionItemCancelBtn = null;

        // Dropping target lets the holder be collected and arms the guard above.
        this.target = null;
    }
}
