package permissionlib;

import java.util.List;

/**
 * Stand-in (see Permissions): the answer to a permission request. onGranted() reports the
 * granted permissions when all of them were granted; onDenied() reports the denied ones, and
 * whether the system will not ask for any of them again.
 */
public interface OnPermissionCallback {
    void onGranted(List<String> grantedPermissions, boolean isAll);

    void onDenied(List<String> deniedPermissions, boolean isNeverAskAgain);
}
