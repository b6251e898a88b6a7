// Stand-in for the bilibili boxing library: told when a full-size image is shown or has failed.
package com.bilibili.boxing.loader;

public interface IBoxingCallback {
    void onSuccess();

    void onFail(Throwable t);
}
