/*
 * Exposes the permission dialog's five R.id values under short names; the abstract class holds
 * nothing but these constants.
 */
package permission;

import com.pridelin.flashlight.R;

/**
 * View ids in PermissionTipDialog's layout (DialogLayoutRes.LAYOUT).
 */
public abstract class ViewIds {
    public static final int TITLE = R.id.permission_title;
    public static final int MESSAGE = R.id.permission_message;
    public static final int ICON = R.id.permission_icon;
    public static final int CONFIRM = R.id.permission_confirm;
    public static final int CANCEL = R.id.permission_cancel;
}
