// Stand-in for Android-RTEditor (com.onegravity.rteditor): makes the media of an editor from the img
// tags of its HTML. An image whose src is a readable file shows that file; for any other src it
// returns null, and android.text.Html puts its own placeholder there. A picture the user picks is
// stored here as a JPEG file, scaled to the screen by media.ImageUtils, in the app's external files
// folder (externalStorage) or its internal one, under images/.
package com.onegravity.rteditor.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;

import com.onegravity.rteditor.api.media.RTImage;
import com.onegravity.rteditor.api.media.RTImageImpl;
import com.onegravity.rteditor.media.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RTMediaFactoryImpl implements Html.ImageGetter {
    private final Context context;
    private final boolean externalStorage;

    public RTMediaFactoryImpl(Context context, boolean externalStorage) {
        this.context = context;
        this.externalStorage = externalStorage;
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

    /** Copies the picture at uri into the media folder, scaled; its file path, or null if unreadable. */
    public String storeImage(Uri uri) {
        File root = externalStorage ? context.getExternalFilesDir(null) : null;
        File dir = new File(root != null ? root : context.getFilesDir(), "images");
        dir.mkdirs();
        String name = "rte_" + System.currentTimeMillis();
        File original = new File(dir, name + ".orig");
        File image = new File(dir, name + ".jpg");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(original);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            Bitmap scaled = ImageUtils.getInstance().decodeScaledImage(original.length(), original.getAbsolutePath());
            if (scaled == null) {
                return null;
            }
            OutputStream jpeg = new FileOutputStream(image);
            try {
                scaled.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
            } finally {
                jpeg.close();
            }
            return image.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            original.delete();
        }
    }
}
