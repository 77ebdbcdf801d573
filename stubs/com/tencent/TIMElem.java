// Stand-in for the Tencent IM SDK (in-process, no server): base of the message elements.
package com.tencent;

public class TIMElem {
    private final TIMElemType type;

    TIMElem(TIMElemType type) { this.type = type; }
    public TIMElemType getType() { return type; }
}
