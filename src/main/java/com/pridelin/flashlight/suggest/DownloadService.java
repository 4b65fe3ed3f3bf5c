/*
 * Background service that downloads APK files, reports progress and hands finished files to the
 * system installer. Callers use the static helpers, which send intents whose action onStartCommand
 * dispatches to startDownload, installApk or cancelTask. The static tasks map, keyed by URL, holds
 * each running Ion future, so repeat requests are ignored and SuggestFragment can query
 * isDownloading. Progress flows from Ion callbacks through ProgressHandler and out as broadcasts.
 * Notifications for one download share an id taken from its URL's hash.
 */
package com.pridelin.flashlight.suggest;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.koushikdutta.async.future.Cancellable;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;
import com.pridelin.flashlight.YFlashLightActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class DownloadService extends Service {
	/**
	 * Files are written straight into a flashlight folder on external storage, so a download needs
	 * that storage mounted.
	 */
	public static final String downloadDir = Environment
	 .getExternalStorageDirectory() + File.separator + "flashlight"
			+ File.separator;

	public static String actionDownload = "ACTION_DOWNLOAD";
	public static String actionInstall = "ACTION_INSTALL";
	public static String actionCancel = "ACTION_CANCEL";
	public static String extraPath = "EXTRA_PATH";
	public static String extraName = "EXTRA_NAME";
	public static String extraUrl = "EXTRA_URL";
	public static String extraVcode = "EXTRA_VCODE";

	/**
	 * Maps each download URL to its running Future; it is recreated empty in onCreate and is null
	 * before the service first starts.
	 */
	static HashMap tasks;
	private NotificationCompat.Builder notificationBuilder = null;
	private NotificationManager notificationManager = null;
	private PendingIntent pendingIntent = null;
	ProgressHandler handler;
	
	public static Intent buildDownloadIntent(Context context, String url,
			String appName, int vcode) {
		Intent intent = new Intent();
		intent.setClass(context, DownloadService.class);
		intent.setAction(actionDownload);
		intent.putExtra(extraName, appName);
		intent.putExtra(extraUrl, url);
		intent.putExtra(extraVcode, vcode);
		return intent;
	}
	
	
    private void cancelNotification(int notifyId) {
        Context context = this.getApplicationContext();
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    	notificationManager.cancel(notifyId);
    }
    
	int progressTick;

	/**
	 * Called from onStartCommand; a URL already in tasks is ignored, and a finished APK for the
	 * same name and version code is installed instead of being fetched again.
	 */
	private void startDownload(final String name, final String url, int vcode) {
		final String key = url;
		if (tasks.containsKey(key)) {
			return;
		}
		if(!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)){
			Toast.makeText(getApplicationContext(), "请插入可用SD卡!", Toast.LENGTH_SHORT).show();
			return;
		}
		// The notification id comes from the URL's hash, so cancelTask can clear the same
		// notification from the URL alone.
		final int notifyId = key.hashCode();
		// Name and version code build both paths, e.g. name Foo and vcode 3 give Foo_3.tmp while
		// downloading and Foo_3.apk once done.
		final String downloadingPath = downloadDir + name + "_" + vcode + ".tmp";
		final String completePath = downloadDir + name + "_" + vcode + ".apk";
		final File downloadingFile = new File(downloadingPath);
		final File completeFile = new File(completePath);
		final long startTime = System.currentTimeMillis();
		// Stops a name that carries path segments such as .. from placing files outside
		// downloadDir.
		if (!isInsideDownloadDir(downloadingFile) || !isInsideDownloadDir(completeFile)) {
			Toast.makeText(getApplicationContext(),
					name + "下载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		completeFile.getParentFile().mkdir();
		if (completeFile.exists()) {
			// install
			startInstall(getApplicationContext(), completePath);
		} else {
			
			// A leftover partial file from an earlier attempt is removed so the write starts from
			// an empty file.
			downloadingFile.delete();
			
			Builders.Any.B builder = Ion.with(getApplicationContext()).load(url).noCache().progress(new ProgressCallback() {
				
				@Override
				public void onProgress(long received, long total) {
					if(total > 0){
						// Example: 512 of 2048 bytes received gives 51200 / 2048 = 25 percent; the
						// multiply is done in long arithmetic before the int cast.
						final int percent = (int) (received * 100 / total);
						if(received == 0){
							progressTick = 0;
						}
						// The notification is refreshed only on every 15th callback and a progress
						// broadcast sent on every 5th; a callback with zero bytes received
						// restarts the count before it is incremented.
						if(++progressTick % 15 == 0)
							showProgressNotification(name, notifyId, percent, startTime);
						if(progressTick % 5 == 0)
							handler.sendProgress(key, percent);						
					}
				}
			});			
			// Data goes to the .tmp file, so a .apk only appears after the rename on success.
			Future<File> downloading = builder.write(downloadingFile);
			downloading.setCallback(new FutureCallback<File>() {

				@Override
				public void onCompleted(Exception e, File result) {
					// Removed before either branch so that isDownloading is already false when the
					// list is told to redraw below.
					tasks.remove(key);
					if (e == null) {
						// rename
						downloadingFile.renameTo(completeFile);
						showCompleteNotification(name, notifyId, completePath);
						// startInstall routes back through this service, whose install action also
						// stops it once tasks is empty.
						startInstall(getApplicationContext(), completePath);
					} else {
						cancelNotification(notifyId);
						// notify failed
						Toast.makeText(getApplicationContext(),
								name + "下载失败", Toast.LENGTH_SHORT).show();
					}
					SuggestFragment.broadcastUpdate(getApplicationContext());
				}
			});

			// Registered after the callback is set; the update broadcast lets the list redraw the
			// row in its downloading state.
			tasks.put(key, downloading);
			SuggestFragment.broadcastUpdate(getApplicationContext());
		}
	}

	/**
	 * Compares canonical paths with a trailing separator, so a sibling folder such as flashlight2
	 * does not pass as inside; an IOException while resolving counts as outside.
	 */
	private static boolean isInsideDownloadDir(File file) {
		try {
			String base = new File(downloadDir).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Builds a fresh notification each time under the same notifyId, which replaces the previous
	 * one; tapping it opens YFlashLightActivity.
	 */
	private void showProgressNotification(String name, int notifyId, int progress, long when) {
		Context context = this.getApplicationContext();
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, YFlashLightActivity.class);
        pendingIntent = PendingIntent.getActivity(context, 0,
        		notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder
        .setContentIntent(pendingIntent)
        .setSmallIcon(android.R.drawable.stat_sys_download)
        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.stat_sys_download))
        .setTicker(name + "正在下载中")
        .setWhen(when)
        .setAutoCancel(true)
        .setContentTitle(name)
        .setContentText("下载进度。。。" + progress + "%");
        Notification notification = notificationBuilder.build();
        notificationManager.notify(notifyId, notification);

	}
	
	/**
	 * Tapping this notification sends the install action back to the service; notifyId as the
	 * request code gives one PendingIntent per download, and FLAG_UPDATE_CURRENT refreshes its
	 * path extra.
	 */
	private void showCompleteNotification(String name, int notifyId, String path) {
		Context context = this.getApplicationContext();
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent();
		notificationIntent.setClass(context, DownloadService.class);
		notificationIntent.setAction(DownloadService.actionInstall);
		notificationIntent.putExtra(DownloadService.extraPath, path);
        pendingIntent = PendingIntent.getService(context, notifyId,
        		notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder
        .setContentIntent(pendingIntent)
        .setSmallIcon(android.R.drawable.stat_sys_download_done)
        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.stat_sys_download))
        .setTicker(name + "下载完成")
        .setWhen(System.currentTimeMillis())
        .setAutoCancel(true)
        .setContentTitle(name)
        .setContentText("下载完成，点击安装");
        Notification notification = notificationBuilder.build();
        notificationManager.notify(notifyId, notification);
	}

	public static void startDownloadTask(Context context, String url, String appName,
			int vcode) {
		context.startService(buildDownloadIntent(context, url, appName, vcode));
	}

	/**
	 * Sends the install action to this service, which opens the installer and calls stopSelf when
	 * no download is running.
	 */
	public static void startInstall(Context context, String filePath) {
		Intent intent = new Intent();
		intent.setClass(context, DownloadService.class);
		intent.setAction(DownloadService.actionInstall);
		intent.putExtra(DownloadService.extraPath, filePath);
		context.startService(intent);
	}

	/**
	 * Tries the package installer activity by its explicit component first; if that start throws,
	 * a generic ACTION_VIEW for the APK's file URI is used.
	 */
	public static void installApk(Context context, String filePath) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri intentUri = Uri.fromFile(new File(filePath));

		intent.setDataAndType(intentUri,
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Intent installerIntent = new Intent();
		installerIntent.setClassName("com.android.packageinstaller",
				"com.android.packageinstaller.PackageInstallerActivity");
		installerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installerIntent.setDataAndType(intentUri,
				"application/vnd.android.package-archive");
		try {
			context.startActivity(installerIntent);

		} catch (Exception e) {
			try {
				context.startActivity(intent);
			} catch (Exception e2) {
				context.startActivity(intent);
			}
		}

	}

	/**
	 * A null tasks map means the service has not been created yet, so nothing can be downloading.
	 */
	public static boolean isDownloading(String url) {
		if(tasks == null){
			return false;
		}
		return tasks.containsKey(url);
	}

	public static void cancelDownload(Context context, String url) {
		Intent intent = new Intent();
		intent.setClass(context, DownloadService.class);
		intent.setAction(DownloadService.actionCancel);
		intent.putExtra(DownloadService.extraUrl, url);
		context.startService(intent);
	}
	
	/**
	 * Cancels the future if one is registered and clears the notification either way; a null tasks
	 * map makes this a no-op.
	 */
	private void cancelTask(String url) {
		if (tasks != null) {
			Cancellable future = (Future) tasks.get(url);
			if(future != null){
				future.cancel();
			}
			cancelNotification(url.hashCode());
			tasks.remove(url);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		tasks = new HashMap();
		handler = new ProgressHandler();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system can pass a null intent when it restarts the service, and then there is no
		// action to dispatch.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		final String action = intent.getAction();
		if (actionDownload.equals(action)) {
			final String url = intent.getStringExtra(extraUrl);
			final String appName = intent.getStringExtra(extraName);
			final int vcode = intent.getIntExtra(extraVcode, 1);
			startDownload(appName, url, vcode);
		} else if (actionInstall.equals(action)) {
			final String path = intent.getStringExtra(DownloadService.extraPath);
			if (!TextUtils.isEmpty(path)) {
				installApk(this.getApplicationContext(), path);
			}
			// The service stops itself only after an install request, and only with no downloads
			// in flight.
			if(tasks.size() == 0){
				stopSelf();
			}
		} else if (actionCancel.equals(action)) {
			cancelTask(intent.getStringExtra(extraUrl));
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	

	/**
	 * Created in onCreate, this Handler binds to the main looper, so progress broadcasts go out
	 * from the main thread whatever thread Ion calls onProgress on.
	 */
	private  class ProgressHandler extends Handler {
		public void sendProgress(String url, int percent){
			Message msg = new Message();
			msg.obj = url;
			msg.arg1 = percent;
			msg.what = 101;
			this.sendMessage(msg);
		}
	    @Override

	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        if(msg.what == 101){
	        	SuggestFragment.broadcastProgress(getApplicationContext(),new ProgressInfo(msg.obj.toString(), msg.arg1));
	        }
	    }
	}
}
