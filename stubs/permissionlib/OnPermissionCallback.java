package g1;

import java.util.List;

/**
 * Stand-in (see r_2): the answer to a permission request. a() reports the granted permissions when
 * all of them were granted; b() reports the denied ones, and whether the system will not ask
 * for any of them again.
 */
public interface c_2 {
    void a(List<String> grantedPermissions, boolean isAll);

    void b(List<String> deniedPermissions, boolean isNeverAskAgain);
}
