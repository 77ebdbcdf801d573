/*
 * Prepares an image file for the rich-text editor and returns a new bitmap. decodeScaledImage
 * first reads only the image bounds and caps the width from RTApi.screenWidth. It then decodes and
 * scales the image, rotates it by the EXIF orientation, and compresses it to JPEG at a quality
 * chosen from the given file size. The JPEG bytes are decoded back into the returned bitmap, and
 * both intermediate bitmaps are recycled. A single shared instance is created lazily. Logging
 * stays off while debugLogging is false, and any exception yields null.
 */
package com.onegravity.rteditor.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.onegravity.rteditor.api.RTApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtils {

	private static final String LOG_TAGDEMO = "ImgDebug";
	
	private boolean debugLogging = false;
	/**
	 * Created on the first getInstance call and returned unchanged on later calls.
	 */
	public static ImageUtils instance;
	public static ImageUtils getInstance()
	{
		if(instance == null)instance = new ImageUtils();
		return instance;
	}
	
	//解码图片，按编辑器宽度缩放，按EXIF方向旋转后再压缩
	public Bitmap decodeScaledImage(float fileSize,String  imagePath)
	{
		// Remains null when any step throws, and that null is returned.
		Bitmap resultBitmap = null;
		try {
			// Width limit is 480 when RTApi.screenWidth is 0, otherwise RTApi.screenWidth minus 200;
			// e.g. 1080 gives 880.
			float  MAX_IMG_SIZE = 480;
			if( RTApi.screenWidth == 0){
				MAX_IMG_SIZE = 480;
			} else{
				MAX_IMG_SIZE = Float.valueOf(""+(RTApi.screenWidth-200));
			}
			float MAX_IMG_WIDTH = MAX_IMG_SIZE;

			float  MAX_IMG_HEIGHT = MAX_IMG_SIZE;
			float oldWidth = 0;
			float oldHeight = 0;
			BitmapFactory.Options o1 = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels, so
			// bitmap is null after this call.
			o1.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, o1);
			oldHeight = o1.outHeight;
			oldWidth = o1.outWidth;


			if(debugLogging)Log.e(LOG_TAGDEMO, "1 width : " + oldWidth
					+ " height : " + oldHeight);
			// Derives the height limit from the width limit using the image aspect ratio. For
			// example, a limit of 880 with a 4000x3000 image gives 660.
			MAX_IMG_HEIGHT = (MAX_IMG_WIDTH * oldHeight) / oldWidth;


			if(debugLogging)Log.d(LOG_TAGDEMO, " maxWidth : " + MAX_IMG_WIDTH
					+ " maxHeight : " + MAX_IMG_HEIGHT);
			// The height limit came from the same aspect ratio, so ratioX and ratioY agree up to
			// float rounding. For 4000x3000 both are about 1.333, and the final branch gives
			// 880x660.
			float ratioX = (float) oldWidth / (float) oldHeight;
			float ratioY = (float) MAX_IMG_WIDTH / (float) MAX_IMG_HEIGHT;
			// Any image narrower than the width limit also falls under the derived height limit
			// and keeps its size. For example, 600x400 with limit 880 stays 600x400.
			if (oldHeight > MAX_IMG_HEIGHT || oldWidth > MAX_IMG_WIDTH) {

				int newWidth = 0;
				int newHeight = 0;

				if (ratioX < ratioY) {
					newWidth = (int) ((float) oldWidth * ((float) MAX_IMG_HEIGHT / (float) oldHeight));
					newHeight = (int) MAX_IMG_HEIGHT;
				} else if (ratioX > ratioY) {
					newHeight = (int) ((float) oldHeight * ((float) MAX_IMG_WIDTH / (float) oldWidth));
					newWidth = (int) MAX_IMG_WIDTH;
				} else {
					newHeight = (int) MAX_IMG_HEIGHT;
					newWidth = (int) MAX_IMG_WIDTH;
				}
				oldWidth = newWidth;
				oldHeight = newHeight;
			}
			if(debugLogging)Log.e(LOG_TAGDEMO, "2 width : " + oldWidth
					+ " height : " + oldHeight);


			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = false;
			o.inPurgeable = true;
			o.inInputShareable = true;
			try {
				//解码原图
				bitmap =  BitmapFactory.decodeFile(imagePath, o);

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			Bitmap b = null;
			try {
				// Scales to the computed size. The false filter flag means no bilinear filtering
				// is applied.
				b = Bitmap
						.createScaledBitmap(bitmap, (int)oldWidth, (int)oldHeight, false);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			ExifInterface exif;
			try {
				exif = new ExifInterface(imagePath);
				int orientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, 0);
				Matrix m = new Matrix();
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					m.postRotate(90);
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					m.postRotate(180);
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					m.postRotate(270);
				}

				// Applies the matrix. A 90 or 270 degree rotation swaps the width and height, so
				// 880x660 becomes 660x880.
				b= Bitmap.createBitmap(b, 0, 0, b.getWidth(),
						b.getHeight(), m, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
			int mQuality = 100;
			// Files larger than 1048576 are encoded at quality 85, and all others at 100.
			if (fileSize > 1048576f) {
				if(debugLogging)Log.e(LOG_TAGDEMO, "big");
				mQuality = 85;
			} else {
				if(debugLogging)Log.e(LOG_TAGDEMO, "small");
				mQuality = 100;
			}

			ByteArrayOutputStream bstream = new ByteArrayOutputStream();
			// If b is null the stream stays empty, and decodeByteArray on zero bytes produces a
			// null result.
			if (null != b) {
				b.compress(Bitmap.CompressFormat.JPEG, mQuality, bstream);
			}
			byte[] byteArray = bstream.toByteArray();


			//返回字节转位图
			resultBitmap = BitmapFactory.decodeByteArray(byteArray, 0,
					byteArray.length);


			// The result was decoded from the byte array, so it does not depend on these
			// intermediates. They can be recycled to free their pixel memory.
			if (null != bitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			if (null != b && !b.isRecycled()) {
				b.recycle();
			}
			bstream.close();


		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultBitmap;		
	}
	
	
	
}
