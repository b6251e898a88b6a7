/*
 * Wraps ShareSDK calls: getAccount attaches the listener and requests the platform's user info,
 * and removeAccount drops a platform's stored authorisation.
 */
package com.dravibex.iwop.handler;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Third-party account authorisation through ShareSDK.
 */
public class PlatformAuthHandler {

    /**
     * Authorises the platform; its user map reaches listener.onComplete.
     */
    public static void getAccount(String platformName, PlatformActionListener listener) {
        Platform platform = ShareSDK.getPlatform(platformName);
        // The listener is attached before showUser so the result callbacks reach it.
        platform.setPlatformActionListener(listener);
        platform.showUser(null);
    }

    public static void removeAccount(String platformName) {
        ShareSDK.getPlatform(platformName).removeAccount(true);
    }
}
