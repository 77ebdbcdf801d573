/*
 * Names the FriendsData table and its columns, which DatabaseHelper creates as VARCHAR(50) text.
 * Several upper-case aliases rename their column, so an alias name does not always match the
 * column string it holds.
 */
package com.lanlelia.nvchuang.database;

/**
 * 全球通讯录
 */
public class FriendsTable {
    public static String tableName = "FriendsData";
    public static String loginUserId = "login_user_id";
    public static String userId = "user_id";
    public static String userName = "user_name";
    public static String userIcon = "user_icon";
    public static String firstLetter = "first_letter";
    public static String wholeLetter = "whole_letter";
    public static String loginTag = "login_tag";
    public static String chatWith = "chat_with";
    public static String company = "company";
    public static String job = "job";
    public static String isFriend = "is_friend";

    // The names LocalDataManager uses; remark and phone are columns DatabaseHelper adds.
    public static String TABLE_NAME = tableName;
    public static String OWNER_ID = loginUserId;
    public static String USER_ID = userId;
    public static String NAME = userName;
    public static String ICON = userIcon;
    /**
     * LETTER is first_letter and PINYIN is whole_letter; login_tag and chat_with have no alias.
     */
    public static String LETTER = firstLetter;
    public static String PINYIN = wholeLetter;
    public static String COMPANY = company;
    public static String POSITION = job;
    /**
     * STATUS resolves to is_friend, which is stored as text like every other column here.
     */
    public static String STATUS = isFriend;
    public static String REMARK = "remark";
    public static String PHONE = "phone";
}
