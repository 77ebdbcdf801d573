package com.lanlelia.nvchuang.chat;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * With a translucent status bar the window no longer shrinks for the soft keyboard. This keeps the
 * content view's height equal to the part of the window left visible, so the input bar stays above
 * the keyboard.
 */
public class KeyboardResizeHelper {

	private final View contentView;
	private int lastVisibleHeight;

	public static void attach(Activity activity) {
		new KeyboardResizeHelper(activity);
	}

	private KeyboardResizeHelper(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		contentView = content.getChildAt(0);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resize();
			}
		});
	}

	private void resize() {
		Rect visible = new Rect();
		contentView.getWindowVisibleDisplayFrame(visible);
		// The content starts at the top of the screen, under the status bar, so its height is the
		// bottom of the visible frame.
		int visibleHeight = visible.bottom;
		if (visibleHeight > 0 && visibleHeight != lastVisibleHeight) {
			contentView.getLayoutParams().height = visibleHeight;
			contentView.requestLayout();
			lastVisibleHeight = visibleHeight;
		}
	}
}
