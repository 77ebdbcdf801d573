/*
 * Binds the store course detail screen onto NvCourseStoreDetailActivity: the title bar, a
 * CustomWebview, price text and buy button, text, audio and video buttons, and the loading and
 * failure views. The constructor resolves the IDs in order through the Finder and throws at the
 * first one that is missing or has the wrong type. unbind nulls the same fields and then the
 * target, so a second unbind throws.
 */
package com.lanlelia.nvchuang.nv_course;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.CustomWebview;

public class NvCourseStoreDetailActivityBinding<T extends NvCourseStoreDetailActivity> implements Unbinder {
  protected T target;

  public NvCourseStoreDetailActivityBinding(T target, Finder finder, Object source) {
    this.target = target;

    // A plain View lookup with no cast, so a view of any type is accepted at this ID.
    target.statusViewDisable = finder.findRequiredView(source, R.id.status_view_disable, "field 'statusViewDisable'");
    // The title bar IDs from here through titleLayoutLl are also bound by the audio, video and
    // my-course detail bindings.
    target.leftBtn = finder.findRequiredViewAsType(source, R.id.left_btn, "field 'leftBtn'", Button.class);
    target.leftTextBtn = finder.findRequiredViewAsType(source, R.id.left_text_btn, "field 'leftTextBtn'", Button.class);
    target.middleTv = finder.findRequiredViewAsType(source, R.id.middle_tv, "field 'middleTv'", TextView.class);
    target.rightBtn = finder.findRequiredViewAsType(source, R.id.right_btn, "field 'rightBtn'", Button.class);
    target.rightTextBtn = finder.findRequiredViewAsType(source, R.id.right_text_btn, "field 'rightTextBtn'", Button.class);
    target.titleLayoutLl = finder.findRequiredViewAsType(source, R.id.title_layout_ll, "field 'titleLayoutLl'", LinearLayout.class);
    target.nvCourseDetailWebView = finder.findRequiredViewAsType(source, R.id.nv_course_detail_web_view, "field 'nvCourseDetailWebView'", CustomWebview.class);
    target.nvCourseDetailPriceTv = finder.findRequiredViewAsType(source, R.id.nv_course_detail_price_tv, "field 'nvCourseDetailPriceTv'", TextView.class);
    target.nvCourseDetailBuyBtn = finder.findRequiredViewAsType(source, R.id.nv_course_detail_buy_btn, "field 'nvCourseDetailBuyBtn'", Button.class);
    // These three button IDs are also bound by NvMyCourseDetailActivityBinding, so both layouts
    // must hold Buttons under them.
    target.nvMyCourseDetailTextBtn = finder.findRequiredViewAsType(source, R.id.nv_my_course_detail_text_btn, "field 'nvMyCourseDetailTextBtn'", Button.class);
    target.nvMyCourseDetailAudioBtn = finder.findRequiredViewAsType(source, R.id.nv_my_course_detail_audio_btn, "field 'nvMyCourseDetailAudioBtn'", Button.class);
    target.nvMyCourseDetailVideoBtn = finder.findRequiredViewAsType(source, R.id.nv_my_course_detail_video_btn, "field 'nvMyCourseDetailVideoBtn'", Button.class);
    // The loading and failure IDs also appear in the course fragment bindings; each lookup
    // searches only this source, so the shared IDs do not clash.
    target.loadingLayout = finder.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LinearLayout.class);
    target.failTxt = finder.findRequiredViewAsType(source, R.id.fail_txt, "field 'failTxt'", TextView.class);
    target.reloadTxt = finder.findRequiredViewAsType(source, R.id.reload_txt, "field 'reloadTxt'", TextView.class);
    target.loadingFailLayout = finder.findRequiredViewAsType(source, R.id.loading_fail_layout, "field 'loadingFailLayout'", LinearLayout.class);
  }

  public void unbind() {
    T target = this.target;
    // The target is null after the first unbind, so a repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.statusViewDisable = null;
    target.leftBtn = null;
    target.leftTextBtn = null;
    target.middleTv = null;
    target.rightBtn = null;
    target.rightTextBtn = null;
    target.titleLayoutLl = null;
    target.nvCourseDetailWebView = null;
    target.nvCourseDetailPriceTv = null;
    target.nvCourseDetailBuyBtn = null;
    target.nvMyCourseDetailTextBtn = null;
    target.nvMyCourseDetailAudioBtn = null;
    target.nvMyCourseDetailVideoBtn = null;
    target.loadingLayout = null;
    target.failTxt = null;
    target.reloadTxt = null;
    target.loadingFailLayout = null;

    // Cleared last, so the guard above catches any further unbind.
    this.target = null;
  }
}
