/*
 * Serializable holder for one comment or reply on a topic, with the author as a nested
 * CommunityTopicUserModel and the replied-to user's id and name kept as plain strings. getId and
 * setId at the end are a second name for comment_id.
 */
package com.lanlelia.nvchuang.community.used;

import java.io.Serializable;

/***评论回复内容*/
public class CommnunityCommentModel implements Serializable {
    /***评论唯一标识*/
    private String comment_id;
    /*评论内容*/
    private String comment_content;
    /***当前用户评论话题id*/
    private String topic_id;
    /***评论时间*/
    private String create_date;
    /*评论用户id*/
    private String create_by;
    /**
     * The update fields, create_by and status have no accessors here; they are seen only through
     * toString.
     */
    private String update_date;
    private String update_by;
    /***评论状态*/
    private String status;
    /***用户信息*/
    private CommunityTopicUserModel user;
    /***被回复用户id*/
    private String reply_id;
    /***被回复用户real_name*/
    private String reply_real_name;

    public String getCommentId() {
        return comment_id;
    }

    public void setCommentId(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getCommentContent() {
        return comment_content;
    }

    public String getTopicId() {
        return topic_id;
    }

    public String getCreateDate() {
        return create_date;
    }

    /**
     * Returns the nested user object itself, so changes made to it show in this comment.
     */
    public CommunityTopicUserModel getUser() {
        return user;
    }

    public void setUser(CommunityTopicUserModel user) {
        this.user = user;
    }

    public String getReplyId() {
        return reply_id;
    }

    public void setReplyId(String reply_id) {
        this.reply_id = reply_id;
    }

    public String getReplyRealName() {
        return reply_real_name;
    }

    public void setReplyRealName(String reply_real_name) {
        this.reply_real_name = reply_real_name;
    }

    @Override
    public String toString() {
        // Prints every field, the nested user through its own toString.
        return "CommnunityCommentModel{" +
                "comment_id='" + comment_id + '\'' +
                ", comment_content='" + comment_content + '\'' +
                ", topic_id='" + topic_id + '\'' +
                ", create_date='" + create_date + '\'' +
                ", create_by='" + create_by + '\'' +
                ", update_date='" + update_date + '\'' +
                ", update_by='" + update_by + '\'' +
                ", status='" + status + '\'' +
                ", user=" + user +
                ", reply_id='" + reply_id + '\'' +
                ", reply_real_name='" + reply_real_name + '\'' +
                '}';
    }

    // The detail screen calls comment_id the id ("lv" marks its placeholder row).
    public String getId() { return comment_id; }
    /**
     * Shares comment_id with getCommentId and setCommentId, so a value written by either setter is
     * what both getters return.
     */
    public void setId(String comment_id) { this.comment_id = comment_id; }
}
