/*
 * A main-looper Handler that forwards each message to an IHandler held only weakly, so pending
 * messages do not keep that object alive.
 */
package com.daldenix.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** 主线程 Handler，只弱引用消息的处理者 **/
public class WeakHandler extends Handler {
    private final WeakReference<IHandler> mRef;

    public WeakHandler(IHandler handler) {
        super(Looper.getMainLooper());
        mRef = new WeakReference<>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler handler = mRef.get();
        // Once the IHandler has been collected, messages are dropped.
        if (handler != null) {
            handler.handleMessage(msg);
        }
    }

    public interface IHandler {
        void handleMessage(Message msg);
    }
}
