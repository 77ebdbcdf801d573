// Stand-in for Android-RTEditor (com.onegravity.rteditor): a formatting toolbar, as the app sees it.
// The app finds one in its layout and hands it to RTManager, which listens to its buttons.
package com.onegravity.rteditor;

public interface RTToolbar {
    /** Set by RTManager on registering; null again on unregistering. */
    void setToolbarListener(RTManager listener);
}
