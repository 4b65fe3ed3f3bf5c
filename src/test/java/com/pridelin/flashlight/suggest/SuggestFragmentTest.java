/*
 * Tests SuggestFragment, which lists apps from a paged JSON feed fetched with Ion, against a local
 * server. show builds a FragmentActivity and adds a fragment whose URL template holds a %d page
 * number, so the pages are /apps/1, /apps/2 and so on; page builds the JSON body of one page. Ion
 * delivers its answers on the main thread, so tests call waitForIon before reading the adapter or
 * rows. The later tests cover row actions: launching installed apps, starting DownloadService, and
 * the progress and cancel state of a running download.
 */
package com.pridelin.flashlight.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.koushikdutta.ion.Ion;
import com.pridelin.flashlight.R;
import com.pridelin.flashlight.ctrl.AppUtils;
import com.pridelin.flashlight.ctrl.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SuggestFragmentTest {
    private LocalServer server;
    private FragmentActivity activity;
    private SuggestFragment fragment;
    private XListView list;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Builds one feed page in which each name becomes an item with package com.example.<name>,
     * version 1.0, versioncode 3, an empty icon and a URL ending in <name>.apk. For example,
     * page(1, 2, "alpha") gives totalpage 2, current 1 and a data array holding one item.
     */
    static String page(int current, int total, String... names) {
        StringBuilder data = new StringBuilder();
        for (String name : names) {
            // A comma goes before every item except the first.
            if (data.length() > 0) data.append(',');
            data.append("{\"name\":\"").append(name).append("\",\"packagename\":\"com.example.").append(name)
                    .append("\",\"version\":\"1.0\",\"versioncode\":3,\"icon\":\"\",\"url\":\"http://127.0.0.1:1/")
                    .append(name).append(".apk\",\"summary\":\"about ").append(name).append("\"}");
        }
        return "{\"totalpage\":" + total + ",\"current\":" + current + ",\"data\":[" + data + "]}";
    }

    /** Lets the main thread run until done holds (Ion answers on it), for at most 20 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Returns either when done holds or after 20 s without failing, so callers must assert the
        // outcome themselves.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Lets the main thread run until Ion has answered every request of the activity: Ion completes
     * a request on the main thread, so its answer is bound once none is pending. No clock is read.
     */
    private void waitForIon() throws InterruptedException {
        long end = System.currentTimeMillis() + 120000;
        while (Ion.getDefault(activity).getPendingRequestCount(activity) > 0) {
            // The limit is checked on each pass, so a request still pending after 120 s fails the
            // test with this message.
            assertTrue("Ion's request never finished", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void show() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment fills the %d with the page number, so its first refresh asks for /apps/1.
        fragment = SuggestFragment.newInstance(server.url("/apps/%d"));
        // commitNow attaches the fragment and creates its views synchronously, so the list can be
        // looked up right away.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        list = activity.findViewById(R.id.lstv_suggest);
    }

    private void refreshAndWait(int rows) throws InterruptedException {
        fragment.refresh();
        waitForIon();
        // After the wait, the adapter count equals the number of items in the pages that were
        // answered.
        assertEquals(rows, fragment.adapter.getCount());
    }

    /** The row of the given item, once the list has laid it out (child 0 is the pull header). */
    private View row(int item) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(item + 1);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void refreshShowsTheServersPageAndKeepsItForNextTime() throws Exception {
        server.respond("/apps/1", 200, page(1, 2, "alpha", "beta"));
        show();
        // Page 1 of 2 with two items. Neither package is installed, so the second row shows the
        // name, the prefixed version, the summary and the download label.
        refreshAndWait(2);
        assertEquals(View.VISIBLE, list.getVisibility());
        View second = row(1);
        assertEquals("beta", text(second, R.id.tv_item_app_name));
        assertEquals("版本 1.0", text(second, R.id.tv_item_app_version));
        assertEquals("about beta", text(second, R.id.tv_item_app_summary));
        assertEquals("下载", text(second, R.id.btn_item_app_action));

        // The page is cached under its URL and shown again at once, before any request.
        assertFalse(AppUtils.getStringPref(activity, server.url("/apps/%d"), "").isEmpty());
        // A second show displays the cached page at once: two items are there before any refresh
        // or wait.
        show();
        assertEquals(2, fragment.adapter.getCount());
        assertEquals("alpha", text(row(0), R.id.tv_item_app_name));
    }

    @Test
    public void theFooterLoadsTheNextPageUntilTheLast() throws Exception {
        server.respond("/apps/1", 200, page(1, 2, "alpha"));
        server.respond("/apps/2", 200, page(2, 2, "beta", "gamma"));
        show();
        refreshAndWait(1);
        // The footer is the list's last child. Clicking it requests page 2, and performClick
        // returns true because a click listener ran.
        assertTrue(list.getChildAt(list.getChildCount() - 1).performClick());
        waitForIon();
        assertEquals("gamma", text(row(2), R.id.tv_item_app_name));
        // The last page is in: the footer asks for no more.
        assertFalse(list.getChildAt(list.getChildCount() - 1).performClick());
    }

    @Test
    public void aFailedFirstLoadOffersRetry() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        server.handle("/apps/1", exchange -> {
            // The first call gets a body that is not JSON and later calls get a valid one-item
            // page, so the same path fails once and then succeeds.
            byte[] body = calls.incrementAndGet() == 1 ? "not json".getBytes() : page(1, 1, "alpha").getBytes();
            LocalServer.send(exchange, 200, body);
        });
        show();
        fragment.refresh();
        waitForIon();
        View empty = activity.findViewById(R.id.pnl_empty);
        // The failed first load shows the empty panel and hides both the list and the loading
        // spinner.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loadding).getVisibility());

        // Retry asks for page 1 again, which now answers, so the list takes the empty panel's
        // place.
        activity.findViewById(R.id.btn_empty_retry).performClick();
        waitForIon();
        assertEquals(1, fragment.adapter.getCount());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /**
     * Registers a package with the given versionCode in the shadow package manager, plus a
     * launcher activity for it. The fragment can then look up the installed version and also
     * resolve a launch intent.
     */
    private void install(String packageName, int versionCode) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    @Test
    public void rowsLaunchInstalledAppsAndDownloadTheOthers() throws Exception {
        // alpha is installed at the feed's versioncode 3, while beta is installed at 2.
        install("com.example.alpha", 3);
        install("com.example.beta", 2);
        server.respond("/apps/1", 200, page(1, 1, "alpha", "beta"));
        show();
        refreshAndWait(2);
        Application app = RuntimeEnvironment.getApplication();

        View installed = row(0);
        // A row whose version matches shows the launch label, and tapping its panel starts that
        // package.
        assertEquals("启动", text(installed, R.id.btn_item_app_action));
        installed.findViewById(R.id.pnl_item_intent).performClick();
        assertEquals("com.example.alpha", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // Another version installed counts as not installed: the row downloads.
        View other = row(1);
        assertEquals("下载", text(other, R.id.btn_item_app_action));
        // The download intent carries the item's url, name and versioncode as extras.
        other.findViewById(R.id.pnl_item_intent).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.actionDownload, download.getAction());
        assertEquals("http://127.0.0.1:1/beta.apk", download.getStringExtra(DownloadService.extraUrl));
        assertEquals("beta", download.getStringExtra(DownloadService.extraName));
        assertEquals(3, download.getIntExtra(DownloadService.extraVcode, 0));
    }

    @Test
    public void aDownloadingRowShowsProgressAndCancels() throws Exception {
        String url = "http://127.0.0.1:1/beta.apk";
        server.respond("/apps/1", 200, page(1, 1, "beta"));
        show();
        // Seeding the static tasks map with an unfinished future for the URL makes the row treat
        // it as a running download without any network. The finally block resets the map to null
        // so later tests start with no tasks.
        DownloadService.tasks = new HashMap();
        DownloadService.tasks.put(url, new com.koushikdutta.async.future.SimpleFuture<Object>());
        try {
            refreshAndWait(1);
            View downloading = row(0);
            // A downloading row hides the action button and shows the cancel button.
            assertEquals(View.GONE, downloading.findViewById(R.id.btn_item_app_action).getVisibility());
            assertEquals(View.VISIBLE, downloading.findViewById(R.id.btn_item_app_cancel).getVisibility());

            // A 40 percent progress broadcast is delivered through the looper and then shows on
            // the bar and as the text 40%.
            SuggestFragment.broadcastProgress(activity, new ProgressInfo(url, 40));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(40, ((ProgressBar) downloading.findViewById(R.id.pb_item_app)).getProgress());
            assertEquals("40%", text(downloading, R.id.tv_item_progress));

            // Cancel shows a toast, starts the service with a cancel intent for this URL and
            // returns the row to its download state.
            downloading.findViewById(R.id.btn_item_app_cancel).performClick();
            assertEquals("取消下载", ShadowToast.getTextOfLatestToast());
            Intent cancel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(DownloadService.actionCancel, cancel.getAction());
            assertEquals(url, cancel.getStringExtra(DownloadService.extraUrl));
            Button action = downloading.findViewById(R.id.btn_item_app_action);
            assertEquals(View.VISIBLE, action.getVisibility());
            assertEquals("下载", action.getText().toString());
            assertEquals(View.GONE, downloading.findViewById(R.id.pb_item_app).getVisibility());
        } finally {
            DownloadService.tasks = null;
        }
    }
}
