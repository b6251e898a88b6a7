// Stand-in for Umeng's Huawei push channel (not served). The vendor service is not here; a message
// from a vendor channel reaches the app through UmengNotifyClickActivity.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
