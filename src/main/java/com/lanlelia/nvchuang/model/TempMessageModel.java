/*
 * Holds one conversation's latest message as thirteen strings. Several fields are written and read
 * under different names: setLastContent feeds getContent, setReadStatus feeds getReadState,
 * setUnreadCounts feeds getUnreadCount, setIsGroup feeds getChatType, and setType feeds
 * getMsgType. Code that fills a model must use the setter names, and code that reads one must use
 * the getter names.
 */
package com.lanlelia.nvchuang.model;

/**
 * The latest message of one conversation, kept in MessageData with its unread count. Content,
 * message type, read state, unread count and chat type are the last content, type, read status,
 * unread counts and group flag under the names LocalDataManager uses.
 */
public class TempMessageModel {

    private String userId;
    private String chatWith;
    private String msgId;
    private String lastContent;
    private String readStatus;
    /**
     * The count is stored as text, so anyone who increments it must parse the string and write it
     * back.
     */
    private String unreadCounts;
    private String isGroup;
    private String isSelf;
    /**
     * time has a getter, while displayTime is a separate string set on its own; setting one never
     * changes the other.
     */
    private String time;
    private String displayTime;
    private String type;
    private String fromId;
    private String fromName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChatWith() {
        return chatWith;
    }

    public void setChatWith(String chatWith) {
        this.chatWith = chatWith;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setLastContent(String lastContent) {
        this.lastContent = lastContent;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public void setUnreadCounts(String unreadCounts) {
        this.unreadCounts = unreadCounts;
    }

    public void setIsGroup(String isGroup) {
        this.isGroup = isGroup;
    }

    public void setIsSelf(String isSelf) {
        this.isSelf = isSelf;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getContent() {
        // Returns the field that setLastContent writes; the class has no setContent.
        return lastContent;
    }

    public String getMsgType() {
        return type;
    }

    public String getReadState() {
        return readStatus;
    }

    public String getUnreadCount() {
        return unreadCounts;
    }

    public String getChatType() {
        // Returns isGroup unchanged; the class gives no mapping between chat types and flag
        // values.
        return isGroup;
    }
}
