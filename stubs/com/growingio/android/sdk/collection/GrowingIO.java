// Stand-in for the GrowingIO analytics SDK (not served): page variables go nowhere, as nothing is
// collected here.
package com.growingio.android.sdk.collection;

import android.app.Activity;
import android.app.Fragment;

import org.json.JSONObject;

public class GrowingIO {
    private static final GrowingIO sInstance = new GrowingIO();

    public static GrowingIO getInstance() {
        return sInstance;
    }

    public void setPageVariable(Activity activity, JSONObject variables) {
    }

    public void setPageVariable(Fragment fragment, JSONObject variables) {
    }

    public void setPageVariable(android.support.v4.app.Fragment fragment, JSONObject variables) {
    }
}
