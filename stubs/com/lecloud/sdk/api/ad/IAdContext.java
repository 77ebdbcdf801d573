// Stand-in for the LeCloud player SDK's ad interfaces (com.lecloud.sdk.api.ad): what an ad is
// given about where it plays.
package com.lecloud.sdk.api.ad;

public interface IAdContext {
}
