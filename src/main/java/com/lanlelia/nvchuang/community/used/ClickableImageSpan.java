/*
 * Abstract image span built with a null bitmap; subclasses supply the click behaviour through
 * onClick.
 */
package com.lanlelia.nvchuang.community.used;

import android.graphics.Bitmap;
import android.text.style.ImageSpan;
import android.view.View;

public abstract class ClickableImageSpan extends ImageSpan {

    protected ClickableImageSpan() {
        super((Bitmap) null);
    }

    public abstract void onClick(View view);

}
