/*
 * Names the MessageData table and its columns. DatabaseHelper creates the table from the
 * lower-case names and adds from_id and from_name, while the upper-case aliases map onto the same
 * strings.
 */
package com.lanlelia.nvchuang.database;

public class MessageTable {
    public static String tableName = "MessageData";
    public static String msgId = "msg_id";
    public static String userId = "user_id";
    public static String chatWith = "chat_with";    //接收者id
    public static String isGroup = "is_group";     //是否群聊
    public static String isSelf = "is_self";     //是否是自己发的
    public static String lastContent = "last_content";     //最后一条消息内容
    public static String readStatus = "read_status";      //阅读状态，是否已读
    public static String unreadCounts = "unread_counts";  //未读消息数量
    public static String type = "type";     //消息类型
    public static String time = "time";     //消息发送时间
    public static String displayTime = "display_time";     //消息显示时间

    // The names LocalDataManager uses; from_id and from_name are columns DatabaseHelper adds.
    public static String TABLE_NAME = tableName;
    public static String MSG_ID = msgId;
    public static String USER_ID = userId;
    public static String CHAT_WITH = chatWith;
    /**
     * CONTENT resolves to last_content and UNREAD_COUNT to unread_counts. unread_counts is
     * VARCHAR(50), so a count must be parsed from text before any arithmetic.
     */
    public static String CONTENT = lastContent;
    public static String READ_STATE = readStatus;
    public static String UNREAD_COUNT = unreadCounts;
    /**
     * CHAT_TYPE resolves to is_group; is_self and display_time have no alias.
     */
    public static String CHAT_TYPE = isGroup;
    public static String TIME = time;
    public static String MSG_TYPE = type;
    public static String FROM_ID = "from_id";
    public static String FROM_NAME = "from_name";
}
