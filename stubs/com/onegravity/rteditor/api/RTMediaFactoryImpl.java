// Stand-in for Android-RTEditor (com.onegravity.rteditor): makes the media of an editor from the img
// tags of its HTML. An image whose src is a readable file shows that file; for any other src it
// returns null, and android.text.Html puts its own placeholder there. The stand-in stores no media
// of its own, so where it would store them (externalStorage) plays no part.
package com.onegravity.rteditor.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.onegravity.rteditor.api.media.RTImage;
import com.onegravity.rteditor.api.media.RTImageImpl;

public class RTMediaFactoryImpl implements Html.ImageGetter {
    private final Context context;

    public RTMediaFactoryImpl(Context context, boolean externalStorage) {
        this.context = context;
    }

    public RTImage createImage(String filePath) {
        return new RTImageImpl(filePath);
    }

    @Override
    public Drawable getDrawable(String source) {
        Bitmap bitmap = source == null ? null : BitmapFactory.decodeFile(source);
        if (bitmap == null) {
            return null;
        }
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return drawable;
    }
}
