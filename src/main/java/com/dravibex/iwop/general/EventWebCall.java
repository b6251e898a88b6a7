/*
 * Immutable message pairing a callbackId with a result text and a success flag, all fixed at
 * construction and read through final fields.
 */
package com.dravibex.iwop.general;

/**
 * 从H5到原生的调用回调返回消息
 */

public class EventWebCall {
    public final String callbackId;
    public final String msg;
    public final boolean isSuccess;

    public EventWebCall(String callbackId, String msg, boolean isSuccess) {
        this.callbackId = callbackId;

        this.msg = msg;
        this.isSuccess = isSuccess;
    }
}
