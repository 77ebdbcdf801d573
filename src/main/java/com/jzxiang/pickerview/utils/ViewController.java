/*
 * Animation listener that detaches a view from its parent once an animation ends; its start and
 * repeat callbacks do nothing.
 */
package com.jzxiang.pickerview.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public class ViewController implements Animation.AnimationListener {

    ViewGroup parent;
    View view;

    @Override
    public void onAnimationStart(final Animation animation) {
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // Posting defers the removal to a later pass of the UI message queue instead of changing
        // the view hierarchy inside the animation callback.
        parent.post(new Runnable() {
            @Override
            public void run() {
                parent.removeView(view);
            }
        });

    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
}
