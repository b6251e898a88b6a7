// Stand-in for anthonycr Grant's PermissionsResultAction: told once whether all its permissions were granted.
package com.anthonycr.grant;

import java.util.HashSet;
import java.util.Set;

public abstract class PermissionsResultAction {
    final Set<String> mPending = new HashSet<>();

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
