/*
 * Single callback that reports an initialization result together with an error number.
 */
package com.dravibex.hk_v2.surface;

public interface ViewCallBack {

    void onMessageCallback(int initSuccess, int errorNo);

}
