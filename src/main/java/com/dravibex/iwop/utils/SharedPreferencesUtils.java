/*
 * Reads and writes the app's default preferences through two static methods, which fetch the
 * preferences from the application context on each call.
 */
package com.dravibex.iwop.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dravibex.iwop.ApplicationIWOP;

/** 应用默认 SharedPreferences 的读写，值为 String 或 Boolean **/
public class SharedPreferencesUtils {

    private static SharedPreferences sp() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationIWOP.getContext());
    }

    /** 返回与 def 同类型的值 **/
    public static Object get(String key, Object def) {
        if (def instanceof Boolean) {
            return sp().getBoolean(key, (Boolean) def);
        }
        // Any default that is not a Boolean is cast to String, so it must be a String or null.
        return sp().getString(key, (String) def);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply updates the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }
}
