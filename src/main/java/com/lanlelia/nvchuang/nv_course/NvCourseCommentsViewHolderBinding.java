/*
 * Binds the views of one comment row onto NvCourseCommentsAdapter.ViewHolder: type label, avatar,
 * name, praise icon, count and container, time and content. The constructor resolves each ID
 * through the Finder against the row source. unbind nulls all eight fields and then the target.
 */
package com.lanlelia.nvchuang.nv_course;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;

/**
 * The target is the adapter's nested ViewHolder, not a screen, so each instance holds the views of
 * a single holder.
 */
public class NvCourseCommentsViewHolderBinding<T extends NvCourseCommentsAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public NvCourseCommentsViewHolderBinding(T target, Finder finder, Object source) {
    this.target = target;

    // If any of the eight IDs is missing from the row layout, or has the wrong type, construction
    // throws at that lookup.
    target.nvCourseCommentsItemTypeTv = finder.findRequiredViewAsType(source, R.id.nv_course_comments_item_type_tv, "field 'nvCourseCommentsItemTypeTv'", TextView.class);
    target.nvCourseCommentsItemHeadIv = finder.findRequiredViewAsType(source, R.id.nv_course_comments_item_head_iv, "field 'nvCourseCommentsItemHeadIv'", ImageView.class);
    target.nvCourseCommentsItemNameTv = finder.findRequiredViewAsType(source, R.id.nv_course_comments_item_name_tv, "field 'nvCourseCommentsItemNameTv'", TextView.class);
    target.nvCourseCommentsItemPraiseIv = finder.findRequiredViewAsType(source, R.id.nv_course_comments_item_praise_iv, "field 'nvCourseCommentsItemPraiseIv'", ImageView.class);
    target.nvCourseCommentsItemPraiseCountsTv = finder.findRequiredViewAsType(source, R.id.nv_course_comments_item_praise_counts_tv, "field 'nvCourseCommentsItemPraiseCountsTv'", TextView.class);
    target.nvCourseCommentsItemPraiseLl = finder.findRequiredViewAsType(source, R.id.nv_course_comments_item_praise_ll, "field 'nvCourseCommentsItemPraiseLl'", LinearLayout.class);
    target.nvCourseCommentsItemTimeTv = finder.findRequiredViewAsType(source, R.id.nv_course_comments_item_time_tv, "field 'nvCourseCommentsItemTimeTv'", TextView.class);
    target.nvCourseCommentsItemContentTv = finder.findRequiredViewAsType(source, R.id.nv_course_comments_item_content_tv, "field 'nvCourseCommentsItemContentTv'", TextView.class);
  }

  public void unbind() {
    T target = this.target;
    // Once the first unbind has cleared the target, a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nvCourseCommentsItemTypeTv = null;
    target.nvCourseCommentsItemHeadIv = null;
    target.nvCourseCommentsItemNameTv = null;
    target.nvCourseCommentsItemPraiseIv = null;
    target.nvCourseCommentsItemPraiseCountsTv = null;
    target.nvCourseCommentsItemPraiseLl = null;
    target.nvCourseCommentsItemTimeTv = null;
    target.nvCourseCommentsItemContentTv = null;

    this.target = null;
  }
}
