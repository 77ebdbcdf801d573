// Stand-in for the LeCloud player SDK's ad interfaces (com.lecloud.sdk.api.ad): an ad source.
package com.lecloud.sdk.api.ad;

import android.content.Context;
import android.os.Bundle;

import com.lecloud.sdk.api.ad.listener.AdEventListener;

public interface IAd {

	void init(Context context, Bundle parameters) throws Exception;

	void getAdData(Bundle arg);

	void setAdListener(AdEventListener listener);
}
