// Stand-in for the Tencent IM SDK (in-process, no server).
package com.tencent;

public enum TIMConversationType {
    C2C, Group
}
