package com.lanlelia.nvchuang.nv_course;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;

import com.lanlelia.nvchuang.R;

/**
 * Writes straight into the target's view fields, so those fields must be visible from this
 * package.
 */
public class PayActivityBinding<T extends NvChuangPayActivity> implements Unbinder {
  protected T target;

  public PayActivityBinding(T target, a_2 finder, Object source) {
    this.target = target;

    // Each string names the field being filled. The ids must exist in the layout the source
    // provides.
    target.statusViewDisable = finder.a(source, R.id.status_view_disable, "field 'statusViewDisable'");
    // Every other lookup passes the expected widget class, so each field must have that type or a
    // supertype.
    target.leftBtn = finder.a(source, R.id.left_btn, "field 'leftBtn'", Button.class);
    target.leftTextBtn = finder.a(source, R.id.left_text_btn, "field 'leftTextBtn'", Button.class);
    target.middleTv = finder.a(source, R.id.middle_tv, "field 'middleTv'", TextView.class);
    target.rightBtn = finder.a(source, R.id.right_btn, "field 'rightBtn'", Button.class);
    target.rightTextBtn = finder.a(source, R.id.right_text_btn, "field 'rightTextBtn'", Button.class);
    target.titleLayoutLl = finder.a(source, R.id.title_layout_ll, "field 'titleLayoutLl'", LinearLayout.class);
    target.payLv = finder.a(source, R.id.pay_lv, "field 'payLv'", ListView.class);
    target.loadingLayout = finder.a(source, R.id.loading_layout, "field 'loadingLayout'", LinearLayout.class);
    target.failTxt = finder.a(source, R.id.fail_txt, "field 'failTxt'", TextView.class);
    target.reloadTxt = finder.a(source, R.id.reload_txt, "field 'reloadTxt'", TextView.class);
    target.loadingFailLayout = finder.a(source, R.id.loading_fail_layout, "field 'loadingFailLayout'", LinearLayout.class);
  }
}
