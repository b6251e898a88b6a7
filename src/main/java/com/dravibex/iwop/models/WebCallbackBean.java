/*
 * Builds a callback result fluently: call create(), then any of res, errorCode and errorDetails,
 * each of which returns this; fields never set stay null.
 */
package com.dravibex.iwop.models;

/**
 * A result for a page's callback: res on success; errorCode, errorDetails and res on failure.
 */
public class WebCallbackBean {
    private String mRes;
    private String mErrorCode;
    private String mErrorDetails;

    public static WebCallbackBean create() {
        return new WebCallbackBean();
    }

    public WebCallbackBean res(String res) {
        mRes = res;
        return this;
    }

    public WebCallbackBean errorCode(String errorCode) {
        mErrorCode = errorCode;
        return this;
    }

    public WebCallbackBean errorDetails(String errorDetails) {
        mErrorDetails = errorDetails;
        return this;
    }

    public String getRes() {
        return mRes;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDetails() {
        return mErrorDetails;
    }

    @Override
    public String toString() {
        // res goes in unquoted and the others quoted, e.g. setting only res "1" gives {res:1,
        // errorCode:'null', errorDetails:'null'}.
        return "{res:" + mRes + ", errorCode:'" + mErrorCode + "', errorDetails:'" + mErrorDetails + "'}";
    }
}
