/*
 * Stores notification messages as JSON rows in the notify table. Rows are scoped to the current
 * user id from UserManager and the server domain from AppSettingManager, and both are read again
 * on each call. addDatas inserts a JSON array and addData inserts a single message, each inside a
 * transaction. Reads rebuild JSONArray or JSONObject results from FMsgContent and put the FState
 * column back in as "state". Updates and deletes match on group and type or on message id,
 * together with the same user and server. Each instance opens its own writable database in its
 * constructor and reuses that handle.
 */
package com.dravibex.iwop.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UserManager;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 *
 * @ClassName: NotifyDBManager
 * @Description: 消息提醒管理类
 *
 */
public class NotifyDBManager {
    // 数据库帮助类
    private NotifyDbHelper mDBHelper;
    //数据库对象
    private SQLiteDatabase mDB;
    /***
     * 使用默认数据库名
     * @param context 上下文
     */
    public NotifyDBManager(Context context) {
        // getWritableDatabase creates or upgrades the schema before any query runs.
        this.mDBHelper = new NotifyDbHelper(context);
        this.mDB = mDBHelper.getWritableDatabase();
    }

    /***
     * 自定义数据库名
     * @param context 上下文
     * @param dbName 自定义数据库名
     */
    public NotifyDBManager(Context context, String dbName) {
        this.mDBHelper = new NotifyDbHelper(context, dbName);
        this.mDB = mDBHelper.getWritableDatabase();
    }

