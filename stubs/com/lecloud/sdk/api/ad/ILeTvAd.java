// Stand-in for the LeCloud player SDK's ad interfaces (com.lecloud.sdk.api.ad): a Letv ad and
// the playback events the player hands it.
package com.lecloud.sdk.api.ad;

public interface ILeTvAd extends IAd {

	void adTime(int time);

	void clickAd();

	void onAdLoadError();

	void onAdPaused();

	void onAdPlayComplete();

	void onAdPlayProgress(int time);

	void onAdPlayStart();

	void onAdResumed();
}
