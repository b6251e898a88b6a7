/*
 * Result wrapper for API calls holding a message plus either a boolean isOk or an int status,
 * depending on the constructor used.
 */
package com.dravibex.iwop.general;

/**
 * 用于api的结果返回包装
 */
public class ResultBox {
    public static final int OK = 1;
    public static final int FAIL = -1;

    /**
     * 代理isOk
     */
    public int status;

    /**
     * 是否成功标志位
     */
    public boolean isOk;

    /**
     * 成功或者异常消息，根据isOk进行
     */
    public final String msg;

    /**
     * status is not set here and stays 0, which is neither OK nor FAIL.
     */
    public ResultBox(boolean isOk, String msg) {
        this.msg = msg;
        this.isOk = isOk;
    }

    /**
     * isOk is not set here and stays false whatever status is passed, even OK.
     */
    public ResultBox(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }
}
