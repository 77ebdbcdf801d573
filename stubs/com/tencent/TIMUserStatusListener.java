// Stand-in for the Tencent IM SDK (in-process, no server): login state events: onForceOffline when the logged-in identifier logs in elsewhere (TIMManager.loginElsewhere).
package com.tencent;

public interface TIMUserStatusListener {
    void onForceOffline();
    void onUserSigExpired();
}
