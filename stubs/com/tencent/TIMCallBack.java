// Stand-in for the Tencent IM SDK (in-process, no server): result of login/logout.
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);
    void onSuccess();
}
