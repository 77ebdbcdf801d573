/*
 * Connects an ApplySetActivity to its layout. The constructor looks up eight views from source,
 * stores them in the target's fields, and reads two strings into title and rightBtnName. unbind
 * clears those view fields and may run only once per binding.
 */
package com.lanlelia.nvchuang.activity;

import android.content.res.Resources;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.lanlelia.nvchuang.R;

public class ApplySetActivityBinding<T extends ApplySetActivity> implements Unbinder {
  protected T target;

  public ApplySetActivityBinding(T target, butterknife.internal.Finder finder, Object source, Resources res) {
    this.target = target;

    // Each lookup is required, so binding fails if the layout lacks one of these ids or the view
    // has another type. The quoted text names the field in that error.
    target.left_btn = finder.findRequiredViewAsType(source, R.id.left_btn, "field 'left_btn'", Button.class);
    target.middle_tv = finder.findRequiredViewAsType(source, R.id.middle_tv, "field 'middle_tv'", TextView.class);
    target.right_btn = finder.findRequiredViewAsType(source, R.id.right_btn, "field 'right_btn'", Button.class);
    target.right_text_btn = finder.findRequiredViewAsType(source, R.id.right_text_btn, "field 'right_text_btn'", Button.class);
    target.activity_apply_set_phone_ll = finder.findRequiredViewAsType(source, R.id.activity_apply_set_phone_ll, "field 'activity_apply_set_phone_ll'", LinearLayout.class);
    target.activity_apply_set_phone_cb = finder.findRequiredViewAsType(source, R.id.activity_apply_set_phone_cb, "field 'activity_apply_set_phone_cb'", CheckBox.class);
    target.activity_apply_set_add_btn = finder.findRequiredViewAsType(source, R.id.activity_apply_set_add_btn, "field 'activity_apply_set_add_btn'", Button.class);
    target.activity_apply_set_add_ll = finder.findRequiredViewAsType(source, R.id.activity_apply_set_add_ll, "field 'activity_apply_set_add_ll'", LinearLayout.class);

    // The strings are read once, at bind time.
    target.title = res.getString(R.string.activity_apply_set_title);
    target.rightBtnName = res.getString(R.string.activity_apply_set_right_btn);
  }

  @Override public void unbind() {
    T target = this.target;
    // target is cleared before the fields, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view references are released; title and rightBtnName keep their strings.
    target.left_btn = null;
    target.middle_tv = null;
    target.right_btn = null;
    target.right_text_btn = null;
    target.activity_apply_set_phone_ll = null;
    target.activity_apply_set_phone_cb = null;
    target.activity_apply_set_add_btn = null;
    target.activity_apply_set_add_ll = null;
  }
}
