/*
 * Generic result wrapper with a final success flag and a final typed value, plus a mutable msg;
 * the two-argument constructor leaves msg null until assigned.
 */
package com.dravibex.iwop.general;

/**
 * 返回消息包装对象
 * 用于返回消息包装
 */
public class ResultBoxObject<T> {
    /**
     * 是否成功
     */
    public final boolean isOk;

    /**
     * 结果对象
     */
    public final T value;

    public String msg;          //失败或者其他信息

    public ResultBoxObject(boolean isOk, T value) {
        this.isOk = isOk;
        this.value = value;
    }

    public ResultBoxObject(boolean isOk, T value, String msg) {
        this.isOk = isOk;
        this.value = value;
        this.msg = msg;
    }


}
