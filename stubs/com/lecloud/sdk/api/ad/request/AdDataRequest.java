// Stand-in for the LeCloud player SDK's ad data request (com.lecloud.sdk.api.ad.request): asks
// for the ads of the context's video. No Letv ad server is reachable from here, so the answer is
// an AdDataResult with no ads, and the callback hears of none.
package com.lecloud.sdk.api.ad.request;

import com.lecloud.sdk.api.ad.ILeTvAdContext;
import com.lecloud.sdk.http.request.HttpRequest;
import com.letv.ads.callback.AdDataCallback;
import com.letv.ads.entity.AdDataResult;
import com.letv.ads.entity.AdElementInfo;

import java.util.ArrayList;

public class AdDataRequest extends HttpRequest {

	private ILeTvAdContext adContext;

	private AdDataCallback callback;

	public void setAdContext(ILeTvAdContext adContext) {
		this.adContext = adContext;
	}

	public void setAdDataCallback(AdDataCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Object doRequest() {
		AdDataResult result = new AdDataResult();
		result.adList = new ArrayList<AdElementInfo>();
		return result;
	}
}
