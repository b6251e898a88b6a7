/*
 * A callback that receives a permission authorization result through AuthorizedCallBack, as one of
 * five IWAVAuthorizationStatus values.
 */
package com.dravibex.iwop.utils;

public interface PermissionCallBack {
    public void AuthorizedCallBack(IWAVAuthorizationStatus status);

    public enum IWAVAuthorizationStatus {
        IWAVAuthorizationStatusNotDetermined,
        IWAVAuthorizationStatusDenied,
        IWAVAuthorizationStatusAuthorized,
        IWAVAuthorizationStatusRestriced,
        IWAVAuthorizationStatusNotSupport
    }
}
