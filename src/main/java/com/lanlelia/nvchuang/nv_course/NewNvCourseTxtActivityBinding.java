/*
 * Connects each view field of a NewNvCourseTxtActivity to the view with the matching resource id
 * under a given source, and later clears those fields, using Butterknife's Unbinder contract. The
 * constructor runs every lookup at once through the supplied Finder, so the layout must already be
 * inflated and reachable from source when it is called. Between construction and unbind() the
 * activity's fields point at live views. unbind() sets them back to null and forgets the target,
 * so it can succeed only once per instance. The field list is fixed here, so a field added to the
 * activity or an id renamed in the layout must be mirrored in both the constructor and unbind().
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
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.NvMediaRelativeLayout;
import com.lanlelia.nvchuang.common.tab.SlidingTabLayout;

/**
 * T lets one binding serve NewNvCourseTxtActivity or any subclass of it, because only the fields
 * declared on NewNvCourseTxtActivity are read or written.
 */
public class NewNvCourseTxtActivityBinding<T extends NewNvCourseTxtActivity> implements Unbinder {
  /**
   * Holds the activity until unbind() and is null afterwards; that null is the only marker that
   * the binding is spent. It is protected so a subclass binding can reach it before calling
   * super.unbind().
   */
  protected T target;

  /**
   * source is whatever the finder searches for ids. Each lookup below throws instead of leaving a
   * field null when its id cannot be found.
   */
  public NewNvCourseTxtActivityBinding(T target, Finder finder, Object source) {
    // Stored before any lookup runs, so if a later lookup throws, the fields already assigned stay
    // set on the activity.
    this.target = target;

    // findRequiredView performs no type check, so any view carrying this id is accepted. The
    // quoted text only names the field in the exception that a failed lookup raises.
    target.statusViewDisable = finder.findRequiredView(source, R.id.status_view_disable, "field 'statusViewDisable'");
    // The typed lookups also cast to the class given last. If a view of another type sits under
    // the id, the constructor throws rather than binding a wrong object.
    target.leftBtn = finder.findRequiredViewAsType(source, R.id.left_btn, "field 'leftBtn'", Button.class);
    target.leftTextBtn = finder.findRequiredViewAsType(source, R.id.left_text_btn, "field 'leftTextBtn'", Button.class);
    target.middleTv = finder.findRequiredViewAsType(source, R.id.middle_tv, "field 'middleTv'", TextView.class);
    target.rightBtn = finder.findRequiredViewAsType(source, R.id.right_btn, "field 'rightBtn'", Button.class);
    target.rightTextBtn = finder.findRequiredViewAsType(source, R.id.right_text_btn, "field 'rightTextBtn'", Button.class);
    target.titleLayoutLl = finder.findRequiredViewAsType(source, R.id.title_layout_ll, "field 'titleLayoutLl'", LinearLayout.class);
    // This screen binds a header ImageView here and, unlike the video binding, has no video
    // container field.
    target.nvCourseTxtDetailPicIv = finder.findRequiredViewAsType(source, R.id.nv_course_txt_detail_pic_iv, "field 'nvCourseTxtDetailPicIv'", ImageView.class);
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
    // Each lookup is independent and writes only its own field, so the order of these assignments
    // does not change the result.
    target.loadingLayout = finder.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LinearLayout.class);
    target.failTxt = finder.findRequiredViewAsType(source, R.id.fail_txt, "field 'failTxt'", TextView.class);
    target.reloadTxt = finder.findRequiredViewAsType(source, R.id.reload_txt, "field 'reloadTxt'", TextView.class);
    target.loadingFailLayout = finder.findRequiredViewAsType(source, R.id.loading_fail_layout, "field 'loadingFailLayout'", LinearLayout.class);
    target.nvCourseVideoMainRl = finder.findRequiredViewAsType(source, R.id.nv_course_video_main_rl, "field 'nvCourseVideoMainRl'", NvMediaRelativeLayout.class);
    target.nvCourseTabFirstRb = finder.findRequiredViewAsType(source, R.id.nv_course_tab_first_rb, "field 'nvCourseTabFirstRb'", RadioButton.class);
    target.nvCourseTabSecondRb = finder.findRequiredViewAsType(source, R.id.nv_course_tab_second_rb, "field 'nvCourseTabSecondRb'", RadioButton.class);
    target.nvCourseTabRg = finder.findRequiredViewAsType(source, R.id.nv_course_tab_rg, "field 'nvCourseTabRg'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Read into a local so that the null check and every write below use the same reference.
    T target = this.target;
    // A second call throws instead of passing silently, because the first call ends by nulling
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field assigned in the constructor must also be cleared here, or the activity keeps
    // holding that view after unbind().
    target.statusViewDisable = null;
    target.leftBtn = null;
    target.leftTextBtn = null;
    target.middleTv = null;
    target.rightBtn = null;
    target.rightTextBtn = null;
    target.titleLayoutLl = null;
    target.nvCourseTxtDetailPicIv = null;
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
    target.loadingLayout = null;
    target.failTxt = null;
    target.reloadTxt = null;
    target.loadingFailLayout = null;
    target.nvCourseVideoMainRl = null;
    target.nvCourseTabFirstRb = null;
    target.nvCourseTabSecondRb = null;
    target.nvCourseTabRg = null;

    // Cleared last, so the binding counts as spent only after all of its fields are released.
    this.target = null;
  }
}
