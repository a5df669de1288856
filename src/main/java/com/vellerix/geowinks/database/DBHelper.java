/*
 * Ships a prebuilt SQLite database inside the app's assets, copies it into the app's database
 * directory on first run, and then serves chat-history and recent-contact reads and writes against
 * it. Callers must run createDataBase and then openDataBase before any query method, because every
 * query uses the connection that openDataBase stores. The schema comes entirely from the copied
 * file; the helper's own create and upgrade hooks do nothing. getChatHistory also records the
 * conversation's total message count and the time of its oldest returned message, which
 * getTotalCount and getLastChatTime later return for paging.
 */
package com.vellerix.geowinks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.vellerix.geowinks.model.ChatModel;
import com.vellerix.geowinks.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The SQLiteOpenHelper base class is used here only to locate the database file and for close().
 * The tables are never created or migrated by this class.
 */
public class DBHelper extends SQLiteOpenHelper{
    
    /**
     * Kept to resolve the database path, open the asset file and delete a failed copy.
     */
    private Context context;
    public static final int DATABASE_VERSION = 1;
    /**
     * The same name is used both for the file in assets and for the on-device database path, so
     * the two must stay identical.
     */
    public static final String DATABASE_NAME = "geowinks.db";
    /**
     * Null until openDataBase runs. Every query method reads and writes through this connection,
     * not through getReadableDatabase or getWritableDatabase.
     */
    private SQLiteDatabase database;
    //PRIVATE COLUMNS
    private String TBL_CHAT_HISTORY = "chat_history";
    private String TBL_RECENT_CHAT = "recent_chat";

    private String COL_ID = "Id";
    private String COL_SENDER_ID = "SenderId";
    private String COL_RECEIVER_ID = "ReceiverId";
    private String COL_MESSAGE = "Message";
    private String COL_IS_READ = "IsRead";
    private String COL_CHAT_TIME = "ChatTime";
    private String COL_RECENT_CHAT = "RecentChat";
    private String COL_IS_SENDER = "IsSender";
    private String COL_JABBER_ID = "JabberId";
    private String COL_USER_NAME = "UserName";
    private String COL_IS_RECENT = "IsRecent";
    private String COL_USER_ID = "UserId";
    /**
     * Scopes recent-contact rows to one logged-in account, so the same contact can have one row
     * per account.
     */
    private String COL_Login_USER_ID = "LoginUserId";

    /**
     * Set by getChatHistory to the count of all messages between the two users, ignoring the time
     * cutoff used for the page.
     */
    private int totalCount;
    /**
     * Overwritten by getChatHistory with the ChatTime of the oldest message in the page just
     * loaded, so callers can pass it back as the time argument to fetch the next older page. An
     * empty page leaves it unchanged.
     */
    private long lastChatTime = 1363932489885l;
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Left empty on purpose, because the tables come from the copied asset file. A database the
     * framework creates here has no tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Empty, so raising DATABASE_VERSION migrates nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() throws IOException{
        // Only checks that a file exists at the path, so an existing file is never replaced, even
        // an empty or older one.
        boolean mDataBaseExist = checkDataBase();

        if(!mDataBaseExist){
            // Makes the framework create the databases directory and a file at the path, which
            // copyDataBase then overwrites. Without it the output stream could fail for lack of a
            // directory.
            this.getReadableDatabase();
            try {
                //Copy the database from assests
                copyDataBase();
            } catch (IOException mIOException) {
                mIOException.printStackTrace();
                // No empty or partial copy stays behind for the next start to open.
                context.deleteDatabase(DATABASE_NAME);
                // An Error, not an IOException, so a caller catching only IOException will not
                // stop it.
                throw new Error("Error copying database");
            }finally {
                // Releases the connection opened by getReadableDatabase, so openDataBase later
                // reads the copied file rather than the empty one.
                this.close();
            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
        boolean exists = false;
        try{

            // getDatabasePath only builds the path; no SQLite call runs here.
            String mPath = context.getDatabasePath(DATABASE_NAME).getPath();
            File f = new File(mPath);
            if(f.exists()){
                exists = true;
            }

        }catch (SQLiteException e) {
            e.printStackTrace();
        }
        return exists;
    }


    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering byte stream.
     * */
    private void copyDataBase() throws IOException{
        try{
            // Streams the asset into the database path in 1024-byte chunks until read returns -1
            // at end of stream. Any failure is rethrown as an IOException carrying the cause.
            InputStream mInputStream = context.getAssets().open(DATABASE_NAME);
            String outFileName = context.getDatabasePath(DATABASE_NAME).getPath();
            OutputStream mOutputStream = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = mInputStream.read(buffer))>0){
                mOutputStream.write(buffer, 0, length);
            }
            mOutputStream.flush();
            mOutputStream.close();
            mInputStream.close();
        }catch(Exception e){
            e.printStackTrace();
            throw new IOException("Error copying database", e);
        }
    }

