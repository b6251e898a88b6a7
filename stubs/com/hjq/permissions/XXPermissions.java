// Stand-in for XXPermissions: opens the app's page in the system settings, where the user grants
// the given permissions by hand.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class XXPermissions {
    public static void startPermissionActivity(Context context, String permission) {
        startPermissionActivity(context, new String[]{permission});
    }

    /**
     * The permissions are ignored here; XXPermissions itself picks the settings page by them.
     */
    public static void startPermissionActivity(Context context, String[] permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
