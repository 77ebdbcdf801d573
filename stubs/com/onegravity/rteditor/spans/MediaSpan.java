// Stand-in for Android-RTEditor (com.onegravity.rteditor): the span an editor puts where a medium
// sits. Its source is the medium's file path, so android.text.Html writes that path as the img src.
package com.onegravity.rteditor.spans;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.onegravity.rteditor.api.format.RTFormat;
import com.onegravity.rteditor.api.media.RTMedia;

public class MediaSpan extends ImageSpan {
    private final RTMedia media;

    public MediaSpan(Drawable drawable, RTMedia media) {
        super(drawable, media.getFilePath(RTFormat.SPANNED));
        this.media = media;
    }

    public RTMedia getMedia() {
        return media;
    }
}
