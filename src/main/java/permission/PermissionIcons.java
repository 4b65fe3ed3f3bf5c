package permission;

/**
 * Resource ids passed to setImageResource. They must match the app's generated resource table.
 */
public abstract class PermissionIcons {
    public static final int DEFAULT = 2131099804;
    public static final int LOCATION = 2131099815;
    public static final int STORAGE = 2131099828;
}
