/*
 * Binds a store row's picture, title, view-count and price views onto
 * NvCourseStoreAdapter.ViewHolder, and unbind nulls them again. Construction throws if any ID is
 * missing or has the wrong type. A second unbind throws IllegalStateException.
 */
package com.lanlelia.nvchuang.nv_course;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;

/**
 * The target is the adapter's nested ViewHolder, so each instance holds one holder's four views.
 */
public class NvCourseStoreViewHolderBinding<T extends NvCourseStoreAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public NvCourseStoreViewHolderBinding(T target, Finder finder, Object source) {
    this.target = target;

    // NvMyCoursesViewHolderBinding binds this picture ID too, so both row layouts carry an
    // ImageView under it.
    target.nvCourseStoreItemPicIv = finder.findRequiredViewAsType(source, R.id.nv_course_store_item_pic_iv, "field 'nvCourseStoreItemPicIv'", ImageView.class);
    target.nvCourseStoreItemTitleTv = finder.findRequiredViewAsType(source, R.id.nv_course_store_item_title_tv, "field 'nvCourseStoreItemTitleTv'", TextView.class);
    target.nvCourseStoreItemViewTimesTv = finder.findRequiredViewAsType(source, R.id.nv_course_store_item_view_times_tv, "field 'nvCourseStoreItemViewTimesTv'", TextView.class);
    target.nvCourseStoreItemPriceTv = finder.findRequiredViewAsType(source, R.id.nv_course_store_item_price_tv, "field 'nvCourseStoreItemPriceTv'", TextView.class);
  }

  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nvCourseStoreItemPicIv = null;
    target.nvCourseStoreItemTitleTv = null;
    target.nvCourseStoreItemViewTimesTv = null;
    target.nvCourseStoreItemPriceTv = null;

    this.target = null;
  }
}
