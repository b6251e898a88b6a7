/*
 * Base callback with empty bodies, so a subclass overrides only the outcomes it needs.
 */
package com.dravibex.hk_v2.utils;

public abstract class OnVMSNetSDKBusiness {

    public void onStatusCallback(int statusCode) {

    }

    public void onSuccess(Object result) {

    }

    public void onFailure() {

    }

}
