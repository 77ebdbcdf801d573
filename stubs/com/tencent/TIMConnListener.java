// Stand-in for the Tencent IM SDK (in-process, no server): connection events (onConnected is called at each login).
package com.tencent;

public interface TIMConnListener {
    void onConnected();
    void onDisconnected(int code, String desc);
    void onWifiNeedAuth(String name);
}
