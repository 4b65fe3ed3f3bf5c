package permission;

/**
 * Theme resource id that PermissionTipDialog passes to its Dialog superclass.
 */
public abstract class ThemeRes {
    public static final int THEME = 2131624114;
}
