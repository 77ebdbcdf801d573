/*
 * Connects NvMyBalanceActivity to ButterKnife binding by passing the finder, activity and source
 * to a new NvMyBalanceActivityUnbinder, which it returns.
 */
package com.lanlelia.nvchuang.nv_me;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NvMyBalanceActivity_ViewBinder implements ViewBinder<NvMyBalanceActivity> {
    @Override
    public Unbinder bind(Finder finder, NvMyBalanceActivity activity, Object source) {
        return new NvMyBalanceActivityUnbinder<>(activity, finder, source);
    }
}
