package com.lanlelia.nvchuang.common;

/**
 * When run, passes the LoopView's current selected index to that view's loopListener, which must
 * not be null.
 */
final class LoopRunnable implements Runnable {
    final LoopView loopView;

    LoopRunnable(LoopView loopView) {
        this.loopView = loopView;
    }

    @Override
    public final void run() {
        LoopListener loopListener = loopView.loopListener;
        int index = LoopView.getSelectedIndex(loopView);
        loopView.arrayList.get(index);
        loopListener.onItemSelected(index);
    }
}
