/*
 * Callback delivering ids, a date and JSON strings, plus a has-data flag.
 */
package com.dravibex.iwop.db;

public interface SimpleResultCallback {
    void onResult(String ids, String date, String json, boolean hasData);
}
