/*
 * Passes an empty JSONObject, cast to T, to mCallback.onSuccess whenever Login is called.
 */
package com.dravibex.iwop.presenter;

import org.json.JSONObject;

public class LoginScheduler<T> {
    ResultCallback<T> mCallback;

    public LoginScheduler() {
    }

    public void Login() {
        JSONObject object = new JSONObject();
        T t = (T) object;
        mCallback.onSuccess(t);
    }
}
