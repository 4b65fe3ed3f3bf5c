/*
 * String resource for the tip dialog title, used as a format that takes the caller's title.
 */
package permission;

import com.pridelin.flashlight.R;

public abstract class StringRes {
    public static final int PERMISSION_TIP = R.string.permission_tip;
}
