package com.lanlelia.nvchuang.community.used;

import java.io.Serializable;

/**
 * 发表话题需要的实体类
 */
public class PublishTopicModel implements Serializable {

    /**
     * Public fields and accessors reach the same values. Serializable lets the whole model travel
     * in an Intent or Bundle.
     */
    public String user_id;    // 用户ID(发表者)
    public String topic_id;    // 话题ID
    public String community_id;    // 社区ID
    public String title;    // 标题
    public String content;    // 内容
    /**
     * The images are held as one string rather than as a list.
     */
    public String image_list;    // 图片列表

    /**
     * user_id has a setter but no getter, so read the public field directly.
     */
    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public String getTopicId() {
        return topic_id;
    }

    public void setTopicId(String topic_id) {
        this.topic_id = topic_id;
    }

    public String getCommunityId() {
        return community_id;
    }

    public void setCommunityId(String community_id) {
        this.community_id = community_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageList() {
        return image_list;
    }

    public void setImageList(String image_list) {
        this.image_list = image_list;
    }

    @Override
    public String toString() {
        return "PublishTopicModel{" +
                "user_id='" + user_id + '\'' +
                ", topic_id='" + topic_id + '\'' +
                ", community_id='" + community_id + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", image_list='" + image_list + '\'' +
                '}';
    }

    // The image list as the text LocalDataManager stores.
    public String getImages() {
        return image_list;
    }

    public void setImages(String image_list) {
        this.image_list = image_list;
    }

    /** The server's id for this topic once published (addTopic's insert_id); none for a draft. */
    private String server_topic_id;
    /** The topic type the list shows it under; none for a draft. */
    private String category;

    // The names the topic lists and the publish service call these fields by.
    public String getId() { return topic_id; }
    public void setRecordId(String topic_id) { this.topic_id = topic_id; }
    public void setIntro(String content) { this.content = content; }
    public String getImagesJson() { return image_list; }
    public void setImagesJson(String image_list) { this.image_list = image_list; }
    public String getPicturesJson() { return image_list; }
    public void setPictures(String image_list) { this.image_list = image_list; }
    public String getImagePaths() { return image_list; }
    public void setImgAddress(String image_list) { this.image_list = image_list; }
    public String getHash() { return server_topic_id; }
    public String getServerTopicId() { return server_topic_id; }
    public String getCategory() { return category; }
}
