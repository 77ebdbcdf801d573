package com.lanlelia.nvchuang.database;

public class PublishTopicTable {
    public static String tableName = "PublishTopic";
    public static String topicId = "topic_id";
    public static String communityId = "community_id";
    public static String userId = "user_id";
    public static String title = "title";
    public static String content = "content";
    /**
     * image_list is a single text column, so several images must be packed into one string.
     */
    public static String imageList = "image_list";
}
