/*
 * Stores and reads the app's local SQLite data: chat messages, one summary row per conversation,
 * users, friend applications, friends, global contacts, dynamic and community notifications, and
 * published topics. Each method takes a handle from the DatabaseHelper stored by open. It runs its
 * SQL inside a transaction, marks success only when nothing threw, and ends the transaction in
 * finally. A failed write is therefore rolled back, and its exception is printed rather than
 * thrown. Several save methods first call a count or get method of this class, which opens its own
 * handle and transaction, to choose between insert and update. getFriends also derives a letter
 * index from the friend rows and hands it to MyApplication.
 */
package com.lanlelia.nvchuang.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanlelia.nvchuang.community.used.PublishTopicModel;
import com.lanlelia.nvchuang.model.ApplyRecordModel;
import com.lanlelia.nvchuang.model.ApplyRecordModel2;
import com.lanlelia.nvchuang.model.ChatModel;
import com.lanlelia.nvchuang.model.CommunityNewMsgModel;
import com.lanlelia.nvchuang.model.DynamicNewMsgModel;
import com.lanlelia.nvchuang.model.LetterPosModel;
import com.lanlelia.nvchuang.model.MessageModel2;
import com.lanlelia.nvchuang.model.TempMessageModel;
import com.lanlelia.nvchuang.model.UserModel;
import com.lanlelia.nvchuang.responseModel.FriendsModel;
import com.lanlelia.nvchuang.responseModel.GlobalContactModel;
import com.lanlelia.nvchuang.utils.MyApplication;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances hold only the helper reference and a logging switch, so each public method stands
 * alone: it fetches its own handle, builds SQL text from the table classes' column-name constants,
 * and passes caller values through ? placeholders. The exceptions are the fixed '0' and '1' flags
 * and the paging numbers in getChatMessages, which go into the SQL text.
 */
public class LocalDataManager {

    /**
     * Set by open and read by every other method. Until open runs it is null, so any method except
     * close throws a NullPointerException at the handle lookup, which sits before each try block.
     */
    private DatabaseHelper dbHelper;
    /**
     * Guards every Log call in this class. While it is false, none of the dblog lines run, and
     * none of the strings concatenated for them are built, because the arguments are only
     * evaluated inside the if.
     */
    private boolean debug = false;

    public void open(Context context) {
        // Stores the helper that getInstance returns and asks it for no handle here; each method
        // requests a readable or writable handle when it runs.
        dbHelper = DatabaseHelper.getInstance(context);
    }

    public void close() {
        // Closes only when a helper exists and its writable handle reports open. Calling close
        // before open, while the helper is still null, does nothing instead of throwing.
        if (dbHelper != null && dbHelper.openWritableDatabase() != null && dbHelper.openWritableDatabase().isOpen()) {
            dbHelper.closeDatabase();
        }
    }

