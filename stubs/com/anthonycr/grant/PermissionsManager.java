// Stand-in for anthonycr Grant's PermissionsManager: checks with ContextCompat, asks for the missing
// permissions with ActivityCompat, and reports the answers that the activity passes to
// notifyPermissionsChange from onRequestPermissionsResult.
package com.anthonycr.grant;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsManager {
    private static final int REQUEST_CODE = 1;
    private static PermissionsManager sInstance;
    private final List<PermissionsResultAction> mActions = new ArrayList<>();

    public static synchronized PermissionsManager getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionsManager();
        }
        return sInstance;
    }

    public synchronized void requestAllManifestPermissionsIfNecessary(Activity activity, PermissionsResultAction action) {
        String[] permissions = null;
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            permissions = info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        requestPermissionsIfNecessaryForResult(activity, permissions == null ? new String[0] : permissions, action);
    }

    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                                    PermissionsResultAction action) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                action.mPending.add(permission);
            }
        }
        if (action.mPending.isEmpty()) {
            action.onGranted();
            return;
        }
        mActions.add(action);
        ActivityCompat.requestPermissions(activity, action.mPending.toArray(new String[0]), REQUEST_CODE);
    }

    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        for (PermissionsResultAction action : new ArrayList<>(mActions)) {
            for (int i = 0; i < permissions.length; i++) {
                if (!action.mPending.remove(permissions[i])) {
                    continue;
                }
                if (results[i] != PackageManager.PERMISSION_GRANTED) {
                    mActions.remove(action);
                    action.onDenied(permissions[i]);
                    break;
                }
            }
            if (action.mPending.isEmpty() && mActions.remove(action)) {
                action.onGranted();
            }
        }
    }
}
