/*
 * Binds a course row's picture, title and name views onto NvMyCoursesAdapter.ViewHolder and clears
 * them in unbind, which throws if the binding has already been cleared.
 */
package com.lanlelia.nvchuang.nv_course;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;

public class NvMyCoursesViewHolderBinding<T extends NvMyCoursesAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public NvMyCoursesViewHolderBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The picture uses the store row's ID nv_course_store_item_pic_iv, so this row layout must
    // contain an ImageView under that ID.
    target.nvCourseStoreItemPicIv = finder.findRequiredViewAsType(source, R.id.nv_course_store_item_pic_iv, "field 'nvCourseStoreItemPicIv'", ImageView.class);
    target.nvMyCourseItemTitleTv = finder.findRequiredViewAsType(source, R.id.nv_my_course_item_title_tv, "field 'nvMyCourseItemTitleTv'", TextView.class);
    target.nvMyCourseItemNameTv = finder.findRequiredViewAsType(source, R.id.nv_my_course_item_name_tv, "field 'nvMyCourseItemNameTv'", TextView.class);
  }

  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nvCourseStoreItemPicIv = null;
    target.nvMyCourseItemTitleTv = null;
    target.nvMyCourseItemNameTv = null;

    this.target = null;
  }
}
