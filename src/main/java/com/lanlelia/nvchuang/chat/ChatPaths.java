/*
 * Static directory paths for chat media: two image directories under the app's internal files
 * directory and two directories on external storage. Each path ends in a slash so a file name can
 * be appended directly.
 */
package com.lanlelia.nvchuang.chat;

import android.os.Environment;

import com.lanlelia.nvchuang.utils.MyApplication;

public class ChatPaths {
	/**
	 * These run when the class is first used, and they require MyApplication.getInstance() to
	 * already return a live instance.
	 */
	public static String thumbnailDir = MyApplication.getInstance().getFilesDir().getAbsolutePath()+"/TH_IMG/";
	public static String originalImageDir = MyApplication.getInstance().getFilesDir().getAbsolutePath()+"/ORG_IMG/";
	public static String fileDir=Environment.getExternalStorageDirectory() + "/tencent/IMSDK_DEMO/FILE/";
	public static String imageDir=Environment.getExternalStorageDirectory() + "/tencent/IMSDK_DEMO/IMG/";
}
