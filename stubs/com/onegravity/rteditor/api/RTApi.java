// Stand-in for Android-RTEditor (com.onegravity.rteditor): what an RTManager hands to its editors:
// the media factory, and through the proxy the screen that asks the user for pictures. It also
// notes the screen width, which bounds the size of inserted pictures (media.ImageUtils).
package com.onegravity.rteditor.api;

import android.content.Context;

import com.onegravity.rteditor.RTManager;

public class RTApi {
    /** The screen width in pixels, as of the last RTApi made; 0 before any. */
    public static int screenWidth;

    private final RTProxyImpl proxy;
    private final RTMediaFactoryImpl mediaFactory;

    public RTApi(Context context, RTProxyImpl proxy, RTMediaFactoryImpl mediaFactory) {
        this.proxy = proxy;
        this.mediaFactory = mediaFactory;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public RTMediaFactoryImpl getMediaFactory() {
        return mediaFactory;
    }

    /** Asks the user for a picture; the manager gets the chosen one. */
    public void pickImage(RTManager manager) {
        proxy.pickImage(manager);
    }
}
