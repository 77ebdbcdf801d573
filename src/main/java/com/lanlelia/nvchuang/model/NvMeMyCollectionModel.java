package com.lanlelia.nvchuang.model;

/**
 * One item of articleCourseCollectList: type "1" is a course, anything else an article. state is
 * not sent by the server: the collection screen keeps there whether the item is still collected.
 */
public class NvMeMyCollectionModel {
    private String id;
    private String type;
    private String title;
    private String imgurl;
    private String create_time;
    private String detail_url;
    private String comment_num;
    private String praise_num;
    private String collect_num;
    private String state;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getCreateTime() {
        return create_time;
    }

    public String getDetailUrl() {
        return detail_url;
    }

    public String getCommentNum() {
        return comment_num;
    }

    public String getPraiseNum() {
        return praise_num;
    }

    public String getCollectNum() {
        return collect_num;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
