/*
 * Serializable record of a friend application: ids, the friend's name and icon, the message, a
 * status, a date and a read status. Apart from the plain accessors, two further sets of names read
 * and write the same fields. getMsgId and getMessageId return applyId, getFromId and getNotifyId
 * return friendId, and getContent, getTime and getReadState return applyMessage, applyDate and
 * readStatus. setStatus writes applyStatus. Because the aliases share storage, setMsgId("7") makes
 * getApplyId() and getMessageId() both return "7".
 */
package com.lanlelia.nvchuang.model;

import java.io.Serializable;

public class ApplyRecordModel implements Serializable {
    private String applyId;//申请的id
    private String userId;//申请人的id
    private String friendId;//被申请人的id
    private String friendName;//被申请人的名字
    private String friendIcon;//被申请人的头像
    private String applyMessage;//申请消息的内容
    private String applyStatus;//被申请人应答消息的状态

    /**
     * applyDate is also read and written as getTime and setTime.
     */
    private String applyDate;
    /**
     * readStatus is also read and written as getReadState and setReadState; it is kept as a
     * string, not a flag.
     */
    private String readStatus;

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getFriendIcon() {
        return friendIcon;
    }

    public void setFriendIcon(String friendIcon) {
        this.friendIcon = friendIcon;
    }

    public String getApplyMessage() {
        return applyMessage;
    }

    public void setApplyMessage(String applyMessage) {
        this.applyMessage = applyMessage;
    }

    public String getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(String applyStatus) {
        this.applyStatus = applyStatus;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(String applyDate) {
        this.applyDate = applyDate;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    @Override
    public String toString() {
        return "ApplyRecordModel{" +
                "applyId='" + applyId + '\'' +
                ", userId='" + userId + '\'' +
                ", friendId='" + friendId + '\'' +
                ", friendName='" + friendName + '\'' +
                ", friendIcon='" + friendIcon + '\'' +
                ", applyMessage='" + applyMessage + '\'' +
                ", applyStatus='" + applyStatus + '\'' +
                ", applyDate='" + applyDate + '\'' +
                ", readStatus='" + readStatus + '\'' +
                '}';
    }

    // The same fields under the names LocalDataManager uses.
    public String getMsgId() {
        return applyId;
    }

    public void setMsgId(String applyId) {
        this.applyId = applyId;
    }

    public String getFromId() {
        return friendId;
    }

    public void setFromId(String friendId) {
        this.friendId = friendId;
    }

    public String getFromName() {
        return friendName;
    }

    public void setFromName(String friendName) {
        this.friendName = friendName;
    }

    public String getFromIcon() {
        return friendIcon;
    }

    public void setFromIcon(String friendIcon) {
        this.friendIcon = friendIcon;
    }

    /**
     * Reads the same field as getApplyMessage, so the message text has one copy under two names.
     */
    public String getContent() {
        return applyMessage;
    }

    public void setContent(String applyMessage) {
        this.applyMessage = applyMessage;
    }

    public String getTime() {
        return applyDate;
    }

    public void setTime(String applyDate) {
        this.applyDate = applyDate;
    }

    public String getReadState() {
        return readStatus;
    }

    public void setReadState(String readStatus) {
        this.readStatus = readStatus;
    }

    // NewFriendsActivity's names: the application's message id, the id of the notification that
    // CService shows for it (the applicant's id) and the status.
    public String getMessageId() {
        return applyId;
    }

    public String getNotifyId() {
        return friendId;
    }

    /**
     * Writes applyStatus; the value is read back through getApplyStatus, since there is no
     * getStatus.
     */
    public void setStatus(String applyStatus) {
        this.applyStatus = applyStatus;
    }
}
