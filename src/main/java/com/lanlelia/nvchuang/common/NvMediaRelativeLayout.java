package com.lanlelia.nvchuang.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the media screens. When its height shrinks (the soft keyboard opened for a comment) it
 * tells its listener true; when it grows back (the keyboard closed), false.
 */
public class NvMediaRelativeLayout extends RelativeLayout {

    public interface NvMediaSizeChangeListener {
        void onMediaSizeChanged(boolean keyboardShown);
    }

    private NvMediaSizeChangeListener listener;

    public NvMediaRelativeLayout(Context context) {
        super(context);
    }

    public NvMediaRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNvMediaListenner(NvMediaSizeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null && oldh != 0 && h != oldh) {
            listener.onMediaSizeChanged(h < oldh);
        }
    }
}