    public void openDataBase() throws SQLException {
        //Open the database
        String myPath = context.getDatabasePath(DATABASE_NAME).getPath();
        // Opens a second connection, separate from the helper's own. It throws if the file is
        // missing or is not a database, so createDataBase must have succeeded first.
        database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close() {
        // Closes both the connection from openDataBase and, via super.close(), the helper's own.
        // releaseMemory asks SQLite to free cache memory. The field is not reset, so openDataBase
        // must run again before further queries.
        if(database != null)
            database.close();
        SQLiteDatabase.releaseMemory();
        super.close();
    }
    /**
     * Save Chat History into Database
     *
     */
    public long insertIntoChatHistory(ChatModel chatModel) {
        // Returns the new row id, -1 if SQLiteDatabase.insert fails, or 0 if an exception is
        // thrown, for example when openDataBase has not run. No Id value is put here.
        long rowId = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(COL_SENDER_ID, chatModel.getSenderId());
            values.put(COL_RECEIVER_ID, chatModel.getReceiverId());
            values.put(COL_MESSAGE, chatModel.getMsg());
            values.put(COL_IS_READ, chatModel.getIsread());
            values.put(COL_IS_SENDER, chatModel.getIsSender());
            values.put(COL_CHAT_TIME, chatModel.getChatTime());
            // The model's isRecent flag is stored in the RecentChat column.
            values.put(COL_RECENT_CHAT, chatModel.getIsRecent());
            rowId = database.insert(TBL_CHAT_HISTORY, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    /**
     * Get Chat History based on User and From user
     *
     * @param currentUserJabberId
     * @param matchUserJabberId
     * @return
     */
    public ArrayList<ChatModel> getChatHistory(String currentUserJabberId, String matchUserJabberId, int startFrom, long time) {
        // Returns up to 10 messages between the two users with ChatTime before time, oldest first.
        // As a side effect it sets totalCount and lastChatTime and marks received messages as
        // read. On any exception it returns whatever was collected so far.
        ArrayList<ChatModel> chatList = new ArrayList<ChatModel>();
        Cursor cur = null;
        try {
            // Both queries bind these in the same order: the match user as receiver and the
            // current user as sender, then the reverse. Together they cover both directions of the
            // conversation. String.valueOf on a null id binds the text "null", not SQL NULL.
            String[] args = {String.valueOf(matchUserJabberId), String.valueOf(currentUserJabberId),
                    String.valueOf(matchUserJabberId), String.valueOf(currentUserJabberId)};
            String sql = "select count(*)  from " + TBL_CHAT_HISTORY + " where " +
                    "(" + COL_RECEIVER_ID + "=? and " + COL_SENDER_ID + "=?)" +
                    " OR " +
                    "(" + COL_SENDER_ID + "=? and " + COL_RECEIVER_ID + "=?)";
            Cursor cursor = database.rawQuery(sql, args);
            // count(*) always returns exactly one row, so moveToFirst and getInt(0) are safe even
            // for an empty conversation.
            cursor.moveToFirst();
            totalCount = cursor.getInt(0);
            cursor.close();

            // The inner query takes the newest 10 messages before time in descending order, and
            // the outer query re-sorts them ascending. For example, with messages at times 1
            // through 25 and time 21, the inner query picks 20 down to 11 and the method returns
            // 11 through 20. lastChatTime becomes 11, and a call with 11 then returns 1 through
            // 10.
            sql = "select * from (select * from " + TBL_CHAT_HISTORY + " where " +
                    "(" + COL_RECEIVER_ID + "=? and " + COL_SENDER_ID + "=? and " + COL_CHAT_TIME + " < '"+time+"') " +
                    " OR " +
                    "(" + COL_SENDER_ID + "=? and " + COL_RECEIVER_ID + "=? " +
                    " and " + COL_CHAT_TIME + " < '" + time + "') order by "+COL_CHAT_TIME +" DESC" +
                            " limit 0,10) order by "+COL_CHAT_TIME+" ASC";

            cur = database.rawQuery(sql, args);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                for (int i = 0; i < cur.getCount(); i++) {
                    ChatModel chatModel = new ChatModel();
                    // Row 0 is the oldest message in the page because the outer order is
                    // ascending.
                    if(i==0)
                        lastChatTime = cur.getLong(cur.getColumnIndex(COL_CHAT_TIME));

                    chatModel.setChatTime(cur.getLong(cur.getColumnIndex(COL_CHAT_TIME)));
                    chatModel.setId(cur.getInt(cur.getColumnIndex(COL_ID)));
                    chatModel.setMsg(cur.getString(cur.getColumnIndex(COL_MESSAGE)));
                    chatModel.setReceiverId(cur.getString(cur.getColumnIndex(COL_RECEIVER_ID)));
                    chatModel.setIsread(cur.getInt(cur.getColumnIndex(COL_IS_READ)));
                    chatModel.setIsSender(cur.getInt(cur.getColumnIndex(COL_IS_SENDER)));
                    chatModel.setSenderId(cur.getString(cur.getColumnIndex(COL_SENDER_ID)));
                    // Called as (current, match, id), so only rows sent by the match user to the
                    // current user are flagged read. The current user's own messages are left as
                    // they are.
                    updateUnRead(currentUserJabberId, matchUserJabberId, cur.getInt(cur.getColumnIndex(COL_ID)));
                    chatList.add(chatModel);
                    cur.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cur != null)
            cur.close();
        return chatList;
    }

    /**
     * Get last chat message from History table for particular user.
     *
     * @param currentUserJabberId
     * @param matchUserJabberId
     * @return
     */
    public ChatModel getLastChatMsg(String currentUserJabberId, String matchUserJabberId) {
        // Returns null when the two users have no messages.
        ChatModel chatModel = null;
        Cursor cur = null;
        try {
            String table = TBL_CHAT_HISTORY;
            String[] columns = {"*"};
            String selection = "(" + COL_RECEIVER_ID + "=? and " + COL_SENDER_ID + "=?)" +
                    " OR " +
                    "(" + COL_SENDER_ID + "=? and " + COL_RECEIVER_ID + "=?)";
            String[] selectionArgs = {String.valueOf(matchUserJabberId), String.valueOf(currentUserJabberId),
                    String.valueOf(matchUserJabberId), String.valueOf(currentUserJabberId)};
            // No ORDER BY is given, so moveToLast takes whichever row SQLite returns last, not
            // necessarily the one with the greatest ChatTime.
            cur = database.query(table, columns, selection, selectionArgs, null, null, null);
            if (cur != null && cur.getCount() > 0) {
                chatModel = new ChatModel();
                cur.moveToLast();
                chatModel.setChatTime(cur.getLong(cur.getColumnIndex(COL_CHAT_TIME)));
                chatModel.setId(cur.getInt(cur.getColumnIndex(COL_ID)));
                chatModel.setMsg(cur.getString(cur.getColumnIndex(COL_MESSAGE)));
                chatModel.setReceiverId(cur.getString(cur.getColumnIndex(COL_RECEIVER_ID)));
                chatModel.setIsread(cur.getInt(cur.getColumnIndex(COL_IS_READ)));
                chatModel.setIsSender(cur.getInt(cur.getColumnIndex(COL_IS_SENDER)));
                chatModel.setSenderId(cur.getString(cur.getColumnIndex(COL_SENDER_ID)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cur != null)
            cur.close();
        return chatModel;
    }

    /**
     * Fetch All Chat History based on user and match user Jabber Id
     *
     * @param currentUserJabberId
     * @param matchUserJabberId
     * @return
     */
    public String getAllChatHistory(String currentUserJabberId, String matchUserJabberId, String userName, String friendUserName) {
        // Builds a plain-text transcript, one line per message, for example "[<formatted time>]
        // Alice: hi". Rows appear in the order the unsorted query returns them. It returns an
        // empty string when there are no messages or the query fails.
        Cursor cur = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            String table = TBL_CHAT_HISTORY;
            String[] columns = {"*"};
            String selection = "(" + COL_RECEIVER_ID + "=? and " + COL_SENDER_ID + "=?)" +
                    " OR " +
                    "(" + COL_SENDER_ID + "=? and " + COL_RECEIVER_ID + "=?)";
            String[] selectionArgs = {String.valueOf(matchUserJabberId), String.valueOf(currentUserJabberId),
                    String.valueOf(matchUserJabberId), String.valueOf(currentUserJabberId)};
            cur = database.query(table, columns, selection, selectionArgs, null, null, null);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                for (int i = 0; i < cur.getCount(); i++) {
                    stringBuilder.append("[" + Util.getEmailTime(cur.getLong(cur.getColumnIndex(COL_CHAT_TIME))) + "]" + "");
                    // IsSender 1 marks a message written by the user named userName. Any other
                    // value is labelled with friendUserName.
                    if (cur.getInt(cur.getColumnIndex(COL_IS_SENDER)) == 1) {
                        stringBuilder.append(" "+userName + ":");
                    } else {
                        stringBuilder.append(" "+friendUserName + ":");
                    }
                    stringBuilder.append(" "+cur.getString(cur.getColumnIndex(COL_MESSAGE)));
                    stringBuilder.append("\n");
                    cur.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cur != null)
            cur.close();
        return stringBuilder.toString();
    }

    /**
     * Insert recently chatted user
     *
     * @param recentChatModel
     * @return
     */
    public long insertIntoRecentChat(ChatModel recentChatModel) {
        // Skips the insert when a row for this contact and logged-in account already exists and
        // returns 0 in that case. Otherwise it returns the new row id, or -1 on insert failure.
        long rowId = 0;
        try {
            if (!isRecentExists(recentChatModel.getJabberId(), recentChatModel.getLoginUserId())) {
                ContentValues values = new ContentValues();
                values.put(COL_USER_ID, recentChatModel.getUserId());
                values.put(COL_JABBER_ID, recentChatModel.getJabberId());
                values.put(COL_USER_NAME, recentChatModel.getUserName());
                values.put(COL_IS_RECENT, recentChatModel.getIsRecent());
                values.put(COL_Login_USER_ID, recentChatModel.getLoginUserId());
                rowId = database.insert(TBL_RECENT_CHAT, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    /**
     * Check whether recent chat exist or not
     *
     * @param jabberId
     * @return
     */
    public boolean isRecentExists(String jabberId, String loginUserId) {
        // Unlike most methods here, this one catches nothing, so a missing connection or a failed
        // query throws to the caller. insertIntoRecentChat catches such exceptions.
        Cursor cursor = database.rawQuery("SELECT * FROM " + TBL_RECENT_CHAT +
                " WHERE " + COL_JABBER_ID + "= ? AND " +
                COL_Login_USER_ID + "=?", new String[]{String.valueOf(jabberId), String.valueOf(loginUserId)});
        boolean exists = (cursor.getCount() > 0);

        cursor.close();
        return exists;
    }

    /**
     * When other user read Chat Message
     *
     * @param user_id
     * @param jabber_id
     */
    public void updateUnRead(String user_id, String jabber_id, int id) {
        // Marks a single message read only if it was sent by jabber_id to user_id. Any other id
        // matches no row and nothing changes.
        try {
            ContentValues values = new ContentValues();
            values.put(COL_IS_READ, 1);
            database.update(TBL_CHAT_HISTORY, values, COL_SENDER_ID + "=? AND " +
                    COL_RECEIVER_ID + "=? AND " + COL_ID + "='" + id + "'",
                    new String[]{String.valueOf(jabber_id), String.valueOf(user_id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mark the message with the given id as read
     *
     * @param id
     */
    public void updateAllUnReadMsg(int id) {
        // Marks the row with this id read, whoever sent it.
        try {
            ContentValues values = new ContentValues();
            values.put(COL_IS_READ, 1);
            database.update(TBL_CHAT_HISTORY, values, COL_ID + "='" + id + "'", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mark as read every unread message whose receiver is not the given user.
     *
     * @param currentJabberId
     */
    public void loginUserChatMsg(String currentJabberId) {
        // Scans every unread message and marks read each one whose receiver differs from
        // currentJabberId. A row whose ReceiverId is null makes equals throw, which ends the loop
        // and leaves later rows unmarked.
        Cursor cur = null;
        try {
            String table = TBL_CHAT_HISTORY;
            String[] columns = {"*"};
            String selection = COL_IS_READ + "='0'";
            cur = database.query(table, columns, selection, null, null, null, null);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                for (int i = 0; i < cur.getCount(); i++) {
                    if (!cur.getString(cur.getColumnIndex(COL_RECEIVER_ID)).equals(currentJabberId)) {
                        updateAllUnReadMsg(cur.getInt(cur.getColumnIndex(COL_ID)));
                    }
                    cur.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cur != null)
            cur.close();
    }

    /**
     * Total Unread Count
     *
     * @return
     */
    public int totalunreadMsgCount() {
        // Counts unread rows across all conversations and all accounts. It returns 0 when there
        // are none or the query fails.
        Cursor cur = null;
        try {
            String table = TBL_CHAT_HISTORY;
            String[] columns = {"*"};
            String selection = COL_IS_READ + " = '0'";
            cur = database.query(table, columns, selection, null, null, null, null);
            if (cur != null && cur.getCount() > 0) {
                int unreadcount = cur.getCount();
                cur.close();
                return unreadcount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cur != null)
            cur.close();
        return 0;
    }

    /**
     * Get Particular user Total Unread Message Count
     *
     * @return
     */
    public int userTotalUnreadMsgCount(String friendJabberId, String userJabberId) {
        // Counts only unread messages sent by friendJabberId to userJabberId, not those in the
        // other direction.
        Cursor cur = null;
        try {
            String table = TBL_CHAT_HISTORY;
            String[] columns = {"*"};
            String selection = COL_IS_READ + " = '0' " + "AND " + COL_SENDER_ID + "=? AND " + COL_RECEIVER_ID + "=?";
            String[] selectionArgs = {String.valueOf(friendJabberId), String.valueOf(userJabberId)};
            cur = database.query(table, columns, selection, selectionArgs, null, null, null);
            if (cur != null && cur.getCount() > 0) {
                int unreadcount = cur.getCount();
                cur.close();
                return unreadcount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cur != null)
            cur.close();
        return 0;
    }

    /**
     * Get Recently Used Contact List
     */
    public ArrayList<ChatModel> getRecentUserList(String jabberId, String loginUserId) {
        // Lists contacts flagged IsRecent = 1 for the given account, each with its unread count
        // from that contact to jabberId. It returns an empty list when there are none, or a
        // partial list if a row fails.
        ArrayList<ChatModel> userList = new ArrayList<ChatModel>();
        Cursor cur = null;
        try {
            String table = TBL_RECENT_CHAT;
            String[] columns = {"*"};
            String selection = COL_IS_RECENT + " = '1'" + " AND " + COL_Login_USER_ID + "=?";
            String[] selectionArgs = {String.valueOf(loginUserId)};
            cur = database.query(table, columns, selection, selectionArgs, null, null, null);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                for (int i = 0; i < cur.getCount(); i++) {
                    ChatModel chatModel = new ChatModel();
                    chatModel.setJabberId(cur.getString(cur.getColumnIndex(COL_JABBER_ID)));
                    chatModel.setUserName(cur.getString(cur.getColumnIndex(COL_USER_NAME)));
                    chatModel.setUserId(cur.getString(cur.getColumnIndex(COL_USER_ID)));
                    int count = userTotalUnreadMsgCount(cur.getString(cur.getColumnIndex(COL_JABBER_ID)), jabberId);
                    Log.e("user naME", "NAME:" + cur.getString(cur.getColumnIndex(COL_USER_NAME)));
                    // This log line runs the count query a second time, so each contact costs two
                    // extra queries.
                    Log.e("user COUNBR", "COUNT:" + userTotalUnreadMsgCount(cur.getString(cur.getColumnIndex(COL_JABBER_ID)), jabberId));
                    chatModel.setUnReadMsgCunt(count);
                    userList.add(chatModel);
                    cur.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cur != null)
            cur.close();
        return userList;
    }

    /**
     * Delete chat history at or before the given time
     *
     * @param cutoffTime
     */
    public void deleteThreeMonthsAgoHistory(long cutoffTime) {
        try {
            // Selects only the ids of rows with ChatTime at or before cutoffTime, then deletes
            // them one at a time by id. The cutoff is whatever the caller passes in.
            Cursor cur = database.query(TBL_CHAT_HISTORY, new String[]{COL_ID, COL_CHAT_TIME},
                    COL_CHAT_TIME + " <= '" + cutoffTime + "'", null, null, null, null);

            if(cur != null && cur.getCount() > 0)  {
                cur.moveToFirst();
                for(int i = 0;i < cur.getCount(); i++) {
                    int id = cur.getInt(cur.getColumnIndex(COL_ID));
                    database.delete(TBL_CHAT_HISTORY, COL_ID + "='" + id + "'", null);
                    cur.moveToNext();
                }
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * delete recent chat user
     */
    public void deleteRecentChatUser(String friendJabberId, String loginUserId) {
        try {
            // Removes only the recent-contact row for this account. The messages in the chat
            // history table stay.
            database.delete(TBL_RECENT_CHAT, COL_JABBER_ID + "=?" + " AND " + COL_Login_USER_ID + "=?",
                    new String[]{String.valueOf(friendJabberId), String.valueOf(loginUserId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the value from the most recent getChatHistory call, or 0 before any call.
     */
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Holds the oldest ChatTime of the last non-empty page loaded, or the initial value if no page
     * has loaded yet.
     */
    public long getLastChatTime() {
        return lastChatTime;
    }
}
