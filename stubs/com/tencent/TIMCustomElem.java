// Stand-in for the Tencent IM SDK (in-process, no server): an element of app-defined bytes plus a description.
package com.tencent;

public class TIMCustomElem extends TIMElem {
    private byte[] data;
    private String desc;

    public TIMCustomElem() { super(TIMElemType.Custom); }
    public void setData(byte[] data) { this.data = data; }
    public byte[] getData() { return data; }
    public void setDesc(String desc) { this.desc = desc; }
}
