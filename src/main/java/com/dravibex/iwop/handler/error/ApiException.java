package com.dravibex.iwop.handler.error;

/**
 * A bridge command's failure; the key is the error code the page gets.
 */
public class ApiException extends RuntimeException {
    private String mKey;

    /**
     * With this constructor getKey returns null.
     */
    public ApiException(String message) {
        super(message);
    }

    public ApiException(String key, String message) {
        super(message);
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }
}
