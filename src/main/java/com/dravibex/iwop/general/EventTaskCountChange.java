/*
 * Immutable event holding three task counts, mToUpCount, mUploadedCount and mTerminatedCount, set
 * once in the constructor and read through public final fields.
 */
package com.dravibex.iwop.general;

/**
 * 任务数量改变事件
 */

public class EventTaskCountChange {
    public final int mToUpCount;
    public final int mUploadedCount;
    public final int mTerminatedCount;

    public EventTaskCountChange(int mToUpCount, int mUploadedCount, int mTerminatedCount) {
        this.mToUpCount = mToUpCount;
        this.mUploadedCount = mUploadedCount;
        this.mTerminatedCount = mTerminatedCount;
    }
}
