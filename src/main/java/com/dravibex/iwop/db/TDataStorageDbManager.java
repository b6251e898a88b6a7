/*
 * Keeps string values under keys in the storage table, with each row scoped by the server domain,
 * user id, current app id and tenant id, which are read from the session singletons on every call.
 * Most public methods report through the optional callback, passing the caller's index, a
 * WebCallbackBean and a success flag; only the StorageBean addData and haskey return a result
 * directly. Every write runs between beginTransaction and an endTransaction in finally, so a
 * failed statement is rolled back. Scoped reads go through rawQueryAllData or the same four-field
 * WHERE clause.
 */
package com.dravibex.iwop.db;

import android.content.Context;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.models.UrlBean;
import com.dravibex.iwop.models.UserBean;
import com.dravibex.iwop.models.WebCallbackBean;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manages the key/value "storage" table, scoped to the current server, user, app and tenant.
 */

public class TDataStorageDbManager {


	/**
	 * Writable handle opened once in the constructor and shared by every method here.
	 */
	private SQLiteDatabase mDB;
	private TDataStorageDBHelper mDBHelper;

	/**
	 * Stays null with the one-argument constructor; most methods check it and then skip reporting.
	 */
	private SimpleResultCallback2 mCallback;

	/**
	 * DataStorageDbManager
	 * @param context
	 *            the context of the application
	 */
	public TDataStorageDbManager(Context context) {
		mDBHelper = new TDataStorageDBHelper(context);
		mDB = mDBHelper.getWritableDatabase();
	}


	public TDataStorageDbManager(Context context, SimpleResultCallback2 callBack) {
		mDBHelper = new TDataStorageDBHelper(context);
		mDB = mDBHelper.getWritableDatabase();
		this.mCallback = callBack;
	}


	/**
	 * Replaces the key's value in one transaction and both returns and reports the outcome, with
	 * action as the index.
	 */
	public boolean addData(String action, StorageBean storageBean) {

		boolean isSuccess = true;
		WebCallbackBean bean = WebCallbackBean.create();
		try {
			mDB.beginTransaction();
			// Passing a null index keeps deleteByKey from firing its own callback. Its transaction
			// nests inside this one. Its delete is scoped by the current session, not by the
			// bean's FServerId and related fields, so the old row is only cleared when the bean
			// carries the current scope.
			deleteByKey(null, storageBean.FKey);

			Object[] params = {storageBean.FServerId, storageBean.FUserId, storageBean.FAppId,
					storageBean.FTenantId, storageBean.FKey, storageBean.FData};
			// NULL fills the first column and the six values follow in column order, so this
			// depends on the table's column layout matching that order.
			mDB.execSQL("INSERT OR REPLACE INTO storage VALUES(NULL,?,?,?,?,?,?)", params);

			// Without this mark, endTransaction rolls the insert back.
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e(1, "addData error");

			isSuccess = false;
			bean.errorCode("ERR_MSG_SETSTORAGE").errorDetails(e.toString());

		} finally {
			mDB.endTransaction();
		}
		// On success the bean carries no error code or result.
		if (mCallback != null) {
			mCallback.onResult(action, bean, isSuccess);
		}
		return isSuccess;

	}



	/**
	 * 添加一个表数据
	 * @param aIndex 接口调用序列号，方便回调处理业务
	 * @param aKeys key键
	 * @param stringfy json字符串
	 *
	 */
	public void addData(String aIndex, String aKeys, String stringfy) {

		// Plain INSERT with no prior delete: calling this twice with the same key leaves two rows,
		// and the readers below keep whichever matching row the cursor returns last.
		UserBean user = UserManager.getInstance().getUser();
		UrlBean appBean = ApplicationIWOP.getInstance().getUrlBean();

		boolean isSuccess = true;
		WebCallbackBean bean = WebCallbackBean.create();
		try {
			mDB.beginTransaction();

			// The tenant id is bound as text, the same way the queries bind it, so inserted rows
			// match the later lookups.
			String[] params = {appBean.domain, user.mId,
					AppSettingManager.getInstance().getCurrentAppId(), String.valueOf(user.mTenantId), aKeys, stringfy
			};

			mDB.execSQL("INSERT INTO storage VALUES(NULL,?,?,?,?,?,?)", params);

			mDB.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e(1, "addData error");
			isSuccess = false;
			bean.errorCode("ERR_MSG_SETSTORAGE").errorDetails(e.toString());

		} finally {
			mDB.endTransaction();
		}

		if (mCallback != null) {
			mCallback.onResult(aIndex, bean, isSuccess);
		}

	}

