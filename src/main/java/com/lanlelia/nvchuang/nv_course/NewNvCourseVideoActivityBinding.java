/*
 * Binds the views of a NewNvCourseVideoActivity to its fields by resource id and releases them
 * again, following Butterknife's Unbinder contract. All lookups happen in the constructor through
 * the given Finder against source, so the views must exist before this object is created. A
 * missing id or a view of the wrong class stops construction with an exception instead of leaving
 * a null field. unbind() reverses the constructor field by field and then drops the target, which
 * makes a second unbind() call fail. The set of fields matches the text binding except that a
 * RelativeLayout video container takes the place of the header picture.
 */
package com.lanlelia.nvchuang.nv_course;

import android.support.annotation.CallSuper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.NvMediaRelativeLayout;
import com.lanlelia.nvchuang.common.tab.SlidingTabLayout;

/**
 * T is bounded by NewNvCourseVideoActivity, so subclasses of that activity can reuse this binding
 * for the fields they inherit.
 */
public class NewNvCourseVideoActivityBinding<T extends NewNvCourseVideoActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind() completes. Its null state is what the guard in
   * unbind() checks.
   */
  protected T target;

  /**
   * The finder decides how source is searched. The constructor only supplies an id, a field
   * description for error messages and, for typed fields, the expected class.
   */
  public NewNvCourseVideoActivityBinding(T target, Finder finder, Object source) {
    // Assigned first, so a lookup that throws part way leaves the earlier fields bound on the
    // activity.
    this.target = target;

    // Uses the untyped lookup, so any view with this id satisfies it, whatever its class.
    target.statusViewDisable = finder.findRequiredView(source, R.id.status_view_disable, "field 'statusViewDisable'");
    target.leftBtn = finder.findRequiredViewAsType(source, R.id.left_btn, "field 'leftBtn'", Button.class);
    target.leftTextBtn = finder.findRequiredViewAsType(source, R.id.left_text_btn, "field 'leftTextBtn'", Button.class);
    target.middleTv = finder.findRequiredViewAsType(source, R.id.middle_tv, "field 'middleTv'", TextView.class);
    target.rightBtn = finder.findRequiredViewAsType(source, R.id.right_btn, "field 'rightBtn'", Button.class);
    target.rightTextBtn = finder.findRequiredViewAsType(source, R.id.right_text_btn, "field 'rightTextBtn'", Button.class);
    target.titleLayoutLl = finder.findRequiredViewAsType(source, R.id.title_layout_ll, "field 'titleLayoutLl'", LinearLayout.class);
    // This RelativeLayout container is the field that sets this binding apart from the text
    // variant, which binds an ImageView at this point instead.
    target.nvCourseMediaVideoContainerRl = finder.findRequiredViewAsType(source, R.id.nv_course_media_video_container_rl, "field 'nvCourseMediaVideoContainerRl'", RelativeLayout.class);
    target.nvCourseSlidingTab = finder.findRequiredViewAsType(source, R.id.nv_course_sliding_tab, "field 'nvCourseSlidingTab'", SlidingTabLayout.class);
    target.vp = finder.findRequiredViewAsType(source, R.id.vp, "field 'vp'", ViewPager.class);
    target.nvMediaToolbarSendCommentEt = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_send_comment_et, "field 'nvMediaToolbarSendCommentEt'", EditText.class);
    target.nvMediaToolbarCommentCountsTv = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_comment_counts_tv, "field 'nvMediaToolbarCommentCountsTv'", TextView.class);
    target.nvMediaToolbarCommentRl = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_comment_rl, "field 'nvMediaToolbarCommentRl'", LinearLayout.class);
    target.nvMediaToolbarPraiseIv = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_praise_iv, "field 'nvMediaToolbarPraiseIv'", ImageView.class);
    target.nvMediaToolbarPraiseCountsTv = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_praise_counts_tv, "field 'nvMediaToolbarPraiseCountsTv'", TextView.class);
    target.nvMediaToolbarPraiseRl = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_praise_rl, "field 'nvMediaToolbarPraiseRl'", LinearLayout.class);
    target.nvMediaToolbarCollectIv = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_collect_iv, "field 'nvMediaToolbarCollectIv'", ImageView.class);
    target.nvMediaToolbarCollectionCountsTv = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_collection_counts_tv, "field 'nvMediaToolbarCollectionCountsTv'", TextView.class);
    target.nvMediaToolbarCollectRl = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_collect_rl, "field 'nvMediaToolbarCollectRl'", LinearLayout.class);
    target.nvMediaToolbarBtnLl = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_btn_ll, "field 'nvMediaToolbarBtnLl'", LinearLayout.class);
    target.nvMediaToolbarSendBtn = finder.findRequiredViewAsType(source, R.id.nv_media_toolbar_send_btn, "field 'nvMediaToolbarSendBtn'", Button.class);
    // Declared as NvMediaRelativeLayout, so the view under this id must be that class or a
    // subclass, or the cast check throws.
    target.nvCourseVideoMainRl = finder.findRequiredViewAsType(source, R.id.nv_course_video_main_rl, "field 'nvCourseVideoMainRl'", NvMediaRelativeLayout.class);
    target.nvCourseTabFirstRb = finder.findRequiredViewAsType(source, R.id.nv_course_tab_first_rb, "field 'nvCourseTabFirstRb'", RadioButton.class);
    target.nvCourseTabSecondRb = finder.findRequiredViewAsType(source, R.id.nv_course_tab_second_rb, "field 'nvCourseTabSecondRb'", RadioButton.class);
    target.nvCourseTabRg = finder.findRequiredViewAsType(source, R.id.nv_course_tab_rg, "field 'nvCourseTabRg'", RadioGroup.class);
    // The loading and failure views are looked up like every other field; they are required, so
    // the layout must contain them even if they start hidden.
    target.loadingLayout = finder.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LinearLayout.class);
    target.failTxt = finder.findRequiredViewAsType(source, R.id.fail_txt, "field 'failTxt'", TextView.class);
    target.reloadTxt = finder.findRequiredViewAsType(source, R.id.reload_txt, "field 'reloadTxt'", TextView.class);
    target.loadingFailLayout = finder.findRequiredViewAsType(source, R.id.loading_fail_layout, "field 'loadingFailLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy keeps the guard and the writes consistent even though this.target is changed at
    // the end.
    T target = this.target;
    // The exception marks a repeated call. It is thrown before any field is touched, so a second
    // call changes nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Each field bound above is nulled here. A field added to the constructor but not to this list
    // would keep its view after unbinding.
    target.statusViewDisable = null;
    target.leftBtn = null;
    target.leftTextBtn = null;
    target.middleTv = null;
    target.rightBtn = null;
    target.rightTextBtn = null;
    target.titleLayoutLl = null;
    target.nvCourseMediaVideoContainerRl = null;
    target.nvCourseSlidingTab = null;
    target.vp = null;
    target.nvMediaToolbarSendCommentEt = null;
    target.nvMediaToolbarCommentCountsTv = null;
    target.nvMediaToolbarCommentRl = null;
    target.nvMediaToolbarPraiseIv = null;
    target.nvMediaToolbarPraiseCountsTv = null;
    target.nvMediaToolbarPraiseRl = null;
    target.nvMediaToolbarCollectIv = null;
    target.nvMediaToolbarCollectionCountsTv = null;
    target.nvMediaToolbarCollectRl = null;
    target.nvMediaToolbarBtnLl = null;
    target.nvMediaToolbarSendBtn = null;
    target.nvCourseVideoMainRl = null;
    target.nvCourseTabFirstRb = null;
    target.nvCourseTabSecondRb = null;
    target.nvCourseTabRg = null;
    target.loadingLayout = null;
    target.failTxt = null;
    target.reloadTxt = null;
    target.loadingFailLayout = null;

    // Set only after the fields are cleared, so the guard above trips on every later call.
    this.target = null;
  }
}
