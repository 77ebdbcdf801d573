/*
 * Carries one chat message as plain strings with no checks or parsing, and every field is null
 * until it is set. Three pairs of accessors reach the same field, so a value written through
 * either name reads back through both: setStatus and setSendStatus write sendStatus, setMsgType
 * and setType write type, setChatType and setIsGroup write isGroup. readStatus has only a setter,
 * and isGroup is read only through getChatType.
 */
package com.lanlelia.nvchuang.model;

/**
 * One stored chat message. CService fills it when a message arrives and LocalDataManager keeps it
 * in ChatData. Status, message type and chat type are the send status, type and group flag under
 * the names LocalDataManager uses.
 */
public class ChatModel {

    private String msgId;
    private String userId;
    /**
     * Shared with getStatus and setStatus; a change through one name shows through the other.
     */
    private String sendStatus;
    /**
     * Write-only here, as no getter reads it.
     */
    private String readStatus;
    private String content;
    /**
     * Also reached as getMsgType and setMsgType.
     */
    private String type;
    private String time;
    /**
     * Kept apart from time; nothing in this class derives one from the other.
     */
    private String displayTime;
    private String isSelf;
    /**
     * Read back only through getChatType.
     */
    private String isGroup;
    private String toId;
    private String toName;
    private String toIcon;
    private String fromId;
    private String fromName;
    private String fromIcon;
    /**
     * largeImage and originalImage are two separate strings; setting one leaves the other as it
     * was.
     */
    private String largeImage;
    private String originalImage;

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

    public String getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(String sendStatus) {
        this.sendStatus = sendStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public String getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(String isSelf) {
        this.isSelf = isSelf;
    }

    public void setIsGroup(String isGroup) {
        this.isGroup = isGroup;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getToIcon() {
        return toIcon;
    }

    public void setToIcon(String toIcon) {
        this.toIcon = toIcon;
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

    public String getFromIcon() {
        return fromIcon;
    }

    public void setFromIcon(String fromIcon) {
        this.fromIcon = fromIcon;
    }

    public String getLargeImage() {
        return largeImage;
    }

    public void setLargeImage(String largeImage) {
        this.largeImage = largeImage;
    }

    public String getOriginalImage() {
        return originalImage;
    }

    public void setOriginalImage(String originalImage) {
        this.originalImage = originalImage;
    }

    /**
     * Returns the same field as getSendStatus.
     */
    public String getStatus() {
        return sendStatus;
    }

    public void setStatus(String sendStatus) {
        this.sendStatus = sendStatus;
    }

    public String getMsgType() {
        return type;
    }

    public void setMsgType(String type) {
        this.type = type;
    }

    public String getChatType() {
        return isGroup;
    }

    public void setChatType(String isGroup) {
        this.isGroup = isGroup;
    }
}
