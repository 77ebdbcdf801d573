/*
 * Holds one friend application as nine string fields that are all filled through setters; only
 * msgId and userId have getters, so the other seven can be set but cannot be read back through
 * this class.
 */
package com.lanlelia.nvchuang.model;

/**
 * The stored friend application of one sender, as LocalDataManager reads it back.
 */
public class ApplyRecordModel2 {

    private String msgId;
    private String userId;
    private String fromId;
    private String fromName;
    private String fromIcon;
    private String content;
    private String time;
    private String applyStatus;
    private String readState;

    /**
     * Returns exactly what was set, with no parsing; an unset field reads as null.
     */
    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setFromIcon(String fromIcon) {
        this.fromIcon = fromIcon;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setApplyStatus(String applyStatus) {
        this.applyStatus = applyStatus;
    }

    public void setReadState(String readState) {
        this.readState = readState;
    }
}
