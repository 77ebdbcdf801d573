// Stand-in for the LeCloud video player SDK (com.lecloud.sdk.videoview): what the player reports
// back to the screen that shows it.
package com.lecloud.sdk.videoview;

import android.os.Bundle;

import java.util.LinkedHashMap;

public interface VideoViewListener {

	/** A player event (208: the video is prepared and may start) with its details. */
	void onStateResult(int event, Bundle bundle);

	/** Picks one of the offered rates (key -> label); answers the chosen key. */
	String onGetVideoRateList(LinkedHashMap<String, String> rateList);
}
