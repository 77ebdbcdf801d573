package com.lanlelia.nvchuang.database;

/**
 * 我加入的社群的
 * 新消息表
 */

public class CommunityNewMsgTable {
    /**
     * This schema is written out twice, in onCreate and in onUpgrade. A column added here must go
     * into both CREATE statements.
     */
    public static String tableName = "CommunityNewMsgData";
    public static String loginUserId = "login_user_id";
    public static String readStatus = "read_status";
    public static String pushType = "push_type";
    public static String commentContent = "comment_content";    //评论的内容
    public static String commentType = "comment_type";    //评论的内容类型
    public static String userIcon = "user_icon";
    public static String userId = "user_id";
    public static String userName = "user_name";
    public static String createDate = "create_date";
    public static String imgUrl = "img_url";
    public static String mainTitle = "main_title"; //社群名称
    public static String mainContent = "main_content"; //原文 的文字内容
    public static String mainId = "main_id";
}
