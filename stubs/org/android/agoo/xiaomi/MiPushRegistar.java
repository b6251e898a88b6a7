// Stand-in for Umeng's Xiaomi push channel (not served). The vendor service is not here; a message
// from a vendor channel reaches the app through UmengNotifyClickActivity.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static void register(Context context, String xiaomiAppId, String xiaomiAppKey) {
    }
}
