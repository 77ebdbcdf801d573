// Stand-in for the LeCloud player SDK's ad listener (com.lecloud.sdk.api.ad.listener): an ad's
// events (what, details) as the ad code reports them.
package com.lecloud.sdk.api.ad.listener;

import android.os.Bundle;

public interface AdEventListener {

	void onAdEvent(int what, Bundle bundle);
}