    /**
     * 保存聊天记录
     *
     * @param model
     */
    public void saveChatMessage(ChatModel model) {
        // Stores at most one row per (user_id, msg_id) pair. An empty msgId, or a pair already
        // stored, writes nothing, yet the transaction still commits as an empty success. A null
        // msgId passes the empty-string test and goes on to the count and insert.
        String sql = "";
        Object[] values;

        SQLiteDatabase db = dbHelper.openWritableDatabase();
        try {
            db.beginTransaction();
            if (!"".equals(model.getMsgId())) {
                // The duplicate check calls countChatMessages, which opens its own handle and
                // transaction. That method returns 0 on any failure, so a failed count leads to an
                // insert attempt.
                if (countChatMessages(model.getUserId(), model.getMsgId()) == 0) {
                    sql = "insert into " + ChatDataTable.TABLE_NAME + "(" + ChatDataTable.MSG_ID + ", " + ChatDataTable.USER_ID + ", "
                            + ChatDataTable.STATUS + ", " + ChatDataTable.CONTENT + ", " + ChatDataTable.MSG_TYPE + ", "
                            + ChatDataTable.TIME + ", " + ChatDataTable.FROM_ID + ", " + ChatDataTable.FROM_NAME + ", "
                            + ChatDataTable.FROM_ICON + ", " + ChatDataTable.CHAT_TYPE + ", " + ChatDataTable.TO_ID + ", "
                            + ChatDataTable.TO_NAME + ", " + ChatDataTable.TO_ICON + ") values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    // The values follow the thirteen column names above one for one. Adding a
                    // column means changing the name list, this array and the count of ?
                    // placeholders together.
                    values = new Object[]{
                            model.getMsgId(), model.getUserId(), model.getStatus(), model.getContent(), model.getMsgType(),
                            model.getTime(), model.getFromId(), model.getFromName(),
                            model.getFromIcon(), model.getChatType(), model.getToId(), model.getToName(), model.getToIcon()
                    };

                    dbHelper.execSql(db, sql, values);
                    if (debug) Log.d("dblog", "save success " + model.getContent().toString());
                } else {
                    if (debug) Log.d("dblog", "already exist");
                }
            } else {
                if (debug) Log.d("dblog", "msg_id == ''");
            }
            // Reached on every branch that did not throw, including the two skip branches. An
            // exception from execSql jumps to catch instead, so endTransaction rolls the insert
            // back and the caller sees no error.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 根据msgId计数
     *
     * @param msgId
     *
     * @return
     */
    public int countChatMessages(String userId, String msgId) {
        // Counts rows matching both ids. The bound array is msgId then userId because the
        // placeholders appear as msg_id first and user_id second. Any failure returns 0, which
        // saveChatMessage reads as "not stored yet".
        int count = 0;
        String sql = "";
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        try {
            db.beginTransaction();
            sql = "select count(*) from " + ChatDataTable.TABLE_NAME + " where "
                    + ChatDataTable.MSG_ID + " = ? and " + ChatDataTable.USER_ID + " = ?";

            // longForQuery returns the first column of the first result row, here the count(*)
            // value, as a long, which is then narrowed to int.
            count = (int) DatabaseUtils.longForQuery(db, sql, new String[]{msgId, userId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * 根据userId， fromId 计数
     *
     * @param userId
     * @param fromId
     *
     * @return
     */
    public int countFriendRecords(String userId, String fromId) {
        // Counts MessageTable summary rows for the (user_id, chat_with) pair. saveTempMessage
        // treats 0 as "no summary yet" and inserts; any failure here also yields 0.
        int count = 0;
        String sql = "";
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        if (debug) Log.d("dblog", "userId : " + userId + ", chat_with : " + fromId);
        try {
            db.beginTransaction();
            sql = "select count(*) from " + MessageTable.TABLE_NAME + " where "
                    + MessageTable.USER_ID + " = ? and " + MessageTable.CHAT_WITH + " = ?";

            count = (int) DatabaseUtils.longForQuery(db, sql, new String[]{userId, fromId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * 返回发送方的未读数
     *
     * @param userId
     * @param fromId
     *
     * @return
     */
    public int getFriendState(String userId, String fromId) {
        // Returns the unread_count stored on the pair's summary row, parsed from its string form.
        // With no row the loop never runs and 0 comes back. With several rows the last one read
        // wins. A value that Integer.valueOf cannot parse throws inside the try and also gives 0.
        int count = 0;
        if (debug) Log.d("dblog", "userId : " + userId + ", chat_with : " + fromId);
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        String sql = "";
        try {
            db.beginTransaction();
            sql = "select * from " + MessageTable.TABLE_NAME + " where " + MessageTable.USER_ID + " = ? and "
                    + MessageTable.CHAT_WITH + " = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{userId, fromId});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                count = Integer.valueOf(cursor.getString(cursor.getColumnIndex(MessageTable.UNREAD_COUNT)));
                cursor.moveToNext();
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * 保存临时聊天信息
     *
     * @param msgModel
     */
    public void saveTempMessage(TempMessageModel msgModel) {
        // Keeps one summary row per (user_id, chat_with) pair. The first message inserts a row;
        // later ones overwrite its content, time, read state and message type, and adjust its
        // unread count. An empty chatWith writes nothing but still commits.
        String sql = "";
        Object[] values;

        SQLiteDatabase db = dbHelper.openWritableDatabase();
        try {
            db.beginTransaction();
            if (!"".equals(msgModel.getChatWith())) {
                if (countFriendRecords(msgModel.getUserId(), msgModel.getChatWith()) == 0) {
                    // A new row takes the model's unread count as given, so a first message
                    // carrying "1" stores "1". From then on the count changes only by the +1 rule
                    // in the update branch.
                    sql = "insert into " + MessageTable.TABLE_NAME + "(" + MessageTable.MSG_ID + ", " + MessageTable.USER_ID + ", "
                            + MessageTable.CONTENT + ", " + MessageTable.READ_STATE + ", " + MessageTable.UNREAD_COUNT + ", "
                            + MessageTable.CHAT_TYPE + ", " + MessageTable.TIME + ", " + MessageTable.MSG_TYPE + ", "
                            + MessageTable.FROM_ID + ", " + MessageTable.FROM_NAME + ", "
                            + MessageTable.CHAT_WITH + ") values (?,?,?,?,?,?,?,?,?,?,?)";
                    values = new Object[]{
                            msgModel.getMsgId(), msgModel.getUserId(), msgModel.getContent(), msgModel.getReadState(), msgModel.getUnreadCount(),
                            msgModel.getChatType(), msgModel.getTime(), msgModel.getMsgType(), msgModel.getFromId(),
                            msgModel.getFromName(), msgModel.getChatWith()
                    };

                    dbHelper.execSql(db, sql, values);
                    if (debug) Log.d("dblog", "save success " + msgModel.getContent().toString());
                } else {
                    // The new unread count comes from the stored one, and the incoming count only
                    // decides whether to add one. Stored 3 with incoming "1", or any value other
                    // than exactly "0", gives 4; incoming "0" keeps 3. A null incoming count also
                    // adds one, since only the string "0" is tested.
                    int state = getFriendState(msgModel.getUserId(), msgModel.getChatWith());
                    state = "0".equals(msgModel.getUnreadCount()) ? state : state + 1;
                    sql = "update " + MessageTable.TABLE_NAME + " set " + MessageTable.CONTENT + " = ?, " + MessageTable.UNREAD_COUNT + " = ?, "
                            + MessageTable.TIME + " = ?" + ", " + MessageTable.READ_STATE + " = ?, " + MessageTable.MSG_TYPE + " = ? where "
                            + MessageTable.CHAT_WITH + " = ?";
                    if (debug) {
                        Log.d("dblog", sql + " " + msgModel.getContent() + " " + state + "  " + msgModel.getTime() + " " + msgModel.getReadState() + " " + msgModel.getMsgType() + " " + msgModel.getChatWith());

                    }
                    // state + "" stores the count as text, the same form getFriendState parses
                    // back with Integer.valueOf. The bound values follow the SET list in order,
                    // with chat_with last for the WHERE.
                    dbHelper.execSql(db, sql, new Object[]{msgModel.getContent(), state + "", msgModel.getTime(), msgModel.getReadState(), msgModel.getMsgType(), msgModel.getChatWith()});
                }

            } else {
                if (debug) Log.d("dblog", MessageTable.CHAT_WITH + " == ''");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds a user's conversation list, newest first by the time column, from the summary rows.
     * For each row it calls getUser to add the partner's name and icon, so each call costs one
     * extra query per conversation.
     */
    public List<MessageModel2> getTempMessages(String userId) {
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        List<MessageModel2> models = new ArrayList<>();
        String sql = "";
        try {
            db.beginTransaction();
            sql = "select * from " + MessageTable.TABLE_NAME + " where " + MessageTable.USER_ID + " = ?"
                    + " order by " + MessageTable.TIME + " desc";
            if (debug) Log.d("dblog", sql);
            Cursor cursor = db.rawQuery(sql, new String[]{userId});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MessageModel2 model = new MessageModel2();
                model.setUserId(cursor.getString(cursor.getColumnIndex(MessageTable.USER_ID)));
                // Both toId and chatWith are filled from the same chat_with column, because the
                // summary row stores no separate recipient value.
                model.setToId(cursor.getString(cursor.getColumnIndex(MessageTable.CHAT_WITH)));
                model.setFromId(cursor.getString(cursor.getColumnIndex(MessageTable.FROM_ID)));
                model.setContent(cursor.getString(cursor.getColumnIndex(MessageTable.CONTENT)));
                model.setMsgId(cursor.getString(cursor.getColumnIndex(MessageTable.MSG_ID)));
                model.setReadState(cursor.getString(cursor.getColumnIndex(MessageTable.READ_STATE)));
                model.setUnreadCount(cursor.getString(cursor.getColumnIndex(MessageTable.UNREAD_COUNT)));
                model.setChatWith(cursor.getString(cursor.getColumnIndex(MessageTable.CHAT_WITH)));
                // getUser never returns null. When the partner has no UserTable row it returns an
                // empty model, so name and icon keep the UserModel defaults instead of throwing.
                // The partner must have been saved with saveUser for real values to appear.
                UserModel userModel = getUser(cursor.getString(cursor.getColumnIndex(MessageTable.CHAT_WITH)));
                model.setChatWithName(userModel.getName());
                model.setChatWithIcon(userModel.getIcon());
                model.setTime(cursor.getString(cursor.getColumnIndex(MessageTable.TIME)));
                model.setChatType(cursor.getString(cursor.getColumnIndex(MessageTable.CHAT_TYPE)));
                model.setMsgType(cursor.getString(cursor.getColumnIndex(MessageTable.MSG_TYPE)));
                models.add(model);
                cursor.moveToNext();
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Rows mapped before a failure stay in the list, so a caller can receive a partial
            // list rather than an error.
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return models;
    }

    /**
     * 删除临时聊天记录
     * @param userId
     * @param fromId
     */
    public void deleteTempMessage(String userId, String fromId) {
        // Removes only the pair's summary row. The individual messages in ChatDataTable stay in
        // place and can still be read through getChatMessages.
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        String sql = "delete from " + MessageTable.TABLE_NAME + " where " + MessageTable.USER_ID + " = ? and "
                + MessageTable.CHAT_WITH + " = ?";
        try {
            db.beginTransaction();
            dbHelper.execSql(db, sql, new Object[]{userId, fromId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Pages through one conversation newest first, 20 rows at a time. currenSize is the number of
     * rows the caller already holds and becomes the offset in SQLite's "limit offset, count" form.
     * 0 gives rows 1 to 20, 20 gives "limit 20 , 20", that is rows 21 to 40, and 35 gives rows 36
     * to 55.
     */
    public List<ChatModel> getChatMessages(String userId, String toId, int currenSize) {
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        String sql = "";
        List<ChatModel> models = new ArrayList<>();
        try {
            db.beginTransaction();
            // The zero case only avoids the offset; "limit 0 , 20" would select the same 20 rows.
            if (currenSize == 0) {
                sql = "select * from " + ChatDataTable.TABLE_NAME + " where " + ChatDataTable.USER_ID + " = ?"
                        + " and " + ChatDataTable.TO_ID + " = ? ORDER BY time desc limit 20";
            } else {
                sql = "select * from " + ChatDataTable.TABLE_NAME + " where " + ChatDataTable.USER_ID + " = ?"
                        + " and " + ChatDataTable.TO_ID + " = ? ORDER BY time desc limit "
                        + currenSize + " , 20";
            }

            if (debug) Log.d("dblog", sql);
            // Only userId and toId are bound. The offset is an int and was written into the SQL
            // text above.
            Cursor cursor = db.rawQuery(sql, new String[]{userId, toId});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ChatModel model = new ChatModel();
                model.setMsgId(cursor.getString(cursor.getColumnIndex(ChatDataTable.MSG_ID)));
                model.setUserId(cursor.getString(cursor.getColumnIndex(ChatDataTable.USER_ID)));
                model.setStatus(cursor.getString(cursor.getColumnIndex(ChatDataTable.STATUS)));
                model.setContent(cursor.getString(cursor.getColumnIndex(ChatDataTable.CONTENT)));
                model.setMsgType(cursor.getString(cursor.getColumnIndex(ChatDataTable.MSG_TYPE)));
                model.setTime(cursor.getString(cursor.getColumnIndex(ChatDataTable.TIME)));
                model.setFromId(cursor.getString(cursor.getColumnIndex(ChatDataTable.FROM_ID)));
                model.setFromName(cursor.getString(cursor.getColumnIndex(ChatDataTable.FROM_NAME)));
                model.setFromIcon(cursor.getString(cursor.getColumnIndex(ChatDataTable.FROM_ICON)));
                model.setChatType(cursor.getString(cursor.getColumnIndex(ChatDataTable.CHAT_TYPE)));
                model.setToId(cursor.getString(cursor.getColumnIndex(ChatDataTable.TO_ID)));
                model.setToName(cursor.getString(cursor.getColumnIndex(ChatDataTable.TO_NAME)));
                model.setToIcon(cursor.getString(cursor.getColumnIndex(ChatDataTable.TO_ICON)));
                models.add(model);
                cursor.moveToNext();
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return models;
    }

    /**
     * 更新发送聊天信息的发送状态
     *
     * @param userId
     * @param msgId
     * @param status
     */
    public void updateChatStatus(String userId, String msgId, String status) {
        // Overwrites the status on the message with this msg_id for this user. A pair with no row
        // updates nothing and still commits.
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        try {
            db.beginTransaction();
            String sql = "update " + ChatDataTable.TABLE_NAME + " set " + ChatDataTable.STATUS + " = ? where "
                    + ChatDataTable.USER_ID + " = ?" + " and " + ChatDataTable.MSG_ID + " = ?";
            if (debug) {
                Log.d("dblog", sql + "   " + userId + "   " + msgId + "   " + status);
            }
            dbHelper.execSql(db, sql, new Object[]{status, userId, msgId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 更新临时聊天信息
     */
    public void updateTempMessage(String userId, String toId, String state, String readState) {
        // Writes unread_count and read_state directly from the caller's strings, with none of the
        // +1 arithmetic that saveTempMessage applies. Passing "0" as state sets the stored count
        // to 0, and a later saveTempMessage counts up from there.
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        try {
            db.beginTransaction();
            String sql = "update " + MessageTable.TABLE_NAME + " set " + MessageTable.UNREAD_COUNT + " = ?" + ", "
                    + MessageTable.READ_STATE + " = ? where " + UserTable.USER_ID + " = ? and " + MessageTable.CHAT_WITH + " = ?";
            if (debug) Log.d("dblog", sql);
            dbHelper.execSql(db, sql, new Object[]{state, readState, userId, toId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * 保存用户信息
     * @param model
     */
    public void saveUser(UserModel model) {
        // Upsert keyed on user_id. When getUser's model has a null user id, no row exists yet and
        // all five fields are inserted. Otherwise name, icon and remark are overwritten, and phone
        // keeps the value it received at insert.
        String sql;
        Object[] values;
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        try {
            db.beginTransaction();
            // getUser runs its own handle and transaction before this method writes anything. A
            // failed lookup also returns an empty model, which leads to the insert branch.
            if ((getUser(model.getUserId())).getUserId() == null) {
                sql = "insert into " + UserTable.TABLE_NAME + "(" + UserTable.USER_ID + ", " + UserTable.NAME + ", " + UserTable.ICON
                        + ", " + UserTable.REMARK + ", " + UserTable.PHONE + ") values (?,?,?,?,?)";
                values = new Object[]{model.getUserId(), model.getName(), model.getIcon(), model.getRemark(), model.getPhone()};

                dbHelper.execSql(db, sql, values);
            } else {
                sql = "update " + UserTable.TABLE_NAME + " set " + UserTable.NAME + " = ?, " + UserTable.ICON + " = ?, " + UserTable.REMARK
                        + " = ? where " + UserTable.USER_ID + " = ?";
                if (debug) Log.d("dblog", sql);
                dbHelper.execSql(db, sql, new Object[]{model.getName(), model.getIcon(), model.getRemark(), model.getUserId()});
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * 根据用户Id获取用户
     *
     * @param userId
     */
    public UserModel getUser(String userId) {
        // Always returns a UserModel, never null. With no matching row its fields keep their
        // initial values, and callers test getUserId() == null for "not found". With duplicate
        // rows the last one read wins.
        UserModel model = new UserModel();
        Cursor cursor = null;
        String sql = "";
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        if (debug) Log.d("dblog", "user_id : " + userId);
        try {
            db.beginTransaction();
            sql = "select * from " + UserTable.TABLE_NAME + " where " + UserTable.USER_ID + " = ?";
            cursor = db.rawQuery(sql, new String[]{userId});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                model.setUserId(cursor.getString(cursor.getColumnIndex(UserTable.USER_ID)));
                model.setName(cursor.getString(cursor.getColumnIndex(UserTable.NAME)));
                model.setIcon(cursor.getString(cursor.getColumnIndex(UserTable.ICON)));
                model.setRemark(cursor.getString(cursor.getColumnIndex(UserTable.REMARK)));
                model.setPhone(cursor.getString(cursor.getColumnIndex(UserTable.PHONE)));
                cursor.moveToNext();
            }
            if (debug) Log.d("dblog", "model : " + model.toString());
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally, so it is released even when mapping a column
            // throws.
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }

        return model;
    }

    /**
     * 根据用户Id更新用户头像
     */
    public void updateUserField(String userId, String icon) {
        // Changes only the icon column of the user's row. A userId with no row changes nothing and
        // still commits.
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        try {
            db.beginTransaction();
            String sql = "update " + UserTable.TABLE_NAME + " set " + UserTable.ICON + " = ?"
                    + " where " + UserTable.USER_ID + " = ?";
            if (debug) Log.d("dblog", sql + "   " + userId + "   " + icon);

            dbHelper.execSql(db, sql, new Object[]{icon, userId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * 根据userId fromId获取最后一条申请记录
     *
     * @param userId
     * @param fromId
     */
    public ApplyRecordModel2 getApplyRecord(String userId, String fromId) {
        // Returns the stored application for the pair as an ApplyRecordModel2. When none exists it
        // returns an empty one whose getMsgId() is null, and saveApplyRecord relies on that null
        // to choose insert. With several rows the last one read wins.
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        ApplyRecordModel2 model = new ApplyRecordModel2();
        try {
            db.beginTransaction();
            String sql = "select * from " + ApplyRecordTable.TABLE_NAME + " where " + ApplyRecordTable.USER_ID + " = ?"
                    + " and " + ApplyRecordTable.FROM_ID + " = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{userId, fromId});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                model.setMsgId(cursor.getString(cursor.getColumnIndex(ApplyRecordTable.MSG_ID)));
                model.setUserId(cursor.getString(cursor.getColumnIndex(ApplyRecordTable.USER_ID)));
                model.setFromId(cursor.getString(cursor.getColumnIndex(ApplyRecordTable.FROM_ID)));
                model.setFromName(cursor.getString(cursor.getColumnIndex(ApplyRecordTable.FROM_NAME)));
                model.setContent(cursor.getString(cursor.getColumnIndex(ApplyRecordTable.CONTENT)));
                model.setTime(cursor.getString(cursor.getColumnIndex(ApplyRecordTable.TIME)));
                model.setApplyStatus(cursor.getString(cursor.getColumnIndex(ApplyRecordTable.APPLY_STATUS)));
                model.setFromIcon(cursor.getString(cursor.getColumnIndex(ApplyRecordTable.FROM_ICON)));
                model.setReadState(cursor.getString(cursor.getColumnIndex(ApplyRecordTable.READ_STATE)));
                cursor.moveToNext();
            }
            cursor.close();

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return model;
    }

    /**
     * 保存申请记录
     *
     * @param applyRecordModel
     */
    public void saveApplyRecord(ApplyRecordModel applyRecordModel) {
        // Keeps one application row per (user_id, from_id). A first application inserts all nine
        // fields. A later one overwrites msg_id, read_state, time, content and apply_status, and
        // leaves from_name and from_icon as first stored.
        String sql = "";
        Object[] values;
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        // The existing record is read before this method's transaction begins, through
        // getApplyRecord's own transaction, so the choice between insert and update rests on that
        // earlier read.
        ApplyRecordModel2 model2 = getApplyRecord(applyRecordModel.getUserId(), applyRecordModel.getFromId());
        try {
            db.beginTransaction();
            // An empty user id skips both branches and commits without writing anything.
            if (!"".equals(applyRecordModel.getUserId())) {
                if (model2.getMsgId() == null) {
                    sql = "insert into " + ApplyRecordTable.TABLE_NAME + "(" + ApplyRecordTable.MSG_ID + ", " + ApplyRecordTable.USER_ID + ", "
                            + ApplyRecordTable.FROM_ID + ", " + ApplyRecordTable.FROM_NAME + ", " + ApplyRecordTable.CONTENT + ", "
                            + ApplyRecordTable.TIME + ", " + ApplyRecordTable.APPLY_STATUS + ", " + ApplyRecordTable.FROM_ICON + ", "
                            + ApplyRecordTable.READ_STATE + ") values (?,?,?,?,?,?,?,?,?)";
                    values = new Object[]{
                            applyRecordModel.getMsgId(), applyRecordModel.getUserId(), applyRecordModel.getFromId(), applyRecordModel.getFromName(), applyRecordModel.getContent(), applyRecordModel.getTime(),
                            applyRecordModel.getApplyStatus(), applyRecordModel.getFromIcon(), applyRecordModel.getReadState()
                    };

                    dbHelper.execSql(db, sql, values);
                    if (debug) Log.d("dblog", "save success " + applyRecordModel.getUserId().toString());
                } else {
                    sql = "update " + ApplyRecordTable.TABLE_NAME + " set " + ApplyRecordTable.MSG_ID + " = ?, "
                            + ApplyRecordTable.READ_STATE + " = ?, " + ApplyRecordTable.TIME + " = ?, "
                            + ApplyRecordTable.CONTENT + " = ?, " + ApplyRecordTable.APPLY_STATUS + " = ? "
                            + " where " + ApplyRecordTable.USER_ID + " = ? and " + ApplyRecordTable.FROM_ID + " = ?";
                    if (debug) {
                        Log.d("dblog", sql + " " + applyRecordModel.getMsgId() + " " + applyRecordModel.getReadState() + " "
                                + applyRecordModel.getTime() + " " + applyRecordModel.getUserId() );
                    }
                    // The bound values follow the SET list (msg_id, read_state, time, content,
                    // apply_status), then user_id and from_id for the WHERE. Any reordering of the
                    // SET clause must be matched here.
                    dbHelper.execSql(db, sql, new Object[]{
                            applyRecordModel.getMsgId(), model2.getUserId() == "0" ? "1" : "0", applyRecordModel.getTime(), applyRecordModel.getContent(),
                            applyRecordModel.getApplyStatus(), applyRecordModel.getUserId(), applyRecordModel.getFromId()
                    });
                }
            } else {
                if (debug) Log.d("dblog", "msg_id == ''");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 获取好友申请记录
     * @param userId
     * @return
     */
    public List<ApplyRecordModel> getApplyRecords(String userId) {
        // Returns every application for the user. The query has no ORDER BY, so the list comes
        // back in whatever order SQLite yields, not by time.
        String sql = "";
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        List<ApplyRecordModel> models = new ArrayList<>();
        try {
            db.beginTransaction();
            sql = "select * from " + ApplyRecordTable.TABLE_NAME + " where " + ApplyRecordTable.USER_ID + " = ?";
            if (debug) Log.d("dblog", sql);
            Cursor cursor = db.rawQuery(sql, new String[]{userId});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ApplyRecordModel model = new ApplyRecordModel();
                model.setMsgId(cursor.getString(cursor.getColumnIndex(ApplyRecordTable.MSG_ID)));
                model.setUserId(cursor.getString(cursor.getColumnIndex(ApplyRecordTable.USER_ID)));
                model.setFromId(cursor.getString(cursor.getColumnIndex(ApplyRecordTable.FROM_ID)));
                model.setFromName(cursor.getString(cursor.getColumnIndex(ApplyRecordTable.FROM_NAME)));
                model.setContent(cursor.getString(cursor.getColumnIndex(ApplyRecordTable.CONTENT)));
                model.setTime(cursor.getString(cursor.getColumnIndex(ApplyRecordTable.TIME)));
                model.setApplyStatus(cursor.getString(cursor.getColumnIndex(ApplyRecordTable.APPLY_STATUS)));
                model.setFromIcon(cursor.getString(cursor.getColumnIndex(ApplyRecordTable.FROM_ICON)));
                model.setReadState(cursor.getString(cursor.getColumnIndex(ApplyRecordTable.READ_STATE)));
                models.add(model);
                cursor.moveToNext();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return models;
    }

    /**
     * 获取好友记录未读数
     * @param userId
     * @return
     */
    public int countUnreadApplyRecords(String userId) {
        // Counts applications whose read_state is the string '0'. markApplyRecordRead writes "1",
        // which moves them out of this count. Returns 0 on failure.
        int count = 0;
        String sql = "";
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        try {
            db.beginTransaction();
            sql = "select count(*) from " + ApplyRecordTable.TABLE_NAME + " where "
                    + ApplyRecordTable.READ_STATE + " = '0' and " + ChatDataTable.USER_ID + " = ?";

            count = (int) DatabaseUtils.longForQuery(db, sql, new String[]{userId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Sets read_state to "1" on the user's application rows in one statement. Unlike the dynamic
     * and community versions it does not limit itself to rows still at '0', which reaches the same
     * end state.
     */
    public void markApplyRecordRead(String userId) {
        String sql = "";
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        try {
            db.beginTransaction();
            sql = "update " + ApplyRecordTable.TABLE_NAME + " set " + ApplyRecordTable.READ_STATE + " = ?"
                    + " where " + UserTable.USER_ID + " = ?";

            dbHelper.execSql(db, sql, new Object[]{"1", userId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 更新申请记录
     *
     * @param userId
     * @param applyId
     */
    public void updateApplyStatus(String userId, String applyId) {
        // Sets apply_status to the fixed value "1" for one (user, from) pair. applyId is bound
        // against from_id, so it must be the applicant's id as saveApplyRecord stored it.
        String sql = "";
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        try {
            db.beginTransaction();
            sql = "update " + ApplyRecordTable.TABLE_NAME + " set " + ApplyRecordTable.APPLY_STATUS + " = ?"
                    + " where " + UserTable.USER_ID + " = ? and " + ApplyRecordTable.FROM_ID + " = ?";

            if (debug) Log.e("dblog", "updateApplyApplyStatus : " + sql);

            dbHelper.execSql(db, sql, new Object[]{"1", userId, applyId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * 清空申请记录
     *
     * @param userId
     */
    public void deleteApplyRecords(String userId) {
        // Removes every application row for the user. Here beginTransaction is called before the
        // try, so a failure there propagates to the caller instead of being printed.
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        db.beginTransaction();
        String sql = "delete from " + ApplyRecordTable.TABLE_NAME + " where " + ApplyRecordTable.USER_ID + " = ?";
        try {
            dbHelper.execSql(db, sql, new Object[]{userId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * 根据好友的user_id判断好友是否存在
     * @param friend_user_id
     * @return
     */
    public boolean hasFriend(String friend_user_id) {
        // Reports whether any FriendsTable row has this user_id, counted across all owners because
        // owner_id is not in the query. Any failure reports false.
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        int count = 0;
        try {
            db.beginTransaction();
            String sql = "select count(*) from " + FriendsTable.TABLE_NAME + " where " + FriendsTable.USER_ID + " = ?";
            count = (int) DatabaseUtils.longForQuery(db, sql, new String[]{friend_user_id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return count > 0;
    }

    /**
     * 插入一个朋友
     * @param friend
     */
    public void insertFriend(UserModel friend) {
        // Adds one friend row with all eleven columns. Nothing checks for an existing row first,
        // so whether a repeated call creates a second row depends on the table definition, which
        // this method does not consult.
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        try {
            String sql = "insert into " + FriendsTable.TABLE_NAME + "(" + FriendsTable.USER_ID + ", " + FriendsTable.NAME + ", "
                    + FriendsTable.ICON + ", " + FriendsTable.REMARK + ", " + FriendsTable.PHONE + ", "
                    + FriendsTable.COMPANY + ", " + FriendsTable.POSITION + ", " + FriendsTable.LETTER + ", "
                    + FriendsTable.PINYIN + ", " + FriendsTable.STATUS + ", " + FriendsTable.OWNER_ID + ") "
                    + "values (?,?,?,?,?,?,?,?,?,?,?)";
            db.beginTransaction();
            Object[] values = {friend.getUserId(), friend.getName(), friend.getIcon(), friend.getRemark(), friend.getPhone(),
                    friend.getCompany(), friend.getPosition(), friend.getLetter(), friend.getPinyin(), friend.getStatus(), friend.getOwnerId()};
            dbHelper.execSql(db, sql, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 删除好友
     * @param friend_user_id
     */
    public void deleteFriend(String friend_user_id) {
        // Removes every row with this user_id, whatever its owner. Like deleteApplyRecords, it
        // begins the transaction before the try.
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        db.beginTransaction();
        String sql = "delete from " + FriendsTable.TABLE_NAME + " where " + FriendsTable.USER_ID + " = ?";
        try {
            dbHelper.execSql(db, sql, new Object[]{friend_user_id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 清空朋友列表
     *
     */
    public void clearFriends() {
        // Empties the whole friends table for all owners. The empty argument array is passed
        // because execSql takes bind values even when the SQL has no placeholders.
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        try {
            db.beginTransaction();
            String sql = "delete from " + FriendsTable.TABLE_NAME;
            dbHelper.execSql(db, sql, new Object[]{});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 移除好友并添加规定的好友
     *
     * @param friends
     */
    public void replaceFriends(List<UserModel> friends) {
        // Swaps the friend list atomically. The delete and all inserts share one transaction, so
        // if any insert throws, endTransaction also rolls back the delete and the previous list
        // survives. An empty list leaves the table empty. A null list throws in the for-each
        // inside the try and is rolled back the same way.
        String sql = "";
        Object[] values;

        SQLiteDatabase db = dbHelper.openWritableDatabase();
        try {
            db.beginTransaction();
            // Deletes every friend row for all owners, not only the owners that appear in the new
            // list.
            sql = "delete from " + FriendsTable.TABLE_NAME;
            dbHelper.execSql(db, sql, new Object[]{});

            // The insert text is built once and reused for each friend; only the bound values
            // change from row to row.
            sql = "insert into " + FriendsTable.TABLE_NAME + "(" + FriendsTable.USER_ID + ", " + FriendsTable.NAME + ", "
                    + FriendsTable.ICON + ", " + FriendsTable.REMARK + ", " + FriendsTable.PHONE + ", "
                    + FriendsTable.COMPANY + ", " + FriendsTable.POSITION + ", " + FriendsTable.LETTER + ", "
                    + FriendsTable.PINYIN + ", " + FriendsTable.STATUS + ", " + FriendsTable.OWNER_ID + ") "
                    + "values (?,?,?,?,?,?,?,?,?,?,?)";
            for (UserModel friend : friends) {
                values = new Object[]{friend.getUserId(), friend.getName(), friend.getIcon(), friend.getRemark(), friend.getPhone(),
                        friend.getCompany(), friend.getPosition(), friend.getLetter(), friend.getPinyin(), friend.getStatus(), friend.getOwnerId()};
                dbHelper.execSql(db, sql, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            if (debug) Log.e("dblog", "add friends exception : " + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * SchoolContactFragment's name for replaceFriends.
     */
    public void saveFriends(List<UserModel> friends) {
        replaceFriends(friends);
    }

    /**
     * 获取所有朋友
     *
     * @return 朋友信息List，
     */
    public List<FriendsModel> getFriends(String userId) {
        // Returns the owner's friends with status '1', sorted by pinyin, then reordered so rows
        // whose letter is "#" follow all lettered rows. It also builds an index of (letter, start,
        // count) entries that matches that final order. With letters A, A, B, #, C the list
        // becomes A, A, B, C, # and the index reads A at 0 count 2, B at 2 count 1, C at 3 count
        // 1, and # at 4 count 1.
        List<FriendsModel> friendsModels = new ArrayList<>();
        List<FriendsModel> others = new ArrayList<>();
        List<LetterPosModel> letterPosModels = new ArrayList<>();
        if (debug) Log.d("dblog", "user_id : " + userId);

        SQLiteDatabase db = dbHelper.openReadableDatabase();
        try {
            String sql = "select * from " + FriendsTable.TABLE_NAME + " where " + FriendsTable.OWNER_ID + " = ?"
                    + " and " + FriendsTable.STATUS + " = '1' order by " + FriendsTable.PINYIN;
            db.beginTransaction();
            Cursor cursor = db.rawQuery(sql, new String[]{userId});
            cursor.moveToFirst();
            // These counters build the letter index over friendsModels. prev holds the letter of
            // the previous lettered row, pos the size of the group still open, and last_pos the index where
            // that group starts. count1 only arms the flush, so the first letter change opens a
            // group instead of closing an empty one.
            String prev = "";
            String cur = "";
            int count1 = 0;
            int pos = 0;
            int last_pos = 0;
            while (!cursor.isAfterLast()) {
                FriendsModel friendsModel = new FriendsModel();
                friendsModel.setUserId(cursor.getString(cursor.getColumnIndex(FriendsTable.USER_ID)));
                friendsModel.setName(cursor.getString(cursor.getColumnIndex(FriendsTable.NAME)));
                friendsModel.setIcon(cursor.getString(cursor.getColumnIndex(FriendsTable.ICON)));
                friendsModel.setCompany(cursor.getString(cursor.getColumnIndex(FriendsTable.COMPANY)));
                friendsModel.setPosition(cursor.getString(cursor.getColumnIndex(FriendsTable.POSITION)));
                friendsModel.setLetter(cursor.getString(cursor.getColumnIndex(FriendsTable.LETTER)));
                friendsModel.setPinyin(cursor.getString(cursor.getColumnIndex(FriendsTable.PINYIN)));

                // Only the exact string "#" is diverted to others. Those rows never touch pos or
                // last_pos, so lettered positions count lettered rows only.
                if ("#".equals(friendsModel.getLetter())) {
                    others.add(friendsModel);
                } else {
                    friendsModels.add(friendsModel);
                    // A group is flushed when this letter differs from the previous lettered
                    // row's. In the trace, row B differs from A, so A is written with start 0 and
                    // count 2. last_pos then moves to 2, and pos restarts, becoming 1 for B.
                    if (!prev.equals(friendsModel.getLetter())) {
                        count1++;
                        if (count1 == 2) {
                            count1 = 1;
                            // 记录上一个字母分组的起始位置和数量
                            LetterPosModel pos1 = new LetterPosModel();
                            pos1.setLetter(prev);
                            pos1.setPosition("" + last_pos);
                            pos1.setCount("" + pos);
                            letterPosModels.add(pos1);
                            last_pos += pos;
                            pos = 0;
                        }
                    }
                    ++pos;
                }
                cursor.moveToNext();
                // For a "#" row cur falls back to prev, so a "#" between B and C does not break
                // the run, and C is still compared against B. The end check comes after moveToNext
                // so it can tell this was the last row. It emits the open group, C at 3 count 1 in
                // the trace, even when the last row is a "#" row, by reusing the prior letter.
                cur = "#".equals(friendsModel.getLetter()) ? prev : friendsModel.getLetter();
                if (cursor.isAfterLast() && pos > 0) {
                    LetterPosModel pos1 = new LetterPosModel();
                    pos1.setLetter(cur);
                    pos1.setPosition("" + last_pos);
                    pos1.setCount("" + pos);
                    letterPosModels.add(pos1);
                    last_pos += pos;
                }
                prev = cur;
            }
            cursor.close();
            // others are appended after the loop, so their entry starts at last_pos, which by now
            // equals the number of lettered rows: 4 in the trace. With no "#" rows no entry is
            // added.
            if (others.size() != 0) {
                friendsModels.addAll(others);
                LetterPosModel pos2 = new LetterPosModel();
                pos2.setLetter("#");
                pos2.setPosition("" + last_pos);
                pos2.setCount("" + others.size());
                letterPosModels.add(pos2);
            }
            Gson gson = new Gson();
            // The index is handed to MyApplication with a Gson instance on every pass that reaches
            // this point. An owner with no matching friends therefore replaces it with an empty
            // list.
            MyApplication.saveLetterPositions(gson, letterPosModels);
            if (debug) Log.d("dblog", "friendsModels : " + friendsModels.toString());
            if (debug) Log.e("dblog", "letter PosModels 5 : " + letterPosModels);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return friendsModels;
    }

    /**
     * 更新朋友的头像
     * @param userId
     * @param icon
     */
    public void updateFriendField(String userId, String icon) {
        // Replaces only the icon, on every row with this user_id across all owners.
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        try {
            db.beginTransaction();
            String sql = "update " + FriendsTable.TABLE_NAME + " set " + FriendsTable.ICON + " = ?"
                    + " where " + FriendsTable.USER_ID + " = ?";
            if (debug) Log.d("dblog", sql + "   " + userId + "   " + icon);
            dbHelper.execSql(db, sql, new Object[]{icon, userId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 替换掉数据库中的全局机构联系人
     * @param globalContactModels
     */
    public void replaceGlobalContacts(List<GlobalContactModel> globalContactModels) {
        // Replaces the whole contact table in one transaction: it deletes all rows, then inserts
        // each model. A failure anywhere rolls everything back, so the previous contacts remain.
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        try {
            db.beginTransaction();
            String sql = "delete from " + GlobalContactTable.TABLE_NAME;
            dbHelper.execSql(db, sql, new Object[]{});

            sql = "insert into " + GlobalContactTable.TABLE_NAME + "(" + GlobalContactTable.USER_ID + ", " + GlobalContactTable.ICON + ", "
                    + GlobalContactTable.PHONE + ", " + GlobalContactTable.NAME + ", " + GlobalContactTable.ID + ", "
                    + GlobalContactTable.TYPE + ") values (?,?,?,?,?,?)";
            // Each model gets an insert followed by an update, so n contacts cost 2n statements in
            // this transaction.
            for (int i = 0; i < globalContactModels.size(); i++) {
                Object[] values = {
                        globalContactModels.get(i).getUserId(), globalContactModels.get(i).getIcon(), globalContactModels.get(i).getPhone(),
                        globalContactModels.get(i).getName(), globalContactModels.get(i).getId(), globalContactModels.get(i).getType()
                };
                // The update that follows selects its row with last_insert_rowid(), so it must run
                // directly after this insert on the same connection. Another insert placed between
                // them would move the pinyin and head-count values onto the wrong row.
                dbHelper.execSql(db, sql, values);
                // The letter columns that MBASchoolActivity groups by go into the same row.
                dbHelper.execSql(db, "update " + GlobalContactTable.TABLE_NAME + " set " + GlobalContactTable.pyin + " = ?, "
                        + GlobalContactTable.pyinFirst + " = ?, " + GlobalContactTable.numPeople + " = ? where rowid = last_insert_rowid()",
                        new Object[] {globalContactModels.get(i).getPyin(), globalContactModels.get(i).getPyinFirst(),
                                globalContactModels.get(i).getNumPeople()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * 获取全局机构联系人
     * @return
     */
    public List<GlobalContactModel> getGlobalContacts() {
        // Reads every row with no filter, through the helper's rawQuery with null bind arguments.
        // It maps all nine columns, including the three that replaceGlobalContacts writes in its
        // follow-up update.
        List<GlobalContactModel> models = new ArrayList<>();
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        try {
            db.beginTransaction();
            String sql = "select * from " + GlobalContactTable.TABLE_NAME;
            Cursor cursor = dbHelper.rawQuery(db, sql, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                GlobalContactModel model = new GlobalContactModel();
                model.setUserId(cursor.getString(cursor.getColumnIndex(GlobalContactTable.USER_ID)));
                model.setIcon(cursor.getString(cursor.getColumnIndex(GlobalContactTable.ICON)));
                model.setPhone(cursor.getString(cursor.getColumnIndex(GlobalContactTable.PHONE)));
                model.setName(cursor.getString(cursor.getColumnIndex(GlobalContactTable.NAME)));
                model.setId(cursor.getString(cursor.getColumnIndex(GlobalContactTable.ID)));
                model.setType(cursor.getString(cursor.getColumnIndex(GlobalContactTable.TYPE)));
                model.setPyin(cursor.getString(cursor.getColumnIndex(GlobalContactTable.pyin)));
                model.setPyinFirst(cursor.getString(cursor.getColumnIndex(GlobalContactTable.pyinFirst)));
                model.setNumPeople(cursor.getString(cursor.getColumnIndex(GlobalContactTable.numPeople)));
                models.add(model);
                cursor.moveToNext();
            }
            cursor.close();

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return models;
    }

    /**
     * 保存动态的新的消息
     * @param model
     */
    public void saveDynamicNewMsg(DynamicNewMsgModel model) {
        // Inserts one notification row per call, with no duplicate check. user_id comes from
        // MyApplication.getCurrentUserId(), not from the model, so the row is filed under whatever
        // id that call returns at save time.
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        try {
            db.beginTransaction();
            String sql = "insert into " + DynamicNewMsgTable.TABLE_NAME + "(" + DynamicNewMsgTable.USER_ID + ", " + DynamicNewMsgTable.READ_STATE
                    + ", " + DynamicNewMsgTable.MSG_TYPE + ", " + DynamicNewMsgTable.DYNAMIC_ID + ", " + DynamicNewMsgTable.FROM_ID + ", "
                    + DynamicNewMsgTable.FROM_NAME + ", " + DynamicNewMsgTable.TIME + ", " + DynamicNewMsgTable.FROM_ICON + ", "
                    + DynamicNewMsgTable.CONTENT + ", " + DynamicNewMsgTable.COMMENT_ID + ", " + DynamicNewMsgTable.DYNAMIC_IMAGE + ", "
                    + DynamicNewMsgTable.DYNAMIC_CONTENT + ") values (?,?,?,?,?,?,?,?,?,?,?,?)";
            Object[] values = {
                    MyApplication.getCurrentUserId(), model.getReadState(), model.getMsgType(), model.getDynamicId(), model.getFromId(), model.getFromName(), model.getTime(),
                    model.getFromIcon(), model.getContent(), model.getCommentId(), model.getDynamicImage(), model.getDynamicContent()
            };
            // The main title is written by a second statement that selects its row with
            // last_insert_rowid(), so it must directly follow this insert. Because both run in one
            // transaction, a failure in either rolls back both.
            dbHelper.execSql(db, sql, values);
            // The dynamic's title goes into the row's main_title column.
            dbHelper.execSql(db, "update " + DynamicNewMsgTable.TABLE_NAME + " set " + DynamicNewMsgTable.mainTitle
                    + " = ? where rowid = last_insert_rowid()", new Object[] {model.getMainTitle()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 获取所有的的动态新消息
     * @return
     */
    public List<DynamicNewMsgModel> getDynamicNewMsgs() {
        // Lists notifications newest first by time. It filters on MyApplication.getCurrentUserId()
        // rather than a parameter, matching the id saveDynamicNewMsg writes under.
        List<DynamicNewMsgModel> models = new ArrayList<>();
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        try {
            db.beginTransaction();
            String sql = "select * from " + DynamicNewMsgTable.TABLE_NAME + " where " + DynamicNewMsgTable.USER_ID + " = ?"
                    + " order by " + DynamicNewMsgTable.TIME + " desc";
            // String.valueOf turns whatever getCurrentUserId returns into the string form that
            // rawQuery's String[] arguments require.
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(MyApplication.getCurrentUserId())});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DynamicNewMsgModel model = new DynamicNewMsgModel();
                model.setUserId(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.USER_ID)));
                model.setReadState(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.READ_STATE)));
                model.setMsgType(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.MSG_TYPE)));
                model.setDynamicId(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.DYNAMIC_ID)));
                model.setFromId(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.FROM_ID)));
                model.setFromName(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.FROM_NAME)));
                model.setTime(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.TIME)));
                model.setFromIcon(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.FROM_ICON)));
                model.setContent(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.CONTENT)));
                model.setCommentId(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.COMMENT_ID)));
                model.setDynamicImage(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.DYNAMIC_IMAGE)));
                model.setDynamicContent(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.DYNAMIC_CONTENT)));
                model.setMainTitle(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.mainTitle)));
                models.add(model);
                cursor.moveToNext();
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return models;
    }

    /**
     * 获取未读的动态新消息
     * @return
     */
    public List<DynamicNewMsgModel> getUnreadDynamicNewMsgs() {
        // Uses the same mapping as getDynamicNewMsgs, restricted to read_state '0'.
        // markDynamicMsgsRead empties this list by setting those rows to "1".
        List<DynamicNewMsgModel> models = new ArrayList<>();
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        try {
            db.beginTransaction();
            String sql = "select * from " + DynamicNewMsgTable.TABLE_NAME + " where " + DynamicNewMsgTable.USER_ID + " = ?"
                    + " and " + DynamicNewMsgTable.READ_STATE + " = '0' order by "
                    + DynamicNewMsgTable.TIME + " desc";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(MyApplication.getCurrentUserId())});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DynamicNewMsgModel model = new DynamicNewMsgModel();
                model.setUserId(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.USER_ID)));
                model.setReadState(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.READ_STATE)));
                model.setMsgType(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.MSG_TYPE)));
                model.setDynamicId(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.DYNAMIC_ID)));
                model.setFromId(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.FROM_ID)));
                model.setFromName(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.FROM_NAME)));
                model.setTime(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.TIME)));
                model.setFromIcon(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.FROM_ICON)));
                model.setContent(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.CONTENT)));
                model.setDynamicContent(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.DYNAMIC_CONTENT)));
                model.setMainTitle(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.mainTitle)));
                model.setCommentId(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.COMMENT_ID)));
                model.setDynamicImage(cursor.getString(cursor.getColumnIndex(DynamicNewMsgTable.DYNAMIC_IMAGE)));
                models.add(model);
                cursor.moveToNext();
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return models;
    }

    /**
     * 将所有动态新消息标记为已读
     * @param userId
     */
    public void markDynamicMsgsRead(String userId) {
        // Changes only the user's rows still at '0' to "1". Rows with any other read_state keep
        // their value.
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        try {
            db.beginTransaction();
            String sql = "update " + DynamicNewMsgTable.TABLE_NAME + " set " + DynamicNewMsgTable.READ_STATE + " = ?"
                    + " where " + DynamicNewMsgTable.USER_ID + " = ? and " + DynamicNewMsgTable.READ_STATE + " = '0'";
            dbHelper.execSql(db, sql, new Object[]{"1", userId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 获取未读的动态新消息条数
     * @param userId
     * @return
     */
    public int countUnreadDynamicMsgs(String userId) {
        // Counts by the userId argument, not by the current id that the list methods use. A caller
        // passing that same id gets the size of getUnreadDynamicMsgs' result. Returns 0 on
        // failure.
        int count = 0;
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        try {
            db.beginTransaction();
            String sql = "select count(*) from " + DynamicNewMsgTable.TABLE_NAME + " where "
                    + DynamicNewMsgTable.READ_STATE + " = '0' and " + DynamicNewMsgTable.USER_ID + " = ?";
            count = (int) DatabaseUtils.longForQuery(db, sql, new String[]{userId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * 统计动态新消息
     * @param userId
     * @return
     */
    public int countDynamicMsgs(String userId) {
        // Counts all of the user's notifications whatever their read state, or returns 0 on
        // failure.
        int count = 0;
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        try {
            db.beginTransaction();
            String sql = "select count(*) from " + DynamicNewMsgTable.TABLE_NAME + " where "
                    + DynamicNewMsgTable.USER_ID + " = ?";
            count = (int) DatabaseUtils.longForQuery(db, sql, new String[]{userId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            db.endTransaction();
        }
        return count;
    }


    /**
     * 清空动态新消息
     * @param userId
     */
    public void deleteDynamicMsgs(String userId) {
        // Removes all of the user's notification rows, read and unread alike.
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        try {
            db.beginTransaction();
            String sql = "delete from " + DynamicNewMsgTable.TABLE_NAME + " where " + DynamicNewMsgTable.USER_ID
                    + " = ?";
            dbHelper.execSql(db, sql, new Object[]{userId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 保存社区新的消息
     * @param model
     */
    public void saveCommunityNewMsg(CommunityNewMsgModel model) {
        // Like saveDynamicNewMsg: one insert per call, no duplicate check, and user_id taken from
        // MyApplication.getCurrentUserId(). All thirteen columns go into a single statement, so no
        // follow-up update is needed.
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        try {
            db.beginTransaction();
            String sql = "insert into " + CommunityNewMsgTable.TABLE_NAME + "(" + CommunityNewMsgTable.USER_ID + ", "
                    + CommunityNewMsgTable.READ_STATE + ", " + CommunityNewMsgTable.MSG_TYPE + ", " + CommunityNewMsgTable.FROM_ICON + ", "
                    + CommunityNewMsgTable.CONTENT + ", " + CommunityNewMsgTable.COMMENT_ID + ", " + CommunityNewMsgTable.TOPIC_IMAGE + ", "
                    + CommunityNewMsgTable.TIME + ", " + CommunityNewMsgTable.FROM_NAME + ", " + CommunityNewMsgTable.COMMUNITY_ID + ", "
                    + CommunityNewMsgTable.TOPIC_CONTENT + ", " + CommunityNewMsgTable.TOPIC_ID + ", " + CommunityNewMsgTable.FROM_ID
                    + ") values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            Object[] values = {
                    MyApplication.getCurrentUserId(), model.getReadState(), model.getMsgType(), model.getFromIcon(), model.getContent(),
                    model.getCommentId(), model.getTopicImage(), model.getTime(), model.getFromName(), model.getCommunityId(), model.getTopicContent(),
                    model.getTopicId(), model.getFromId()
            };
            dbHelper.execSql(db, sql, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 获取所有的社区新的消息
     * @return
     */
    public List<CommunityNewMsgModel> getCommunityNewMsgs() {
        // Lists the current user's community notifications newest first. The user_id column is
        // filtered on but not copied onto the models, unlike in the dynamic-message list.
        List<CommunityNewMsgModel> models = new ArrayList<>();
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        try {
            db.beginTransaction();
            String sql = "select * from " + CommunityNewMsgTable.TABLE_NAME + " where " + CommunityNewMsgTable.USER_ID
                    + " = ? order by " + CommunityNewMsgTable.TIME + " desc";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(MyApplication.getCurrentUserId())});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                CommunityNewMsgModel model = new CommunityNewMsgModel();
                model.setReadState(cursor.getString(cursor.getColumnIndex(CommunityNewMsgTable.READ_STATE)));
                model.setMsgType(cursor.getString(cursor.getColumnIndex(CommunityNewMsgTable.MSG_TYPE)));
                model.setFromIcon(cursor.getString(cursor.getColumnIndex(CommunityNewMsgTable.FROM_ICON)));
                model.setContent(cursor.getString(cursor.getColumnIndex(CommunityNewMsgTable.CONTENT)));
                model.setCommentId(cursor.getString(cursor.getColumnIndex(CommunityNewMsgTable.COMMENT_ID)));
                model.setTopicImage(cursor.getString(cursor.getColumnIndex(CommunityNewMsgTable.TOPIC_IMAGE)));
                model.setTime(cursor.getString(cursor.getColumnIndex(CommunityNewMsgTable.TIME)));
                model.setFromName(cursor.getString(cursor.getColumnIndex(CommunityNewMsgTable.FROM_NAME)));
                model.setCommunityId(cursor.getString(cursor.getColumnIndex(CommunityNewMsgTable.COMMUNITY_ID)));
                model.setTopicContent(cursor.getString(cursor.getColumnIndex(CommunityNewMsgTable.TOPIC_CONTENT)));
                model.setTopicId(cursor.getString(cursor.getColumnIndex(CommunityNewMsgTable.TOPIC_ID)));
                model.setFromId(cursor.getString(cursor.getColumnIndex(CommunityNewMsgTable.FROM_ID)));
                models.add(model);
                cursor.moveToNext();
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return models;
    }

    /**
     * 获取未读的社区新消息
     * @return
     */
    public List<CommunityNewMsgModel> getUnreadCommunityNewMsgs() {
        // Uses the same mapping as getCommunityNewMsgs, restricted to read_state '0'.
        // markCommunityMsgsRead moves rows out of this list.
        List<CommunityNewMsgModel> models = new ArrayList<>();
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        try {
            db.beginTransaction();
            String sql = "select * from " + CommunityNewMsgTable.TABLE_NAME + " where " + CommunityNewMsgTable.USER_ID
                    + " = ? and " + CommunityNewMsgTable.READ_STATE + " = '0' order by "
                    + CommunityNewMsgTable.TIME + " desc";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(MyApplication.getCurrentUserId())});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                CommunityNewMsgModel model = new CommunityNewMsgModel();
                model.setReadState(cursor.getString(cursor.getColumnIndex(CommunityNewMsgTable.READ_STATE)));
                model.setMsgType(cursor.getString(cursor.getColumnIndex(CommunityNewMsgTable.MSG_TYPE)));
                model.setFromIcon(cursor.getString(cursor.getColumnIndex(CommunityNewMsgTable.FROM_ICON)));
                model.setContent(cursor.getString(cursor.getColumnIndex(CommunityNewMsgTable.CONTENT)));
                model.setCommentId(cursor.getString(cursor.getColumnIndex(CommunityNewMsgTable.COMMENT_ID)));
                model.setTopicImage(cursor.getString(cursor.getColumnIndex(CommunityNewMsgTable.TOPIC_IMAGE)));
                model.setTime(cursor.getString(cursor.getColumnIndex(CommunityNewMsgTable.TIME)));
                model.setFromName(cursor.getString(cursor.getColumnIndex(CommunityNewMsgTable.FROM_NAME)));
                model.setCommunityId(cursor.getString(cursor.getColumnIndex(CommunityNewMsgTable.COMMUNITY_ID)));
                model.setFromId(cursor.getString(cursor.getColumnIndex(CommunityNewMsgTable.FROM_ID)));
                model.setTopicContent(cursor.getString(cursor.getColumnIndex(CommunityNewMsgTable.TOPIC_CONTENT)));
                model.setTopicId(cursor.getString(cursor.getColumnIndex(CommunityNewMsgTable.TOPIC_ID)));
                models.add(model);
                cursor.moveToNext();
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return models;
    }

    /**
     * 将所有社区新的消息标记为已读
     * @param userId
     */
    public void markCommunityMsgsRead(String userId) {
        // Changes only the user's rows still at '0' to "1", leaving every other row as it is.
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        try {
            db.beginTransaction();
            String sql = "update " + CommunityNewMsgTable.TABLE_NAME + " set " + CommunityNewMsgTable.READ_STATE + " = ?"
                    + " where " + CommunityNewMsgTable.USER_ID + " = ? and " + CommunityNewMsgTable.READ_STATE + " = '0'";
            dbHelper.execSql(db, sql, new Object[]{"1", userId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 统计社区新的未读消息数
     * @param userId
     * @return
     */
    public int countUnreadCommunityMsgs(String userId) {
        // Counts unread rows by the userId argument rather than the current id used by the list
        // methods. Returns 0 on failure.
        int count = 0;
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        try {
            db.beginTransaction();
            String sql = "select count(*) from " + CommunityNewMsgTable.TABLE_NAME + " where "
                    + CommunityNewMsgTable.READ_STATE + " = '0' and " + CommunityNewMsgTable.USER_ID + " = ?";
            count = (int) DatabaseUtils.longForQuery(db, sql, new String[]{userId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * 统计社区新的消息总数
     * @param userId
     * @return
     */
    public int countCommunityMsgs(String userId) {
        // Counts all of the user's community notifications whatever their read state, or returns 0
        // on failure.
        int count = 0;
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        try {
            db.beginTransaction();
            String sql = "select count(*) from " + CommunityNewMsgTable.TABLE_NAME + " where "
                    + CommunityNewMsgTable.USER_ID + " = ?";
            count = (int) DatabaseUtils.longForQuery(db, sql, new String[]{userId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * 清除社区新的消息
     * @param userId
     */
    public void deleteCommunityMsgs(String userId) {
        // Removes all of the user's community notification rows, read and unread alike.
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        try {
            db.beginTransaction();
            String sql = "delete from " + CommunityNewMsgTable.TABLE_NAME + " where "
                    + CommunityNewMsgTable.USER_ID + " = ?";
            dbHelper.execSql(db, sql, new Object[]{userId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 保存发布过后的社区新话题
     * @param userId
     * @param model
     */
    public void savePublishTopic(String userId, PublishTopicModel model) {
        // Inserts under the caller's userId, unlike the notification saves, which use the current
        // id. The images are stored as the single value model.getImages() returns. There is no
        // duplicate check.
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        try {
            db.beginTransaction();
            String sql = "insert into " + PublishTopicTable.TABLE_NAME + "(" + PublishTopicTable.USER_ID + ", "
                    + PublishTopicTable.TOPIC_ID + ", " + PublishTopicTable.COMMUNITY_ID + ", " + PublishTopicTable.TITLE + ", "
                    + PublishTopicTable.CONTENT + ", " + PublishTopicTable.IMAGES + ") values (?,?,?,?,?,?)";
            Object[] values = {
                    userId, model.getTopicId(), model.getCommunityId(), model.getTitle(), model.getContent(), model.getImages()
            };
            dbHelper.execSql(db, sql, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 删除发布的话题
     * @param userId
     * @param topicId
     * @param communityId
     */
    public void deletePublishTopic(String userId, String topicId, String communityId) {
        // Deletes only rows where user, topic and community ids all match. A topic saved under a
        // different community id is left in place.
        SQLiteDatabase db = dbHelper.openWritableDatabase();
        String sql = "delete from " + PublishTopicTable.TABLE_NAME + " where " + PublishTopicTable.USER_ID
                + " = ? and " + PublishTopicTable.TOPIC_ID + " = ? and "
                + PublishTopicTable.COMMUNITY_ID + " = ?";
        try {
            db.beginTransaction();
            dbHelper.execSql(db, sql, new Object[]{userId, topicId, communityId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 获取指定社区中发布过后的话题
     * @param userId
     * @param communityId
     * @return
     */
    public List<PublishTopicModel> getPublishTopics(String userId, String communityId) {
        // Filters by user and community. setUserId uses the argument instead of reading the
        // column, which holds the same value because of the WHERE.
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        List<PublishTopicModel> models = new ArrayList<>();
        try {
            db.beginTransaction();
            String sql = "select * from " + PublishTopicTable.TABLE_NAME + " where " + PublishTopicTable.USER_ID
                    + " = ? and " + PublishTopicTable.COMMUNITY_ID + " = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{userId, communityId});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PublishTopicModel model = new PublishTopicModel();
                model.setUserId(userId);
                model.setTopicId(cursor.getString(cursor.getColumnIndex(PublishTopicTable.TOPIC_ID)));
                model.setCommunityId(cursor.getString(cursor.getColumnIndex(PublishTopicTable.COMMUNITY_ID)));
                model.setTitle(cursor.getString(cursor.getColumnIndex(PublishTopicTable.TITLE)));
                model.setContent(cursor.getString(cursor.getColumnIndex(PublishTopicTable.CONTENT)));
                model.setImages(cursor.getString(cursor.getColumnIndex(PublishTopicTable.IMAGES)));
                models.add(model);
                cursor.moveToNext();
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return models;
    }

    /**
     * 统计所有发布的话题
     * @param userId
     * @return
     */
    public int countPublishTopics(String userId) {
        // Counts by fetching the matching rows and reading cursor.getCount(), not by count(*). If
        // rawQuery throws, cursor stays null and 0 is returned.
        Cursor cursor = null;
        int count = 0;
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        String sql = "select * from " + PublishTopicTable.TABLE_NAME + " where " + PublishTopicTable.USER_ID
                + " = ?";
        try {
            db.beginTransaction();
            cursor = db.rawQuery(sql, new String[]{userId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        if (cursor == null) {
            count = 0;
        } else {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }
}
