/*
 * Callback that receives a message code and a status as two ints.
 */
package com.dravibex.iwop.hk_go.surface;

public interface ViewCallBack {
    void onMessageCallback(final int what, final int status);
}
