/*
 * Binds the course video screen onto NvCourseVideoActivity: the title bar, a RelativeLayout video
 * container, a list, and the media toolbar's comment input, counts, containers and send button.
 * The constructor resolves each ID through the Finder in the order written and stores it on the
 * target. unbind nulls the same fields and then the target. Unlike the audio binding, it adds a
 * video container and binds no NvMediaRelativeLayout root.
 */
package com.lanlelia.nvchuang.nv_course;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;

public class NvCourseVideoActivityBinding<T extends NvCourseVideoActivity> implements Unbinder {
  /**
   * Held between construction and unbind; null afterwards marks the binding as cleared.
   */
  protected T target;

  public NvCourseVideoActivityBinding(T target, Finder finder, Object source) {
    this.target = target;

    // An untyped lookup, so any view type is accepted at this ID.
    target.statusViewDisable = finder.findRequiredView(source, R.id.status_view_disable, "field 'statusViewDisable'");
    target.leftBtn = finder.findRequiredViewAsType(source, R.id.left_btn, "field 'leftBtn'", Button.class);
    target.leftTextBtn = finder.findRequiredViewAsType(source, R.id.left_text_btn, "field 'leftTextBtn'", Button.class);
    target.middleTv = finder.findRequiredViewAsType(source, R.id.middle_tv, "field 'middleTv'", TextView.class);
    target.rightBtn = finder.findRequiredViewAsType(source, R.id.right_btn, "field 'rightBtn'", Button.class);
    target.rightTextBtn = finder.findRequiredViewAsType(source, R.id.right_text_btn, "field 'rightTextBtn'", Button.class);
    target.titleLayoutLl = finder.findRequiredViewAsType(source, R.id.title_layout_ll, "field 'titleLayoutLl'", LinearLayout.class);
    // The container must be a RelativeLayout or a subclass; the typed lookup checks this when the
    // binding is constructed.
    target.nvCourseMediaVideoContainerRl = finder.findRequiredViewAsType(source, R.id.nv_course_media_video_container_rl, "field 'nvCourseMediaVideoContainerRl'", RelativeLayout.class);
    // A plain ListView here, where the store and comments bindings expect XListView.
    target.nvCourseVideoLv = finder.findRequiredViewAsType(source, R.id.nv_course_video_lv, "field 'nvCourseVideoLv'", ListView.class);
    // The toolbar IDs from here on match the audio screen's binding one for one.
    target.nvMediaToolbarSendCommentEt = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_send_comment_et, "field 'nvMediaToolbarSendCommentEt'", EditText.class);
    target.nvMediaToolbarCommentCountsTv = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_comment_counts_tv, "field 'nvMediaToolbarCommentCountsTv'", TextView.class);
    target.nvMediaToolbarCommentRl = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_comment_rl, "field 'nvMediaToolbarCommentRl'", LinearLayout.class);
    target.nvMediaToolbarPraiseCountsTv = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_praise_counts_tv, "field 'nvMediaToolbarPraiseCountsTv'", TextView.class);
    target.nvMediaToolbarPraiseRl = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_praise_rl, "field 'nvMediaToolbarPraiseRl'", LinearLayout.class);
    target.nvMediaToolbarCollectionCountsTv = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_collection_counts_tv, "field 'nvMediaToolbarCollectionCountsTv'", TextView.class);
    target.nvMediaToolbarCollectRl = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_collect_rl, "field 'nvMediaToolbarCollectRl'", LinearLayout.class);
    target.nvMediaToolbarBtnLl = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_btn_ll, "field 'nvMediaToolbarBtnLl'", LinearLayout.class);
    target.nvMediaToolbarSendBtn = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_send_btn, "field 'nvMediaToolbarSendBtn'", Button.class);
  }

  public void unbind() {
    T target = this.target;
    // Once the first unbind has cleared the target, any repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.statusViewDisable = null;
    target.leftBtn = null;
    target.leftTextBtn = null;
    target.middleTv = null;
    target.rightBtn = null;
    target.rightTextBtn = null;
    target.titleLayoutLl = null;
    target.nvCourseMediaVideoContainerRl = null;
    target.nvCourseVideoLv = null;
    target.nvMediaToolbarSendCommentEt = null;
    target.nvMediaToolbarCommentCountsTv = null;
    target.nvMediaToolbarCommentRl = null;
    target.nvMediaToolbarPraiseCountsTv = null;
    target.nvMediaToolbarPraiseRl = null;
    target.nvMediaToolbarCollectionCountsTv = null;
    target.nvMediaToolbarCollectRl = null;
    target.nvMediaToolbarBtnLl = null;
    target.nvMediaToolbarSendBtn = null;

    // Cleared after the fields, so a later unbind hits the guard above.
    this.target = null;
  }
}
