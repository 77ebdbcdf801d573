/*
 * Names the PublishTopic table and its columns, each with an upper-case alias of the same value.
 * DatabaseHelper creates all six columns as VARCHAR(50) text.
 */
package com.lanlelia.nvchuang.database;

public class PublishTopicTable {
    public static String tableName = "PublishTopic";
    public static String topicId = "topic_id";
    public static String communityId = "community_id";
    public static String userId = "user_id";
    public static String title = "title";
    public static String content = "content";
    public static String imageList = "image_list";

    // The names LocalDataManager uses.
    public static String TABLE_NAME = tableName;
    public static String USER_ID = userId;
    public static String TOPIC_ID = topicId;
    public static String COMMUNITY_ID = communityId;
    public static String TITLE = title;
    public static String CONTENT = content;
    /**
     * IMAGES is a single column, so a list of images has to be packed into one string to be
     * stored.
     */
    public static String IMAGES = imageList;
}
