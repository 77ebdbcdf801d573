package com.lanlelia.nvchuang.activity;

import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.a.Finder;
import butterknife.a.ViewBinder;

public final class ApplySetActivity_ViewBinder implements ViewBinder<ApplySetActivity> {
  @Override public Unbinder bind(Finder finder, ApplySetActivity target, Object source) {
    Resources res = finder.getContext(source).getResources();
    return new ApplySetActivity_ViewBinding<>(target, finder, source, res);
  }
}
