package util;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import permissionlib.Permissions;
import permission.AppInfo;

public abstract class PermissionUtil {

    public static boolean isGranted(Context context, String permission) {
        return Permissions.isGranted(context, permission);
    }

    /**
     * True when the permission is not granted, a refusal of it is remembered, and the system
     * would no longer show a rationale, so asking again would show no dialog.
     */
    public static boolean isDeniedForever(Activity activity, String permission) {
        return !isGranted(activity, permission)
                && AppInfo.getRefusedPermissions(activity).contains(permission)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
