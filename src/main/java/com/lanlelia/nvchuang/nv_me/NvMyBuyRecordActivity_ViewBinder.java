/*
 * Connects NvMyBuyRecordActivity to ButterKnife binding by passing the finder, activity and source
 * to a new NvMyBuyRecordActivityUnbinder, which it returns.
 */
package com.lanlelia.nvchuang.nv_me;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NvMyBuyRecordActivity_ViewBinder implements ViewBinder<NvMyBuyRecordActivity> {
    @Override
    public Unbinder bind(Finder finder, NvMyBuyRecordActivity activity, Object source) {
        return new NvMyBuyRecordActivityUnbinder<>(activity, finder, source);
    }
}
