/*
 * Creates the ApplySetActivityBinding that binds the annotated views and strings of
 * ApplySetActivity, passing it the target, finder, source and the source's resources.
 */
package com.lanlelia.nvchuang.activity;

import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ApplySetActivity_ViewBinder implements ViewBinder<ApplySetActivity> {
  @Override public Unbinder bind(Finder finder, ApplySetActivity target, Object source) {
    Resources res = finder.getContext(source).getResources();
    return new ApplySetActivityBinding<>(target, finder, source, res);
  }
}
