package com.dravibex.iwop.handler.error;

import com.dravibex.iwop.presenter.HandShakeHandler;

/**
 * A failed SSO of an app; offline when the server could not be reached.
 */
public class SsoException extends Exception {
    public final boolean isOffLine;

    /**
     * offline true means the server could not be reached; false means it answered but the SSO
     * failed.
     */
    public SsoException(String msg, boolean offline) {
        super(msg);
        this.isOffLine = offline;
    }

    /**
     * The outcome of a session check, for Rx chains.
     */
    public static class SsoExceptionHolder extends HandShakeHandler.ResultHolder {
        /**
         * The same two flags as ValidateException, carried as a result object in the chain.
         */
        public SsoExceptionHolder(boolean offline, boolean needLogin) {
            super(offline, needLogin);
        }
    }
}
