// Stand-in for the Letv ad SDK's initializer (com.letv.ads.sdk.init): null until init, then the
// one instance, holding the application context.
package com.letv.ads.sdk.init;

import android.content.Context;

public class AdSdkInitializer {

	private static AdSdkInitializer instance;

	private final Context context;

	private AdSdkInitializer(Context context) {
		this.context = context;
	}

	public static synchronized AdSdkInitializer getInstance() {
		return instance;
	}

	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new AdSdkInitializer(context);
		}
	}
}
