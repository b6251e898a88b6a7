/*
 * Holds one process-wide handle on the log database and wraps the upload queue around it. addData
 * stores a LogBean as a pending row (state 0), and getNeedUpLogs reads pending rows back as
 * id/content holders. setLogState then moves the listed ids to state 1, and deleteOldLog removes
 * rows in state 1. The constructor opens the writable database once from the application context.
 * Most methods work on that handle, and the rest go through the helper's getters.
 */
package com.dravibex.iwop.db;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.models.LogBean;
import com.dravibex.iwop.utils.CollectionUtils;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/***
 * 数据库管理类
 */


public class LogDBManager {
    // 数据库帮助类
    private LogDBHelper mDBHelper;
    //数据库对象
    private SQLiteDatabase mDB;
    /**
     * Set once by getInstance and then shared by every caller.
     */
    private static LogDBManager instance;

    /***
     * 获取对象实例（单例模式）
     * @return LogDBManager实例
     */
    public static LogDBManager getInstance() {

        // The outer check skips locking once the instance exists. The inner check stops a thread
        // that waited on the class lock from building a second instance.
        if (instance == null) {
            synchronized (LogDBManager.class) {
                if (instance == null) {
                    Logger.i("数据库管理类DataBaseManager--->单例初始化！");
                    instance = new LogDBManager();
                }
            }
        }
        return instance;
    }

    private LogDBManager() {
        // ApplicationIWOP's context must be available before the first getInstance call. Opening
        // the database here runs onCreate the first time the file is made.
        this.mDBHelper = new LogDBHelper(ApplicationIWOP.getContext());
        this.mDB = mDBHelper.getWritableDatabase();
    }

    /***
     * 增加一条数据
     * @param log iwop log
     * @return 是否成功
     */
    public boolean addData(LogBean log) {
        boolean isOk = true;
        try {
            mDB.beginTransaction();
            // Binds version, time, state 0 (pending) and the bean's JSON. The NULL first value
            // lets Fid autoincrement, so every successful call adds a new row.
            Object[] bindArgs = {log.mVersion, log.mTime, 0, log.toJSON()};
            String sql = "INSERT OR REPLACE INTO iwopLog VALUES(NULL,?,?,?,?)";
            mDB.execSQL(sql, bindArgs);
            mDB.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.e(1, "addData error");
            e.printStackTrace();
            // Only SQLException is caught. endTransaction in finally rolls back when
            // setTransactionSuccessful was not reached.
            isOk = false;
        } finally {
            mDB.endTransaction();
        }
        return isOk;
    }


    /***
     * 获得所有待上传数据
     */
    public List<LogDBHolder> getNeedUpLogs() {
        // 创建列表用于存放查询结果
        List<LogDBHolder> logBean = new ArrayList<>();

        Cursor cursor = null;
        try {

            // Any exception is printed, and the rows read so far are returned. A table with no
            // pending rows gives an empty list, not null.
            cursor = rawQueryAllLogUnUpload();

            // 循环获取数据
            while (cursor.moveToNext()) {
                // 创建日志记录对象
                LogDBHolder element = new LogDBHolder(cursor.getInt(cursor.getColumnIndex("Fid")),
                        cursor.getString(cursor.getColumnIndex("FLogContent")));
                logBean.add(element);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return logBean;
    }

    /***
     * 查询所有未上传的数据
     * @return Cursor
     */
    private Cursor rawQueryAllLogUnUpload() {
        // Binds state 0 so only pending rows are selected. The caller owns the returned cursor and
        // must close it.
        String[] mSelectionArgs = new String[1];
        mSelectionArgs[0] = "0";
        // 定义sql语句

        String sql = "SELECT * FROM iwopLog WHERE FState = ?"
                +"ORDER BY FId DESC";

        // 执行sql语句
        return mDB.rawQuery(sql, mSelectionArgs);
    }

    /**
     * Returns 0 when compiling or running the count fails. getNeedUpCount catches nothing, so its
     * exceptions reach the caller.
     */
    public long getAllCount() {
        long result;
        String sql = "SELECT count(*) FROM iwopLog ";
        try {
            SQLiteStatement statement = mDB.compileStatement(sql);
            result = statement.simpleQueryForLong();
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    public long getNeedUpCount() {
        String sql = "SELECT count(*) FROM iwopLog WHERE FState = 0";
        SQLiteStatement statement = mDB.compileStatement(sql);
        return statement.simpleQueryForLong();
    }

    /***
     * 删除已上传记录
     *
     */
    public boolean deleteOldLog() {
        // Returns false if any step throws. Rows still in state 0 are not touched.
        boolean result = true;
        try {
            mDB.beginTransaction();
            String[] whereArgs = new String[1];
            whereArgs[0] = "1";
            mDBHelper.getReadableDatabase().delete("iwopLog", "FState=?", whereArgs);
            mDBHelper.getReadableDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(1, "delete old log error");
            result = false;
        } finally {
            mDBHelper.getReadableDatabase().endTransaction();
        }

        return result;
    }


    /**
     * Marks pending rows as uploaded. Null or empty input returns at once. Otherwise the ids are
     * split by CollectionUtils.splitList with size 1000, and one UPDATE is built per sublist.
     */
    public void setLogState(List<Integer> ids) {
        if (ids == null || ids.size() == 0) {
            return;
        }
        List<List<Integer>> list = CollectionUtils.splitList(ids, 1000);
        // One transaction spans all sublists. A sublist whose SQL throws is printed and skipped,
        // and the transaction is still marked successful, so the other sublists commit.
        mDBHelper.getWritableDatabase().beginTransaction();
        for (List<Integer> arr : list) {
            if (arr.isEmpty()) {
                continue;
            }
            try {
                StringBuilder builder = new StringBuilder();
                // FState = 0 in the WHERE clause leaves rows already at 1 unchanged. The ids are
                // joined with commas, so [3, 7, 9] gives IN (3,7,9).
                builder.append("UPDATE iwopLog SET FState = 1 WHERE FState = 0 and Fid IN (");
                for (int i = 0; i < arr.size(); i++) {
                    builder.append(arr.get(i));
                    if (i != arr.size() - 1) {
                        builder.append(",");
                    }
                }
                builder.append(")");
                Logger.i(1, "SQL:" + builder.toString());
                mDB.execSQL(builder.toString());

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        mDBHelper.getWritableDatabase().setTransactionSuccessful();
        mDBHelper.getWritableDatabase().endTransaction();


    }


    /**
     * Pairs a row's Fid with its FLogContent JSON, so the content can be sent and the ids later
     * passed to setLogState.
     */
    public static class LogDBHolder {
        public final int id;
        public final String content;

        LogDBHolder(int statueId, String content) {
            this.id = statueId;
            this.content = content;
        }
    }
}
