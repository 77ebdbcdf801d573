/*
 * Binds the course detail activity's views by resource id and releases them again through
 * Butterknife's Unbinder contract. Besides the title bar, tabs, pager, comment toolbar and loading
 * views shared with the other course screens, it binds an audio player block, a third tab button,
 * a price and buy row, and both an audio and a video container. Every lookup runs in the
 * constructor through the supplied Finder, so the activity's layout must already hold every id,
 * including views that may start hidden. unbind() nulls each field and then the target, so the
 * object can be unbound once and is then spent. Adding or removing a view means editing both lists
 * in step.
 */
package com.lanlelia.nvchuang.nv_course;

import android.support.annotation.CallSuper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.NvMediaRelativeLayout;
import com.lanlelia.nvchuang.common.tab.SlidingTabLayout;

/**
 * T may be NvChuangCourseDetailActivity or a subclass of it. The binding touches only the fields
 * declared on that class.
 */
public class NvChuangCourseDetailActivityBinding<T extends NvChuangCourseDetailActivity> implements Unbinder {
  /**
   * Refers to the activity until unbind() runs and is null after it. A subclass binding can read
   * it because it is protected.
   */
  protected T target;

  /**
   * Each line below passes the finder an id, a description used in the failure message and, for
   * typed fields, the class to cast to. The constructor therefore succeeds only when all of them
   * resolve.
   */
  public NvChuangCourseDetailActivityBinding(T target, Finder finder, Object source) {
    // Saved before the lookups, so fields bound before a failing lookup remain assigned on the
    // activity.
    this.target = target;

    // statusViewDisable, like line further down, uses the untyped lookup, so no class is enforced
    // for it.
    target.statusViewDisable = finder.findRequiredView(source, R.id.status_view_disable, "field 'statusViewDisable'");
    target.leftBtn = finder.findRequiredViewAsType(source, R.id.left_btn, "field 'leftBtn'", Button.class);
    target.leftTextBtn = finder.findRequiredViewAsType(source, R.id.left_text_btn, "field 'leftTextBtn'", Button.class);
    target.middleTv = finder.findRequiredViewAsType(source, R.id.middle_tv, "field 'middleTv'", TextView.class);
    target.rightBtn = finder.findRequiredViewAsType(source, R.id.right_btn, "field 'rightBtn'", Button.class);
    target.rightTextBtn = finder.findRequiredViewAsType(source, R.id.right_text_btn, "field 'rightTextBtn'", Button.class);
    target.titleLayoutLl = finder.findRequiredViewAsType(source, R.id.title_layout_ll, "field 'titleLayoutLl'", LinearLayout.class);
    // The audio block starts here: picture, start button, progress bar, seek bar, current and
    // total time labels, and the control row and container that hold them. All are required views.
    target.nvCourseAudioDetailPicIv = finder.findRequiredViewAsType(source, R.id.nv_course_audio_detail_pic_iv, "field 'nvCourseAudioDetailPicIv'", ImageView.class);
    target.nvCourseAudioStartBtn = finder.findRequiredViewAsType(source, R.id.nv_course_audio_start_btn, "field 'nvCourseAudioStartBtn'", Button.class);
    // ProgressBar and SeekBar are checked separately. A layout that swaps one class for the other
    // under these ids makes construction throw.
    target.nvCourseAudioDetailPlayProgressBar = finder.findRequiredViewAsType(source, R.id.nv_course_audio_detail_play_progress_bar, "field 'nvCourseAudioDetailPlayProgressBar'", ProgressBar.class);
    target.nvCourseAudioDetailSeekBar = finder.findRequiredViewAsType(source, R.id.nv_course_audio_detail_seek_bar, "field 'nvCourseAudioDetailSeekBar'", SeekBar.class);
    target.nvCourseAudioDetailCurrTimeTv = finder.findRequiredViewAsType(source, R.id.nv_course_audio_detail_curr_time_tv, "field 'nvCourseAudioDetailCurrTimeTv'", TextView.class);
    target.nvCourseAudioDetailTotalTimeTv = finder.findRequiredViewAsType(source, R.id.nv_course_audio_detail_total_time_tv, "field 'nvCourseAudioDetailTotalTimeTv'", TextView.class);
    target.nvCourseAudioDetailControlLl = finder.findRequiredViewAsType(source, R.id.nv_course_audio_detail_control_ll, "field 'nvCourseAudioDetailControlLl'", LinearLayout.class);
    target.nvCourseAudioContainerRl = finder.findRequiredViewAsType(source, R.id.nv_course_audio_container_rl, "field 'nvCourseAudioContainerRl'", RelativeLayout.class);
    // A back button separate from the title bar's leftBtn. Both are required, so the layout needs
    // both ids.
    target.nvMediaDetailBackBtn = finder.findRequiredViewAsType(source, R.id.nv_media_detail_back_btn, "field 'nvMediaDetailBackBtn'", Button.class);
    target.nvCourseTabFirstRb = finder.findRequiredViewAsType(source, R.id.nv_course_tab_first_rb, "field 'nvCourseTabFirstRb'", RadioButton.class);
    target.nvCourseTabSecondRb = finder.findRequiredViewAsType(source, R.id.nv_course_tab_second_rb, "field 'nvCourseTabSecondRb'", RadioButton.class);
    target.nvCourseTabRg = finder.findRequiredViewAsType(source, R.id.nv_course_tab_rg, "field 'nvCourseTabRg'", RadioGroup.class);
    // An untyped lookup like statusViewDisable: any view with this id is accepted without a cast
    // check.
    target.line = finder.findRequiredView(source, R.id.line, "field 'line'");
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
    target.loadingLayout = finder.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LinearLayout.class);
    target.failTxt = finder.findRequiredViewAsType(source, R.id.fail_txt, "field 'failTxt'", TextView.class);
    target.reloadTxt = finder.findRequiredViewAsType(source, R.id.reload_txt, "field 'reloadTxt'", TextView.class);
    target.loadingFailLayout = finder.findRequiredViewAsType(source, R.id.loading_fail_layout, "field 'loadingFailLayout'", LinearLayout.class);
    // The audio main container is an NvMediaRelativeLayout, like the main container in the other
    // course bindings. The cast check rejects a plain RelativeLayout here.
    target.nvCourseAudioMainRl = finder.findRequiredViewAsType(source, R.id.nv_course_audio_main_rl, "field 'nvCourseAudioMainRl'", NvMediaRelativeLayout.class);
    // A third tab button that the text and video bindings do not bind, so this layout must contain
    // it in addition to the first two.
    target.nvCourseTabThirdRb = finder.findRequiredViewAsType(source, R.id.nv_course_tab_third_rb, "field 'nvCourseTabThirdRb'", RadioButton.class);
    // A video container is bound even on this screen, next to the audio container above, so both
    // ids must exist in the same layout.
    target.nvCourseMediaVideoContainerRl = finder.findRequiredViewAsType(source, R.id.nv_course_media_video_container_rl, "field 'nvCourseMediaVideoContainerRl'", RelativeLayout.class);
    target.nvChuangCourseDetailHeadIv = finder.findRequiredViewAsType(source, R.id.nv_chuang_course_detail_head_iv, "field 'nvChuangCourseDetailHeadIv'", ImageView.class);
    // The price label and buy button are required views, so the layout must contain them whatever
    // state the screen starts in.
    target.nvCourseDetailPriceTv = finder.findRequiredViewAsType(source, R.id.nv_course_detail_price_tv, "field 'nvCourseDetailPriceTv'", TextView.class);
    target.nvCourseDetailBuyBtn = finder.findRequiredViewAsType(source, R.id.nv_course_detail_buy_btn, "field 'nvCourseDetailBuyBtn'", Button.class);
    // lineIv and lineHsv are distinct from the untyped line view above. lineIv must be an
    // ImageView and lineHsv a HorizontalScrollView.
    target.lineIv = finder.findRequiredViewAsType(source, R.id.line_iv, "field 'lineIv'", ImageView.class);
    target.lineHsv = finder.findRequiredViewAsType(source, R.id.line_hsv, "field 'lineHsv'", HorizontalScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied into a local so that the guard and the field writes all act on one reference.
    T target = this.target;
    // The exception signals a repeated unbind. No field is modified before it is thrown.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The clearing order mirrors the binding order. Only completeness matters: any field skipped
    // here keeps its view after unbind().
    target.statusViewDisable = null;
    target.leftBtn = null;
    target.leftTextBtn = null;
    target.middleTv = null;
    target.rightBtn = null;
    target.rightTextBtn = null;
    target.titleLayoutLl = null;
    // The audio player views are released here, in the same order they were bound.
    target.nvCourseAudioDetailPicIv = null;
    target.nvCourseAudioStartBtn = null;
    target.nvCourseAudioDetailPlayProgressBar = null;
    target.nvCourseAudioDetailSeekBar = null;
    target.nvCourseAudioDetailCurrTimeTv = null;
    target.nvCourseAudioDetailTotalTimeTv = null;
    target.nvCourseAudioDetailControlLl = null;
    target.nvCourseAudioContainerRl = null;
    target.nvMediaDetailBackBtn = null;
    target.nvCourseTabFirstRb = null;
    target.nvCourseTabSecondRb = null;
    target.nvCourseTabRg = null;
    target.line = null;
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
    // The fields bound last, from the audio main container to the scroll view, are released last,
    // in the same order as in the constructor.
    target.nvCourseAudioMainRl = null;
    target.nvCourseTabThirdRb = null;
    target.nvCourseMediaVideoContainerRl = null;
    target.nvChuangCourseDetailHeadIv = null;
    target.nvCourseDetailPriceTv = null;
    target.nvCourseDetailBuyBtn = null;
    target.lineIv = null;
    target.lineHsv = null;

    // Nulling the target last marks the binding spent, so any later unbind() call fails at the
    // guard.
    this.target = null;
  }
}
