package permission;

/**
 * Content layout id for PermissionTipDialog. It must contain every view listed in ViewIds.
 */
public abstract class DialogLayoutRes {
    public static final int LAYOUT = 2131361831;
}
