package com.dravibex.iwop.handler.error;

/**
 * A failed session check: offline, or a new login is needed.
 */
public class ValidateException extends Exception {
    public final boolean isOffLine;
    public final boolean isNeedLogin;

    public ValidateException(boolean offline, boolean needLogin) {
        // Both flags go into the message, so a logged exception shows its cause.
        super("session check failed,offline:" + offline + ",needLogin:" + needLogin);
        this.isOffLine = offline;
        this.isNeedLogin = needLogin;
    }
}
