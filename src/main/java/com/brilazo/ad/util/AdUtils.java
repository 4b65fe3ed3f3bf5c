/*
 * Static helpers for the ad flow: starting an app download through AdService or a browser,
 * installing a downloaded APK, looking up installed apps and comparing version names, plus
 * connectivity and screen metrics.
 */
package com.brilazo.ad.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.content.FileProvider;

import com.brilazo.ad.mode.AdInfo;
import com.brilazo.ad.mode.ApkAdInfo;
import com.brilazo.ad.service.AdService;

import java.io.File;

public class AdUtils {

    /**
     * An app ad is downloaded by AdService; any other ad opens its address in the browser.
     */
    public static void downLoad(Context context, AdInfo adInfo) {
        // ApkAdInfo is Parcelable, so the whole object rides in the "apk" extra, and "target"
        // tells the service what to do.
        if (adInfo instanceof ApkAdInfo) {
            Intent intent = new Intent(context, AdService.class);
            intent.putExtra("target", AdService.Target_DownLoad_Apk);
            intent.putExtra("apk", adInfo);
            context.startService(intent);
        } else if (adInfo != null) {
            useWebDownLoad(context, adInfo.getUrl());
        }
    }

    /**
     * Hands the APK to the system installer, through the app's FileProvider from Android 7 on.
     */
    public static void installApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because context may not be an Activity, e.g. a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Lets the browser download the file when the app may not write it itself.
     */
    public static void useWebDownLoad(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("AdUtils", "no browser for " + url);
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /**
     * "" when the app isn't installed or names no version.
     */
    public static String getAppVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Null for an empty name or for a package that the package manager doesn't know.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Compares version names part by part as numbers, so "1.10" is after "1.9"; a missing part or
     * one without leading digits counts as 0. Below 0, 0 or above 0 like compareTo.
     */
    public static int compareVersion(String a, String b) {
        // E.g. "1.10" against "1.9": first parts 1 and 1 tie, then 10 > 9 gives a positive result;
        // "2.0" against "2" are equal, since the missing part is 0.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Long.compare(versionPart(x, i), versionPart(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        // Keeps the leading digits only, so "3beta" gives 3 and "rc1" gives 0.
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    public static boolean isConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as disconnected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getPackgetName(Context context) {
        return context.getPackageName();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDimensFromDip(Context context, float dip) {
        // Converts dip to pixels, truncated; e.g. 10dip at density 2.0 gives 20.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }
}
