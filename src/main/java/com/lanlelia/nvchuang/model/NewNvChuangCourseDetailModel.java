/*
 * Holds a course detail, with its counts as strings and three int flags for praised, collected and
 * owned. Because is_praise, is_collect and is_have are ints, they read as 0 whenever they are
 * never set. Each getter returns its value unchanged.
 */
package com.lanlelia.nvchuang.model;

public class NewNvChuangCourseDetailModel {
    private String id;
    private String title;
    private String details;
    private String image_url;
    private String praise_num;
    private String collect_num;
    private String comment_num;
    private int is_praise;
    private int is_collect;
    private int is_have;
    private String price;

    public String getPrice() {
        return price;
    }

    public String getImageUrl() {
        return image_url;
    }

    public String getPraiseNum() {
        return praise_num;
    }

    public String getCollectNum() {
        return collect_num;
    }

    public String getCommentNum() {
        return comment_num;
    }

    public int getIsPraise() {
        return is_praise;
    }

    public int getIsCollect() {
        return is_collect;
    }

    public int getIsHave() {
        return is_have;
    }
}
