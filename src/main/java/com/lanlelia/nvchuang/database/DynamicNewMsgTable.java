/*
 * Names the DynamicNewMsgData table and its columns. It uses the same column names as
 * CommunityNewMsgData except comment_type and community_id, and its aliases speak of dynamics
 * where that class speaks of topics.
 */
package com.lanlelia.nvchuang.database;

/**
 * 动态的新消息 表
 */

public class DynamicNewMsgTable {
    public static String tableName = "DynamicNewMsgData";
    public static String loginUserId = "login_user_id";
    public static String readStatus = "read_status";
    public static String pushType = "push_type";
    public static String commentContent = "comment_content";    //评论的内容
    public static String userIcon = "user_icon";
    public static String userId = "user_id";
    public static String userName = "user_name";
    public static String createDate = "create_date";
    public static String imgUrl = "img_url";
    public static String mainTitle = "main_title"; //自己的显示名称
    public static String mainContent = "main_content"; //原文 的文字内容
    public static String mainId = "main_id";

    // The names LocalDataManager uses; comment_id is a column DatabaseHelper adds.
    public static String TABLE_NAME = tableName;
    /**
     * As in CommunityNewMsgTable, USER_ID is login_user_id and FROM_ID is user_id. A filter on the
     * lower-case userId therefore matches FROM_ID's column, not USER_ID's.
     */
    public static String USER_ID = loginUserId;
    public static String READ_STATE = readStatus;
    public static String MSG_TYPE = pushType;
    /**
     * DYNAMIC_ID, DYNAMIC_CONTENT and DYNAMIC_IMAGE point at main_id, main_content and img_url;
     * main_title has no alias.
     */
    public static String DYNAMIC_ID = mainId;
    public static String DYNAMIC_CONTENT = mainContent;
    public static String DYNAMIC_IMAGE = imgUrl;
    public static String FROM_ID = userId;
    public static String FROM_NAME = userName;
    public static String FROM_ICON = userIcon;
    public static String CONTENT = commentContent;
    public static String TIME = createDate;
    public static String COMMENT_ID = "comment_id";
}
