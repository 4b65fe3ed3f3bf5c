/*
 * Starts AdService with command intents that carry a target and a parcelable ApkAdInfo, while a
 * local server takes over the ad host. On that server, /app.apk returns 300 KB at once and
 * /slow.apk sends 1000 bytes then waits for the release latch. Tests read the service's side
 * effects through Robolectric shadows: sent broadcasts, notifications keyed by the APK url's
 * hashCode, started activities and the saved file. One test downloads to the end and one deletes a
 * download under way. The others cover a delete with nothing running, a url that cannot start, two
 * failing downloads and an adaptive launcher icon.
 */
package com.brilazo.ad.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.brilazo.ad.AdTesting;
import com.brilazo.ad.mode.ApkAdInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import testsupport.LocalServer;

/** AdService downloads the APK with progress notifications, offers it for install, or drops it. */
@RunWith(RobolectricTestRunner.class)
public class AdServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] apkBytes = new byte[300 * 1024];
    private final CountDownLatch release = new CountDownLatch(1);
    private final LocalServer server;

    public AdServiceTest() throws Exception {
        // Every byte is 7, so comparing the saved file with apkBytes shows whether all 300 KB
        // arrived.
        Arrays.fill(apkBytes, (byte) 7);
        server = new LocalServer().redirect("ads.example").handle("/app.apk", exchange -> LocalServer.send(exchange, 200, apkBytes))
                .handle("/slow.apk", AdTesting.stalling(apkBytes, release));
    }

    @After
    public void tearDown() {
        release.countDown();
        server.close();
    }

    private static ApkAdInfo apk(String url) {
        ApkAdInfo apk = new ApkAdInfo();
        apk.setApkName("Fresh");
        apk.setPackageName("com.example.fresh");
        apk.setVersionName("2.0");
        apk.setUrl(url);
        return apk;
    }

    private static Intent command(String target, ApkAdInfo apk) {
        return new Intent(RuntimeEnvironment.getApplication(), AdService.class).putExtra("target", target).putExtra("apk", apk);
    }

    /**
     * True if any broadcast sent so far in the test has this action.
     */
    private boolean broadcast(String action) {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    @Test
    public void downloadsNotifiesAndOffersTheInstall() throws Exception {
        ApkAdInfo apk = apk("https://ads.example/app.apk");
        ServiceController<AdService> controller = Robolectric.buildService(AdService.class,
                command(AdService.Target_DownLoad_Apk, apk)).create().startCommand(0, 1);
        // The start broadcast is checked right after startCommand, without waiting, so it must be
        // sent while the command is handled.
        assertTrue(broadcast("com.brilazo.ad.apk.download.start"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The checks after this wait expect the download to have finished by the time the install
        // screen is started.
        AdTesting.await(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a content URI, not a file URI.
        assertEquals("content", install.getData().getScheme());
        File saved = new File(apk.getSaveFileAbsolutePath(app));
        assertTrue(Arrays.equals(apkBytes, Files.readAllBytes(saved.toPath())));
        assertTrue(broadcast("com.brilazo.ad.apk.download.finish"));
        // The finished notification reuses the url's hashCode as its id and names the app by its
        // apk name.
        Notification done = shadowOf(nm).getNotification(apk.getUrl().hashCode());
        assertEquals("点击安装", shadowOf(done).getContentText().toString());
        assertEquals("Fresh", shadowOf(done).getContentTitle().toString());
        // After the download, the service must have stopped itself.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void deletingARunningDownloadDropsItsNotificationAndFile() {
        ApkAdInfo apk = apk("https://ads.example/slow.apk");
        ServiceController<AdService> controller = Robolectric.buildService(AdService.class,
                command(AdService.Target_DownLoad_Apk, apk)).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AdTesting.await(() -> shadowOf(nm).getNotification(apk.getUrl().hashCode()) != null);
        Notification progress = shadowOf(nm).getNotification(apk.getUrl().hashCode());
        assertNotNull(progress);
        // While the download runs its notification is ongoing, so the user cannot swipe it away.
        assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        AdTesting.await(() -> new File(apk.getSaveFileAbsolutePath(app)).exists());

        // The delete command goes to the same service instance as a second start, id 2.
        controller.withIntent(command(AdService.Target_Delete_DownLoad_Apk, apk)).startCommand(0, 2);
        // The notification is gone and the finish broadcast is sent as soon as the delete command
        // returns. The partial file is removed later, hence the wait.
        assertNull(shadowOf(nm).getNotification(apk.getUrl().hashCode()));
        assertTrue(broadcast("com.brilazo.ad.apk.download.finish"));
        AdTesting.await(() -> !new File(apk.getSaveFileAbsolutePath(app)).exists());
    }

    @Test
    public void startsWithAnAdaptiveLauncherIcon() {
        Bitmap layer = Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888);
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(app.getPackageName(),
                new AdaptiveIconDrawable(new BitmapDrawable(app.getResources(), layer), null));
        assertNotNull(Robolectric.buildService(AdService.class).create().get());
    }

    @Test
    public void deletingAnUnknownDownloadIsIgnored() {
        Robolectric.buildService(AdService.class, command(AdService.Target_Delete_DownLoad_Apk,
                apk("https://ads.example/app.apk"))).create().startCommand(0, 1);
        // Deleting a url that never started sends no finish broadcast.
        assertFalse(broadcast("com.brilazo.ad.apk.download.finish"));
    }

    @Test
    public void aDownloadThatCannotStartIsNotAnnounced() {
        // A url with no scheme; the service must not announce a start for it.
        Robolectric.buildService(AdService.class, command(AdService.Target_DownLoad_Apk, apk("ads.example/app.apk")))
                .create().startCommand(0, 1);
        assertFalse(broadcast("com.brilazo.ad.apk.download.start"));
    }

    @Test
    public void eachFailedDownloadRetriesItsOwnTask() {
        ApkAdInfo first = apk("https://ads.example/gone1.apk");
        ApkAdInfo second = apk("https://ads.example/gone2.apk");
        second.setPackageName("com.example.other");
        Robolectric.buildService(AdService.class, command(AdService.Target_DownLoad_Apk, first)).create().startCommand(0, 1)
                .withIntent(command(AdService.Target_DownLoad_Apk, second)).startCommand(0, 2);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each failed download gets its own notification with the retry text, two in all.
        AdTesting.await(() -> shadowOf(nm).getAllNotifications().stream()
                .filter(n -> "下载失败，点击重试".equals(shadowOf(n).getContentText().toString())).count() == 2);
        Notification retry = shadowOf(nm).getNotification(first.getUrl().hashCode());
        // The first download's retry intent carries tasktoken 1, tying that notification to the
        // first task rather than the latest.
        assertEquals(1, shadowOf(retry.contentIntent).getSavedIntent().getIntExtra("tasktoken", 0));
    }
}
