/*
 * Opens TDataStorage.db and creates the storage table: an autoincrement Fid plus key and data text
 * scoped by server, user, app and tenant. onDelete removes that file.
 */
package com.dravibex.iwop.db;

import android.content.Context;

import com.daldenix.utils.Logger;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

public class TDataStorageDBHelper extends SQLiteOpenHelper {
    private final static String DEFAULT_NAME = "TDataStorage.db";
    private final static int DEFAULT_VERSION = 1; //数据库版本号
    private Context mContext;
    private final static String SQL_CREATE = "CREATE TABLE IF NOT EXISTS storage "
            + "(Fid INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "FServerId VARCHAR(120) ,"
            + "FUserId VARCHAR(40) ,"
            + "FAppId VARCHAR(40) ,"
            + "FTenantId VARCHAR(40) ,"
            + "FKey TEXT, "
            + "FData TEXT )"; //存储数据 Text类型

    public TDataStorageDBHelper(Context context) {
        super(context, DEFAULT_NAME, null, DEFAULT_VERSION, null);
        this.mContext = context;
    }

    /**
     * The body is empty, so raising DEFAULT_VERSION would leave an existing storage table
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE);
        Logger.i(1, "onCreate DB");
    }

    public boolean onDelete() {
        return SQLiteDatabase.deleteDatabase(mContext.getDatabasePath(DEFAULT_NAME));
    }

}
