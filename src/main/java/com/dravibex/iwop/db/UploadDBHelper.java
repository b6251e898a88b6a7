package com.dravibex.iwop.db;

import android.content.Context;

import com.daldenix.utils.Logger;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.io.File;

/**
 * Database helper for the upload task table.
 */
public class UploadDBHelper extends SQLiteOpenHelper {

    /**
     * Column order matters: SQL_INSERT_FROM_OLD copies rows positionally, so new columns may only
     * be appended at the end.
     */
    private static final String SQL_CREATE =
    "CREATE TABLE IF NOT EXISTS uploadTask (Fid INTEGER PRIMARY KEY AUTOINCREMENT, FServerId VARCHAR(40) ,FUserId VARCHAR(20) ,FAppId VARCHAR(20) ,FTenantId VARCHAR(10)"
                + " ,FURL VARCHAR(100), FSsoURL VARCHAR(100), FData TEXT, FAttachments TEXT, FResult TEXT, FState INTEGER, FCreateDate INTEGER, FLastError VARCHAR(255), FLastDate INTEGER )";

    private final static String SQL_RENAME_TO_TEMP = "ALTER TABLE uploadTask RENAME to uploadTask_old";
    /**
     * SELECT * plus one '' fills exactly one added trailing column; this holds only when the old
     * table has one column fewer than SQL_CREATE.
     */
    private final static String SQL_INSERT_FROM_OLD = "INSERT INTO uploadTask SELECT *,'' FROM uploadTask_old";
    private final static String SQL_DROP_TEMP = "DROP TABLE uploadTask_old";
	private Context mContext;

	private static final String DEFAULT_NAME = "plain.db";
    /**
     * Raising this runs onUpgrade from any older version with the same single-column copy,
     * regardless of oldVersion.
     */
    private static final int DEFAULT_VERSION = 3;

    /**
     * UploadDBHelper
     * @param context the context of the application
     */
    public UploadDBHelper(Context context) {
        super(context, DEFAULT_NAME, null, DEFAULT_VERSION, null);
		mContext = context;
    }

    /**
     * onCreate
     *
     * @param db SQLiteDatabase
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
	    db.execSQL(SQL_CREATE);
    }

    /**
     * Rebuilds the table and copies the old rows over, appending an empty value for the added column.
     *
     * @param db SQLiteDatabase
	 * @param oldVersion old
	 * @param newVersion new
     */
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.i(1, "update");
		// Rename before create so the new table can take the name; the old rows then copy across
		// before the temp table is dropped.
		db.execSQL(SQL_RENAME_TO_TEMP);
		db.execSQL(SQL_CREATE);
		db.execSQL(SQL_INSERT_FROM_OLD);
		db.execSQL(SQL_DROP_TEMP);

    }

    public boolean onDelete() {
		// Resolves the same file name passed to the super constructor; an open database should be
		// closed first.
		File file = mContext.getDatabasePath(DEFAULT_NAME);
        return SQLiteDatabase.deleteDatabase(file);
    }
  
}
