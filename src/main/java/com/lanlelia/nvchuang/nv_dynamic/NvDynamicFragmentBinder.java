/*
 * Assigns seven views from the layout into a NvDynamicFragment's fields and later clears them,
 * following a bind-once, unbind-once pattern. Construction performs every Finder lookup and throws
 * if a required ID is missing or has an unexpected class. unbind() nulls the fields and then
 * forgets the target.
 */
package com.lanlelia.nvchuang.nv_dynamic;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.BadgeView;
import com.lanlelia.nvchuang.common.XListView;

public class NvDynamicFragmentBinder<T extends NvDynamicFragment> implements Unbinder {
  protected T target;

  /**
   * The lookups run immediately, so source must already contain every one of these IDs when the
   * binder is built.
   */
  public NvDynamicFragmentBinder(T target, Finder finder, Object source) {
    this.target = target;

    target.newCommunityLeftIv = finder.findRequiredViewAsType(source, R.id.new_community_left_iv, "field 'newCommunityLeftIv'", ImageView.class);
    target.newCommunityLeftBv = finder.findRequiredViewAsType(source, R.id.new_community_left_bv, "field 'newCommunityLeftBv'", BadgeView.class);
    target.newCommunityLeftRl = finder.findRequiredViewAsType(source, R.id.new_community_left_rl, "field 'newCommunityLeftRl'", RelativeLayout.class);
    target.newCommunityMiddleTv = finder.findRequiredViewAsType(source, R.id.new_community_middle_tv, "field 'newCommunityMiddleTv'", TextView.class);
    target.newCommunityRightFirstBtn = finder.findRequiredViewAsType(source, R.id.new_community_right_first_btn, "field 'newCommunityRightFirstBtn'", Button.class);
    target.newCommunityRightBtn = finder.findRequiredViewAsType(source, R.id.new_community_right_btn, "field 'newCommunityRightBtn'", Button.class);
    target.nvDynamicLv = finder.findRequiredViewAsType(source, R.id.nv_dynamic_lv, "field 'nvDynamicLv'", XListView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Throws on a second call, because target was set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.newCommunityLeftIv = null;
    target.newCommunityLeftBv = null;
    target.newCommunityLeftRl = null;
    target.newCommunityMiddleTv = null;
    target.newCommunityRightFirstBtn = null;
    target.newCommunityRightBtn = null;
    target.nvDynamicLv = null;

    this.target = null;
  }
}
