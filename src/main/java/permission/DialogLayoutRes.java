/*
 * Holds the layout resource id that PermissionTipDialog inflates as its content view.
 */
package permission;

import com.pridelin.flashlight.R;

public abstract class DialogLayoutRes {
    public static final int LAYOUT = R.layout.permission_tip_dialog;
}
