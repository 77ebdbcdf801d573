// Stand-in for the LeCloud video player SDK's setup (com.lecloud.sdk.config.LeCloudPlayerConfig):
// there is no native player core to start here, so init only records the context and reports
// success to the listener (at once, or when the listener is set after init).
package com.lecloud.sdk.config;

import android.content.Context;

import com.lecloud.sdk.listener.OnInitCmfListener;

public class LeCloudPlayerConfig {

	private static int hostType;

	private static Context context;

	private static OnInitCmfListener listener;

	public static void setHostType(int type) {
		hostType = type;
	}

	public static void init(Context ctx) {
		context = ctx;
		report();
	}

	public static void setmInitCmfListener(OnInitCmfListener l) {
		listener = l;
		report();
	}

	private static void report() {
		if (context != null && listener != null) {
			listener.onCdeStartSuccess();
			listener.onCmfCoreInitSuccess();
		}
	}
}
