/*
 * Holds one dynamic notification as thirteen strings with getter and setter pairs. It adds
 * getMainContent, setReadStatus and getUserIcon as second names for dynamicContent, readState and
 * fromIcon, so a write through either name of a pair lands in the same field. Only mainTitle has a
 * default value; every other field starts as null.
 */
package com.lanlelia.nvchuang.model;

/**
 * A new comment or like on a dynamic, pushed as an IM custom message and kept in
 * DynamicNewMsgData.
 */
public class DynamicNewMsgModel {

    /**
     * CommunityNewMsgModel has no such field. The remaining fields mirror that class, with the
     * dynamic taking the topic's place.
     */
    private String userId;
    /**
     * Has no default read state, so it stays null until setReadState or setReadStatus runs.
     */
    private String readState;
    private String msgType;
    private String dynamicId;
    /**
     * Starts as an empty string rather than null, so a fresh message gives "" from getMainTitle.
     * Calling setMainTitle(null) brings back null.
     */
    private String mainTitle = "";
    private String dynamicContent;
    private String dynamicImage;
    private String fromId;
    private String fromName;
    private String fromIcon;
    private String content;
    private String commentId;
    private String time;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getReadState() {
        return readState;
    }

    public void setReadState(String readState) {
        this.readState = readState;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getDynamicContent() {
        return dynamicContent;
    }

    public void setDynamicContent(String dynamicContent) {
        this.dynamicContent = dynamicContent;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    // NewMsgListAdapter's name for the dynamic's text.
    public String getMainContent() {
        // Returns dynamicContent, not mainTitle, so setDynamicContent changes this result while
        // setMainTitle does not.
        return dynamicContent;
    }

    public String getDynamicImage() {
        return dynamicImage;
    }

    public void setDynamicImage(String dynamicImage) {
        this.dynamicImage = dynamicImage;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    // CService's names for the read state and the sender's icon.
    public void setReadStatus(String readState) {
        // Writes readState, the same field as setReadState, so the last call of either one wins.
        this.readState = readState;
    }

    public String getUserIcon() {
        // Returns fromIcon because no separate user icon field exists.
        return fromIcon;
    }
}
