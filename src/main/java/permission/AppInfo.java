/*
 * Static helpers that read a string from the application's manifest meta-data and keep a set of
 * refused permissions in private shared preferences. saveRefusedPermissions reads the stored set
 * back first and merges into it, so saving only adds entries.
 */
package permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class AppInfo {


    public static String getChannel(Context context) {
        // The channel is the manifest meta-data string stored under this key.
        return getMetaData(context, "UMENG_CHANNEL");
    }

    /**
     * Returns "" only when the package lookup throws. A key that is absent from the meta-data,
     * or an application with no meta-data at all, gives null.
     */
    public static String getMetaData(Context ctx, String key) {
        try {
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData == null ? null : applicationInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static Set getRefusedPermissions(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("_refuse_permission", Context.MODE_PRIVATE);
        Set set = prefs.getStringSet("_permission", Collections.emptySet());
        // Copies into a new HashSet because a set returned by getStringSet must not be modified,
        // and callers such as saveRefusedPermissions add to the copy.
        return new HashSet<>(set);
    }

    public static void saveRefusedPermissions(Context ctx, Set set) {
        SharedPreferences prefs = ctx.getSharedPreferences("_refuse_permission", Context.MODE_PRIVATE);
        // Merging with the stored set keeps earlier refusals, and no entry is ever removed here.
        Set merged = getRefusedPermissions(ctx);
        merged.addAll(set);
        // apply writes to disk asynchronously, but later reads in the process already see the
        // merged set.
        prefs.edit().putStringSet("_permission", merged).apply();

    }

}
