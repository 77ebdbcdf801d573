// Stand-in for Android-RTEditor (com.onegravity.rteditor): the toolbar row the editing layouts hold.
// It offers what the app's editors are used for: a bold button (tag "bold") that bolds the selected
// text or takes the bold off it, and a picture button (tag "image") that asks for a picture to put
// at the cursor. Both hand on to the RTManager the toolbar is registered with.
package com.onegravity.rteditor.toolbar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.onegravity.rteditor.RTManager;
import com.onegravity.rteditor.RTToolbar;

public class HorizontalRTToolbar extends LinearLayout implements RTToolbar, View.OnClickListener {
    private RTManager listener;
    private final Button boldButton;
    private final Button imageButton;

    public HorizontalRTToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        boldButton = new Button(context);
        boldButton.setText("B");
        boldButton.setTypeface(Typeface.DEFAULT_BOLD);
        boldButton.setTag("bold");
        imageButton = new Button(context);
        imageButton.setText("图片");
        imageButton.setTag("image");
        addView(boldButton);
        addView(imageButton);
        boldButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
    }

    @Override
    public void setToolbarListener(RTManager listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == boldButton) {
            listener.onBold();
        } else if (v == imageButton) {
            listener.onPickImage();
        }
    }
}
