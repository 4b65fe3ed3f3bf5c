/*
 * Robolectric tests for BannerAdView, with the host ads.example redirected to a LocalServer. The
 * constructor marks one package as installed. It then has the random-ad endpoint answer with two
 * entries, the installed one first, so the banner's pick shows that installed apps are passed
 * over. The tests check the chosen ad, the download started by a tap, the close child, the cache
 * key the answer is stored under, and parsing of good, failed and malformed answers.
 */
package com.brilazo.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.brilazo.ad.AdManager;
import com.brilazo.ad.AdTesting;
import com.brilazo.ad.mode.ApkAdInfo;
import com.brilazo.ad.service.AdService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testsupport.LocalServer;

/** The banner picks an app that isn't installed, downloads it on a tap, hides on close. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {
    private final LocalServer server;

    public BannerAdViewTest() throws Exception {
        // Registered before any test runs, so the banner sees com.example.installed as present
        // when it filters the server's list.
        AdTesting.install("com.example.installed", "2.0");
        server = new LocalServer().redirect("ads.example").respond("/sdk/index/randomad/", 200,
                AdTesting.ads(AdTesting.ad("com.example.installed"), AdTesting.ad("com.example.fresh")));
    }

    @After
    public void tearDown() {
        // Each test instance builds its own server, so each one is closed after its test.
        server.close();
    }

    @Test
    public void showsAnAppNotInstalledAndDownloadsItOnTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Storage read permission is granted before the banner is attached to the content frame.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        BannerAdView banner = new BannerAdView(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(banner);
        // The banner loads its ad in the background, so the test polls until it turns visible
        // rather than asserting at once.
        AdTesting.await(() -> banner.getVisibility() == View.VISIBLE);
        ApkAdInfo shown = (ApkAdInfo) banner.adInfo;
        assertEquals("com.example.fresh", shown.getPackageName());
        assertEquals("https://ads.example/bottom.png", shown.getImgUrl());

        // A tap hides the banner and starts AdService with the download target and the chosen
        // ApkAdInfo as the parcelable extra "apk".
        banner.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(AdService.class.getName(), service.getComponent().getClassName());
        assertEquals(AdService.Target_DownLoad_Apk, service.getStringExtra("target"));
        ApkAdInfo apk = service.getParcelableExtra("apk");
        assertEquals("https://ads.example/com.example.fresh.apk", apk.getUrl());

        // Made visible again so the close child at index 1 is shown to hide the banner by itself.
        banner.setVisibility(View.VISIBLE);
        banner.getChildAt(1).performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void theAnswerIsCachedAsTheBannersNotTheDialogs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A dialog entry is seeded first, and it must still read "dialog ads" after the banner's
        // fetch, so the banner writes only under "banner".
        AdManager.cacheAdJson(activity, "dialog", "dialog ads");
        new BannerAdView(activity);
        AdTesting.await(() -> !AdManager.getCacheAdJson(activity, "banner").isEmpty());
        assertEquals("dialog ads", AdManager.getCacheAdJson(activity, "dialog"));
    }

    @Test
    public void parsesEachEntryAndGivesNothingForAFailedOrBrokenAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdView banner = new BannerAdView(activity);
        List<ApkAdInfo> parsed = banner.parseJson(AdTesting.ads(AdTesting.ad("com.example.a")));
        ApkAdInfo a = parsed.get(0);
        assertEquals("com.example.a", a.getApkName());
        assertEquals("2.0", a.getVersionName());
        assertEquals("https://ads.example/com.example.a.apk", a.getUrl());

        // A status-false answer and an entry with no package name both give null rather than an
        // empty list.
        assertNull(banner.parseJson("{\"status\":false,\"code\":1,\"msg\":\"none\"}"));
        assertNull(banner.parseJson(AdTesting.ads("{\"name\":\"no package\"}")));
    }
}