	/**
	 * Reports the raw stored string as the result, or null when no row matches, unlike
	 * getDataByKey, which wraps it in a JSON object.
	 */
	public void getDataByKeyForHL(String reqIndex, String aKeys) {
		UserBean user = UserManager.getInstance().getUser();
		UrlBean appBean = ApplicationIWOP.getInstance().getUrlBean();
		WebCallbackBean bean = WebCallbackBean.create();
		String data = null;
		Cursor cursor = null;
		boolean isSuccess = false;


		try {

			JSONObject jsonObject = new JSONObject();

			// SQLite treats column names case-insensitively, so Fkey here and FKey elsewhere refer
			// to the same column.
			cursor = mDB.rawQuery("SELECT * FROM storage WHERE Fkey = ? and FServerId = ? and FUserId = ? and FAppId = ? and FTenantId = ?", new String[]{aKeys, appBean.domain, user.mId,AppSettingManager.getInstance().getCurrentAppId(), String.valueOf(user.mTenantId)});
			// When several rows match, only the last one's FData survives the loop.
			while (cursor.moveToNext()) {
				data = cursor.getString(cursor.getColumnIndex("FData"));
			}
			Logger.i(1, "sssss:" + data);
			bean.res(data);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			bean.errorCode(null).errorDetails(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();

			}
			// Runs in finally, so the callback fires on success and on failure.
			mCallback.onResult(reqIndex, bean, isSuccess);
		}


	}


