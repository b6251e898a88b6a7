/*
 * A worker thread that takes tasks from a shared blocking queue and runs them one after another,
 * keeping the current task so the queue can find and block it. After each task it posts
 * EventTaskStateChange(1) if the queue is empty. quit clears the running flag and interrupts the
 * thread, so a waiting take returns and the loop ends.
 */
package com.dravibex.iwop.handler;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.general.EventTaskStateChange;

import java.util.concurrent.BlockingQueue;

import org.greenrobot.eventbus.EventBus;

public class UploadTaskExecutor extends Thread {

    private BlockingQueue<ITask> taskQueue;
    /**
     * Starts true, so a new executor counts as running even before start is called.
     */
    private boolean isRunning = true;
    private ITask mCurrentTask;

    public UploadTaskExecutor(BlockingQueue<ITask> taskQueue) {
        this.taskQueue = taskQueue;
        Logger.i(1, "new thread not running:" + this);
    }

    /**
     * Blocks only when the given task equals the one running; otherwise the callback is never
     * called.
     */
    public void blockTask(ITask task, BlockTaskCallback callback) {
        ITask currentTask = mCurrentTask;
        if (currentTask != null && task.equals(currentTask)) {
            currentTask.block(callback);
        }
    }

    /**
     * Blocks the current task with a callback that ignores the outcome; the queue's pause uses it.
     */
    public void blockTask() {
        ITask currentTask = mCurrentTask;
        if (currentTask != null) {
            currentTask.block(new BlockTaskCallback() {
                @Override
                public void onBlocked(boolean isSuccess, String errMsg, boolean isReady) {

                }

                @Override
                public void onNotContain() {

                }
            });
        }
    }

    public boolean isContainsCurrentTask(ITask task) {
        ITask currentTask = mCurrentTask;
        if (currentTask != null && task.equals(currentTask)) {
            return true;
        }
        return false;
    }

    public void quit() {
        Logger.i(1, "thread quit");
        isRunning = false;
        this.interrupt();
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void run() {
        isRunning = true;
        Logger.i(1, "running:" + this);
        Logger.i(1, "method run");
        while (isRunning) {
            Logger.i(1, "running");
            try {
                // take waits for a task; an interrupt while isRunning is still true just loops
                // back to wait again.
                mCurrentTask = taskQueue.take();
            } catch (InterruptedException e) {
                if (!isRunning) {
                    // Sets the interrupt flag again before leaving.
                    this.interrupt();
                    return;
                }
                continue;
            }
            mCurrentTask.run();
            mCurrentTask = null;

            // Checked after each task, so the end event fires whenever the last queued task
            // completes.
            if (taskQueue.size() == 0) {
                //队列已空,通知运行结束
                EventBus.getDefault().post(new EventTaskStateChange(1));
                Logger.i(1, "post end");
            }
        }
    }
}
