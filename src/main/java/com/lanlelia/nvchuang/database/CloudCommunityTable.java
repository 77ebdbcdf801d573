/*
 * Names the CloudCommunity table and its columns, which DatabaseHelper creates as VARCHAR(50) text
 * beside an autoincrement id. Unlike every other table class here it has no upper-case alias set,
 * and is_join and member_count come back as strings.
 */
package com.lanlelia.nvchuang.database;

public class CloudCommunityTable {
    public static String tableName = "CloudCommunity";
    public static String userId = "user_id";
    public static String isJoin = "is_join";    //是否已经加入
    public static String communityId = "community_id";
    public static String communityName = "community_name";
    public static String logoImg = "logo_img";
    public static String remark = "remark";
    public static String createDate = "create_date";
    public static String captain = "captain";
    public static String memberCount = "member_count";
}
