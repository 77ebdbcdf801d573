/*
 * Attaches the wallet screen's views to the activity's fields. The constructor looks up each one
 * by id in source, and unbind clears them all. The six title bar ids and the four loading ids are
 * the same ones the purchase records binder uses, so both layouts must carry them. unbind works
 * once: a second call throws IllegalStateException.
 */
package com.lanlelia.nvchuang.nv_me;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lanlelia.nvchuang.R;

/**
 * Binds the wallet screen: title bar, balance, the four recharge buttons and the loading views.
 */
public class NvMyBalanceActivityUnbinder<T extends NvMyBalanceActivity> implements Unbinder {
    protected T target;

    public NvMyBalanceActivityUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        // findRequiredView does no cast, so statusViewDisable is held as a plain View of any type.
        target.statusViewDisable = finder.findRequiredView(source, R.id.status_view_disable, "field 'statusViewDisable'");
        // From here to titleLayoutLl are the shared title bar views. The left and right sides each
        // have an icon button and a text button.
        target.leftBtn = finder.findRequiredViewAsType(source, R.id.left_btn, "field 'leftBtn'", Button.class);
        target.leftTextBtn = finder.findRequiredViewAsType(source, R.id.left_text_btn, "field 'leftTextBtn'", Button.class);
        target.middleTv = finder.findRequiredViewAsType(source, R.id.middle_tv, "field 'middleTv'", TextView.class);
        target.rightBtn = finder.findRequiredViewAsType(source, R.id.right_btn, "field 'rightBtn'", Button.class);
        target.rightTextBtn = finder.findRequiredViewAsType(source, R.id.right_text_btn, "field 'rightTextBtn'", Button.class);
        target.titleLayoutLl = finder.findRequiredViewAsType(source, R.id.title_layout_ll, "field 'titleLayoutLl'", LinearLayout.class);
        // This text view shows the balance.
        target.nvMyBalanceValueTv = finder.findRequiredViewAsType(source, R.id.nv_my_balance_value_tv, "field 'nvMyBalanceValueTv'", TextView.class);
        // The four recharge buttons are told apart only by their ids. Which amount each one stands
        // for is set by the activity.
        target.nvMyBalanceFirstRechargeBtn = finder.findRequiredViewAsType(source, R.id.nv_my_balance_first_recharge_btn, "field 'nvMyBalanceFirstRechargeBtn'", Button.class);
        target.nvMyBalanceSecondRechargeBtn = finder.findRequiredViewAsType(source, R.id.nv_my_balance_second_recharge_btn, "field 'nvMyBalanceSecondRechargeBtn'", Button.class);
        target.nvMyBalanceThirdRechargeBtn = finder.findRequiredViewAsType(source, R.id.nv_my_balance_third_recharge_btn, "field 'nvMyBalanceThirdRechargeBtn'", Button.class);
        target.nvMyBalanceFourthRechargeBtn = finder.findRequiredViewAsType(source, R.id.nv_my_balance_fourth_recharge_btn, "field 'nvMyBalanceFourthRechargeBtn'", Button.class);
        // These are the loading views. loadingLayout shows while loading. failTxt and reloadTxt
        // sit in loadingFailLayout, which shows when loading fails.
        target.loadingLayout = finder.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LinearLayout.class);
        target.failTxt = finder.findRequiredViewAsType(source, R.id.fail_txt, "field 'failTxt'", TextView.class);
        target.reloadTxt = finder.findRequiredViewAsType(source, R.id.reload_txt, "field 'reloadTxt'", TextView.class);
        target.loadingFailLayout = finder.findRequiredViewAsType(source, R.id.loading_fail_layout, "field 'loadingFailLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // If unbind has already run, target is null and this call throws instead of clearing
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Each field bound above is set to null here. A field added to the constructor also needs
        // a line in this list, or the activity keeps that view after unbinding.
        target.statusViewDisable = null;
        target.leftBtn = null;
        target.leftTextBtn = null;
        target.middleTv = null;
        target.rightBtn = null;
        target.rightTextBtn = null;
        target.titleLayoutLl = null;
        target.nvMyBalanceValueTv = null;
        target.nvMyBalanceFirstRechargeBtn = null;
        target.nvMyBalanceSecondRechargeBtn = null;
        target.nvMyBalanceThirdRechargeBtn = null;
        target.nvMyBalanceFourthRechargeBtn = null;
        target.loadingLayout = null;
        target.failTxt = null;
        target.reloadTxt = null;
        target.loadingFailLayout = null;

        // Clearing target makes any later unbind hit the guard above.
        this.target = null;
    }
}
