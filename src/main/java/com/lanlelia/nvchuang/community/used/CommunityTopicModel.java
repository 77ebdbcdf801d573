/*
 * Serializable holder for one topic post, used both for topics fetched from the server and for
 * ones created locally and still being published. Every value but the author and the image list is
 * a string. Many fields are reachable under several names: the alias block at the end maps each
 * extra name onto one of the original fields, so a write through any alias is seen by every getter
 * of that field. server_topic_id is set only through that block and is read by no method here.
 */
package com.lanlelia.nvchuang.community.used;

import java.io.Serializable;
import java.util.List;

public class CommunityTopicModel implements Serializable {
    // 评论count
    private String comment_count;
    // 话题内容
    private String content;
    // 话题标题
    private String title;
    // 创建时间
    private String create_date;
    // 状态
    private String status;
    // 创建人
    private String create_by;
    // 更新时间
    private String update_date;
    // 浏览数量
    private String browse_num;
    // 话题id
    private String topic_id;
    // 用户
    private CommunityTopicUserModel user;
    // 话题id
    private String community_id;
    // 修改人
    private String update_by;
    // 简介
    private String intro;
    // 帖子类型
    private String indexed;
    /***h5分享链接*/
    private String share_url;
    /***动态图片地址*/
    private List<String> img_address;
    /***话题点赞数*/
    private String support_count;
    /***站内链接   content id */
    private String result;
    /***动态 话题 类型*/
    private String type;
    /***是否为推荐*/
    private String is_recommend;
    /***是否为精华*/
    private String is_essence;

    /**
     * Same field as getPraiseCount and getTotalSupport.
     */
    public String getSupportCount() {
        return support_count;
    }

    public void setSupportCount(String support_count) {
        this.support_count = support_count;
    }

    /**
     * is_support is declared further down; this getter, getSupportStatus, getIsPraise and
     * getIsPraised all return it.
     */
    public String getIsSupport() {
        return is_support;
    }

    public void setIsSupport(String is_support) {
        this.is_support = is_support;
    }

    /***点赞状态*/
    private String is_support;


    public String getCommentCount() {
        return comment_count;
    }

    public void setCommentCount(String comment_count) {
        this.comment_count = comment_count;
    }
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateDate() {
        return create_date;
    }

    public void setCreateDate(String create_date) {
        this.create_date = create_date;
    }


    /**
     * create_by is also returned by getUserId; the class has no setter for it.
     */
    public String getCreateBy() {
        return create_by;
    }


    /**
     * Same field as getReadCount; setReadCount and setBrowseNum are interchangeable.
     */
    public String getBrowseNum() {
        return browse_num;
    }

    public void setBrowseNum(String browse_num) {
        this.browse_num = browse_num;
    }

    public String getTopicId() {
        return topic_id;
    }

    public void setTopicId(String topic_id) {
        this.topic_id = topic_id;
    }

    public CommunityTopicUserModel getUser() {
        return user;
    }

    public void setUser(CommunityTopicUserModel user) {
        this.user = user;
    }

    public String getCommunityId() {
        return community_id;
    }

    public void setCommunityId(String community_id) {
        this.community_id = community_id;
    }
    /**
     * intro is written by setIntro, setSummary and setDescription alike, so the last write wins.
     */
    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getIndexed() {
        return indexed;
    }

    public void setIndexed(String indexed) {
        this.indexed = indexed;
    }

    public String getShareUrl() {
        return share_url;
    }

    /**
     * Returns the stored list itself, not a copy, so editing it edits this model; getImages and
     * getPictures return the same list.
     */
    public List<String> getImgAddress() {
        return img_address;
    }

