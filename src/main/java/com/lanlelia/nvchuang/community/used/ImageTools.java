package com.lanlelia.nvchuang.community.used;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saving, orientation reading and rotating of picked or taken pictures before upload.
 */
public class ImageTools {

	/**
	 * Writes the bitmap as a JPEG named fileName in the app's files folder; returns its path, or
	 * null when it could not be written.
	 */
	public static String saveBitmap(Context context, Bitmap bitmap, String fileName) {
		return saveBitmap(bitmap, new File(context.getFilesDir(), fileName).getAbsolutePath());
	}

	/** Writes the bitmap as a JPEG at path; returns path, or null when it could not be written. */
	public static String saveBitmap(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				return null;
			}
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static String saveBitmapToFile(Bitmap bitmap, String path) {
		return saveBitmap(bitmap, path);
	}

	/** The clockwise rotation (0, 90, 180 or 270) the picture's EXIF orientation asks for. */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
