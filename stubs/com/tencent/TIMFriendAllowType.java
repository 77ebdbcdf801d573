// Stand-in for the Tencent IM SDK (in-process, no server): only used as a field type, no constant is referenced.
package com.tencent;

public enum TIMFriendAllowType {
}
