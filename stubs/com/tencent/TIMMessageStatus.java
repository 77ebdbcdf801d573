// Stand-in for the Tencent IM SDK (in-process, no server).
package com.tencent;

public enum TIMMessageStatus {
    Sending, SendSucc, SendFail, HasDeleted
}
