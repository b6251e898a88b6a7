// Stand-in for the Hikvision MSP SDK: the result callback of its calls.
package com.hikvision.sdk.net.business;

public abstract class OnVMSNetSDKBusiness {
    public void onSuccess(Object result) {
    }

    public void onFailure() {
    }

    public void onStatusCallback(int status) {
    }
}
