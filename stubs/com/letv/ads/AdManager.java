// Stand-in for the Letv ad SDK's manager (com.letv.ads.AdManager): one per process, it keeps the
// parameters init gives it and dispatches the ad events the player's ad code sends (logged on the
// main thread, as there is no ad server to report them to).
package com.letv.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

public class AdManager {

	/** Hands ad event messages on to the main thread. */
	public static class Dispatcher {

		private final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (logEnabled) {
					Log.d("AdManager", "ad event " + msg.what + " " + msg.getData());
				}
			}
		};

		private boolean logEnabled;

		public void dispatch(Message msg) {
			handler.sendMessage(Message.obtain(msg));
		}
	}

	private static AdManager instance;

	private final Dispatcher dispatcher = new Dispatcher();

	private final HashMap<String, String> params = new HashMap<String, String>();

	private boolean testMode;

	public static synchronized AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public void init(Context context, HashMap<String, String> params) {
		this.params.putAll(params);
	}

	public void setLogEnabled(boolean enabled) {
		dispatcher.logEnabled = enabled;
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	public Dispatcher getDispatcher() {
		return dispatcher;
	}
}
