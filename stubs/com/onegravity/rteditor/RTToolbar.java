// Stand-in for Android-RTEditor (com.onegravity.rteditor): a formatting toolbar, as the app sees it.
// The app only finds one in its layout and hands it to RTManager, so the type carries no members.
package com.onegravity.rteditor;

public interface RTToolbar {
}
