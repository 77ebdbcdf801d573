// Stand-in for Android-RTEditor (com.onegravity.rteditor): the editor's way back to the activity it
// runs in. The stand-in opens no pickers or dialogs, so it only keeps the activity.
package com.onegravity.rteditor.api;

import android.app.Activity;

public class RTProxyImpl {
    private final Activity activity;

    public RTProxyImpl(Activity activity) {
        this.activity = activity;
    }
}
