/*
 * Binds a name TextView and a CustomWebview onto NvCourseInfoFragment. unbind nulls both and the
 * target, and a second unbind throws IllegalStateException.
 */
package com.lanlelia.nvchuang.nv_course;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.CustomWebview;

public class NvCourseInfoFragmentBinding<T extends NvCourseInfoFragment> implements Unbinder {
  protected T target;

  public NvCourseInfoFragmentBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.nvCourseAudioDetailInfoNameTv = finder.findRequiredViewAsType(source, R.id.nv_course_audio_detail_info_name_tv, "field 'nvCourseAudioDetailInfoNameTv'", TextView.class);
    // The view at this ID must be the app's CustomWebview, otherwise the typed lookup fails.
    target.nvCourseAudioDetailInfoWebView = finder.findRequiredViewAsType(source, R.id.nv_course_audio_detail_info_web_view, "field 'nvCourseAudioDetailInfoWebView'", CustomWebview.class);
  }

  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nvCourseAudioDetailInfoNameTv = null;
    target.nvCourseAudioDetailInfoWebView = null;

    this.target = null;
  }
}
