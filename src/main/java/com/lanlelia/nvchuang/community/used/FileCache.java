package com.lanlelia.nvchuang.community.used;

import android.content.Context;

import java.io.File;

public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		// Find the dir to save cached images
		cacheDir = new File(Constants.IMAGE_PATH);

		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	/**
	 * E.g. "a/b/c.jpg" gives "c.jpg"; a URL with no slash is used whole, and URLs with the same
	 * last segment share one file.
	 */
	public File getCacheFile(String url) {
		// 以 URL 最后一段作为文件名
		String filename = url
				.substring(url.lastIndexOf("/") + 1);
		System.out.println(filename);
		
		File f = new File(cacheDir, filename);
		
		return f;
	}

}