    public void setImgAddress(List<String> img_address) {
        this.img_address = img_address;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getType() {
        return type;
    }
    public String getIsEssence() {
        return is_essence;
    }

    @Override
    public String toString() {
        // Includes is_support but not server_topic_id, which is declared after this method.
        return "CommunityTopicModel{" +
                "comment_count='" + comment_count + '\'' +
                ", content='" + content + '\'' +
                ", title='" + title + '\'' +
                ", create_date='" + create_date + '\'' +
                ", status='" + status + '\'' +
                ", create_by='" + create_by + '\'' +
                ", update_date='" + update_date + '\'' +
                ", browse_num='" + browse_num + '\'' +
                ", topic_id='" + topic_id + '\'' +
                ", user=" + user +
                ", community_id='" + community_id + '\'' +
                ", update_by='" + update_by + '\'' +
                ", intro='" + intro + '\'' +
                ", indexed='" + indexed + '\'' +
                ", share_url='" + share_url + '\'' +
                ", img_address=" + img_address +
                ", support_count='" + support_count + '\'' +
                ", result='" + result + '\'' +
                ", type='" + type + '\'' +
                ", is_recommend='" + is_recommend + '\'' +
                ", is_essence='" + is_essence + '\'' +
                ", is_support='" + is_support + '\'' +
                '}';
    }

    /** The server id a locally published topic got (insert_id); its topic_id stays the local one. */
    private String server_topic_id;

    // The names the topic lists, adapters and the publish service call these fields by. "status"
    // is "0" for a topic on the server; a local one is "1" while publishing and "2" after failing.
    public String getId() { return topic_id; }
    /**
     * getId, getRecordId and getTopicId return the same topic_id; setId and setTopicId both
     * replace it.
     */
    public void setId(String topic_id) { this.topic_id = topic_id; }
    public String getUserId() { return create_by; }
    /**
     * The image setters here store the caller's list reference directly.
     */
    public List<String> getImages() { return img_address; }
    public void setImages(List<String> img_address) { this.img_address = img_address; }
    public List<String> getPictures() { return img_address; }
    public void setPictures(List<String> img_address) { this.img_address = img_address; }
    public String getSupportStatus() { return is_support; }
    public void setSupportStatus(String is_support) { this.is_support = is_support; }
    public String getIsPraise() { return is_support; }
    public String getIsPraised() { return is_support; }
    public String getPraiseCount() { return support_count; }
    public String getTotalSupport() { return support_count; }
    public String getReadCount() { return browse_num; }
    public void setReadCount(String browse_num) { this.browse_num = browse_num; }
    /**
     * getTime returns create_date, the same value as getCreateDate; setCreateTime and
     * setCreateDate both write it.
     */
    public String getTime() { return create_date; }
    public void setCreateTime(String create_date) { this.create_date = create_date; }
    public void setSummary(String intro) { this.intro = intro; }
    public void setDescription(String intro) { this.intro = intro; }
    /**
     * The only way to set type; getType reads it.
     */
    public void setCategory(String type) { this.type = type; }
    /**
     * getEssence and getIsEssence read is_essence; setIsEssence is its only setter.
     */
    public String getEssence() { return is_essence; }
    public void setIsEssence(String is_essence) { this.is_essence = is_essence; }
    /**
     * is_recommend is exposed here as the top flag: getIsTop and getTopStatus read it and
     * setTopStatus is its only setter.
     */
    public String getIsTop() { return is_recommend; }
    public String getTopStatus() { return is_recommend; }
    public void setTopStatus(String is_recommend) { this.is_recommend = is_recommend; }
    /**
     * setStatus, setPublishStatus and setPublishState all write status, and getPublishResult,
     * getPublishStatus and getPublishState all read it, so any of them can drive the publish state
     * values described above.
     */
    public void setStatus(String status) { this.status = status; }
    public String getPublishResult() { return status; }
    public String getPublishStatus() { return status; }
    public void setPublishStatus(String status) { this.status = status; }
    public String getPublishState() { return status; }
    public void setPublishState(String status) { this.status = status; }
    public String getRecordId() { return topic_id; }
    /**
     * Both setHash and setServerTopicId store into server_topic_id; no getter or toString reads it
     * back.
     */
    public void setHash(String server_topic_id) { this.server_topic_id = server_topic_id; }
    public void setServerTopicId(String server_topic_id) { this.server_topic_id = server_topic_id; }
}
