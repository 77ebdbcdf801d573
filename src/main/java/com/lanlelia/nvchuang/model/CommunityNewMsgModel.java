/*
 * Holds one topic notification as twelve strings, each with a getter and a setter. Two further
 * accessors share fields with that set: setReadStatus writes the same readState field as
 * setReadState, and getUserIcon returns the same fromIcon as getFromIcon. Either name of a pair
 * therefore sees what the other wrote.
 */
package com.lanlelia.nvchuang.model;

/**
 * A new comment or like on a community topic, pushed as an IM custom message and kept in
 * CommunityNewMsgData.
 */
public class CommunityNewMsgModel {

    /**
     * Has no default, so it stays null until one of its two setters runs, and the last write of
     * either wins.
     */
    private String readState;
    /**
     * Any string is accepted, so telling a comment from a like rests entirely on the value the
     * caller stores.
     */
    private String msgType;
    /**
     * Together with topicId this names the topic the notice points at; both are plain strings and
     * are null when unset.
     */
    private String communityId;
    private String topicId;
    private String topicContent;
    private String topicImage;
    private String fromId;
    private String fromName;
    private String fromIcon;
    private String content;
    private String commentId;
    /**
     * The time is kept as a string, so ordering notices by time depends on the caller parsing it.
     */
    private String time;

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

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicContent() {
        return topicContent;
    }

    public void setTopicContent(String topicContent) {
        this.topicContent = topicContent;
    }

    public String getTopicImage() {
        return topicImage;
    }

    public void setTopicImage(String topicImage) {
        this.topicImage = topicImage;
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
        this.readState = readState;
    }

    /**
     * Returns fromIcon because no separate user icon is stored, so setFromIcon changes what this
     * returns.
     */
    public String getUserIcon() {
        return fromIcon;
    }
}
