/*
 * Downloads advertised APK files on request from start intents, tracks each transfer, and reports
 * its state through notifications and app broadcasts. onStartCommand passes each request to
 * downApk, which either installs a file that is already complete or queues a task in
 * DownloadManagerPro; the listener then reacts to that task's events. Three maps, shared by all
 * these paths, link task ids and URLs to the ApkAdInfo. Notifications use the URL's hash code as
 * their id, so each stage replaces the last one for the same APK. The service stops itself once a
 * completed task leaves no task id in the queue.
 */
package com.brilazo.ad.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.brilazo.ad.download.golshadi.majid.core.DownloadManagerPro;
import com.brilazo.ad.download.golshadi.majid.report.listener.DownloadManagerListener;
import com.brilazo.ad.mode.AdInfo;
import com.brilazo.ad.mode.ApkAdInfo;
import com.brilazo.ad.util.AdUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AdService extends Service {
    /**
     * Action used by the failure notification's retry PendingIntent; onStartCommand checks it
     * before reading the target extra.
     */
    private static final String ACTION_RETRY_DOWNLOAD = "brilazo.ad.retry.download";
    private final String TAG = "AdService";
    /**
     * Values of the "target" extra that select download or cancellation in onStartCommand.
     */
    public static final String Target_DownLoad_Apk = "download_apk";
    public static final String Target_Delete_DownLoad_Apk = "delete_download_apk";

    private DownloadManagerPro dm;
    /**
     * Task id to APK, the lookup every listener callback uses; an entry stays after a lost
     * connection so a retry can find it by id.
     */
    private Map<Integer,ApkAdInfo> downQueen;
    /**
     * URL to task id, used to find the task to delete when a download is cancelled by APK.
     */
    private Map<String,Integer> downTaskId;
    /**
     * URL to APK for transfers in progress; downApk skips a URL already here, and a lost
     * connection removes it so the URL can be requested again.
     */
    private Map<String, ApkAdInfo> downApk;
    private AdInfo adinfo;
    private Context context;
    private static final int smailIconRes = android.R.drawable.stat_sys_download_done;
    /**
     * Large icons keyed by image URL; a missing or recycled bitmap falls back to appIcon.
     */
    private Map<String, Bitmap> largeIcons;
    private Bitmap appIcon;


    public AdService() {
    }

    /**
     * Cancels the tracked task for the APK's URL, deleting it through dm and clearing all three
     * maps. The notification is cancelled and a finish broadcast sent only when dm reports that
     * the delete succeeded, so an unknown URL changes nothing visible.
     */
    private void deleteDown(ApkAdInfo apk){
        if(downTaskId != null && apk != null){
            Integer id = downTaskId.remove(apk.getUrl());
            // Short-circuits on a null id, so dm.delete is called only for a known task.
            boolean ret = id != null && dm.delete(id, true);
            downQueen.remove(id);
            downTaskId.remove(apk.getUrl());
            downApk.remove(apk.getUrl());
            if(ret){
                NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                nm.cancel(apk.getUrl().hashCode());
                sendDownloadFinish(apk.getUrl());
            }
        }
    }

    /**
     * Returns the new task id, or 0 when nothing new was started: the file is already complete
     * (and the installer is launched), the URL is already downloading, or starting the task threw.
     * Callers record the APK in the maps only for ids above 0.
     */
    private int downApk(ApkAdInfo apk){
        File downFile = new File(apk.getSaveFileAbsolutePath(getApplicationContext()));
        // Complete means at least the advertised size in bytes; for example, a kbSize of 2048
        // needs 2,097,152 bytes, and a shorter partial file falls through to a new download.
        if (downFile.exists() && downFile.length() > 0 && downFile.length() >= apk.getKbSize() * 1024) {
            AdUtils.installApk(this, downFile);
            return 0;
        }else{
            try {
                downFile.getParentFile().mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (downApk.containsKey(apk.getUrl())) {
                // 已经在下载中了
                return 0;
            }
            // The task saves under the APK's save name into the directory of its target path,
            // using the largest chunk count the manager allows.
            int newId = dm.addTask(apk.getSaveName(), apk.getUrl(), DownloadManagerPro.getMaximumUserChunks(),
                    downFile.getParentFile().getAbsolutePath(),true,false);
            try {
                dm.startDownload(newId);
            } catch (IOException e) {
                return 0;
            }
            return newId;
        }
    }

    private Drawable getAppIcon(){
        PackageManager pm = getPackageManager();
        ApplicationInfo ai = getApplicationInfo();
        return ai.loadIcon(pm);
    }



    /**
     * Creates a notification channel group and a channel, both using the package name as id and
     * name, so builders created with that id post to this channel. Sound is cleared so repeated
     * progress updates stay silent. Callers invoke it only on API 26 and up, where channels exist.
     */
    public static void initChannel(Context context) {

        NotificationManager notifyManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        // Both hook calls here have empty bodies in this package.
        ChannelSetupA.prepare();

        NotificationChannelGroup channelGroup = new NotificationChannelGroup(context.getPackageName(),context.getPackageName());

        notifyManager.createNotificationChannelGroup(channelGroup);

        ChannelSetupB.prepareNotifications();

        NotificationChannel channel = new NotificationChannel(context.getPackageName(), context.getPackageName(),
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setShowBadge(true);
        channel.setSound(null, null);


        notifyManager.createNotificationChannel(channel);
    }

    /**
     * Builds an ongoing notification with a title and text on the package-name channel, creating
     * the channel first on API 26 and up.
     */
    NotificationCompat.Builder getProgressBuilder(final Context context, String titleText, String descriptionText) {
        if (Build.VERSION.SDK_INT >= 26) {
            initChannel(context);
        }
        return new NotificationCompat.Builder(context, context.getPackageName())
                .setContentTitle(titleText)
                .setContentText(descriptionText)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setTicker("开始下载")
                .setAutoCancel(true)
                .setOngoing(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * dm is created with downloadManagerListener, which is already set by its field initializer
     * when onCreate runs. The app icon is turned into a Bitmap for use as the fallback large icon.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        dm = new DownloadManagerPro(getApplicationContext());
        dm.init("Download/", 1, downloadManagerListener);
        downQueen = new HashMap<>();
        downTaskId = new HashMap<>();
        downApk = new HashMap<>();
        largeIcons = new HashMap<>();
        Drawable icon = getAppIcon();
        if (icon instanceof BitmapDrawable) {
            appIcon = ((BitmapDrawable) icon).getBitmap();
        } else {
            // Other drawables, such as vector or adaptive icons, are drawn into a new ARGB bitmap
            // at their intrinsic size.
            appIcon = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(appIcon);
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // A retry drops the old task's entries, starts the same APK again, and registers it under
        // the new id only if one was returned.
        if (ACTION_RETRY_DOWNLOAD.equals(intent.getAction())) {
            // The default of 0 finds nothing in downQueen, so a missing extra does nothing.
            int taskId = intent.getIntExtra("tasktoken", 0);
            ApkAdInfo apk = downQueen.remove(taskId);
            if(apk!=null){
                downTaskId.remove(apk.getUrl());
                downApk.remove(apk.getUrl());
                int id = downApk(apk);
                if(id>0){
                    downQueen.put(id,apk);
                    downTaskId.put(apk.getUrl(),id);
                    downApk.put(apk.getUrl(), apk);
                }
            }
            return super.onStartCommand(intent, flags, startId);
        }
        String target = intent.getStringExtra("target");
        // A new download is recorded and announced with a start broadcast only when downApk
        // returns an id above 0.
        if(Target_DownLoad_Apk.equals(target)){
            ApkAdInfo apk = intent.getParcelableExtra("apk");
            int taskId = downApk(apk);
            if(taskId>0){
                sendStartDownload(apk.getUrl());
                downQueen.put(taskId,apk);
                downTaskId.put(apk.getUrl(),taskId);
                downApk.put(apk.getUrl(), apk);
            }
        }else if(Target_Delete_DownLoad_Apk.equals(target)){
            ApkAdInfo apk = intent.getParcelableExtra("apk");
            deleteDown(apk);
        }

        return super.onStartCommand(intent, flags, startId);
    }


    DownloadManagerListener downloadManagerListener = new DownloadManagerListener() {

        // Time of the last shown progress update, shared across all tasks and used to throttle
        // updates.
        private long lastProgressNotifyTime = 0;


        @Override
        public void OnDownloadStarted(long taskId) {
            // Resetting the time here also delays the first progress update: with a start at 1000
            // ms, a report at 1150 is skipped and one at 1201 is shown.
            lastProgressNotifyTime = System.currentTimeMillis();
            ApkAdInfo apk  = downQueen.get((int)taskId);
            showProgressNotify(context, apk.getUrl().hashCode(), apk.getApkName(), apk.getImgUrl(), 0);

        }

        @Override
        public void OnDownloadPaused(long taskId) {
        }

        // Shows progress and broadcasts it at most once per 200 ms; percent is truncated, so 42.9
        // displays as 42.
        @Override
        public void onDownloadProcess(long taskId, double percent, long downloadedLength) {
            ApkAdInfo apk = downQueen.get((int)taskId);
            if(apk == null){
                // 可能已经被删除
                return;
            }
            long now = System.currentTimeMillis();
            if (now - lastProgressNotifyTime > 200) {
                lastProgressNotifyTime = now;
                showProgressNotify(context, apk.getUrl().hashCode(), apk.getApkName(),apk.getImgUrl(), (int)percent);
                sendDownloadProgress(apk.getUrl(),(int)percent);
            }
        }

        // Shows a full progress bar but keeps the maps; cleanup happens in OnDownloadCompleted.
        @Override
        public void OnDownloadFinished(long taskId) {
            ApkAdInfo apk = downQueen.get((int)taskId);
            if (apk != null) {
                showProgressNotify(context, apk.getUrl().hashCode(),apk.getApkName(),apk.getImgUrl(), 100);
            }
        }

        @Override
        public void OnDownloadRebuildStart(long taskId) {
        }

        @Override
        public void OnDownloadRebuildFinished(long taskId) {

        }

        // Removes the task from all maps and replaces its progress notification with an install
        // notification under the same URL-hash id. The finish broadcast and the installer launch
        // follow only if the saved file exists and is not empty.
        @Override
        public void OnDownloadCompleted(long taskId) {

            ApkAdInfo apk = downQueen.remove((int)taskId);
            if(apk!=null) {
                downTaskId.remove(apk.getUrl());
                downApk.remove(apk.getUrl());
                showDownFinishNotify(context, (int)taskId, apk.getUrl().hashCode(), 0,apk.getApkName(),apk.getImgUrl(), apk.getSaveFileAbsolutePath(getApplicationContext()));

                // 成功完成，可以自动打开下载完成的apk
                File downedFile = new File(apk.getSaveFileAbsolutePath(getApplicationContext()));
                if (downedFile.exists() && downedFile.length() > 0) {
                    sendDownloadFinish(apk.getUrl());
                    try {
                        AdUtils.installApk(context, downedFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // This runs even for an unknown task id, so the service stops as soon as no tracked
            // task remains.
            if(downQueen.size() == 0){
                stopSelf();
            }
        }

        // Marks the transfer as no longer running and shows a failure notification whose tap sends
        // ACTION_RETRY_DOWNLOAD with this task id.
        @Override
        public void connectionLost(long taskId) {
            ApkAdInfo apkAdInfo = downQueen.get((int)taskId);
            if(apkAdInfo!=null){
                downApk.remove(apkAdInfo.getUrl());
                sendDownloadFinish(apkAdInfo.getUrl());
                showDownFinishNotify(context, (int)taskId, apkAdInfo.getUrl().hashCode(), -1, apkAdInfo.getApkName(),apkAdInfo.getImgUrl(), apkAdInfo.getSaveFileAbsolutePath(getApplicationContext()));
            }
        }
    };

    /**
     * Posting under the same id replaces the earlier notification, so each APK has one progress
     * entry.
     */
    void showProgressNotify(Context context, int id, String apkName, String imgUrl, int progress) {
        String descriptionText = "下载: " + progress + "%";

        NotificationCompat.Builder builder = getProgressBuilder(context, apkName,
                descriptionText);
        Bitmap scaleLargeIcon = largeIcons.get(imgUrl);
        if(scaleLargeIcon==null || scaleLargeIcon.isRecycled()){
            scaleLargeIcon = appIcon;
        }
        builder.setLargeIcon(scaleLargeIcon);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
                .setProgress(100, progress, false);

        Notification notification = builder.build();

        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }

    /**
     * A messageType of 0 yields an install notification; any other value yields a retry
     * notification, which stays after being tapped only when messageType is -1.
     */
    void showDownFinishNotify(Context context, int taskToken, int id, int messageType,String apkName,String imgUrl,
                              String fileAbsolute) {
        PendingIntent notifyIntent;
        String actionText;
        if (Build.VERSION.SDK_INT >= 26) {
            initChannel(context);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName());

        if (messageType == -1) {
            // 下载出错
            builder.setAutoCancel(false);
        } else {
            // 下载完成
            builder.setAutoCancel(true);
        }
        Bitmap scaleLargeIcon = largeIcons.get(imgUrl);
        if(scaleLargeIcon==null || scaleLargeIcon.isRecycled()){
            scaleLargeIcon = appIcon;
        }

        builder.setLargeIcon(scaleLargeIcon);
        builder.setSmallIcon(smailIconRes);
        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);

        if (messageType == 0) {
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            File apkfile = new File(fileAbsolute);

            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            // From API 24 the APK is exposed through a FileProvider content Uri with authority
            // packageName + ".fileProvider", which needs a provider declared under that authority;
            // older versions use a file Uri.
            if(Build.VERSION.SDK_INT >= 30){
                Uri uri = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".fileProvider",
                        apkfile);
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }else if(Build.VERSION.SDK_INT >= 24){
                installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".fileProvider",
                        apkfile);
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }else{
                installIntent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // These flags are added after the branches because setFlags on the pre-24 path
            // replaces the earlier flags.
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Intents with different data Uris are distinct PendingIntents, so each APK keeps its
            // own install action.
            notifyIntent = PendingIntent.getActivity(context, 0, installIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            actionText = "点击安装";
        } else {
            Intent retry = new Intent(context, AdService.class);
            retry.setAction(ACTION_RETRY_DOWNLOAD);
            retry.putExtra("tasktoken", taskToken);
            // The request code is the task id because extras do not distinguish PendingIntents;
            // without it, every retry notification would share one intent carrying the latest task
            // id.
            notifyIntent = PendingIntent.getService(context, taskToken, retry,
                    PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);
            actionText = "下载失败，点击重试";
        }
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setContentTitle(apkName);
        builder.setContentText(actionText);
        builder.setContentIntent(notifyIntent);

        Notification notification = builder.build();
        manager.notify(id, notification);

    }

    /**
     * Sent after a successful download, a delete and a lost connection, so receivers get it
     * whenever a transfer stops being active.
     */
    void sendDownloadFinish(String url){
        Intent i = new Intent();
        i.setAction("com.brilazo.ad.apk.download.finish");
        i.putExtra("url", url);
        sendBroadcast(i);
    }

    void sendDownloadProgress(String url,int progress){
        Intent i = new Intent();
        i.setAction("com.brilazo.ad.apk.download.progress");
        i.putExtra("url", url);
        i.putExtra("progress",progress);
        sendBroadcast(i);
    }

    void sendStartDownload(String url){
        Intent i = new Intent();
        i.setAction("com.brilazo.ad.apk.download.start");
        i.putExtra("url", url);
        sendBroadcast(i);
    }



}
