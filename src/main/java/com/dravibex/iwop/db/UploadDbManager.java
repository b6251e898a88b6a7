/*
 * Stores upload tasks as rows of the uploadTask table and reads them back as JSON or as
 * UploadTaskBean lists. Every row is stamped with a scope of server domain, user id, current app
 * id and tenant id, and the query helpers filter on the same scope, so a row added under one user
 * or app is only listed or fetched under that scope. Inserts and updates ask the helper for a
 * database on each call, while lookups, deletes and transactions go through the connection opened
 * in the constructor. Read methods close their cursor in all cases and report failure through a
 * flag, a missing key or -1 instead of throwing.
 */
package com.dravibex.iwop.db;

import android.content.ContentValues;
import android.content.Context;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.ResultBoxObject;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.models.UploadTaskBean;
import com.dravibex.iwop.models.UrlBean;
import com.dravibex.iwop.models.UserBean;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadDbManager {
    /**
     * Connection opened once in the constructor and used by the query helpers, removeTask and
     * clearTask; closeDB closes this one.
     */
    private SQLiteDatabase mDB;
    /**
     * Kept so that addTask and the update methods can fetch a database per call and deleteDatabase
     * can delegate to it.
     */
    private UploadDBHelper mDBHelper;
    private SimpleResultCallback2 mCallback;

    public UploadDbManager(Context context) {
        mDBHelper = new UploadDBHelper(context);
        mDB = mDBHelper.getWritableDatabase();
    }

    /**
     * Same setup as the single-argument constructor, also storing the given callback.
     */
    public UploadDbManager(Context context, SimpleResultCallback2 callback) {
        mDBHelper = new UploadDBHelper(context);
        mDB = mDBHelper.getWritableDatabase();
        mCallback = callback;
    }

    /**
     * Adds a row with state 0 and the current time as creation date, on top of the scope columns
     * from getBaseCV. The insert result is narrowed to int and returned as the task id that
     * updateData, getTask and removeTask take.
     */
    public int addTask(String surl, String ssourl, String data, String attachments) {
        ContentValues cv = getBaseCV();
        cv.put("FURL", surl);
        // FSsoURL is only written when given, so a null leaves the column at its default.
        if (ssourl != null) {
            cv.put("FSsoURL", ssourl);
        }
        cv.put("FData", data);
        cv.put("FState", 0);
        cv.put("FAttachments", attachments);
        cv.put("FCreateDate", System.currentTimeMillis());

        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        return (int) db.insert("uploadTask", null, cv);
    }

    /**
     * Same as updateSavedKey.
     */
    public boolean updateAttrs(int taskId, String attachments) {
        return updateSavedKey(taskId, attachments);
    }

    /**
     * Replaces FAttachments and refreshes FLastDate for the row with this id, without the scope
     * check the queries use. Returns false only when update throws; an id that matches no row
     * still returns true.
     */
    public boolean updateSavedKey(int taskId, String attachments) {
        ContentValues cv = new ContentValues();
        cv.put("FAttachments", attachments);
        cv.put("FLastDate", System.currentTimeMillis());

        String where = "Fid=?";
        String[] params = {String.valueOf(taskId)};
        boolean ok = true;
        try {
            SQLiteDatabase db = mDBHelper.getReadableDatabase();
            db.update("uploadTask", cv, where, params);
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }
        return ok;
    }

    /**
     * Sets the state and last-update time, and writes lastError and result only when they are not
     * null, so passing null keeps the stored values. Returns the count of updated rows, e.g. 1 for
     * an existing id and 0 for an unknown one, or -1 when update throws.
     */
    public int updateData(int taskId, int state, String lastError, String result) {
        ContentValues cv = new ContentValues();
        cv.put("FState", state);
        if (lastError != null) {
            cv.put("FLastError", lastError);
        }
        if (result != null) {
            cv.put("FResult", result);
        }
        cv.put("FLastDate", System.currentTimeMillis());

        String where = "Fid=?";
        String[] params = {String.valueOf(taskId)};
        long state2 = -1;
        try {
            SQLiteDatabase db = mDBHelper.getReadableDatabase();
            state2 = db.update("uploadTask", cv, where, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) state2;
    }


    /**
     * Builds the scope columns shared by every inserted row; clearTask, rawQueryData and
     * rawQueryAllData filter on the same four values, the tenant id as its string form.
     */
    private ContentValues getBaseCV() {
        UserBean user = UserManager.getInstance().getUser();
        UrlBean urlBean = ApplicationIWOP.getInstance().getUrlBean();

        ContentValues cv = new ContentValues();
        cv.put("FServerId", urlBean.domain);
        cv.put("FUserId", user.mId);
        cv.put("FAppId", AppSettingManager.getInstance().getCurrentAppId());
        cv.put("FTenantId", user.mTenantId);
        return cv;
    }

    /**
     * Looks the task up by id inside the current scope. Each row found overwrites the "task" key,
     * and "isOk" is set only when the loop finished without an exception, so a missing id gives
     * {"isOk":true} with no "task", while a failure gives an object without "isOk".
     */
    public JSONObject getTask(int taskId) {
        JSONObject msg = new JSONObject();
        Cursor c = null;
        try {
            c = rawQueryData(taskId);
            while (c.moveToNext()) {
                JSONObject msg2 = new JSONObject();
                msg2.put("taskId", c.getInt(c.getColumnIndex("Fid")));
                msg2.put("url", c.getString(c.getColumnIndex("FURL")));
                msg2.put("ssoUrl", c.getString(c.getColumnIndex("FSsoURL")));
                msg2.put("data", c.getString(c.getColumnIndex("FData")));
                msg2.put("attachments", c.getString(c.getColumnIndex("FAttachments")));
                msg2.put("state", c.getInt(c.getColumnIndex("FState")));
                msg2.put("createDate", c.getLong(c.getColumnIndex("FCreateDate")));
                msg2.put("result", c.getLong(c.getColumnIndex("FResult")));
                msg2.put("lastError", c.getString(c.getColumnIndex("FLastError")));
                msg2.put("userId", c.getString(c.getColumnIndex("FUserId")));
                msg2.put("serverId", c.getString(c.getColumnIndex("FServerId")));
                msg2.put("lastDate", c.getLong(c.getColumnIndex("FLastDate")));
                msg2.put("tenantId", c.getLong(c.getColumnIndex("FTenantId")));
                msg.put("task", msg2);
            }
            msg.put("isOk", true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            // Logs the object in finally, so the log also shows partial output after a failure.
            Logger.i(1, "msg:" + msg.toString());
        }
        return msg;
    }

    /**
     * Maps each row of rawQueryAllData to an UploadTaskBean. The flag is set only after the whole
     * cursor has been read; on failure the box holds false along with the tasks read before the
     * error.
     */
    public ResultBoxObject<List<UploadTaskBean>> getTaskList(boolean all) {
        List<UploadTaskBean> tasks = new ArrayList<>();
        Cursor c = null;
        boolean ok = false;
        try {
            c = rawQueryAllData(all);
            while (c.moveToNext()) {
                UploadTaskBean task = new UploadTaskBean();
                task.taskId = c.getInt(c.getColumnIndex("Fid"));
                task.url = c.getString(c.getColumnIndex("FURL"));
                task.ssoUrl = c.getString(c.getColumnIndex("FSsoURL"));
                task.setData(c.getString(c.getColumnIndex("FData")));
                task.attachments = c.getString(c.getColumnIndex("FAttachments"));
                task.state = c.getInt(c.getColumnIndex("FState"));
                task.createDate = c.getLong(c.getColumnIndex("FCreateDate"));
                task.result = c.getString(c.getColumnIndex("FResult"));
                task.lastError = c.getString(c.getColumnIndex("FLastError"));
                task.lastDate = c.getLong(c.getColumnIndex("FLastDate"));
                task.userId = c.getString(c.getColumnIndex("FUserId"));
                task.serverId = c.getString(c.getColumnIndex("FServerId"));
                task.tenantId = c.getInt(c.getColumnIndex("FTenantId"));
                tasks.add(task);
            }
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return new ResultBoxObject<>(ok, tasks);
    }

    /**
     * Builds {"tasks":[...]} with the same keys as getTask but no "isOk" flag; when reading fails,
     * "tasks" is absent and the object may be empty.
     */
    public JSONObject getTasksJSON(boolean all) {

        JSONObject msg = new JSONObject();
        Cursor c = null;
        try {
            c = rawQueryAllData(all);
            JSONArray tasks = new JSONArray();
            while (c.moveToNext()) {
                JSONObject task = new JSONObject();
                task.put("taskId", c.getInt(c.getColumnIndex("Fid")));
                task.put("url", c.getString(c.getColumnIndex("FURL")));
                task.put("ssoUrl", c.getString(c.getColumnIndex("FSsoURL")));
                task.put("data", c.getString(c.getColumnIndex("FData")));
                task.put("attachments", c.getString(c.getColumnIndex("FAttachments")));
                task.put("state", c.getInt(c.getColumnIndex("FState")));
                task.put("createDate", c.getLong(c.getColumnIndex("FCreateDate")));
                task.put("result", c.getLong(c.getColumnIndex("FResult")));
                task.put("lastError", c.getString(c.getColumnIndex("FLastError")));

                task.put("lastDate", c.getLong(c.getColumnIndex("FLastDate")));
                task.put("userId", c.getString(c.getColumnIndex("FUserId")));
                task.put("serverId", c.getString(c.getColumnIndex("FServerId")));
                task.put("tenantId", c.getLong(c.getColumnIndex("FTenantId")));

                tasks.put(task);
            }
            msg.put("tasks", tasks);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            Logger.i(1, "msg:" + msg.toString());
        }
        return msg;
    }

    /**
     * Counts tasks per state within the scope chosen by all. For stored states 0, 2, 2 and 5 the
     * result is [1, 0, 2]: values outside 0..2 are skipped by the range check and never index past
     * the array.
     */
    public ResultBoxObject<int[]> getTaskStateCount(boolean all) {
        // one counter per state value 0..2
        int[] states = new int[3];

        Cursor c = null;
        // Starts true and turns false only when the query or cursor throws, so an empty scope
        // gives true with all counts zero.
        boolean ok = true;
        try {
            c = rawQueryAllData(all);
            while (c.moveToNext()) {
                int state = c.getInt(c.getColumnIndex("FState"));
                if (state > -1 && state < 3) {
                    states[state]++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return new ResultBoxObject<>(ok, states);
    }

    /**
     * Deletes by id alone, not restricted to the current user or app. Only SQLException is caught,
     * and an id with no row still returns true.
     */
    public boolean removeTask(int taskId) {
        boolean ok = true;
        try {


            // taskId is an int, so the concatenation can only produce a numeric literal.
            String sql = "DELETE FROM uploadTask WHERE Fid = " + taskId;

            mDB.execSQL(sql);

        } catch (SQLException e) {
            e.printStackTrace();
            ok = false;
        }

        return ok;
    }

    /**
     * Deletes all tasks of the current server and user when all is true, or only those of the
     * current app and tenant otherwise.
     */
    public boolean clearTask(boolean all) {
        boolean ok = false;
        // Read before the try, so a failure here propagates to the caller instead of returning
        // false.
        UserBean user = UserManager.getInstance().getUser();
        UrlBean urlBean = ApplicationIWOP.getInstance().getUrlBean();
        try {
            mDB.beginTransaction();
            String sql;
            String[] params;
            if (all) {
                sql = "DELETE FROM uploadTask WHERE FServerId = ? and FUserId = ?";
                params = new String[]{urlBean.domain, user.mId};
            } else {
                sql = "DELETE FROM uploadTask WHERE FServerId = ? and FUserId = ? and FAppId = ? and FTenantId = ?";
                params = new String[]{urlBean.domain, user.mId, AppSettingManager.getInstance().getCurrentAppId(), String.valueOf(user.mTenantId)};
            }
            mDB.execSQL(sql, params);
            mDB.setTransactionSuccessful();
            ok = true;
        } catch (Exception e) {
            Logger.e(1, "addData error");
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached and rolls the
            // delete back otherwise.
            mDB.endTransaction();
        }
        return ok;
    }


    /**
     * Returns the rows matching one id within the full scope; the caller must close the cursor.
     */
    private Cursor rawQueryData(int taskId) {

        UserBean user = UserManager.getInstance().getUser();
        UrlBean urlBean = ApplicationIWOP.getInstance().getUrlBean();
        String[] params = new String[]{urlBean.domain, user.mId, AppSettingManager.getInstance().getCurrentAppId(), String.valueOf(user.mTenantId), String.valueOf(taskId)};
        return mDB.rawQuery("SELECT * FROM uploadTask WHERE FServerId = ? and FUserId = ? and FAppId = ? and FTenantId = ? and FId = ?", params);

    }

    private Cursor rawQueryAllData(boolean all) {

        UserBean user = UserManager.getInstance().getUser();
        // Takes the domain from AppSettingManager here, whereas getBaseCV, clearTask and
        // rawQueryData read it from ApplicationIWOP.
        UrlBean urlBean = AppSettingManager.getInstance().getUrlInfo();
        // With all set only server and user are matched, spanning every app and tenant of that
        // user; otherwise app and tenant must match too, as in getBaseCV.
        if (all) {
            String[] params = new String[]{urlBean.domain, user.mId};
            return mDB.rawQuery("SELECT * FROM uploadTask WHERE FServerId = ? and FUserId = ?", params);
        } else {
            String[] params = new String[]{urlBean.domain, user.mId, AppSettingManager.getInstance().getCurrentAppId(), String.valueOf(user.mTenantId)};
            return mDB.rawQuery("SELECT * FROM uploadTask WHERE FServerId = ? and FUserId = ? and FAppId = ? and FTenantId = ?", params);
        }

    }

    /**
     * After this, methods that go through mDB fail, while addTask and the update methods still
     * fetch their database from the helper.
     */
    public void closeDB() {
        mDB.close();
    }

    /**
     * Delegates to the helper's onDelete and returns its result.
     */
    public Boolean deleteDatabase() {
        return mDBHelper.onDelete();
    }
}
