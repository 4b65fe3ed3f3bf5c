/*
 * Drives AdListActivity against a local server whose list endpoint serves two pages, three rows in
 * all, and records the page number of each request. Installed versions set in the constructor
 * decide each row's button: the fresh app is absent, the old one is older than the listed 2.0, and
 * the same one matches it. Row state then follows broadcasts for download progress, download
 * finish and package add. Taps on the button either start AdService with a download or delete
 * target, or ask for storage permission first.
 */
package com.brilazo.ad.adlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.brilazo.ad.AdListActivity;
import com.brilazo.ad.AdTesting;
import com.brilazo.ad.R;
import com.brilazo.ad.mode.ApkAdInfo;
import com.brilazo.ad.service.AdService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import testsupport.LocalServer;

/** The ad app list pages in from the server; each row installs, opens, upgrades or shows its download. */
@RunWith(RobolectricTestRunner.class)
public class AdListTest {
    private final LocalServer server;
    private final List<String> pages = Collections.synchronizedList(new ArrayList<>());
    /**
     * volatile since the server thread reads it; while it is set, every request gets a busy error.
     */
    private volatile boolean failing;

    public AdListTest() throws Exception {
        server = new LocalServer().redirect("ads.example").handle("/api/app/list", exchange -> {
            String body = read(exchange.getRequestBody());
            // The regex keeps only the digits after page= in the request body, so pages holds
            // entries like 1 and 2 in request order.
            pages.add(body.replaceAll(".*page=(\\d+).*", "$1"));
            // Page 1 carries two rows and page 2 one, with totalPage 2 in both, so a full load is
            // two requests and three rows.
            String answer = failing ? "{\"status\":false,\"code\":5,\"msg\":\"busy\"}"
                    : body.contains("page=1") ? page(1, row("com.example.fresh"), row("com.example.old"))
                    : page(2, row("com.example.same"));
            LocalServer.send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
        });
        // Installed before any activity is built, so the first list load already sees them.
        // Version 1.0 against the listed 2.0 calls for an upgrade, and 2.0 against 2.0 for opening
        // the app.
        AdTesting.install("com.example.old", "1.0");
        AdTesting.install("com.example.same", "2.0");
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }

    private static String row(String packageName) {
        // A size of 2048 shows as 2.00MB in the subtitle, that is 2048 divided by 1024 with two
        // decimals.
        return "{\"name\":\"" + packageName + "\",\"version\":\"2.0\",\"icon\":\"https://ads.example/icon.png\","
                + "\"down\":\"https://ads.example/" + packageName + ".apk\",\"packname\":\"" + packageName + "\","
                + "\"size\":2048,\"intro\":\"about " + packageName + "\"}";
    }

