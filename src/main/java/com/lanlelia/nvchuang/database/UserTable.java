/*
 * Names the UserData table and its columns. DatabaseHelper creates five columns from the
 * lower-case names and adds remark and phone; the aliases cover every column except login_tag and
 * chat_with.
 */
package com.lanlelia.nvchuang.database;

/**
 * 云读者信息表
 */

public class UserTable {
    public static String tableName = "UserData";
    public static String userId = "user_id";
    public static String userName = "user_name";
    public static String userIcon = "user_icon";
    public static String loginTag = "login_tag";
    public static String chatWith = "chat_with";   //当前用户

    // The names LocalDataManager uses; remark and phone are columns DatabaseHelper adds.
    public static String TABLE_NAME = tableName;
    public static String USER_ID = userId;
    public static String NAME = userName;
    public static String ICON = userIcon;
    public static String REMARK = "remark";
    public static String PHONE = "phone";
}
