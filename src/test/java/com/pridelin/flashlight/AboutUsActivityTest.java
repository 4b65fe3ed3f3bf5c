/*
 * Tests the About screen: its version label, its links, and the update check. The update check
 * reads an XML version feed, compares versions, then offers, forces or downloads an update. A
 * LocalServer serves a 20000-byte APK and one feed path per call. checkUpdate runs the screen's
 * own CheckUpdateTask against that server, holds the reply until the main looper has idled, then
 * pumps the looper until a toast or alert dialog appears. The download test follows an accepted
 * update through to the install intent, the cached file and the finished notification.
 */
package com.pridelin.flashlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.pridelin.flashlight.ctrl.AppUtils;
import com.pridelin.flashlight.ctrl.VersionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import config.ServerUrls;
import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {
    /**
     * Filled in setUp with the pattern i mod 256, so the downloaded file can be compared byte for
     * byte.
     */
    private static final byte[] APK = new byte[20000];
    private final Application app = RuntimeEnvironment.getApplication();
    private volatile CountDownLatch loadingShown;
    private LocalServer server;
    private AboutUsActivity activity;

    @Before
    public void setUp() throws Exception {
        // External storage is reported mounted so the APK can be written to the external cache
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) i;
        }
        server = new LocalServer().handle("/flashlight.apk", exchange -> LocalServer.send(exchange, 200, APK));
        activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Builds a Version element with Url, VersionName and forceupdate; the tests pass "1" for a
     * forced update and "0" for an optional one.
     */
    private static String feed(String versionName, String force, String url) {
        return "<Version><Url>" + url + "</Url><VersionName>" + versionName
                + "</VersionName><forceupdate>" + force + "</forceupdate></Version>";
    }

    /**
     * Runs the screen's own update check, asking the local server in place of the update server,
     * which answers once the loading dialog shows (a result that comes before it is dropped).
     */
    private void checkUpdate(int status, String xml) throws InterruptedException {
        // The status and the XML hash make the path unique per call, so a second check in the same
        // test, 200 then 404, gets its own handler.
        String path = "/flashlight" + status + xml.hashCode() + ".xml";
        server.handle(path, exchange -> {
            try {
                // Runs on the server's thread and waits up to 10 seconds for the latch, so the
                // reply cannot overtake the looper idle below.
                loadingShown.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            LocalServer.send(exchange, status, xml.getBytes("UTF-8"));
        });
        // A new latch for each check, set before execute because the handler reads this field when
        // the request arrives.
        loadingShown = new CountDownLatch(1);
        activity.new CheckUpdateTask(false) {
            @Override
            protected VersionInfo checkUpdate(String... params) {
                return AppUtils.getVersionInfo(activity, server.url(path));
            }
        }.execute(new String[]{""});
        // Idling runs the task's main-thread start-up work before the latch lets the server
        // answer.
        shadowOf(Looper.getMainLooper()).idle();
        loadingShown.countDown();
        // Polls up to 1000 times at 10 ms, about 10 seconds, idling the looper so the result is
        // delivered, and stops at the first toast or alert dialog.
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null
                && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void versionLinksAgreementAndBack() {
        assertEquals(" v1.0", ((TextView) activity.findViewById(R.id.version_id)).getText().toString());
        activity.findViewById(R.id.ipcheck_button).performClick();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://ipquery.example/app/", link.getDataString());
        activity.findViewById(R.id.about_us_agb_view).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ServerUrls.USER_AGREEMENT_URL, page.getStringExtra("url"));
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerVersionIsDownloadedWithANotificationAndOfferedForInstall() throws Exception {
        checkUpdate(200, feed("9.9", "0", server.url("/flashlight.apk")));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.update_dialog_message), shadowOf(dialog).getMessage().toString());
        // Accepting starts the download; the loop below waits about 10 seconds at most for the
        // install activity to be started.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent install = null;
        for (int i = 0; i < 1000 && install == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a content URI, and it must be saved as "flashlight" plus the
        // version name in the external cache directory.
        assertEquals("content", install.getData().getScheme());
        assertArrayEquals(APK, Files.readAllBytes(new File(app.getExternalCacheDir(), "flashlight9.9.apk").toPath()));
        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(nm).getAllNotifications().get(0);
        // The completion notification opens the same content URI as the install intent.
        assertEquals(install.getData(), shadowOf(done.contentIntent).getSavedIntent().getData());
    }

    @Test
    public void sameVersionIsNewestAndAFailedCheckIsTold() throws Exception {
        checkUpdate(200, feed("1.0", "0", server.url("/flashlight.apk")));
        assertEquals(app.getString(R.string.alread_newest), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Toasts are cleared so the toast read next comes from the second check.
        ShadowToast.reset();
        // A 404 with an empty body must report a failed check.
        checkUpdate(404, "");
        assertEquals(app.getString(R.string.update_check_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forcedUpdateRefusedClosesTheScreen() throws Exception {
        checkUpdate(200, feed("9.9", "1", server.url("/flashlight.apk")));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.update_dialog_message_force), shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        // Declining a forced update finishes the activity once the looper has run the dismissal.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void version1_10IsOfferedOver1_9() throws Exception {
        // The installed version becomes 1.9. Version 1.10 must still be offered, so the comparison
        // cannot treat the names as decimals or plain strings, which both rank 1.10 below 1.9.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        checkUpdate(200, feed("1.10", "0", server.url("/flashlight.apk")));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
