/*
 * Tests DownloadService against a local HTTP server: starting a download, the finished file and
 * its notification, installing, failing, cancelling and missing storage. Each test starts the
 * service with buildDownloadIntent and version code 7. It then polls with
 * SuggestFragmentTest.waitFor, which idles the main looper, until isDownloading turns false. Files
 * land under DownloadService.downloadDir as name_7.apk, and notifications are looked up by the
 * URL's hashCode. tearDown releases the latch first, so that a blocked slow handler can return
 * before the server closes.
 */
package com.pridelin.flashlight.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private LocalServer server;
    private Application app;
    private NotificationManager notifications;
    /**
     * Keeps the slow handler in cancelStopsARunningDownload open until tearDown counts it down;
     * its 20 s await bounds the wait if that never happens.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Storage is mounted for every test; noStorageMeansNoDownload overrides this.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        release.countDown();
        server.close();
    }

    private ServiceController<DownloadService> start(String url, String name) {
        Intent intent = DownloadService.buildDownloadIntent(app, url, name, 7);
        // create and then startCommand with flags 0 and start id 1 run the intent as the first
        // start; later commands in a test use id 2.
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    /** An APK body written in many small pieces, so that progress is reported along the way. */
    private void serveApk(String path, byte[] body) {
        server.handle(path, exchange -> {
            // The full length is declared before any bytes are written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // The body goes out in 1 KB pieces with a 2 ms pause after each. A 100 KB body
                // thus becomes 100 pieces spread over at least 200 ms.
                for (int i = 0; i < body.length; i += 1024) {
                    out.write(body, i, Math.min(1024, body.length - i));
                    out.flush();
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        // An interrupt stops writing and ends the answer early.
                        return;
                    }
                }
            }
        });
    }

    @Test
    public void downloadsTheApkWithProgressThenOffersInstall() throws Exception {
        // The body is all zeros except one marked byte at offset 12345, so the test can confirm
        // the saved file holds the served bytes in place.
        byte[] body = new byte[100 * 1024];
        body[12345] = 42;
        serveApk("/game.apk", body);
        String url = server.url("/game.apk");
        ServiceController<DownloadService> controller = start(url, "Game");
        // The task is registered by the time startCommand returns, before the body has arrived.
        assertTrue(DownloadService.isDownloading(url));
        SuggestFragmentTest.waitFor(() -> !DownloadService.isDownloading(url));

        File apk = new File(DownloadService.downloadDir + "Game_7.apk");
        assertTrue(apk.exists());
        assertEquals(42, Files.readAllBytes(apk.toPath())[12345]);
        // No .tmp file is left next to the finished .apk.
        assertFalse(new File(DownloadService.downloadDir + "Game_7.tmp").exists());
        // The completion notification is found under url.hashCode() and carries the finished text.
        assertEquals("下载完成，点击安装", shadowOf(shadowOf(notifications).getNotification(url.hashCode()))
                .getContentText().toString());
        boolean progressSent = false;
        // Each matching progress broadcast overwrites progressSent, so the last one decides it.
        // That broadcast must name this URL and a percent above 0.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("ACTION_MSG_PROGRESS".equals(sent.getAction())) {
                ProgressInfo info = sent.getParcelableExtra("EXTRA_PROGRESS");
                progressSent = url.equals(info.name) && info.percent > 0;
            }
        }
        assertTrue(progressSent);

        // The finished download asks the service to install the file: the package installer opens.
        Intent install = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.actionInstall, install.getAction());
        // The install intent goes back into the same service instance with start id 2. It should
        // open the package installer with the APK MIME type and the file's path.
        controller.withIntent(install).startCommand(0, 2);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getPath(), installer.getData().getPath());
    }

    @Test
    public void eachFinishedNotificationInstallsItsOwnFile() throws Exception {
        String[] urls = {server.url("/a.apk"), server.url("/b.apk")};
        for (int i = 0; i < 2; i++) {
            String url = urls[i];
            // The server path is the part of the URL from the last slash on, for example /a.apk.
            serveApk(url.substring(url.lastIndexOf('/')), new byte[1024]);
            start(url, "App" + i);
            // The downloads run one after another, so both have finished before their
            // notifications are checked.
            SuggestFragmentTest.waitFor(() -> !DownloadService.isDownloading(url));
        }
        for (int i = 0; i < 2; i++) {
            // Each notification's tap intent carries its own file path in extraPath, so two
            // finished downloads never point at the same install target.
            PendingIntent tap = shadowOf(notifications).getNotification(urls[i].hashCode()).contentIntent;
            assertEquals(DownloadService.downloadDir + "App" + i + "_7.apk",
                    shadowOf(tap).getSavedIntent().getStringExtra(DownloadService.extraPath));
        }
    }

    @Test
    public void aFinishedApkIsInstalledWithoutDownloading() throws Exception {
        // A file already sits at the target name for version 7, so starting the service should
        // skip the network and go straight to install.
        File apk = new File(DownloadService.downloadDir + "Done_7.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {1});
        start(server.url("/none.apk"), "Done");
        assertFalse(DownloadService.isDownloading(server.url("/none.apk")));
        // The existing file's path is handed on in the next service start.
        assertEquals(apk.getPath(), shadowOf(app).getNextStartedService().getStringExtra(DownloadService.extraPath));
    }

    @Test
    public void aFailedDownloadSaysSoAndLeavesNoTask() throws Exception {
        // The test expects a request to this URL to fail.
        String url = "http://127.0.0.1:1/gone.apk";
        start(url, "Gone");
        SuggestFragmentTest.waitFor(() -> !DownloadService.isDownloading(url));
        assertFalse(DownloadService.isDownloading(url));
        // A failure shows a toast of the app name followed by the failure text, posts no
        // notification and leaves no APK behind.
        assertEquals("Gone下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(notifications).getNotification(url.hashCode()));
        assertFalse(new File(DownloadService.downloadDir + "Gone_7.apk").exists());
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        server.handle("/slow.apk", exchange -> {
            // Declares 1 MB (1 << 20 bytes) but sends only 1 KB and then blocks, so the download
            // stays in progress until it is cancelled.
            exchange.sendResponseHeaders(200, 1 << 20);
            exchange.getResponseBody().write(new byte[1024]);
            exchange.getResponseBody().flush();
            try {
                release.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // ends the answer
            }
            exchange.close();
        });
        String url = server.url("/slow.apk");
        ServiceController<DownloadService> controller = start(url, "Slow");
        assertTrue(DownloadService.isDownloading(url));
        // cancelDownload only starts the service with a cancel intent. The test delivers that
        // intent itself with start id 2, after which both the task and the notification are gone.
        DownloadService.cancelDownload(app, url);
        Intent cancel = shadowOf(app).getNextStartedService();
        controller.withIntent(cancel).startCommand(0, 2);
        assertFalse(DownloadService.isDownloading(url));
        assertNull(shadowOf(notifications).getNotification(url.hashCode()));
    }

    @Test
    public void noStorageMeansNoDownload() {
        // With storage removed, the service starts no task and shows its storage toast instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        String url = server.url("/x.apk");
        start(url, "X");
        assertFalse(DownloadService.isDownloading(url));
        assertEquals("请插入可用SD卡!", ShadowToast.getTextOfLatestToast());
    }
}
