/*
 * Serializable holder for one community's data, every value kept as a string apart from the nested
 * CaptainModel. Its snake_case fields are reached through two sets of accessors, the camel-case
 * ones and the alias block at the end, and several of these map onto the same field.
 */
package com.lanlelia.nvchuang.community.used;

import com.lanlelia.nvchuang.model.CaptainModel;

import java.io.Serializable;

/**
 * 话题bean.
 */
public class CloudCommnunityModel implements Serializable {
    // 是否加入
    private String is_join;
    // 话题标识
    private String community_id;
    // 话题名称
    private String community_name;
    // 话题log头像
    private String logo_img;
    // 话题备注
    private String remark;
    // 话题创建时间
    private String create_date;
    // 话题成员数量
    private String member_count;
    //邀请好友链接
    private String invite_url;
    /**
     * No setter exists for this in the class.
     */
    private CaptainModel captain;

    public String getIsJoin() {
        return is_join;
    }

    public void setIsJoin(String is_join) {
        this.is_join = is_join;
    }

    public String getCommunityId() {
        return community_id;
    }

    public String getCommunityName() {
        return community_name;
    }

    public void setCommunityName(String community_name) {
        this.community_name = community_name;
    }

    public String getLogoImg() {
        return logo_img;
    }

    public void setLogoImg(String logo_img) {
        this.logo_img = logo_img;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMemberCount() {
        return member_count;
    }

    public void setMemberCount(String member_count) {
        this.member_count = member_count;
    }

    public CaptainModel getCaptain() {
        return captain;
    }

    @Override
    public String toString() {
        // Lists every field, including create_date and invite_url, which no accessor here exposes.
        return "CloudCommnunityModel{" +
                "is_join='" + is_join + '\'' +
                ", community_id='" + community_id + '\'' +
                ", community_name='" + community_name + '\'' +
                ", logo_img='" + logo_img + '\'' +
                ", remark='" + remark + '\'' +
                ", create_date='" + create_date + '\'' +
                ", member_count='" + member_count + '\'' +
                ", invite_url='" + invite_url + '\'' +
                ", captain=" + captain +
                '}';
    }

    // The names the community screens and adapters call these fields by.
    public String getName() { return community_name; }
    /**
     * Writes the same field as setCommunityName, so either setter replaces the other's value.
     */
    public void setName(String name) { this.community_name = name; }
    public String getJoinStatus() { return is_join; }
    public void setJoinStatus(String is_join) { this.is_join = is_join; }
    /**
     * getIcon, getIconUrl and getCommunityIcon return logo_img just as getLogoImg does; setIcon
     * and setCommunityIcon overwrite it like setLogoImg.
     */
    public String getIcon() { return logo_img; }
    public void setIcon(String logo_img) { this.logo_img = logo_img; }
    public String getIconUrl() { return logo_img; }
    public String getCommunityIcon() { return logo_img; }
    public void setCommunityIcon(String logo_img) { this.logo_img = logo_img; }
    /**
     * remark has no getter, so text set here or through setRemark is visible only in toString.
     */
    public void setIntroduce(String remark) { this.remark = remark; }
}
