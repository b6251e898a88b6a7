/*
 * Event linking a web callback id to a progress value and a total count.
 */
package com.dravibex.iwop.general;

public class EventProgress {
    public final String callbackId;
    public final float progress;
    public final long total;

    public EventProgress(String callbackId, float progress, long total) {
        this.callbackId = callbackId;
        this.progress = progress;
        this.total = total;
    }
}
