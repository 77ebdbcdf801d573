/*
 * Binds the comment-list screen's views onto the fields of an NvDynamicCommentListActivity and
 * later clears them. The constructor looks up each view by resource id through the Butter Knife
 * Finder and keeps the target. unbind nulls every one of those same fields and then drops the
 * target, so the pair must be called in order: construct once, unbind once. The target's view
 * fields are only valid between the two calls.
 */
package com.lanlelia.nvchuang.nv_dynamic;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.XListView;

/**
 * Generic over subtypes of the activity, so a subclass can reuse these bindings for the fields it
 * inherits.
 */
public class CommentListActivityUnbinder<T extends NvDynamicCommentListActivity>
    implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  protected T target;

  /**
   * Butter Knife's required lookups throw when the id is absent from the source, and the
   * description string names the field in that error. A layout missing any of these ids therefore
   * fails here rather than later with a null field.
   */
  public CommentListActivityUnbinder(T target, Finder finder,
      Object source) {
    this.target = target;

    // Looked up without a type, so this field stays a plain View, unlike the typed lookups below
    // that also check the widget class.
    target.statusViewDisable = finder.findRequiredView(source, R.id.status_view_disable,
        "field 'statusViewDisable'");
    target.leftBtn = finder.findRequiredViewAsType(source, R.id.left_btn, "field 'leftBtn'",
        Button.class);
    target.leftTextBtn = finder.findRequiredViewAsType(source, R.id.left_text_btn, "field 'leftTextBtn'",
        Button.class);
    target.middleTv = finder.findRequiredViewAsType(source, R.id.middle_tv, "field 'middleTv'",
        TextView.class);
    target.rightBtn = finder.findRequiredViewAsType(source, R.id.right_btn, "field 'rightBtn'",
        Button.class);
    target.rightTextBtn = finder.findRequiredViewAsType(source, R.id.right_text_btn, "field 'rightTextBtn'",
        Button.class);
    target.titleLayoutLl = finder.findRequiredViewAsType(source, R.id.title_layout_ll, "field 'titleLayoutLl'",
        LinearLayout.class);
    target.loadingLayout = finder.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'",
        LinearLayout.class);
    target.failTxt = finder.findRequiredViewAsType(source, R.id.fail_txt, "field 'failTxt'",
        TextView.class);
    target.reloadTxt = finder.findRequiredViewAsType(source, R.id.reload_txt, "field 'reloadTxt'",
        TextView.class);
    target.loadingFailLayout = finder.findRequiredViewAsType(source, R.id.loading_fail_layout,
        "field 'loadingFailLayout'", LinearLayout.class);
    target.nvDynamicCommentLv = finder.findRequiredViewAsType(source, R.id.nv_dynamic_comment_lv,
        "field 'nvDynamicCommentLv'", XListView.class);
    target.nvMediaToolbarSendCommentEt = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_send_comment_et,
        "field 'nvMediaToolbarSendCommentEt'", EditText.class);
    target.nvMediaToolbarCommentCountsTv = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_comment_counts_tv,
        "field 'nvMediaToolbarCommentCountsTv'", TextView.class);
    target.nvMediaToolbarCommentRl = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_comment_rl,
        "field 'nvMediaToolbarCommentRl'", LinearLayout.class);
    target.nvMediaToolbarPraiseCountsTv = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_praise_counts_tv,
        "field 'nvMediaToolbarPraiseCountsTv'", TextView.class);
    target.nvMediaToolbarPraiseRl = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_praise_rl,
        "field 'nvMediaToolbarPraiseRl'", LinearLayout.class);
    target.nvMediaToolbarCollectionCountsTv = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_collection_counts_tv,
        "field 'nvMediaToolbarCollectionCountsTv'", TextView.class);
    target.nvMediaToolbarCollectRl = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_collect_rl,
        "field 'nvMediaToolbarCollectRl'", LinearLayout.class);
    target.nvMediaToolbarBtnLl = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_btn_ll,
        "field 'nvMediaToolbarBtnLl'", LinearLayout.class);
    target.nvMediaToolbarSendBtn = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_send_btn,
        "field 'nvMediaToolbarSendBtn'", Button.class);
  }

  /**
   * Releases every view reference set by the constructor so the activity no longer holds its views
   * after they are torn down.
   */
  @Override public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind exactly once.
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
    target.nvDynamicCommentLv = null;
    target.nvMediaToolbarSendCommentEt = null;
    target.nvMediaToolbarCommentCountsTv = null;
    target.nvMediaToolbarCommentRl = null;
    target.nvMediaToolbarPraiseCountsTv = null;
    target.nvMediaToolbarPraiseRl = null;
    target.nvMediaToolbarCollectionCountsTv = null;
    target.nvMediaToolbarCollectRl = null;
    target.nvMediaToolbarBtnLl = null;
    target.nvMediaToolbarSendBtn = null;

    // Clearing the reference last is what arms the guard above for any later call.
    this.target = null;
  }
}