    private static String page(int page, String... rows) {
        return "{\"status\":true,\"code\":0,\"msg\":\"推荐\",\"data\":{\"page\":" + page + ",\"totalPage\":2,\"results\":["
                + String.join(",", rows) + "]}}";
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static String button(AdList list, int position) {
        // findViewHolderForAdapterPosition gives null for a row not yet laid out, so callers wait
        // for the row before reading its button.
        ApkItemViewHolder holder = (ApkItemViewHolder) list.findViewHolderForAdapterPosition(position);
        return holder.getBtnInstall().getText().toString();
    }

    @Test
    public void pagesInAndEachRowActsOnItsApp() {
        AdListActivity activity = Robolectric.buildActivity(AdListActivity.class).setup().get();
        // Granted up front so an install tap goes straight to the service.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AdListViewGroup group = activity.findViewById(R.id.adlist);
        AdList list = group.adList;
        // Waiting for the third row to be bound, not just counted, makes sure all three buttons
        // can be read.
        AdTesting.await(() -> list.mAdapter.getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        assertEquals("[1, 2]", pages.toString());
        assertEquals("推荐", group.tvTitle.getText().toString());
        assertEquals(activity.getString(R.string.install), button(list, 0));
        assertEquals(activity.getString(R.string.upgrade), button(list, 1));
        assertEquals(activity.getString(R.string.launcher), button(list, 2));
        ApkItemViewHolder first = (ApkItemViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("2.00MB", first.getTvSubtitle().getText().toString());

        String url = "https://ads.example/com.example.fresh.apk";
        // The progress broadcast is matched to a row by its url extra, here the first row's
        // download link.
        activity.sendBroadcast(new Intent("com.brilazo.ad.apk.download.progress").putExtra("url", url).putExtra("progress", 40));
        AdTesting.await(() -> first.getViewProgress().getVisibility() == View.VISIBLE);
        assertEquals("40%", first.getTvProgress().getText().toString());
        // While a download shows progress the button reads as cancel, and tapping it asks
        // AdService to delete the download.
        assertEquals(activity.getString(R.string.cancel_down), button(list, 0));
        first.getBtnInstall().performClick();
        Intent delete = shadowOf(activity).getNextStartedService();
        assertEquals(AdService.Target_Delete_DownLoad_Apk, delete.getStringExtra("target"));

        activity.sendBroadcast(new Intent("com.brilazo.ad.apk.download.finish").putExtra("url", url));
        AdTesting.await(() -> first.getViewProgress().getVisibility() == View.GONE);
        // After the finish broadcast the app is still not installed, so the button returns to
        // install, and a tap starts a new download carrying the row's ApkAdInfo.
        assertEquals(activity.getString(R.string.install), button(list, 0));
        first.getBtnInstall().performClick();
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(AdService.Target_DownLoad_Apk, download.getStringExtra("target"));
        assertEquals(url, ((ApkAdInfo) download.getParcelableExtra("apk")).getUrl());

        // The app is installed before the package add broadcast, so the row's button can turn to
        // launcher.
        AdTesting.install("com.example.fresh", "2.0");
        activity.sendBroadcast(new Intent("com.brilazo.ad.apk.package.add").putExtra("packageName", "com.example.fresh"));
        AdTesting.await(() -> activity.getString(R.string.launcher).equals(button(list, 0)));

        group.ivClose.performClick();
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void aGrantedStoragePermissionStartsTheWaitingDownload() {
        AdListActivity activity = Robolectric.buildActivity(AdListActivity.class).setup().get();
        AdList list = ((AdListViewGroup) activity.findViewById(R.id.adlist)).adList;
        AdTesting.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        ((ApkItemViewHolder) list.findViewHolderForAdapterPosition(0)).getBtnInstall().performClick();
        // Without the storage permission, the tap asks for it with request code 101 and starts
        // nothing yet.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(activity).getNextStartedService());

        // Answering with the same code 101 and a grant makes the waiting download for the tapped
        // row start.
        activity.onRequestPermissionsResult(101, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(AdService.Target_DownLoad_Apk, download.getStringExtra("target"));
        assertEquals("https://ads.example/com.example.fresh.apk", ((ApkAdInfo) download.getParcelableExtra("apk")).getUrl());
    }

    @Test
    public void aFailedLoadShowsTheMessageAndATapRetries() {
        failing = true;
        AdListActivity activity = Robolectric.buildActivity(AdListActivity.class).setup().get();
        AdListViewGroup group = activity.findViewById(R.id.adlist);
        TextView error = group.tvError;
        AdTesting.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("busy\n点击屏幕重试!", error.getText().toString());

        failing = false;
        error.performClick();
        AdTesting.await(() -> group.adList.mAdapter.getItemCount() == 3);
        assertEquals(View.GONE, error.getVisibility());
        // The failed first request, the retried page 1 and then page 2 give three requests in all.
        assertEquals("[1, 1, 2]", pages.toString());
    }

    @Test
    public void anInstalledVersionTenIsNewerThanTheListsTwo() {
        // Version 10.0 is newer than 2.0 when compared as numbers, though 10.0 sorts before 2.0 as
        // text; the row must read launcher.
        AdTesting.install("com.example.fresh", "10.0");
        AdListActivity activity = Robolectric.buildActivity(AdListActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AdList list = ((AdListViewGroup) activity.findViewById(R.id.adlist)).adList;
        AdTesting.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(activity.getString(R.string.launcher), button(list, 0));
        ((ApkItemViewHolder) list.findViewHolderForAdapterPosition(0)).getBtnInstall().performClick();
        // With the app already installed, a tap starts no download service.
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
