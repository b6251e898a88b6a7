/*
 * Callback delivering a user id and a WebCallbackBean, plus a has-data flag.
 */
package com.dravibex.iwop.db;

import com.dravibex.iwop.models.WebCallbackBean;

public interface SimpleResultCallback2 {
    void onResult(String userId,WebCallbackBean callbackBean, boolean hasData);
}
