/*
 * Binds the four views of the comment-sending screen into a NvDynamicSendCommentActivity and
 * clears them on unbind(). Construction throws if any required ID is missing or of another class.
 * unbind() may run only once, because it nulls the stored target it checks.
 */
package com.lanlelia.nvchuang.nv_dynamic;

import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;

public class NvDynamicSendCommentBinder<T extends NvDynamicSendCommentActivity> implements Unbinder {
  protected T target;

  /**
   * All lookups run here, so source must already contain the comment layout.
   */
  public NvDynamicSendCommentBinder(T target, Finder finder, Object source) {
    this.target = target;

    target.nvDynamicSendCommentMainRl = finder.findRequiredViewAsType(source, R.id.nv_dynamic_send_comment_main_rl, "field 'nvDynamicSendCommentMainRl'", RelativeLayout.class);
    target.nvDynamicSendCommentEt = finder.findRequiredViewAsType(source, R.id.nv_dynamic_send_comment_et, "field 'nvDynamicSendCommentEt'", EditText.class);
    target.nvBottomToolbarBackBtn = finder.findRequiredViewAsType(source, R.id.nv_bottom_toolbar_back_btn, "field 'nvBottomToolbarBackBtn'", Button.class);
    target.nvBottomToolbarSendCommentBtn = finder.findRequiredViewAsType(source, R.id.nv_bottom_toolbar_send_comment_btn, "field 'nvBottomToolbarSendCommentBtn'", Button.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // target is null only after a previous unbind().
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nvDynamicSendCommentMainRl = null;
    target.nvDynamicSendCommentEt = null;
    target.nvBottomToolbarBackBtn = null;
    target.nvBottomToolbarSendCommentBtn = null;

    this.target = null;
  }
}