	/**
	 * 由key值来查询
	 *
	 * @param index 接口调用序列号
	 * @param aStringfy key键
	 */
	public void getDataByKey(String index, String aStringfy) {
		Cursor cursor = null;
		UserBean user = UserManager.getInstance().getUser();
		UrlBean appBean = ApplicationIWOP.getInstance().getUrlBean();
		WebCallbackBean bean = WebCallbackBean.create();
		boolean isSuccess = false;
		try {

			JSONObject jsonObject = new JSONObject();

			cursor = mDB.rawQuery("SELECT * FROM storage WHERE Fkey = ? and FServerId = ? and FUserId = ? and FAppId = ? and FTenantId = ?", new String[]{aStringfy, appBean.domain, user.mId, AppSettingManager.getInstance().getCurrentAppId(), String.valueOf(user.mTenantId)});
			String data = null;
			while (cursor.moveToNext()) {
				data = cursor.getString(cursor.getColumnIndex("FData"));
			}
			Logger.i(1, "sssss:" + data);
			// With no matching row the result is "{}"; a stored value abc yields {"data":"abc"}.
			if (data != null) {
				jsonObject.put("data", data);
			}
			bean.res(jsonObject.toString());
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			bean.errorCode(null).errorDetails(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mCallback.onResult(index, bean, isSuccess);
		}


	}


	/**
	 * Returns whether the current scope holds at least one non-null key.
	 */
	public boolean haskey() {

		Cursor cursor = null;
		boolean data_Value = false;
		try {

			// Scans the current scope's rows and stops at the first non-null FKey.
			cursor = rawQueryAllData();
			while (cursor.moveToNext()) {
				String keys = cursor.getString(cursor.getColumnIndex("FKey"));
				if (keys == null) {
					continue;
				} else {
					data_Value = true;
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return data_Value;
	}

	/**
	 * Reports all keys of the current scope to the callback.
	 */
	public void getStorageInfo(String index) {
		Cursor cursor = null;
		JSONObject jsonObject = new JSONObject();
		WebCallbackBean bean = WebCallbackBean.create();
		boolean isSuccess = false;

		try {
			cursor = rawQueryAllData();
			JSONArray keys = new JSONArray();
			String key = null;
			// Keys are collected in cursor order, and duplicates from repeated plain inserts
			// appear more than once.
			while (cursor.moveToNext()) {
				key = cursor.getString(cursor.getColumnIndex("FKey"));
				keys.put(key);
			}
			jsonObject.put("keys", keys);
			bean.res(jsonObject.toString());
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			bean.errorCode(null).errorDetails(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (mCallback != null) {
				mCallback.onResult(index, bean, isSuccess);
			}
		}


	}

	/**
	 * Reports all stored values of the current scope to the callback.
	 */
	public void getAllData(String aIndex) {
		Cursor cursor = null;
		WebCallbackBean bean = WebCallbackBean.create();

		boolean isSuccess = false;
		try {
			cursor = rawQueryAllData();
			JSONArray list = new JSONArray();
			while (cursor.moveToNext()) {
				String data = cursor.getString(cursor.getColumnIndex("FData"));
				list.put(data);
			}
			// The result is a JSON array of the raw stored strings, not keyed.
			bean.res(list.toString());
			isSuccess = true;
		} catch (Exception e) {
			// No error code is set here, so on failure the callback gets an empty bean with false.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (mCallback != null) {
				mCallback.onResult(aIndex, bean, isSuccess);
			}

		}

	}

	/**
	 * Returns an open cursor over the current scope; callers must close it, which each one does in
	 * finally.
	 */
	private Cursor rawQueryAllData() {

		UserBean user = UserManager.getInstance().getUser();
		UrlBean appBean = ApplicationIWOP.getInstance().getUrlBean();



		return mDB.rawQuery("SELECT * FROM storage WHERE FServerId = ? and FUserId = ? and FAppId = ? and FTenantId = ?", new String[]{appBean.domain, user.mId,AppSettingManager.getInstance().getCurrentAppId(), String.valueOf(user.mTenantId)});
	}

	/**
	 * deleteByKey
	 * @param aIndex call index; no callback is made when null
	 * @param aStringfy key to delete
	 */
	public void deleteByKey(String aIndex, String aStringfy) {

		boolean isSuccess = true;
		UserBean user = UserManager.getInstance().getUser();
		UrlBean appBean = ApplicationIWOP.getInstance().getUrlBean();
		WebCallbackBean bean = WebCallbackBean.create();
		try {
			mDB.beginTransaction();

			// Deleting a key that has no row is not an error and still reports success.
			mDB.execSQL("DELETE FROM storage WHERE FKey = ? and FServerId = ? and FUserId = ? and FAppId = ? and FTenantId = ?", new String[]{aStringfy, appBean.domain, user.mId, AppSettingManager.getInstance().getCurrentAppId(), String.valueOf(user.mTenantId)});

			mDB.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e(1, "addData error");

			isSuccess = false;
			bean.errorCode("ERR_MSG_REMOVESTORAGE").errorDetails(e.toString());
		} finally {
			mDB.endTransaction();
		}

		// A null index suppresses the callback, which lets addData reuse this method silently.
		if (mCallback != null && aIndex != null) {
			mCallback.onResult(aIndex, bean, isSuccess);
		}
	}

	/**
	 * Deletes all entries of the current server, user, app and tenant.
	 */
	public void deleteAllInCurrentApp(String aIndex) {

		boolean isSuccess = true;
		UserBean user = UserManager.getInstance().getUser();
		UrlBean appBean = ApplicationIWOP.getInstance().getUrlBean();
		WebCallbackBean bean = WebCallbackBean.create();
		try {
			mDB.beginTransaction();

			// Removes only the current scope's rows; rows of other users, apps, tenants or servers
			// stay.
			mDB.execSQL("DELETE FROM storage WHERE FServerId = ? and FUserId = ? and FAppId = ? and FTenantId = ?", new String[]{appBean.domain, user.mId, AppSettingManager.getInstance().getCurrentAppId(), String.valueOf(user.mTenantId)});

			mDB.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e(1, "addData error");

			isSuccess = false;
			bean.errorCode("ERR_MSG_REMOVESTORAGE").errorDetails(e.toString());
		} finally {
			mDB.endTransaction();
		}

		if (mCallback != null) {
			mCallback.onResult(aIndex, bean, isSuccess);
		}

	}

    /**
     * Clears the whole table regardless of scope, and the callback receives a null bean, unlike
     * the other methods.
     */
    public void deleteAll(String aIndex) {


		boolean isSuccess = true;
		try {
			mDB.beginTransaction();

			mDB.execSQL("DELETE FROM storage");

			mDB.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e(1, "addData error");

			isSuccess = false;
		} finally {
			mDB.endTransaction();
		}

	  if ( mCallback != null) {
			mCallback.onResult(aIndex, null, isSuccess);
		}

    }

	private Cursor getAllPersonInfo() {
		return mDB.rawQuery("SELECT * FROM person", null);
	}

    public void closeDB() {
        mDB.close();
    }

    public Boolean deleteDatabase() {
        return mDBHelper.onDelete();
    }
}
