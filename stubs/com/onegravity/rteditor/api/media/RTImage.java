// Stand-in for Android-RTEditor (com.onegravity.rteditor): an image shown in an editor.
package com.onegravity.rteditor.api.media;

public interface RTImage extends RTMedia {
}
