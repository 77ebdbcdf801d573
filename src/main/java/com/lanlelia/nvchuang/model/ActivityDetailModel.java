/*
 * Serializable holder for one activity's full details: title, type, state, site, times, counts,
 * tags, content, the from list and the apply ids. Several getters read the same field under other
 * names. getImgurl and getImageUrl both return imgurl, getSite, getPlace and getAddress all return
 * site, and getContent, getDescription and getSummary all return content, so one setter changes
 * every alias. Lists are stored and returned by reference, so changes made by a caller show up in
 * this object. Java serialization of this object also needs any non-null entries in from to be
 * serializable.
 */
package com.lanlelia.nvchuang.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityDetailModel implements Serializable {
    private String id;//活动id
    private String title;
    /**
     * status and state are separate fields. Only state has a getter; status appears only in
     * toString.
     */
    private String status;
    private String type; //类型
    private String state;
    private String site;//举办地点
    private String create_by;//发起人名称
    private String create_time;//发布时间
    /**
     * Counts are kept as strings as received, so callers must parse them before doing any
     * arithmetic.
     */
    private String enroll_num;//报名人数
    private String start_time;//开始时间
    private String end_time;//结束时间
    private String imgurl;//活动图标
    private String is_issue;
    private String url;
    private String read_num;//阅读人数
    /**
     * setFrom replaces the reference; the list passed in becomes the stored list itself.
     */
    private List<CustomActivityApplyModel> from;
    private String share_num;//分享人数
    /**
     * The declared ArrayList types are serializable, so tags and apply_ids survive Java
     * serialization when their elements are strings.
     */
    private ArrayList<String> tags;
    private String content;
    private ArrayList<String> apply_ids;//报名id数组

    public String getShareNum() {
        return share_num;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getState() {
        return state;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEndTime() {
        return end_time;
    }

    public void setEndTime(String end_time) {
        this.end_time = end_time;
    }

    public String getEnrollNum() {
        return enroll_num;
    }

    public String getStartTime() {
        return start_time;
    }

    public void setStartTime(String start_time) {
        this.start_time = start_time;
    }

    public String getReadNum() {
        return read_num;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    /**
     * Same value as getImgurl; setImgurl changes both.
     */
    public String getImageUrl() {
        return imgurl;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through the returned list change
     * this object too.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public List<CustomActivityApplyModel> getFrom() {
        return from;
    }

    public void setFrom(List<CustomActivityApplyModel> from) {
        this.from = from;
    }

    public String getIsIssue() {
        return is_issue;
    }

    public ArrayList<String> getApplyIds() {
        return apply_ids;
    }

    /**
     * The list passed in becomes the stored list, with no copy made.
     */
    public void setApplyIds(ArrayList<String> apply_ids) {
        this.apply_ids = apply_ids;
    }

    @Override
    public String toString() {
        return "ActivityDetailModel{" +
                "share_num='" + share_num + '\'' +
                ", site='" + site + '\'' +
                ", status='" + status + '\'' +
                ", create_by='" + create_by + '\'' +
                ", state='" + state + '\'' +
                ", type='" + type + '\'' +
                ", content='" + content + '\'' +
                ", id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", end_time='" + end_time + '\'' +
                ", create_time='" + create_time + '\'' +
                ", enroll_num='" + enroll_num + '\'' +
                ", start_time='" + start_time + '\'' +
                ", read_num='" + read_num + '\'' +
                ", imgurl='" + imgurl + '\'' +
                ", is_issue='" + is_issue + '\'' +
                ", from=" + from +
                ", tags=" + tags +
                ", apply_ids=" + apply_ids +
                ", url='" + url + '\'' +
                '}';
    }

    // The names the community topic screens call these fields by.
    public String getPlace() {
        return site;
    }

    /**
     * setSite changes this value together with getSite and getPlace.
     */
    public String getAddress() {
        return site;
    }

    public String getDescription() {
        return content;
    }

    /**
     * setContent changes this value together with getContent and getDescription.
     */
    public String getSummary() {
        return content;
    }
}
