// Stand-in for Android-RTEditor (com.onegravity.rteditor): a medium shown in an editor, kept as a
// file.
package com.onegravity.rteditor.api.media;

import com.onegravity.rteditor.api.format.RTFormat;

public interface RTMedia {
    String getFilePath(RTFormat format);
}
