// Stand-in for the Hikvision HatomPlayer SDK: the text for a PlayM4 error code.
package com.hikvision.hatomplayer.impl;

public class ErrorCodes {
    public static String getErrorMessage(int errorCode) {
        return "PlayM4 error " + errorCode;
    }
}
