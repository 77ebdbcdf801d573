// Stand-in for the LeCloud player SDK's ad interfaces (com.lecloud.sdk.api.ad): the context of a
// Letv ad, the screen's context and the video the ads go with.
package com.lecloud.sdk.api.ad;

import android.content.Context;

public interface ILeTvAdContext extends IAdContext {

	Context getContext();

	String getVideoUrl();
}
