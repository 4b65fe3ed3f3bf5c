/*
 * Style resource id that PermissionTipDialog passes to the Dialog constructor as its theme.
 */
package permission;

import com.pridelin.flashlight.R;

public abstract class ThemeRes {
    public static final int THEME = R.style.PermissionTipDialog;
}
