/*
 * Generic callback that delivers either a result or an error message with its exception.
 */
package com.dravibex.iwop.presenter;

public interface ResultCallback<T> {
    void onSuccess(T t);

    void onError(String err, Exception e);
}
