// Stand-in for FastBle (not served): why a BLE operation failed.
package com.clj.fastble.exception;

import java.io.Serializable;

public class BleException implements Serializable {
    public static final int ERROR_CODE_TIMEOUT = 100;
    public static final int ERROR_CODE_GATT = 101;
    public static final int ERROR_CODE_OTHER = 102;

    /**
     * This stub lacks FastBle's getCode; the code shows only in toString.
     */
    private final int mCode;
    private final String mDescription;

    public BleException(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        return "BleException { code=" + mCode + ", description='" + mDescription + "'}";
    }
}
