/*
 * A process-wide background executor created eagerly, plus a check of whether the caller is on the
 * main thread.
 */
package com.daldenix.utils;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 后台任务执行 **/
public class DifWorker {
    private static final DifWorker mInstance = new DifWorker();
    /**
     * A cached pool starts new threads as needed and reuses idle ones, with no cap on their
     * number.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static DifWorker getInstance() {
        return mInstance;
    }

    public void executeTask(Runnable task) {
        mExecutor.execute(task);
    }

    public static boolean isInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
