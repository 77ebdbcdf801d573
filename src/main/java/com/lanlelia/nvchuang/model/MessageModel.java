/*
 * Holds one chat message for display: its id, the id, name and icon of each party, the text, two
 * time strings, and string flags for self and group. Send status and element type use the
 * TIMMessageStatus and TIMElemType enums from the imported Tencent IM package; every other field
 * is a string. The class has no accessors, so toString is the only member that reads the fields.
 */
package com.lanlelia.nvchuang.model;

import com.tencent.TIMElemType;
import com.tencent.TIMMessageStatus;

public class MessageModel {
    /** 消息id */
    private String msgId;
    /** 接收方id */
    private String id;
    /** 接收方 */
    private String name;
    /** 接收方图标 */
    private String icon;
    /** 发送状态 */
    private TIMMessageStatus sendStatus;
    /** 发送的内容 */
    private String content;
    /** 消息状态 */
    private String readStatus;
    /** 消息类型 */
    private TIMElemType type;
    /** 发送时间 */
    private String time;
    /**
     * displayTime is a second time string beside time; nothing in this class derives one from the
     * other.
     */
    private String displayTime;
    /** 发送是否为自己 */
    private String isSelf;
    /** 是否为群聊 */
    private String isGroup;
    /** 接收方 */
    private String toId;
    /** 接收方 */
    private String toName;
    /** 接收方 */
    private String toIcon;

    /**
     * sendStatus and type are enums, so they print through their own toString and without the
     * quotes used for the string fields.
     */
    @Override
    public String toString() {
        return "MessageModel{" +
                "msgId='" + msgId + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", sendStatus=" + sendStatus +
                ", content='" + content + '\'' +
                ", readStatus='" + readStatus + '\'' +
                ", type=" + type +
                ", time='" + time + '\'' +
                ", displayTime='" + displayTime + '\'' +
                ", isSelf='" + isSelf + '\'' +
                ", isGroup='" + isGroup + '\'' +
                ", toId='" + toId + '\'' +
                ", toName='" + toName + '\'' +
                ", toIcon='" + toIcon + '\'' +
                '}';
    }
}
