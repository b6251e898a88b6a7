/*
 * Wraps one private SharedPreferences file. Each put or remove applies its own edit, so the value
 * can be read at once and is written to disk in the background. Lists are stored as JSON array
 * text under a string key and parsed back by getList, so getString on such a key returns that
 * text.
 */
package com.daldenix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** SharedPreferences 读写，文件名即 getSharedPreferences 的 name **/
public class SPUtils {
    private final SharedPreferences mSp;

    public SPUtils(Context context, String fileName) {
        mSp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // A null value removes the key, since SharedPreferences treats putString with null like
        // remove.
        mSp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        mSp.edit().putLong(key, value).apply();
    }

    public void put(String key, Set<String> value) {
        mSp.edit().putStringSet(key, value).apply();
    }

    /** List 以 JSON 数组保存，保持顺序 **/
    public void put(String key, List<String> value) {
        // ["a","b"] is stored as the text ["a","b"]; a null list removes the key through
        // put(String, String).
        put(key, value == null ? null : new JSONArray(value).toString());
    }

    public String getString(String key, String def) {
        return mSp.getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return mSp.getBoolean(key, def);
    }

    /**
     * Each typed getter throws ClassCastException if the key holds a value of another type.
     */
    public int getInt(String key, int def) {
        return mSp.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return mSp.getLong(key, def);
    }

    /** 返回副本：改动后须再 put 才会保存 **/
    public Set<String> getSet(String key, Set<String> def) {
        Set<String> set = mSp.getStringSet(key, null);
        return set == null ? def : new HashSet<>(set);
    }

    public List<String> getList(String key, List<String> def) {
        String s = mSp.getString(key, null);
        // A missing key returns def; stored text that is not a JSON array, such as a plain string,
        // also returns def.
        if (s == null) {
            return def;
        }
        try {
            JSONArray array = new JSONArray(s);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        } catch (JSONException e) {
            return def;
        }
    }

    public Map<String, ?> getAll() {
        return mSp.getAll();
    }

    public void remove(String key) {
        mSp.edit().remove(key).apply();
    }

    public void clearAllData() {
        mSp.edit().clear().apply();
    }
}
