package com.lanlelia.nvchuang.database;

/**
 * num_people is stored as VARCHAR(50), so it reads back as text.
 */
public class GlobalContactTable {
    public static String tableName = "GlobalContactData";
    public static String schoolId = "school_id";
    public static String schoolName = "school_name";
    public static String schoolIcon = "school_icon";
    public static String pyin = "pyin";
    public static String pyinFirst = "pyin_first";
    public static String numPeople = "num_people";
}
