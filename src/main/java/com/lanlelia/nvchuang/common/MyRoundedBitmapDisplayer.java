/*
 * Replaces the drawable Universal-Image-Loader would set with a subclass of its RoundedDrawable
 * that paints the image as usual and then strokes a rounded border over it, using the displayer's
 * inherited corner radius and margin.
 */
package com.lanlelia.nvchuang.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Universal-Image-Loader's rounded-corner displayer with a border of the given colour and width
 * drawn along the rounded edge.
 */
public class MyRoundedBitmapDisplayer extends RoundedBitmapDisplayer {

    private final int borderColor;
    private final float borderWidth;

    public MyRoundedBitmapDisplayer(int cornerRadiusPixels, int marginPixels, int borderColor, float borderWidth) {
        super(cornerRadiusPixels, marginPixels);
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // cornerRadius and margin are the fields RoundedBitmapDisplayer keeps from its
        // constructor.
        imageAware.setImageDrawable(new BorderedDrawable(bitmap, cornerRadius, margin, borderColor, borderWidth));
    }

    private static class BorderedDrawable extends RoundedDrawable {

        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BorderedDrawable(Bitmap bitmap, int cornerRadius, int margin, int borderColor, float borderWidth) {
            super(bitmap, cornerRadius, margin);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
        }

        @Override
        public void draw(Canvas canvas) {
            // Image first, border second, so the border lies on top of the image's edge.
            super.draw(canvas);
            // mRect is the inherited drawing rectangle; the stroke is centred on its edge, so half
            // the border width falls outside the image and half covers it.
            canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, borderPaint);
        }
    }
}
