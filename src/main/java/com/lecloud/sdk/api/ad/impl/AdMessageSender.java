/*
 * Sends a player event for one ad to the ad SDK's dispatcher. Each message carries the event code
 * in what and a bundle with the caller's extras plus this sender's ad under "adInfo".
 */
package com.lecloud.sdk.api.ad.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.letv.ads.AdManager;
import com.letv.ads.entity.AdElementInfo;

public final class AdMessageSender {
    Context context;
    AdElementInfo info;

    public AdMessageSender(Context context, AdElementInfo info) {
        this.context = context;
        this.info = info;
    }

    public final void sendMessage(int what, Bundle bundle) {
        // Without a context nothing is sent, since the AdManager instance is looked up from it.
        if (this.context != null) {
            Message msg = new Message();
            msg.what = what;
            // A fresh bundle is filled with the caller's extras, so adding "adInfo" leaves the
            // caller's bundle unchanged.
            Bundle b = new Bundle();
            if (bundle != null) {
                b.putAll(bundle);
            }
            b.putParcelable("adInfo", this.info);
            msg.setData(b);
            AdManager.getInstance(this.context).getDispatcher().dispatch(msg);
        }
    }
}
