/*
 * Names the ChatData table and its columns. DatabaseHelper creates the table from the lower-case
 * fields, then adds the five extra columns that are named only in the upper-case set. The
 * upper-case set maps readable names onto the same column strings.
 */
package com.lanlelia.nvchuang.database;

public class ChatDataTable {
    public static String tableName = "ChatData";
    public static String msgId = "msg_id";
    public static String userId = "user_id";
    public static String toId = "to_id";            //接收者id
    public static String isGroup = "is_group";      //是否群聊
    public static String content = "content";       //消息内容
    public static String readStatus = "read_status";     //阅读状态，是否已读
    public static String sendStatus = "send_status"; //发送状态
    public static String isSelf = "is_self";        //是不是自己发的
    public static String type = "type";             //消息类型
    public static String time = "time";             //消息发送时间
    public static String displayTime = "display_time";             //消息显示时间
    public static String largeImage = "large_image";
    public static String originalImage = "original_image";

    // The names LocalDataManager uses. Those with a column above name it; from_id, from_name,
    // from_icon, to_name and to_icon are columns DatabaseHelper adds.
    public static String TABLE_NAME = tableName;
    public static String MSG_ID = msgId;
    public static String USER_ID = userId;
    /**
     * STATUS resolves to send_status, not read_status; read_status, is_self, display_time,
     * large_image and original_image have no upper-case alias.
     */
    public static String STATUS = sendStatus;
    public static String CONTENT = content;
    public static String MSG_TYPE = type;
    public static String TIME = time;
    public static String CHAT_TYPE = isGroup;
    public static String TO_ID = toId;
    /**
     * These five are literals with no lower-case twin, so renaming one changes the column only
     * where onCreate runs; an existing database keeps the old name.
     */
    public static String FROM_ID = "from_id";
    public static String FROM_NAME = "from_name";
    public static String FROM_ICON = "from_icon";
    public static String TO_NAME = "to_name";
    public static String TO_ICON = "to_icon";
}
