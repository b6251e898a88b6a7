/*
 * Carries a result message with either a boolean outcome or an int status. Each constructor sets
 * one and leaves the other at false or 0.
 */
package com.dravibex.networking.network;

public class ResultBox {

    public static final int OK = 1;
    public static final int FAIL = -1;

    public final String msg;
    public boolean isOk;
    public int status;

    public ResultBox(boolean isOk, String msg) {
        this.msg = msg;
        this.isOk = isOk;
    }

    public ResultBox(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

}
