package com.lanlelia.nvchuang.database;

/**
 * Column names for ApplyRecord. onCreate stores each one as VARCHAR(50), next to the table's own
 * [id] key.
 */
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
}
