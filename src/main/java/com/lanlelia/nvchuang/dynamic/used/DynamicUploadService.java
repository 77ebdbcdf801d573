/*
 * Handles upload requests sent as started intents. onStartCommand reads a url list, an id, a type
 * and a key from the extras, and picks a bucket by type. It then rewrites the shared static bucket
 * and domain, and posts the task on the handler.
 */
package com.lanlelia.nvchuang.dynamic.used;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.lanlelia.nvchuang.utils.MyApplication;

import java.util.HashMap;
import java.util.List;

public class DynamicUploadService extends Service {

	/**
	 * currentBucket and domain are static, so each start of any instance overwrites them for every
	 * reader; domain is always rebuilt from currentBucket.
	 */
	public static String currentBucket = "emba-dongtai";
	public static String domain = currentBucket + ".qiniudn.com";
	public static String urlsKey = "urls";
	public static String idKey = "id";
	public static String typeKey = "type";
	public static String actionKey = MyApplication.actionPrefix + "IntentAction";
	public static String resultKey = "IntnetResult";
	public static String extraKey = "key";
	static int counter = 0;
	public String primaryBucket;
	public String secondaryBucket;

	List<String> urls;
	String dynamicId;
	String uploadType;
	String key;
	HashMap<String, String> resultMap;

	private Runnable task;
	private Handler handler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// resultMap is replaced on every start, so results from an earlier command never carry
		// into this one.
		resultMap = null;
		resultMap = new HashMap<String, String>();
		if (intent == null)
			return 0;
		urls = intent.getStringArrayListExtra(urlsKey);
		dynamicId = intent.getStringExtra(idKey);
		// An empty or missing id, or a missing url list, ends the command early with resultMap
		// left empty.
		if ("".equals(dynamicId) || dynamicId == null || urls == null)
			return 0;

		uploadType = intent.getStringExtra(typeKey);
		key = intent.getStringExtra(extraKey);
		// Type "1" selects primaryBucket; any other value selects secondaryBucket.
		if (uploadType.equals("1")) {
			currentBucket = primaryBucket;
		} else {
			currentBucket = secondaryBucket;
		}
		domain = currentBucket + ".qiniudn.com";

		handler.post(task);

		return super.onStartCommand(intent, flags, startId);
	}

}
