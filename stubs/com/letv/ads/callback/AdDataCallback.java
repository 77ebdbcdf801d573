// Stand-in for the Letv ad SDK's data callback (com.letv.ads.callback): one ad of the answer.
package com.letv.ads.callback;

public interface AdDataCallback {

	void onAdDataReturn(String adKey, String specKey, long currentDuration, String adUrl);
}
