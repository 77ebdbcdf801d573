/*
 * Puts the views of a course audio screen into the fields of NvCourseAudioActivity, and later
 * clears them. The constructor asks a ButterKnife Finder to resolve each resource ID against the
 * given source and stores each result on the target. unbind sets the same fields to null and then
 * drops the target. Construct once and unbind once, because a second unbind throws.
 */
package com.lanlelia.nvchuang.nv_course;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.NvMediaRelativeLayout;

/**
 * T is NvCourseAudioActivity or a subclass, so every field assigned below exists on the target.
 */
public class NvCourseAudioActivityBinding<T extends NvCourseAudioActivity> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value means the binding has already been
   * cleared.
   */
  protected T target;

  /**
   * Lookups run top to bottom. If a view is missing or has the wrong type, the Finder throws at
   * that view, leaving the earlier fields assigned and the later ones untouched.
   */
  public NvCourseAudioActivityBinding(T target, Finder finder, Object source) {
    this.target = target;

    // statusViewDisable is a plain View, so this lookup has no cast or type check, unlike the
    // typed lookups that follow.
    target.statusViewDisable = finder.findRequiredView(source, R.id.status_view_disable, "field 'statusViewDisable'");
    target.leftBtn = finder.findRequiredViewAsType(source, R.id.left_btn, "field 'leftBtn'", Button.class);
    target.leftTextBtn = finder.findRequiredViewAsType(source, R.id.left_text_btn, "field 'leftTextBtn'", Button.class);
    target.middleTv = finder.findRequiredViewAsType(source, R.id.middle_tv, "field 'middleTv'", TextView.class);
    target.rightBtn = finder.findRequiredViewAsType(source, R.id.right_btn, "field 'rightBtn'", Button.class);
    target.rightTextBtn = finder.findRequiredViewAsType(source, R.id.right_text_btn, "field 'rightTextBtn'", Button.class);
    target.titleLayoutLl = finder.findRequiredViewAsType(source, R.id.title_layout_ll, "field 'titleLayoutLl'", LinearLayout.class);
    target.nvCourseAudioLv = finder.findRequiredViewAsType(source, R.id.nv_course_audio_lv, "field 'nvCourseAudioLv'", ListView.class);
    // From here to the send button, the media toolbar uses the same IDs as
    // NvCourseVideoActivityBinding: comment box, counts, their containers and the send button.
    target.nvMediaToolbarSendCommentEt = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_send_comment_et, "field 'nvMediaToolbarSendCommentEt'", EditText.class);
    target.nvMediaToolbarCommentCountsTv = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_comment_counts_tv, "field 'nvMediaToolbarCommentCountsTv'", TextView.class);
    target.nvMediaToolbarCommentRl = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_comment_rl, "field 'nvMediaToolbarCommentRl'", LinearLayout.class);
    target.nvMediaToolbarPraiseCountsTv = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_praise_counts_tv, "field 'nvMediaToolbarPraiseCountsTv'", TextView.class);
    target.nvMediaToolbarPraiseRl = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_praise_rl, "field 'nvMediaToolbarPraiseRl'", LinearLayout.class);
    target.nvMediaToolbarCollectionCountsTv = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_collection_counts_tv, "field 'nvMediaToolbarCollectionCountsTv'", TextView.class);
    target.nvMediaToolbarCollectRl = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_collect_rl, "field 'nvMediaToolbarCollectRl'", LinearLayout.class);
    target.nvMediaToolbarBtnLl = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_btn_ll, "field 'nvMediaToolbarBtnLl'", LinearLayout.class);
    target.nvMediaToolbarSendBtn = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_send_btn, "field 'nvMediaToolbarSendBtn'", Button.class);
    // The root must be the app's NvMediaRelativeLayout or a subclass, or the typed lookup throws.
    target.nvCourseAudioMainRl = finder.findRequiredViewAsType(source, R.id.nv_course_audio_main_rl, "field 'nvCourseAudioMainRl'", NvMediaRelativeLayout.class);
  }

  /**
   * Nulls every field the constructor set, so the activity no longer holds these views after
   * teardown.
   */
  public void unbind() {
    T target = this.target;
    // After the first unbind the target is null, so a repeated call fails here with
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.statusViewDisable = null;
    target.leftBtn = null;
    target.leftTextBtn = null;
    target.middleTv = null;
    target.rightBtn = null;
    target.rightTextBtn = null;
    target.titleLayoutLl = null;
    target.nvCourseAudioLv = null;
    target.nvMediaToolbarSendCommentEt = null;
    target.nvMediaToolbarCommentCountsTv = null;
    target.nvMediaToolbarCommentRl = null;
    target.nvMediaToolbarPraiseCountsTv = null;
    target.nvMediaToolbarPraiseRl = null;
    target.nvMediaToolbarCollectionCountsTv = null;
    target.nvMediaToolbarCollectRl = null;
    target.nvMediaToolbarBtnLl = null;
    target.nvMediaToolbarSendBtn = null;
    target.nvCourseAudioMainRl = null;

    // Cleared after the fields so that any later unbind reaches the guard above.
    this.target = null;
  }
}
