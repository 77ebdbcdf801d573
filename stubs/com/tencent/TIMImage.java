// Stand-in for the Tencent IM SDK (in-process, no server): one size of an image element, read from its local file.
package com.tencent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

public class TIMImage {
    private final TIMImageType type;
    private final String path;

    TIMImage(TIMImageType type, String path) {
        this.type = type;
        this.path = path;
    }

    public TIMImageType getType() { return type; }

    /** The local file path the image was sent from. */
    public String getUrl() { return path; }

    /** Derived from the size and the path, so it is the same on every call and every copy. */
    public String getUuid() { return UUID.nameUUIDFromBytes((type + ":" + path).getBytes()).toString(); }

    /** Reads the file on the main looper and hands its bytes to cb. */
    public void getImage(final TIMValueCallBack<byte[]> cb) {
        TIMManager.post(() -> {
            byte[] data;
            try {
                data = Files.readAllBytes(new File(path).toPath());
            } catch (IOException e) {
                cb.onError(6004, e.toString());
                return;
            }
            cb.onSuccess(data);
        });
    }
}
