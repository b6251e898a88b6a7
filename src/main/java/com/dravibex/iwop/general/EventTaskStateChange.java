/*
 * Immutable event holding one int state code; the STATE_ constants name the values 0, 1 and 3,
 * though the constructor accepts any int unchecked.
 */
package com.dravibex.iwop.general;

/**
 * 任务状态改表事件
 */

public class EventTaskStateChange {
    public static final int STATE_TASK_RUN = 0;
    public static final int STATE_ALL_TASK_END = 1;     //所有任务运行完毕，包含诸如全部任务都未能处理成功，存在任务再等待之类
    public static final int STATE_TASK_COUNT_CHANGE = 3;

    public final int state;

    public EventTaskStateChange(int state) {
        this.state = state;
    }

}
