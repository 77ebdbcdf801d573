// Stand-in for Android-RTEditor (com.onegravity.rteditor): what an RTManager hands to its editors,
// here the media factory; the stand-in opens no pickers, so it needs nothing from the proxy.
package com.onegravity.rteditor.api;

import android.content.Context;

public class RTApi {
    private final RTMediaFactoryImpl mediaFactory;

    public RTApi(Context context, RTProxyImpl proxy, RTMediaFactoryImpl mediaFactory) {
        this.mediaFactory = mediaFactory;
    }

    public RTMediaFactoryImpl getMediaFactory() {
        return mediaFactory;
    }
}
