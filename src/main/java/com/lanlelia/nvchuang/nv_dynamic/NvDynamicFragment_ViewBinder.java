/*
 * Butter Knife binder for NvDynamicFragment that creates an NvDynamicFragmentBinder and returns it
 * as the fragment's Unbinder.
 */
package com.lanlelia.nvchuang.nv_dynamic;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NvDynamicFragment_ViewBinder implements ViewBinder<NvDynamicFragment> {
  @Override public Unbinder bind(Finder finder, NvDynamicFragment target, Object source) {
    return new NvDynamicFragmentBinder<>(target, finder, source);
  }
}
