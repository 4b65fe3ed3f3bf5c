package permission;

/**
 * Format string id that PermissionTipDialog fills with the dialog title.
 */
public abstract class StringRes {
    public static final int PERMISSION_TIP = 2131558491;
}
