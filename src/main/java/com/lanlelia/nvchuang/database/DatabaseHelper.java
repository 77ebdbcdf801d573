/*
 * Creates the app's local SQLite schema and offers thin wrappers for queries and statements.
 * onCreate builds ten tables from the column names held in the table classes, each with an
 * autoincrement [id] and every other column VARCHAR(50). It then adds the extra columns that those
 * classes name only in their upper-case sets. onUpgrade creates only the CommunityNewMsgData table
 * and its two added columns. Callers get one shared instance from getInstance and pass the
 * SQLiteDatabase into rawQuery, queryCount and execSql themselves, so the helper holds no database
 * handle of its own.
 */
package com.lanlelia.nvchuang.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanlelia.nvchuang.utils.MyApplication;

public class DatabaseHelper extends DatabaseOpenHelper {
    /**
     * Set once by getInstance and kept in this static field; the public constructor can still make
     * other instances, which do not replace it.
     */
    private static DatabaseHelper instance;

    public DatabaseHelper(Context context) {
        super(context, MyApplication.databaseName, null, 5);
    }

    /**
     * Synchronized so two threads cannot both see null and each build a helper. The context from
     * the first call is the one kept, and later context arguments are ignored.
     */
    public synchronized static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Every column except [id] is VARCHAR(50). SQLite does not enforce that length and gives
        // these columns text affinity, so flags, counts and times all come back as strings.
        String sql1 = "CREATE TABLE "
                + ChatDataTable.tableName
                + " (" + "[id]"
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ChatDataTable.msgId + " VARCHAR(50),"
                + ChatDataTable.userId + " VARCHAR(50),"
                + ChatDataTable.sendStatus + " VARCHAR(50),"
                + ChatDataTable.content + " VARCHAR(50),"
                + ChatDataTable.readStatus + " VARCHAR(50),"
                + ChatDataTable.type + " VARCHAR(50),"
                + ChatDataTable.time + " VARCHAR(50),"
                + ChatDataTable.displayTime + " VARCHAR(50),"
                + ChatDataTable.isSelf + " VARCHAR(50),"
                + ChatDataTable.isGroup + " VARCHAR(50),"
                + ChatDataTable.toId + " VARCHAR(50),"
                + ChatDataTable.largeImage + " VARCHAR(50),"
                + ChatDataTable.originalImage + " VARCHAR(50)"
                + ")";
        // The CREATE statements run one after another; if one throws, the tables after it and all
        // the added columns are never created.
        db.execSQL(sql1);
        String sql2 = "CREATE TABLE "
                + UserTable.tableName
                + " (" + "[id]"
                + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                UserTable.userId + " VARCHAR(50),"
                + UserTable.userName + " VARCHAR(50),"
                + UserTable.userIcon + " VARCHAR(50),"
                + UserTable.loginTag + " VARCHAR(50),"
                + UserTable.chatWith + " VARCHAR(50)"
                + ")";
        db.execSQL(sql2);

        String sql3 = "CREATE TABLE "
                + MessageTable.tableName
                + " (" + "[id]"
                + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                MessageTable.msgId + " VARCHAR(50),"
                + MessageTable.userId + " VARCHAR(50),"
                + MessageTable.lastContent + " VARCHAR(50),"
                + MessageTable.readStatus + " VARCHAR(50),"
                + MessageTable.type + " VARCHAR(50),"
                + MessageTable.time + " VARCHAR(50),"
                + MessageTable.displayTime + " VARCHAR(50),"
                + MessageTable.unreadCounts + " VARCHAR(50),"
                + MessageTable.isGroup + " VARCHAR(50),"
                + MessageTable.isSelf + " VARCHAR(50),"
                + MessageTable.chatWith + " VARCHAR(50)"
                + ")";
        db.execSQL(sql3);

        String sql4 = "CREATE TABLE "
                + ApplyRecordTable.tableName
                + " (" + "[id]"
                + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                ApplyRecordTable.userId + " VARCHAR(50),"
                + ApplyRecordTable.applyId + " VARCHAR(50),"
                + ApplyRecordTable.friendId + " VARCHAR(50),"
                + ApplyRecordTable.friendName + " VARCHAR(50),"
                + ApplyRecordTable.friendIcon + " VARCHAR(50),"
                + ApplyRecordTable.applyMessage + " VARCHAR(50),"
                + ApplyRecordTable.applyStatus + " VARCHAR(50),"
                + ApplyRecordTable.applyDate + " VARCHAR(50),"
                + ApplyRecordTable.readStatus + " VARCHAR(50)"
                + ")";
        db.execSQL(sql4);

