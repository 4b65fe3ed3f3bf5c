/*
 * Shows a plain alert saying a named permission is needed. Its OK button opens the permission
 * settings through Permissions.startPermissionActivity.
 */
package permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import permissionlib.Permissions;

public abstract class PermissionDialogs {

    private static void openSettings(Activity activity, String permission, DialogInterface dialog, int which) {
        Permissions.startPermissionActivity(activity, permission);
    }

    /**
     * Cancel only dismisses the dialog. OK passes the raw permission string on to
     * Permissions.startPermissionActivity.
     */
    public static void showSettingsDialog(Activity activity, String permissionName, String permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The name is spliced into a fixed Chinese message, so permissionName should be a display
        // name and not the raw permission string.
        builder.setMessage("需要" + permissionName + "权限才能使用");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", (dialog, which) -> openSettings(activity, permission, dialog, which));
        builder.show();
    }

}
