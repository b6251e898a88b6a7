package com.dravibex.iwop.host;

import android.content.Context;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A WeChat client the host installs (AppHost.install("com.tencent.mm")) passes the WeChat SDK's check of
 * its signing certificate, as the maker's signed client would on a device.
 */
@Implements(className = "com.tencent.mm.opensdk.openapi.WXApiImplComm", isInAndroidSdk = false)
public class WeChatClientShadow {

    @Implementation
    public static boolean validateAppSignature(Context context, Signature[] signatures, boolean check) {
        return true;
    }
}