        String sql5 = "CREATE TABLE "
                + FriendsTable.tableName
                + " (" + "[id]"
                + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                FriendsTable.userId + " VARCHAR(50),"
                + FriendsTable.userName + " VARCHAR(50),"
                + FriendsTable.userIcon + " VARCHAR(50),"
                + FriendsTable.loginTag + " VARCHAR(50),"
                + FriendsTable.chatWith + " VARCHAR(50),"
                + FriendsTable.company + " VARCHAR(50),"
                + FriendsTable.job + " VARCHAR(50),"
                + FriendsTable.wholeLetter + " VARCHAR(50),"
                + FriendsTable.firstLetter + " VARCHAR(50),"
                + FriendsTable.isFriend + " VARCHAR(50),"
                + FriendsTable.loginUserId + " VARCHAR(50)"
                + ")";
        db.execSQL(sql5);
        String sql6 = "CREATE TABLE "
                + CloudCommunityTable.tableName
                + " (" + "[id]"
                + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                CloudCommunityTable.userId + " VARCHAR(50),"
                + CloudCommunityTable.isJoin + " VARCHAR(50),"
                + CloudCommunityTable.communityId + " VARCHAR(50),"
                + CloudCommunityTable.communityName + " VARCHAR(50),"
                + CloudCommunityTable.logoImg + " VARCHAR(50),"
                + CloudCommunityTable.remark + " VARCHAR(50),"
                + CloudCommunityTable.createDate + " VARCHAR(50),"
                + CloudCommunityTable.captain + " VARCHAR(50),"
                + CloudCommunityTable.memberCount + " VARCHAR(50)"
                + ")";
        db.execSQL(sql6);
        // image_list holds a whole image list in one text column.
        String sql7 = "CREATE TABLE "
                + PublishTopicTable.tableName
                + " (" + "[id]"
                + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                PublishTopicTable.userId + " VARCHAR(50),"
                + PublishTopicTable.topicId + " VARCHAR(50),"
                + PublishTopicTable.communityId + " VARCHAR(50),"
                + PublishTopicTable.title + " VARCHAR(50),"
                + PublishTopicTable.content + " VARCHAR(50),"
                + PublishTopicTable.imageList + " VARCHAR(50)"
                + ")";
        db.execSQL(sql7);
        String sql8 = "CREATE TABLE "
                + GlobalContactTable.tableName
                + " (" + "[id]"
                + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                GlobalContactTable.schoolId + " VARCHAR(50),"
                + GlobalContactTable.schoolName + " VARCHAR(50),"
                + GlobalContactTable.schoolIcon + " VARCHAR(50),"
                + GlobalContactTable.pyin + " VARCHAR(50),"
                + GlobalContactTable.pyinFirst + " VARCHAR(50),"
                + GlobalContactTable.numPeople + " VARCHAR(50)"
                + ")";
        db.execSQL(sql8);
        String sql9 = "CREATE TABLE "
                + DynamicNewMsgTable.tableName
                + " (" + "[id]"
                + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                DynamicNewMsgTable.loginUserId + " VARCHAR(50),"
                + DynamicNewMsgTable.readStatus + " VARCHAR(50),"
                + DynamicNewMsgTable.pushType + " VARCHAR(50),"
                + DynamicNewMsgTable.commentContent + " VARCHAR(50),"
                + DynamicNewMsgTable.userIcon + " VARCHAR(50),"
                + DynamicNewMsgTable.userName + " VARCHAR(50),"
                + DynamicNewMsgTable.createDate + " VARCHAR(50),"
                + DynamicNewMsgTable.imgUrl + " VARCHAR(50),"
                + DynamicNewMsgTable.mainTitle + " VARCHAR(50),"
                + DynamicNewMsgTable.mainId + " VARCHAR(50),"
                + DynamicNewMsgTable.userId + " VARCHAR(50),"
                + DynamicNewMsgTable.mainContent + " VARCHAR(50)"
                + ")";
        db.execSQL(sql9);
        String sql10 = "CREATE TABLE "
                + CommunityNewMsgTable.tableName
                + " (" + "[id]"
                + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                CommunityNewMsgTable.loginUserId + " VARCHAR(50),"
                + CommunityNewMsgTable.readStatus + " VARCHAR(50),"
                + CommunityNewMsgTable.pushType + " VARCHAR(50),"
                + CommunityNewMsgTable.commentContent + " VARCHAR(50),"
                + CommunityNewMsgTable.commentType + " VARCHAR(50),"
                + CommunityNewMsgTable.userIcon + " VARCHAR(50),"
                + CommunityNewMsgTable.userName + " VARCHAR(50),"
                + CommunityNewMsgTable.createDate + " VARCHAR(50),"
                + CommunityNewMsgTable.imgUrl + " VARCHAR(50),"
                + CommunityNewMsgTable.mainTitle + " VARCHAR(50),"
                + CommunityNewMsgTable.mainId + " VARCHAR(50),"
                + CommunityNewMsgTable.userId + " VARCHAR(50),"
                + CommunityNewMsgTable.mainContent + " VARCHAR(50)"
                + ")";
        db.execSQL(sql10);
        // Columns that LocalDataManager reads and writes beside those above.
        addColumns(db, ChatDataTable.tableName, ChatDataTable.FROM_ID, ChatDataTable.FROM_NAME,
                ChatDataTable.FROM_ICON, ChatDataTable.TO_NAME, ChatDataTable.TO_ICON);
        // Every ALTER TABLE runs only after all ten CREATE TABLE statements, because each one
        // needs its table to exist already.
        addColumns(db, MessageTable.tableName, MessageTable.FROM_ID, MessageTable.FROM_NAME);
        addColumns(db, UserTable.tableName, UserTable.REMARK, UserTable.PHONE);
        addColumns(db, FriendsTable.tableName, FriendsTable.REMARK, FriendsTable.PHONE);
        addColumns(db, GlobalContactTable.tableName, GlobalContactTable.USER_ID,
                GlobalContactTable.PHONE, GlobalContactTable.TYPE);
        addColumns(db, DynamicNewMsgTable.tableName, DynamicNewMsgTable.COMMENT_ID);
        addColumns(db, CommunityNewMsgTable.tableName, CommunityNewMsgTable.COMMENT_ID,
                CommunityNewMsgTable.COMMUNITY_ID);
    }

    /**
     * Issues one ALTER TABLE per name, in the order given, each as VARCHAR(50). For example,
     * passing MessageData with from_id and from_name runs two statements, from_id first. A name
     * the table already has makes SQLite reject that statement, and the thrown exception leaves
     * the remaining names unadded. Table and column are joined into the SQL as given, so they must
     * be plain identifiers.
     */
    private void addColumns(SQLiteDatabase db, String table, String... columns) {
        for (String column : columns) {
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " VARCHAR(50)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // Must stay identical to sql10 in onCreate and the columns added after it, or upgraded and
        // newly created databases end up with different columns.
        String sql = "CREATE TABLE "
                + CommunityNewMsgTable.tableName
                + " (" + "[id]"
                + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                CommunityNewMsgTable.loginUserId + " VARCHAR(50),"
                + CommunityNewMsgTable.readStatus + " VARCHAR(50),"
                + CommunityNewMsgTable.pushType + " VARCHAR(50),"
                + CommunityNewMsgTable.commentContent + " VARCHAR(50),"
                + CommunityNewMsgTable.commentType + " VARCHAR(50),"
                + CommunityNewMsgTable.userIcon + " VARCHAR(50),"
                + CommunityNewMsgTable.userName + " VARCHAR(50),"
                + CommunityNewMsgTable.createDate + " VARCHAR(50),"
                + CommunityNewMsgTable.imgUrl + " VARCHAR(50),"
                + CommunityNewMsgTable.mainTitle + " VARCHAR(50),"
                + CommunityNewMsgTable.mainId + " VARCHAR(50),"
                + CommunityNewMsgTable.userId + " VARCHAR(50),"
                + CommunityNewMsgTable.mainContent + " VARCHAR(50)"
                + ")";
        // CREATE TABLE here has no IF NOT EXISTS, so it throws if CommunityNewMsgData already
        // exists. oldVersion and newVersion are never read, so the same steps run for any upgrade.
        db.execSQL(sql);
        // The columns are added after creation, as in onCreate, so both paths end with comment_id
        // and community_id as the table's last two columns.
        addColumns(db, CommunityNewMsgTable.tableName, CommunityNewMsgTable.COMMENT_ID,
                CommunityNewMsgTable.COMMUNITY_ID);
    }

    // 执行查询SQL返回Cursor Result
    public Cursor rawQuery(SQLiteDatabase db, String sql,
                           String[] selectionArgs) {
        // Stays null when the query throws, since the exception is only printed. Callers must
        // check for null before use and close any cursor they receive. selectionArgs fill the ?
        // placeholders in order.
        Cursor c = null;
        try {
            c = db.rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    // 查询数量
    public int queryCount(SQLiteDatabase db, String sql) {
        long count;
        try {
            // longForQuery reads the first column of the first row, so sql should be a
            // single-value query such as a COUNT. A query that returns no rows, or bad SQL, throws
            // here and is reported as 0, the same result as an empty table.
            count = DatabaseUtils.longForQuery(db, sql, null);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        // Converts through text: a count of 42 becomes "42" and then 42. A count beyond
        // Integer.MAX_VALUE makes parseInt throw NumberFormatException, which is outside the try
        // and reaches the caller.
        String str = count + "";
        return Integer.parseInt(str);
    }

    // 执行SQL语句
    public void execSql(SQLiteDatabase db, String sql, Object[] bindArgs) {
        try {
            // Only SQLException is printed, and it is rethrown so the caller still sees the
            // failure; any other exception passes through without the print.
            db.execSQL(sql, bindArgs);
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
