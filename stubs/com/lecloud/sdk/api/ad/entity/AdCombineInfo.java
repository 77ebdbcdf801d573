// Stand-in for the LeCloud player SDK's ad entity (com.lecloud.sdk.api.ad.entity): the answer of
// combining several ads into one stream: per-ad results (ahs, comma-separated) and the stream URL.
package com.lecloud.sdk.api.ad.entity;

public class AdCombineInfo {

	public String ahs;

	public String muri;
}
