/*
 * Holds one row of the conversation list as strings: the partner's name and icon, the last
 * message, an unread count, a time, and whether the chat is a group. Two sets of setters write the
 * same fields, so a caller can fill the row under either naming. For example, setToId and
 * setFriendId both write friend_id, setContent and setLastContent both write last_content, and
 * setChatType and setIsGroup both write is_group. Getters exist only for the name, icon, last
 * content, unread count, time and chat_with, so the other fields are read back only through
 * toString.
 */
package com.lanlelia.nvchuang.model;

public class MessageModel2 {
    /** 消息id */
    private String msg_id;
    /** 自己的id */
    private String user_id;
    /** 朋友id */
    private String friend_id;
    /** 朋友名字 */
    private String friend_name;
    /** 朋友头像 */
    private String friend_icon;
    /** 最后一条消息 */
    private String last_content;
    /** 读取状态 */
    private String read_status;
    /** 未读消息数量 */
    private String unread_counts;
    /** 消息类型 */
    private String type;
    /** 消息发送时间 */
    private String time;
    private String display_time;
    /** 是否为群聊 */
    private String is_group;
    /** 消息与之聊天的人。如果为单聊，则为朋友id,如果为群聊，则为群id */
    private String chat_with;
    /** 是否为自己发的消息 */
    private String is_self;

    /**
     * from_id is written only by setFromId and, unlike the other fields, is left out of toString.
     */
    private String from_id;

    public void setMsgId(String msg_id) {
        this.msg_id = msg_id;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public void setFriendId(String friend_id) {
        this.friend_id = friend_id;
    }

    public String getFriendName() {
        return friend_name;
    }

    public void setFriendName(String friend_name) {
        this.friend_name = friend_name;
    }

    public String getFriendIcon() {
        return friend_icon;
    }

    public void setFriendIcon(String friend_icon) {
        this.friend_icon = friend_icon;
    }

    public String getLastContent() {
        return last_content;
    }

    public void setLastContent(String last_content) {
        this.last_content = last_content;
    }

    public void setReadStatus(String read_status) {
        this.read_status = read_status;
    }

    /**
     * unread_counts is returned as text, for example "3", so a caller that needs a number must
     * convert it.
     */
    public String getUnreadCounts() {
        return unread_counts;
    }

    public void setUnreadCounts(String unread_counts) {
        this.unread_counts = unread_counts;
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

    public void setDisplayTime(String display_time) {
        this.display_time = display_time;
    }

    public void setIsGroup(String is_group) {
        this.is_group = is_group;
    }

    /**
     * chat_with has no alias setter, so setChatWith is the only way to set it; setToId writes
     * friend_id and leaves chat_with untouched.
     */
    public String getChatWith() {
        return chat_with;
    }

    public void setChatWith(String chat_with) {
        this.chat_with = chat_with;
    }

    @Override
    public String toString() {
        return "MessageModel2{" +
                "msg_id='" + msg_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", friend_id='" + friend_id + '\'' +
                ", friend_name='" + friend_name + '\'' +
                ", friend_icon='" + friend_icon + '\'' +
                ", last_content='" + last_content + '\'' +
                ", read_status='" + read_status + '\'' +
                ", unread_counts='" + unread_counts + '\'' +
                ", type='" + type + '\'' +
                ", time='" + time + '\'' +
                ", display_time='" + display_time + '\'' +
                ", is_group='" + is_group + '\'' +
                ", chat_with='" + chat_with + '\'' +
                ", is_self='" + is_self + '\'' +
                '}';
    }

    // The same fields under the names LocalDataManager uses; the partner is the friend.
    public void setToId(String friend_id) {
        this.friend_id = friend_id;
    }

    public void setFromId(String from_id) {
        this.from_id = from_id;
    }

    public void setContent(String last_content) {
        this.last_content = last_content;
    }

    /**
     * Shares read_status with setReadStatus, so whichever is called last wins.
     */
    public void setReadState(String read_status) {
        this.read_status = read_status;
    }

    public void setUnreadCount(String unread_counts) {
        this.unread_counts = unread_counts;
    }

    /**
     * setChatWithName and setChatWithIcon write friend_name and friend_icon, so getFriendName and
     * getFriendIcon return what they set.
     */
    public void setChatWithName(String friend_name) {
        this.friend_name = friend_name;
    }

    public void setChatWithIcon(String friend_icon) {
        this.friend_icon = friend_icon;
    }

    /**
     * Writes the same is_group flag as setIsGroup; likewise, setMsgType below writes type, as
     * setType does.
     */
    public void setChatType(String is_group) {
        this.is_group = is_group;
    }

    public void setMsgType(String type) {
        this.type = type;
    }
}
