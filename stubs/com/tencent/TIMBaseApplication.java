// Stand-in for the Tencent IM SDK (in-process, no server): the SDK's Application base class; nothing of its own is used.
package com.tencent;

public class TIMBaseApplication extends android.app.Application {
}
