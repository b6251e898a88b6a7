/*
 * Holds waiting upload tasks in a LinkedBlockingQueue shared by a fixed array of
 * UploadTaskExecutor threads. startIfNotRunning fills empty or dead slots, while start replaces
 * them all. pause empties the queue and blocks each executor's current task. add and remove are
 * synchronized and look at both the waiting queue and the task each executor is running, so add
 * skips a task that is already waiting or running.
 */
package com.dravibex.iwop.handler;

import com.daldenix.utils.Logger;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UploadTaskQueue {

    private BlockingQueue<ITask> mTaskQueue;
    private UploadTaskExecutor[] mTaskExecutors; // 线程池

    /**
     * ThreadCount fixes the number of executor slots; they stay null until a start call.
     */
    public UploadTaskQueue(int ThreadCount) {
        mTaskQueue = new LinkedBlockingQueue<ITask>();
        mTaskExecutors = new UploadTaskExecutor[ThreadCount];
    }

    /**
     * 开始执行队列内容
     */
    public void startIfNotRunning() {
        for(int i=0; i < mTaskExecutors.length;i++){
            if (null == mTaskExecutors[i]) {
                Logger.i(1, "task"+i + " null");
                mTaskExecutors[i] = new UploadTaskExecutor(mTaskQueue);
                mTaskExecutors[i].start();
            }

            // An executor that has quit is replaced only if its thread is not RUNNABLE.
            if (!mTaskExecutors[i].isRunning()) {
                Logger.i(1, "state:"+mTaskExecutors[i].getState());
                if(mTaskExecutors[i].getState() != Thread.State.RUNNABLE){
                    mTaskExecutors[i] = new UploadTaskExecutor(mTaskQueue);
                    mTaskExecutors[i].start();
                }
            }
        }
    }

    public void start() {
        // Quits the existing executors first, then puts a new thread in every slot.
        stop();
        for(int i=0; i < mTaskExecutors.length;i++){
            mTaskExecutors[i] = new UploadTaskExecutor(mTaskQueue);
            mTaskExecutors[i].start();
        }
    }

    public void pause() {
        // Waiting tasks are dropped and running ones blocked; the executors stay alive waiting for
        // new tasks.
        mTaskQueue.clear();
        if (null != mTaskExecutors) {
            for (UploadTaskExecutor executor : mTaskExecutors) {
                if (null != executor) {
                    executor.blockTask();
                }
            }
        }
    }

    public void stop() {
        if (null != mTaskExecutors) {
            for (UploadTaskExecutor executor : mTaskExecutors) {
                if (null != executor) {
                    executor.quit();
                }
            }
        }
    }

    public synchronized <T extends ITask> int add(T task) {
        Logger.i(1, "add,ext:" + Arrays.toString(mTaskExecutors));
        // The return value is the number of waiting tasks after the call.
        if (!mTaskQueue.contains(task)) {
            boolean isRun = false;
            for (UploadTaskExecutor executor : mTaskExecutors) {
                if (null != executor && executor.isContainsCurrentTask(task)) {
                    isRun = true;
                }
            }
            if (!isRun) {
                Logger.i(1, ((UploadTask) task).taskId + "正在执行");
                mTaskQueue.add(task);
            }
        }
        return mTaskQueue.size();
    }

    public synchronized void remove(int taskId, BlockTaskCallback callback) {
        // A task with only the id is used to match the real one by equality.
        UploadTask fakeTask = new UploadTask(taskId, null);
        // Waiting task: removed and reported as success with isReadyResource false.
        if (mTaskQueue.contains(fakeTask)) {
            mTaskQueue.remove(fakeTask);
            if (null != callback) {
                callback.onBlocked(true, null, false);
            }
            return;
        }

        // Running task: every executor is asked, but only the one running the task blocks it.
        if (isContains(fakeTask)) {
            for (UploadTaskExecutor executor : mTaskExecutors) {
                executor.blockTask(fakeTask, callback);
            }
        } else {
            // Neither waiting nor running: onNotContain leaves the outcome to the caller.
            if (null != callback) {
                callback.onNotContain();
            }
        }
    }

    /**
     * 查看此任务是否正在在线程中执行
     *
     * @param task 需要查看的任务
     * @return true包含,false不包含
     */
    private boolean isContains(ITask task) {
        for (UploadTaskExecutor executor : mTaskExecutors) {
            if (null != executor && executor.isContainsCurrentTask(task)) {
                return true;
            }
        }
        return false;
    }

    public void clear() {
        mTaskQueue.clear();
    }

    /**
     * 查看线程执行状态
     *
     * @return true每个线程都正常,false有可能出现异常情况或queue为空
     */
    public boolean isRunning() {
        Logger.i(1, "isRunning,ext:" + Arrays.toString(mTaskExecutors));
        // False when any slot is empty or has quit, or when nothing is waiting in the queue.
        boolean isRunning = true;
        for (UploadTaskExecutor executor : mTaskExecutors) {
            if (null == executor || !executor.isRunning()) {
                isRunning = false;
            }
        }

        if (mTaskQueue.size() == 0) {
            return false;
        }
        return isRunning;
    }
}
