// Stand-in for Android-RTEditor (com.onegravity.rteditor): an image of an editor, named by the src
// it had in the HTML. That src is its file path in every format, so HTML read back from the editor
// carries the same path.
package com.onegravity.rteditor.api.media;

import com.onegravity.rteditor.api.format.RTFormat;

public class RTImageImpl implements RTImage {
    private final String filePath;

    public RTImageImpl(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String getFilePath(RTFormat format) {
        return filePath;
    }
}
