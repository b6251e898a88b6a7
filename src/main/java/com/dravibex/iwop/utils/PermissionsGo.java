/*
 * Requests runtime permissions for four groups (camera, storage, location and microphone) and
 * reports a single status per request through PermissionCallBack. Each public method passes its
 * permission names to one private request method, which either answers immediately or hands the
 * request to the PermissionsManager singleton of the grant library. The callback can therefore run
 * before the call returns, or later, after the user answers the system dialog.
 */
package com.dravibex.iwop.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;

import static com.dravibex.iwop.utils.PermissionCallBack.IWAVAuthorizationStatus.IWAVAuthorizationStatusAuthorized;
import static com.dravibex.iwop.utils.PermissionCallBack.IWAVAuthorizationStatus.IWAVAuthorizationStatusDenied;
import static com.dravibex.iwop.utils.PermissionCallBack.IWAVAuthorizationStatus.IWAVAuthorizationStatusRestriced;

/**
 * 申请系统权限并回调结果：ignore 为 true 时直接回调已授权；拒绝且不再询问时回调 Restriced。
 * 结果经 PermissionsManager 返回，宿主 Activity 须在 onRequestPermissionsResult 里调用
 * PermissionsManager.notifyPermissionsChange。
 */
public class PermissionsGo {

    public static void permissionSystemCameraAuthorized(Context context, boolean ignore, PermissionCallBack callBack) {
        request(context, ignore, callBack, Manifest.permission.CAMERA);
    }

    public static void permissionSystemPhotoAuthorized(Context context, boolean ignore, PermissionCallBack callBack) {
        // Both names are requested together, and one denied permission is enough for a
        // non-authorized result.
        request(context, ignore, callBack,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void permissionSystemLocationAuthorized(Context context, boolean ignore, PermissionCallBack callBack) {
        request(context, ignore, callBack,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void permissionSystemAudioAuthorized(Context context, boolean ignore, PermissionCallBack callBack) {
        request(context, ignore, callBack, Manifest.permission.RECORD_AUDIO);
    }

    private static void request(Context context, boolean ignore, final PermissionCallBack callBack,
                                String... permissions) {
        if (ignore) {
            // No permission is checked here; the callback runs synchronously and the request ends.
            callBack.AuthorizedCallBack(IWAVAuthorizationStatusAuthorized);
            return;
        }
        if (!(context instanceof Activity)) {
            // 无法弹出申请，只查当前状态
            for (String p : permissions) {
                // The first missing permission ends the loop with Denied; Restriced cannot be
                // reported on this path because the rationale check needs an Activity.
                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    callBack.AuthorizedCallBack(IWAVAuthorizationStatusDenied);
                    return;
                }
            }
            callBack.AuthorizedCallBack(IWAVAuthorizationStatusAuthorized);
            return;
        }
        final Activity activity = (Activity) context;
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, permissions,
                new PermissionsResultAction() {
                    // mDone lets only the first result through, so the callback fires at most once
                    // even if the library reports several denials for a multi-permission request.
                    private boolean mDone;

                    @Override
                    public void onGranted() {
                        if (mDone) return;
                        mDone = true;
                        callBack.AuthorizedCallBack(IWAVAuthorizationStatusAuthorized);
                    }

                    @Override
                    public void onDenied(String permission) {
                        if (mDone) return;
                        mDone = true;
                        // The rationale flag is false once the user has chosen not to be asked
                        // again, which maps to Restriced; while it is true the user can still be
                        // asked, so the result is Denied.
                        callBack.AuthorizedCallBack(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                                ? IWAVAuthorizationStatusDenied : IWAVAuthorizationStatusRestriced);
                    }
                });
    }
}
