// Stand-in for the Tencent IM SDK (in-process, no server): result carrying a value.
package com.tencent;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);
    void onSuccess(T t);
}
