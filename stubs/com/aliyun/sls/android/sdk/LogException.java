// Stand-in for the Aliyun SLS SDK's LogException: a failed log post.
package com.aliyun.sls.android.sdk;

public class LogException extends Exception {
    public LogException(String message, Throwable cause) {
        super(message, cause);
    }
}
