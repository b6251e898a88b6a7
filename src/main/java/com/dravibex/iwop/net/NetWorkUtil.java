/*
 * Checks for Wi-Fi by matching NetworkUtils' network type against "wifi"; a null type gives false.
 */
package com.dravibex.iwop.net;

import android.content.Context;

import com.dravibex.iwop.utils.NetworkUtils;

public class NetWorkUtil {

    /** 当前是否连着 Wi-Fi **/
    public static boolean isWifiConnection(Context context) {
        return "wifi".equals(NetworkUtils.getNetworkType(context));
    }
}
