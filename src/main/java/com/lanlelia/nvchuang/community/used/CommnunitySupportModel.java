package com.lanlelia.nvchuang.community.used;

import java.io.Serializable;

/***话题点赞*/
public class CommnunitySupportModel implements Serializable {
    /*创建时间*/
    private String create_date;
    /*话题标识*/
    private String topic_id;
    /*用户id*/
    private String user_id;
    /*点赞标识*/
    private String support_id;
    /*用户信息   含企业 job*/

    private CommunityTopicUserModel user;

    /**
     * create_date, topic_id and user_id have no accessors. Only the support id and user are
     * reachable.
     */
    public String getSupportId() {
        return support_id;
    }

    public void setSupportId(String support_id) {
        this.support_id = support_id;
    }

    public CommunityTopicUserModel getUser() {
        return user;
    }

    public void setUser(CommunityTopicUserModel user) {
        this.user = user;
    }

    // The detail screen calls support_id the id ("lv" marks its placeholder row).
    public String getId() { return support_id; }
    public void setId(String support_id) { this.support_id = support_id; }
}
