/*
 * Opens the notification database at schema version 4 and creates the notify table, where FMsgId
 * must be unique across all users and servers. Any version change drops the table and recreates it
 * empty. onDelete removes the file at the default-named path.
 */
package com.dravibex.iwop.db;

import android.content.Context;

import com.daldenix.utils.Logger;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

public class NotifyDbHelper extends SQLiteOpenHelper {
    private final static String DEFAULT_NAME = "iwopNotify.db";
    private final static int DEFAULT_VERSION = 4; //数据库版本号
    private Context mContext;
    /**
     * FGroup and FMsgId are text columns, so the manager binds group numbers as strings. The
     * UNIQUE constraint on FMsgId is what lets INSERT OR REPLACE overwrite a message that has the
     * same id.
     */
    private final static String SQL_CREATE = "CREATE TABLE IF NOT EXISTS notify "
            + "(Fid INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + "FUserId VARCHAR(100), "
            + "FServerId VARCHAR(100), "
            + "FGroup VARCHAR(40), "
            + "FGroupType VARCHAR(40),"
            + "FMsgId VARCHAR(40) NOT NULL UNIQUE,"
            + "FState INT,"
            + "FMsgContent TEXT )"; //消息内容 Text类型, json
    //rename to old table
    private final static String SQL_RENAME_TO_TEMP = "ALTER TABLE notify RENAME to notify_old";
    //copy old rows into the new table
    private final static String SQL_INSERT_FROM_OLD = "INSERT INTO notify SELECT *,'' FROM notify_old";
    //drop old table
    private final static String SQL_DROP_TEMP = "DROP TABLE notify_old";

    public NotifyDbHelper(Context context) {
        super(context, DEFAULT_NAME, null, DEFAULT_VERSION, null);
        this.mContext = context;
    }

    public NotifyDbHelper(Context context, String name) {
        super(context, name, null, DEFAULT_VERSION, null);
        this.mContext = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE);
        Logger.i(1, "onCreate DB");

    }


    /**
     * Runs the same way whatever oldVersion is. Every stored message is discarded, so raising
     * DEFAULT_VERSION empties the notify table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.i(1,"update");
        // drop and recreate the table, old data is discarded
        db.execSQL("DROP TABLE notify");
        db.execSQL(SQL_CREATE);
    }

    public boolean onDelete() {
        return SQLiteDatabase.deleteDatabase(mContext.getDatabasePath(DEFAULT_NAME));
    }

}
