/*
 * Holds shared ad constants (action strings, download state codes and ad type names) and static
 * helpers. The helpers cache ad JSON per app key in private preferences, pick a random APK ad with
 * optional skipping of installed apps, and build a screen-wide ad dialog around a
 * DialogAdContentView. Their only shared state is the ad_cache preference file, so they can be
 * called in any order.
 */
package com.brilazo.ad;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.brilazo.ad.mode.ApkAdInfo;
import com.brilazo.ad.util.AdUtils;
import com.brilazo.ad.view.DialogAdContentView;

import java.util.List;
import java.util.Random;

public class AdManager {

    public static final String Server = "https://ad-server.example/";

    /**
     * Intent action strings for APK download and package events; senders and receivers must match
     * these exact values.
     */
    public static final String ACTION_AD_APK_DOWN_START = "com.brilazo.ad.apk.download.start";
    public static final String ACTION_AD_APK_DOWN_FINISH = "com.brilazo.ad.apk.download.finish";
    public static final String ACTION_AD_APK_DOWN_PROGRESS = "com.brilazo.ad.apk.download.progress";
    public static final String ACTION_BRILAZO_PACKAGE_ADD = "com.brilazo.ad.apk.package.add";
    public static final String ACTION_BRILAZO_PACKAGE_REMOVE = "com.brilazo.ad.apk.package.remove";
    public static final String ACTION_BRILAZO_PERMISSION_GRANTED = "com.brilazo.ad.apk.permission.granted";
    public static final int DOWN_STATE_PROGRESS = 1;
    public static final int DOWN_STATE_COMPLETE = 2;
    public static final int DOWN_STATE_FAIL = 3;

    public static class Type {
        public static final String DIALOG = "dialog";
        public static final String BANNER = "banner";
        public static final String LAUNCH = "launch";
        public static final String LIST = "list";
    }

    static class Key {
        private static final String DOWNLOAD_PATH = "download_path";
        private static final String IMG_URL = "img_url";
        private static final String IMG_PATH = "img_path";
        private static final String TARGET = "target_url";
        private static final String VERSION_NAME = "version_name";
        private static final String VERSION_INT = "version_int";
        private static final String TYPE = "target_type";
        private static final String EXPIRE = "expire_day";
        private static final String PACKAGE_NAME = "package_name";
        private static final String APK_NAME = "apk_name";
    }

    public static void cacheAdJson(Context context, String AppKey, String json) {
        SharedPreferences preferences = context.getSharedPreferences("ad_cache", Context.MODE_PRIVATE);
        // commit writes synchronously and returns whether the write succeeded, which is what gets
        // logged. The key is the app key plus _json, so each app key keeps one cached JSON and a
        // new call overwrites it.
        Log.i("AdManager", "cacheAdJson: " + preferences.edit().putString(AppKey + "_json", json).commit());
    }

    public static String getCacheAdJson(Context context, String AppKey) {
        SharedPreferences preferences = context.getSharedPreferences("ad_cache", Context.MODE_PRIVATE);
        // Reads the same key that cacheAdJson writes, falling back to an empty default when
        // nothing is cached.
        return preferences.getString(AppKey + "_json", "");
    }


    /**
     * With randomOne false it returns any random entry. With it true, each installed pick is
     * removed from the caller's list and the draw repeats: for example, three entries with index 1
     * installed leave two, and the draw runs again. A list shrunk to one entry returns that entry
     * without an install check, and the list must be mutable for the removals.
     */
    public static ApkAdInfo randomApk(Context context, List<ApkAdInfo> list, boolean randomOne) {
        if (list == null || list.size() <= 0) return null;
        if (list.size() == 1) return list.get(0);
        final Random r = new Random();
        int randomIndex = r.nextInt(list.size());
        ApkAdInfo pick = list.get(randomIndex);
        if (!randomOne) return pick;
        boolean installed = AdUtils.isAppInstalled(context, pick.getPackageName());
        if (installed) {
            list.remove(randomIndex);
            return randomApk(context, list, true);
        }
        return pick;
    }

    public static final String DownApkForder = "Download";

    /**
     * Asks the ad server for a dialog ad; the dialog shows itself once an ad arrives for an app
     * that isn't installed. The returned view gives the dialog.
     */
    public static DialogAdContentView showAdDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.AdDialogStyle);
        DialogAdContentView contentView = new DialogAdContentView(context);
        contentView.setDialog(dialog);
        dialog.setContentView(contentView);

        Window window = dialog.getWindow();
        // Setting the window width to the screen width after setContentView makes the dialog span
        // the screen instead of using the default dialog width.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = AdUtils.getScreenWidth(context);
        window.setAttributes(lp);
        return contentView;
    }
}
