// Stand-in for the Tencent IM SDK (in-process, no server): a file element holding the file's bytes.
package com.tencent;

import java.util.UUID;

public class TIMFileElem extends TIMElem {
    private final String uuid = UUID.randomUUID().toString();
    private byte[] data;
    private String fileName;

    public TIMFileElem() { super(TIMElemType.File); }
    public void setData(byte[] data) { this.data = data; }
    public void setFileName(String fileName) { this.fileName = fileName; }

    /** Fixed for this element, so the sent message and every copy of it give the same id. */
    public String getUuid() { return uuid; }

    /** Hands the bytes given to setData to cb on the main looper. */
    public void getFile(final TIMValueCallBack<byte[]> cb) {
        TIMManager.post(() -> {
            if (data == null) cb.onError(6004, "no file data");
            else cb.onSuccess(data);
        });
    }
}
