/*
 * Drawable ids for the tip dialog icon. PermissionTipDialog picks STORAGE or LOCATION by
 * permission and DEFAULT for anything else.
 */
package permission;

import com.pridelin.flashlight.R;

/**
 * Resource ids passed to setImageResource.
 */
public abstract class PermissionIcons {
    public static final int DEFAULT = R.drawable.ic_permission_default;
    public static final int LOCATION = R.drawable.ic_permission_location;
    public static final int STORAGE = R.drawable.ic_permission_storage;
}