    /***
     * 增加消息一组数据
     */
    public boolean addDatas(int notifyGroup, String notifyGroupType, JSONArray array) {

        //开始状态设置为失败
        boolean isOk = false;
        // All inserts share one transaction: either every message with an id is stored, or, on
        // SQLException, none is.
        try {//是用事物进行数据管理，保证每一步操作都进行

            mDB.beginTransaction();
            String userId = UserManager.getInstance().getUser().mId;
            String srcId = AppSettingManager.getInstance().getUrlInfo().domain;
            // The array must be non-null, because only SQLException is caught here.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                // optString returns an empty string when msgId is absent, so such entries are
                // skipped rather than inserted.
                String id = object.optString("msgId");
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                int state = object.optInt("state");
                // The order follows the table columns: user, server, group as text, group type,
                // message id, state and the whole object's JSON. FMsgId is UNIQUE, so REPLACE
                // overwrites an earlier row with the same id.
                Object[] bindArgs = {userId, srcId, String.valueOf(notifyGroup), notifyGroupType, id, state, object.toString()};
                String sql = "INSERT OR REPLACE INTO notify VALUES(NULL,?,?,?,?,?,?,?)";
                mDB.execSQL(sql, bindArgs);
            }
            mDB.setTransactionSuccessful();
            isOk = true;
        } catch (SQLException e) {
            Logger.e(1, "addData error");
            e.printStackTrace();
        } finally {
            mDB.endTransaction();
        }
        return isOk;
    }

    /***
     * 增加消息数据
     */
    public boolean addData(int notifyGroup, String notifyGroupType, String notifyId, int state, String json) {

        //开始状态设置为失败
        boolean isOk = false;
        try {//是用事物进行数据管理，保证每一步操作都进行
            mDB.beginTransaction();
            String userId = UserManager.getInstance().getUser().mId;
            String srcId = AppSettingManager.getInstance().getUrlInfo().domain;

            // Uses the same column layout as addDatas. An existing row with this notifyId is
            // replaced and takes the current user and server.
            Object[] bindArgs = {userId, srcId, String.valueOf(notifyGroup), notifyGroupType, notifyId, state, json};
            String sql = "INSERT OR REPLACE INTO notify VALUES(NULL,?,?,?,?,?,?,?)";
            mDB.execSQL(sql, bindArgs);
            mDB.setTransactionSuccessful();
            isOk = true;
        } catch (SQLException e) {
            Logger.e(1, "addData error");
            e.printStackTrace();
        } finally {
            mDB.endTransaction();
        }
        return isOk;
    }


    /***
     * 按分组查询
     * @param notifyGroup
     * @return Cursor
     */
    private Cursor rawQueryAllDataByGroup(int notifyGroup, String notifyGroupType) {
        // FGroup is compared as text because inserts store String.valueOf(notifyGroup). For
        // example, group 5 matches the stored "5".
        String userId = UserManager.getInstance().getUser().mId;
        String srcId = AppSettingManager.getInstance().getUrlInfo().domain;
        //查询语法的占位符绑定参数
        String[] mSelectionArgs = new String[4];
        mSelectionArgs[0] = String.valueOf(notifyGroup);
        mSelectionArgs[1] = notifyGroupType;
        mSelectionArgs[2] = userId;
        mSelectionArgs[3] = srcId;
        //定义sql语句
        String sql = "SELECT * FROM notify WHERE FGroup = ? and FGroupType = ? and FUserId = ? and FServerId = ?" +
                "ORDER BY FMsgId DESC";

        // 执行sql语句
        return mDB.rawQuery(sql, mSelectionArgs);
    }

    /***
     * 按消息ID查询
     * @param notifyId
     * @return Cursor
     */
    private Cursor rawQueryAllDataByMsgId(String notifyId) {

        //查询语法的占位符绑定参数
        String userId = UserManager.getInstance().getUser().mId;
        // FMsgId is unique across the whole table, so at most one row matches. None matches if
        // that row belongs to another user or server.
        String srcId = AppSettingManager.getInstance().getUrlInfo().domain;
        String[] mSelectionArgs = new String[3];
        mSelectionArgs[0] = notifyId;
        mSelectionArgs[1] = userId;
        mSelectionArgs[2] = srcId;
        //定义sql语句
        String sql = "SELECT * FROM notify WHERE FMsgId = ? and FUserId = ? and FServerId = ?" +
                "ORDER BY FMsgId DESC";

        // 执行sql语句
        return mDB.rawQuery(sql, mSelectionArgs);
    }


    /***
     * 获得消息数据列表，根据分组ID
     * @param notifyId
     * @return JSONArray，出错时为null
     */
    public JSONArray getMsgArray(int notifyId, String notifyGroupType) {
        // Returns an empty array when nothing matches. Returns null on any failure, for example
        // stored content that is not valid JSON.
        Cursor cursor = null;
        try {
            JSONObject jsonObject = new JSONObject();
            cursor = rawQueryAllDataByGroup(notifyId, notifyGroupType);
            JSONArray array = new JSONArray();
            while (cursor.moveToNext()) {
                int state = cursor.getInt(cursor.getColumnIndex("FState"));
                String json = cursor.getString(cursor.getColumnIndex("FMsgContent"));
                JSONObject object = new JSONObject(json);
                // The column value overwrites any "state" key in the stored JSON, so the state can
                // change without rewriting FMsgContent.
                object.put("state", state);
                array.put(object);
            }
            jsonObject.put("keys", array);
            return array;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /***
     * 根据消息ID获得消息数据
     * @param notifyId
     * @return JSONObject，未找到或出错时为null
     */

    public JSONObject getMsg(String notifyId) {
        // Reads only the first row. Returns null both when no row matches and when the query or
        // JSON parsing fails.
        Cursor cursor = null;
        JSONObject jsonObject = new JSONObject();
        try {
            cursor = rawQueryAllDataByMsgId(notifyId);
            if (cursor.moveToNext()) {
                String json = cursor.getString(cursor.getColumnIndex("FMsgContent"));
                int state = cursor.getInt(cursor.getColumnIndex("FState"));
                jsonObject = new JSONObject(json);
                jsonObject.put("state", state);

                return jsonObject;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }



    /***
     * 更新读取状态
     * @param notifyId
     */
    public void updateMsgReadState(String notifyId) {

        // Sets FState to 0 for this message under the current user and server. There is no
        // transaction and no result, and an unknown id changes no row.
        String userId = UserManager.getInstance().getUser().mId;
        String srcId = AppSettingManager.getInstance().getUrlInfo().domain;
        ContentValues values = new ContentValues();
        values.put("FState", 0);
        String whereClause = "FUserId = ? and FServerId = ? and FMsgId=?";
        String[] whereArgs = {userId, srcId, notifyId};
        mDB.update("notify", values, whereClause, whereArgs);
    }


    /***
     * 根据条件删除
     * @param resourceId
     * @return
     */
    public boolean deleteByGroup(int resourceId, String notifyGroupType) {
        // Removes every message in the group and type for the current user and server. It returns
        // true even when no row matched, as long as the statement runs.
        String userId = UserManager.getInstance().getUser().mId;
        String srcId = AppSettingManager.getInstance().getUrlInfo().domain;
        boolean isOperate = false;
        try {
            mDB.beginTransaction();
            //查询语法的占位符绑定参数
            String[] mSelectionArgs = new String[4];
            mSelectionArgs[0] = String.valueOf(resourceId);
            mSelectionArgs[1] = notifyGroupType;
            mSelectionArgs[2] = userId;
            mSelectionArgs[3] = srcId;

            String sql = "DELETE FROM notify WHERE FGroup = ? and FGroupType = ? and FUserId = ? and FServerId = ?";
            mDB.execSQL(sql, mSelectionArgs);
            mDB.setTransactionSuccessful();
            isOperate = true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(1, "addData error");
        } finally {
            mDB.endTransaction();
        }
        return isOperate;
    }

    /***
     * 根据条件删除
     * @param notifyId
     * @return
     */
    public boolean deleteByMsgId(String notifyId) {

        // The user and server are looked up inside the try here, so a failure there makes the
        // method return false instead of throwing.
        boolean isOperate = false;
        try {
            mDB.beginTransaction();
            //查询语法的占位符绑定参数
            String[] mSelectionArgs = new String[3];
            mSelectionArgs[0] = notifyId;
            mSelectionArgs[1] = UserManager.getInstance().getUser().mId;
            mSelectionArgs[2] = AppSettingManager.getInstance().getUrlInfo().domain;

            String sql = "DELETE FROM notify WHERE FMsgId = ? and FUserId = ? and FServerId = ?";

            mDB.execSQL(sql, mSelectionArgs);
            mDB.setTransactionSuccessful();
            isOperate = true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(1, "addData error");
        } finally {
            mDB.endTransaction();
        }
        return isOperate;
    }


    /***
     * 删除表中所有数据
     */
    public boolean deleteAll() {

        // Clears the rows of every user and server, unlike the scoped deletes. It returns false
        // only if the statement throws.
        boolean isOk = true;
        try {//是用事物进行数据管理，保证每一步操作都进行
            mDB.beginTransaction();
            String sql = "DELETE FROM notify";
            mDB.execSQL(sql);
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(1, "addData error");
            isOk = false;
        } finally {
            mDB.endTransaction();
        }
        return isOk;
    }
}
