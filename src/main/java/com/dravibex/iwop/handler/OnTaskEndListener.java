package com.dravibex.iwop.handler;

/**
 * 异步任务完成监听器
 *
 */

public interface OnTaskEndListener {
    /**
     * 任务完成时执行
     */
    void onEnd();
}
