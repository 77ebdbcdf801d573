// Stand-in for the Tencent IM SDK (in-process, no server).
package com.tencent;

public enum TIMElemType {
    Text, Image, Sound, File, Custom, GroupTips, SNSTips
}
