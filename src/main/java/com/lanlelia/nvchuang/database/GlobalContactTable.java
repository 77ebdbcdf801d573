/*
 * Names the GlobalContactData table. DatabaseHelper creates the school columns first and adds
 * user_id, phone and type afterwards, so those three sit at the end of the table.
 */
package com.lanlelia.nvchuang.database;

public class GlobalContactTable {
    public static String tableName = "GlobalContactData";
    public static String schoolId = "school_id";
    public static String schoolName = "school_name";
    public static String schoolIcon = "school_icon";
    public static String pyin = "pyin";
    public static String pyinFirst = "pyin_first";
    public static String numPeople = "num_people";

    // The names LocalDataManager uses; user_id, phone and type are columns DatabaseHelper adds.
    public static String TABLE_NAME = tableName;
    /**
     * ID, NAME and ICON resolve to the school_ columns; pyin, pyin_first and num_people have no
     * alias.
     */
    public static String ID = schoolId;
    public static String NAME = schoolName;
    public static String ICON = schoolIcon;
    public static String USER_ID = "user_id";
    public static String PHONE = "phone";
    public static String TYPE = "type";
}
