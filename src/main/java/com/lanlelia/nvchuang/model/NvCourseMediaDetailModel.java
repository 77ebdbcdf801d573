/*
 * Holds the detail of one course media item as strings: content, cover, details, three counts,
 * praise and collect flags, uuid, and teacher fields. Getters cover most of them. id, title,
 * create_time, teacher and teacher_intro are read only through toString.
 */
package com.lanlelia.nvchuang.model;

public class NvCourseMediaDetailModel {
    /**
     * is_praise and is_collect are strings here, unlike the int flags of
     * NewNvChuangCourseDetailModel, so callers must compare them as text.
     */
    private String is_praise;
    private String content;
    private String id;
    private String is_collect;
    private String cover;
    private String title;
    private String details;
    private String create_time;
    private String comment_num;
    private String collect_num;
    private String praise_num;
    private String uuid;
    private String teacher;
    private String teacher_intro;

    public String getIsPraise() {
        return is_praise;
    }

    public String getContent() {
        return content;
    }

    public String getIsCollect() {
        return is_collect;
    }

    public String getCover() {
        return cover;
    }

    public String getDetails() {
        return details;
    }

    public String getCommentNum() {
        return comment_num;
    }

    public String getCollectNum() {
        return collect_num;
    }

    /**
     * Counts are returned as text, for example "43", and are not parsed here.
     */
    public String getPraiseNum() {
        return praise_num;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * teacher_intro is printed second, right after is_praise, so the output order differs from the
     * declaration order.
     */
    @Override
    public String toString() {
        return "NvCourseMediaDetailModel{" +
                "is_praise='" + is_praise + '\'' +
                ", teacher_intro='" + teacher_intro + '\'' +
                ", content='" + content + '\'' +
                ", id='" + id + '\'' +
                ", is_collect='" + is_collect + '\'' +
                ", cover='" + cover + '\'' +
                ", title='" + title + '\'' +
                ", details='" + details + '\'' +
                ", create_time='" + create_time + '\'' +
                ", comment_num='" + comment_num + '\'' +
                ", collect_num='" + collect_num + '\'' +
                ", praise_num='" + praise_num + '\'' +
                ", uuid='" + uuid + '\'' +
                ", teacher='" + teacher + '\'' +
                '}';
    }
}
