package com.azhon.appupdate.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the update library's DownloadManager (the library is not served). download()
 * fetches the APK from the given URL on a background thread into the app's external cache (the
 * internal cache when there is none), shows the progress in a notification, and when done offers
 * the APK for install: the installer is started and the notification opens it again. A failed
 * download is told in the notification. One download at a time.
 */
public final class DownloadManager {
    static final String CHANNEL_ID = "appUpdate";
    static final int NOTIFY_ID = 1011;
    private static DownloadManager instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String apkName;
    private String apkUrl;
    private int smallIcon;
    private volatile boolean downloading;

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The running download's manager while one runs, else a new one for context. */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null || !instance.downloading) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public DownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public void download() {
        if (downloading || apkUrl == null || apkName == null) {
            return;
        }
        downloading = true;
        final String url = apkUrl;
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        final File apk = new File(dir, apkName);
        notify(builder().setContentText("正在下载 0%").setProgress(100, 0, false).setOngoing(true));
        new Thread(() -> {
            boolean ok = fetch(url, apk);
            main.post(() -> {
                downloading = false;
                if (ok) {
                    offerInstall(apk);
                } else {
                    notify(builder().setContentText("下载失败").setAutoCancel(true));
                }
            });
        }, "appupdate-download").start();
    }

    private boolean fetch(String url, File apk) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            long length = conn.getContentLengthLong();
            long done = 0;
            int shown = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buf = new byte[8192];
                for (int n = in.read(buf); n != -1; n = in.read(buf)) {
                    out.write(buf, 0, n);
                    done += n;
                    int percent = length > 0 ? (int) (done * 100 / length) : 0;
                    if (percent > shown) {
                        shown = percent;
                        main.post(() -> notify(builder().setContentText("正在下载 " + percent + "%")
                                .setProgress(100, percent, false).setOngoing(true)));
                    }
                }
            }
            return true;
        } catch (IOException e) {
            apk.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void offerInstall(File apk) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".appupdate.fileProvider", apk)
                : Uri.fromFile(apk);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PendingIntent pi = PendingIntent.getActivity(context, 0, install,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notify(builder().setContentText("下载完成，点击安装").setContentIntent(pi).setAutoCancel(true));
        context.startActivity(install);
    }

    private Notification.Builder builder() {
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "App update", NotificationManager.IMPORTANCE_LOW));
            b = new Notification.Builder(context, CHANNEL_ID);
        } else {
            b = new Notification.Builder(context);
        }
        return b.setSmallIcon(smallIcon != 0 ? smallIcon : android.R.drawable.stat_sys_download)
                .setContentTitle(apkName);
    }

    private void notify(Notification.Builder b) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID, b.build());
    }
}
