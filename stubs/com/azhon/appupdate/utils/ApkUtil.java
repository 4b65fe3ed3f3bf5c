package com.azhon.appupdate.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the update library's ApkUtil (the library is not served): reads the installed
 * app's version name from the package manager.
 */
public final class ApkUtil {
    private ApkUtil() {
    }

    /** The app's versionName, or "" when the package manager does not know it. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
