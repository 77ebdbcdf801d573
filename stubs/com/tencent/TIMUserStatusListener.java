// Stand-in for the Tencent IM SDK (in-process, no server): login state events from the server, which never come in-process.
package com.tencent;

public interface TIMUserStatusListener {
    void onForceOffline();
    void onUserSigExpired();
}
