package com.lanlelia.nvchuang.common;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that tells its screen when the back key closes the soft keyboard: message 2 goes to
 * the handler given to setHandler, so the screen can restore its layout.
 */
public class CustomEditText extends EditText {

    private Handler handler;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The back key reaches this view before the keyboard closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && handler != null) {
            handler.sendEmptyMessage(2);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
