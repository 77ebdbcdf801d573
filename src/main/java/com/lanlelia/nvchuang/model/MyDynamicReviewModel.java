/*
 * Holds one comment on a topic: author fields, reply fields, content, time and a type. All are
 * public string fields that are read and written directly, without accessors. toString labels its
 * output DynamicReviewModel, not the class name, which matters when searching logs for it.
 */
package com.lanlelia.nvchuang.model;

public class MyDynamicReviewModel {
    /** 评论id */
    public String _id;
    /** 所评论的topic id */
    public String topic_id;
    /** 评论作者id */
    public String author_id;
    /** 评论作者name */
    public String author_name;
    /** 评论作者icon */
    public String author_icon;
    public String reply_id;
    public String reply_name;
    public String reply_icon;
    /** 评论内容 */
    public String content;
    /** 评论时间 */
    public String add_time;
    /**
     * type is a free string, and this class gives it no fixed set of values.
     */
    public String type;

    @Override
    public String toString() {
        return "DynamicReviewModel [_id=" + _id + ", topic_id=" + topic_id
                + ", author_id=" + author_id + ", author_name=" + author_name
                + ", author_icon=" + author_icon + ", reply_id=" + reply_id
                + ", reply_name=" + reply_name + ", reply_icon=" + reply_icon
                + ", content=" + content + ", add_time=" + add_time + ", type="
                + type + "]";
    }

}
