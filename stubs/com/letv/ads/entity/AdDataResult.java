// Stand-in for the Letv ad SDK's entity (com.letv.ads.entity): the ads answered for a video.
package com.letv.ads.entity;

import java.util.ArrayList;

public class AdDataResult {

	public ArrayList<AdElementInfo> adList;
}
