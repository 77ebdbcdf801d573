/*
 * Copies view references from a detail screen's layout into the fields of a
 * NvDynamicDetailActivity, and later clears them. The constructor looks up each view by resource
 * ID through the Butter Knife Finder. That lookup throws IllegalStateException, naming the field
 * given in its description, when a required view is absent or, for the typed lookups, of the wrong
 * class. unbind() reverses every assignment and then drops its own reference to the target.
 * Construction must therefore come first, and unbind() may run only once.
 */
package com.lanlelia.nvchuang.nv_dynamic;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.CustomWebview;
import com.lanlelia.nvchuang.common.NvMediaRelativeLayout;

public class NvDynamicDetailBinder<T extends NvDynamicDetailActivity> implements Unbinder {
  /**
   * Holds the bound activity from construction until unbind(). It is null afterwards, which is how
   * unbind() detects a repeated call.
   */
  protected T target;

  /**
   * Every lookup happens here, so source must already contain the detail layout. A layout lacking
   * any of these IDs makes construction throw instead of leaving a null field.
   */
  public NvDynamicDetailBinder(T target, Finder finder, Object source) {
    this.target = target;

    // Only this lookup is untyped, so the field receives a plain View and no class check is made.
    target.statusViewDisable = finder.findRequiredView(source, R.id.status_view_disable, "field 'statusViewDisable'");
    target.leftBtn = finder.findRequiredViewAsType(source, R.id.left_btn, "field 'leftBtn'", Button.class);
    target.leftTextBtn = finder.findRequiredViewAsType(source, R.id.left_text_btn, "field 'leftTextBtn'", Button.class);
    target.middleTv = finder.findRequiredViewAsType(source, R.id.middle_tv, "field 'middleTv'", TextView.class);
    target.rightBtn = finder.findRequiredViewAsType(source, R.id.right_btn, "field 'rightBtn'", Button.class);
    target.rightTextBtn = finder.findRequiredViewAsType(source, R.id.right_text_btn, "field 'rightTextBtn'", Button.class);
    target.titleLayoutLl = finder.findRequiredViewAsType(source, R.id.title_layout_ll, "field 'titleLayoutLl'", LinearLayout.class);
    // CustomWebview and NvMediaRelativeLayout are this app's own view classes. The typed lookup
    // checks the inflated view against them just as it does against the framework widgets.
    target.nvDynamicDetailWeb = finder.findRequiredViewAsType(source, R.id.nv_dynamic_detail_web, "field 'nvDynamicDetailWeb'", CustomWebview.class);
    target.nvMediaToolbarSendCommentEt = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_send_comment_et, "field 'nvMediaToolbarSendCommentEt'", EditText.class);
    target.nvMediaToolbarCommentCountsTv = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_comment_counts_tv, "field 'nvMediaToolbarCommentCountsTv'", TextView.class);
    target.nvMediaToolbarCommentRl = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_comment_rl, "field 'nvMediaToolbarCommentRl'", LinearLayout.class);
    target.nvMediaToolbarPraiseCountsTv = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_praise_counts_tv, "field 'nvMediaToolbarPraiseCountsTv'", TextView.class);
    target.nvMediaToolbarPraiseRl = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_praise_rl, "field 'nvMediaToolbarPraiseRl'", LinearLayout.class);
    target.nvMediaToolbarCollectionCountsTv = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_collection_counts_tv, "field 'nvMediaToolbarCollectionCountsTv'", TextView.class);
    target.nvMediaToolbarCollectRl = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_collect_rl, "field 'nvMediaToolbarCollectRl'", LinearLayout.class);
    target.nvMediaToolbarBtnLl = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_btn_ll, "field 'nvMediaToolbarBtnLl'", LinearLayout.class);
    target.nvMediaToolbarSendBtn = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_send_btn, "field 'nvMediaToolbarSendBtn'", Button.class);
    target.loadingLayout = finder.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LinearLayout.class);
    target.failTxt = finder.findRequiredViewAsType(source, R.id.fail_txt, "field 'failTxt'", TextView.class);
    target.reloadTxt = finder.findRequiredViewAsType(source, R.id.reload_txt, "field 'reloadTxt'", TextView.class);
    target.loadingFailLayout = finder.findRequiredViewAsType(source, R.id.loading_fail_layout, "field 'loadingFailLayout'", LinearLayout.class);
    target.nvMediaToolbarPraiseIv = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_praise_iv, "field 'nvMediaToolbarPraiseIv'", ImageView.class);
    target.nvCourseAudioMainRl = finder.findRequiredViewAsType(source, R.id.nv_course_audio_main_rl, "field 'nvCourseAudioMainRl'", NvMediaRelativeLayout.class);
    target.nvMediaToolbarCollectIv = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_collect_iv, "field 'nvMediaToolbarCollectIv'", ImageView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second call throws here instead of repeating the clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field lets the views, and the layout they belong to, be garbage-collected even
    // if the activity object stays reachable.
    target.statusViewDisable = null;
    target.leftBtn = null;
    target.leftTextBtn = null;
    target.middleTv = null;
    target.rightBtn = null;
    target.rightTextBtn = null;
    target.titleLayoutLl = null;
    target.nvDynamicDetailWeb = null;
    target.nvMediaToolbarSendCommentEt = null;
    target.nvMediaToolbarCommentCountsTv = null;
    target.nvMediaToolbarCommentRl = null;
    target.nvMediaToolbarPraiseCountsTv = null;
    target.nvMediaToolbarPraiseRl = null;
    target.nvMediaToolbarCollectionCountsTv = null;
    target.nvMediaToolbarCollectRl = null;
    target.nvMediaToolbarBtnLl = null;
    target.nvMediaToolbarSendBtn = null;
    target.loadingLayout = null;
    target.failTxt = null;
    target.reloadTxt = null;
    target.loadingFailLayout = null;
    target.nvMediaToolbarPraiseIv = null;
    target.nvCourseAudioMainRl = null;
    target.nvMediaToolbarCollectIv = null;

    // Clearing the target last marks the binder as spent for the check above.
    this.target = null;
  }
}
