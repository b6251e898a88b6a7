/*
 * Opens the SQLite file holding upload logs and creates the iwopLog table on first open. Each row
 * stores a version, a time, a state flag and JSON content. Upgrades only write a log line, and
 * onDelete removes the file at the default-named path.
 */
package com.dravibex.iwop.db;

import android.content.Context;

import com.daldenix.utils.Logger;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

public class LogDBHelper extends SQLiteOpenHelper {
    private final static String DEFAULT_NAME = "iwopLog.db";
    private final static int DEFAULT_VERSION = 1; //数据库版本号
    private Context mContext;
    /**
     * FState is 0 while a row waits for upload and 1 once uploaded. Fid autoincrements, so inserts
     * pass NULL for it.
     */
    private final static String SQL_CREATE = "CREATE TABLE IF NOT EXISTS iwopLog "
            + "(Fid INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + "FVersion INTEGER,"
            + "FTime BigInt,"
            + "FState INTEGER," //logger状态整形  0表示待上传 1表示已上传
            + "FLogContent TEXT )"; //Log内容 Text类型, json

    public LogDBHelper(Context context) {
        super(context, DEFAULT_NAME, null, DEFAULT_VERSION, null);
        this.mContext = context;
    }

    public LogDBHelper(Context context, String name) {
        super(context, name, null, DEFAULT_VERSION, null);
        this.mContext = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE);
        Logger.i(1, "onCreate DB");

    }


    /**
     * This only logs, so raising DEFAULT_VERSION leaves the existing iwopLog table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.i(1,"update");

    }

    public boolean onDelete() {
        return SQLiteDatabase.deleteDatabase(mContext.getDatabasePath(DEFAULT_NAME));
    }

}
