// Stand-in for the Tencent IM SDK (in-process, no server): a voice element holding the recorded bytes.
package com.tencent;

public class TIMSoundElem extends TIMElem {
    private byte[] data;
    private long duration;

    public TIMSoundElem() { super(TIMElemType.Sound); }
    public void setData(byte[] data) { this.data = data; }
    public void setDuration(long duration) { this.duration = duration; }
    public long getDuration() { return duration; }

    /** Hands the bytes given to setData to cb on the main looper. */
    public void getSound(final TIMValueCallBack<byte[]> cb) {
        TIMManager.post(() -> {
            if (data == null) cb.onError(6004, "no sound data");
            else cb.onSuccess(data);
        });
    }
}
