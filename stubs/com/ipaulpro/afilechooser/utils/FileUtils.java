// Stand-in for aFileChooser's FileUtils (com.ipaulpro.afilechooser.utils), not on Maven Central:
// the two members the community file screens call. createGetContentIntent asks the system for
// any openable file; getPath turns the picked Uri into a file path: a file:// Uri's own path, or,
// for a content:// Uri, the file path its provider gives in the _data column (null if none).
package com.ipaulpro.afilechooser.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {

	public static Intent createGetContentIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}

	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { MediaStore.MediaColumns.DATA };
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
					}
				} finally {
					cursor.close();
				}
			}
		}
		return null;
	}
}
