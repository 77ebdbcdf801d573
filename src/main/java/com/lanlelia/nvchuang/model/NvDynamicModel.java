package com.lanlelia.nvchuang.model;

/**
 * One card of the feed (articleList): an article (type "0") or an activity (type "1") with its
 * author and counts. The counts are strings; the feed updates them from the detail screens' events.
 */
public class NvDynamicModel {
    private String id;
    private String type;
    private String title;
    private String is_top;
    private String head_url;
    private String nick_name;
    private String create_time;
    private String read_num;
    private String comment_num;
    private String praise_num;
    private String collect_num;
    private String start_time;
    private String end_time;
    private String site;
    private String imgurl;
    private String enroll_num;
    private String detail_url;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getIsTop() {
        return is_top;
    }

    public String getHeadUrl() {
        return head_url;
    }

    public String getNickName() {
        return nick_name;
    }

    public String getTime() {
        return create_time;
    }

    public String getReadCount() {
        return read_num;
    }

    public String getCommentCount() {
        return comment_num;
    }

    public void setCommentNum(String commentNum) {
        this.comment_num = commentNum;
    }

    public String getPraiseCount() {
        return praise_num;
    }

    public void setPraiseNum(String praiseNum) {
        this.praise_num = praiseNum;
    }

    /** The collect count, handed to the detail screen. */
    public String getDetailExtra() {
        return collect_num;
    }

    public void setCollectNum(String collectNum) {
        this.collect_num = collectNum;
    }

    public String getStartTime() {
        return start_time;
    }

    public String getEndTime() {
        return end_time;
    }

    public String getPlace() {
        return site;
    }

    public String getPicUrl() {
        return imgurl;
    }

    public String getApplyCount() {
        return enroll_num;
    }

    /** The page the detail screen shows. */
    public String getDetailInfo() {
        return detail_url;
    }
}
