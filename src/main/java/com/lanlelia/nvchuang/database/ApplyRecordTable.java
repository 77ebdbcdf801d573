/*
 * Holds the ApplyRecord table name and its column names as static strings. DatabaseHelper builds
 * the table from the lower-case set, and the upper-case set gives the same values second names.
 */
package com.lanlelia.nvchuang.database;

public class ApplyRecordTable {
    public static String tableName = "ApplyRecord";
    public static String applyId = "apply_id";
    public static String userId = "user_id";
    public static String friendId = "friend_id";
    public static String friendName = "friend_name";
    public static String friendIcon = "friend_icon";
    public static String applyMessage = "apply_message";
    public static String applyStatus = "apply_status";
    public static String applyDate = "apply_date";
    public static String readStatus = "read_status";

    // The names LocalDataManager uses.
    public static String TABLE_NAME = tableName;
    /**
     * Each alias copies its source value once, when the class initializes, so it must stay below
     * that field. Reassigning applyId later would leave MSG_ID holding the old name.
     */
    public static String MSG_ID = applyId;
    public static String USER_ID = userId;
    public static String FROM_ID = friendId;
    public static String FROM_NAME = friendName;
    public static String FROM_ICON = friendIcon;
    public static String CONTENT = applyMessage;
    public static String APPLY_STATUS = applyStatus;
    public static String TIME = applyDate;
    public static String READ_STATE = readStatus;
}
