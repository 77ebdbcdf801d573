// Stand-in for the LeCloud player SDK's ad combine request (com.lecloud.sdk.api.ad.request):
// joins ad streams ("|"-separated URLs) with the video into one stream. The combining service is
// not reachable from here, so the request answers null (nothing combined).
package com.lecloud.sdk.api.ad.request;

import com.lecloud.sdk.http.request.HttpRequest;

public class AdCombineRequest extends HttpRequest {

	private String mark;

	private String adUrls;

	private String videoUrl;

	private int method;

	private String[] urls = new String[0];

	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setAdUrls(String adUrls) {
		this.adUrls = adUrls;
	}

	/** Splits the ad URLs for the request. */
	public void prepare() {
		urls = adUrls == null || adUrls.isEmpty() ? new String[0] : adUrls.split("\\|");
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setRequestMethod(int method) {
		this.method = method;
	}

	@Override
	protected Object doRequest() {
		return null;
	}
}
