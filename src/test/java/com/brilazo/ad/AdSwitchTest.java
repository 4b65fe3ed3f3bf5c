/*
 * Serves the switch answer from a local HTTP server that takes over the switch and ad hosts, then
 * calls AdHelper.showAd twice on one banner. An answer of open 1 must make the banner visible and
 * send the app's package, version and channel as the query, and open 0 must hide it. The handler
 * reads the answer field on each request, so changing it between calls changes what the next call
 * sees.
 */
package com.brilazo.ad;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.brilazo.ad.view.BannerAdView;
import com.pridelin.flashlight.ctrl.AdHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import testsupport.LocalServer;

/** The switch server's answer shows or hides the main screen's banner. */
@RunWith(RobolectricTestRunner.class)
public class AdSwitchTest {
    private final LocalServer server;
    /**
     * volatile because the server's handler thread reads it while the test thread replaces it.
     */
    private volatile String answer = "{\"data\":{\"open\":1}}";
    private volatile String query;

    public AdSwitchTest() throws Exception {
        server = new LocalServer().redirect("switch-service.example").redirect("ads.example")
                .respond("/sdk/", 200, "{\"status\":false,\"code\":1,\"msg\":\"none\"}")
                .handle("/api/app/switch", exchange -> {
                    query = exchange.getRequestURI().getQuery();
                    LocalServer.send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
                });
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void serverAnswerShowsThenHidesTheBanner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdView banner = new BannerAdView(activity);
        assertEquals(View.GONE, banner.getVisibility());

        AdHelper.showAd(activity, banner);
        AdTesting.await(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("packname=com.pridelin.flashlight&version=1.0&channel=official", query);

        answer = "{\"data\":{\"open\":0}}";
        AdHelper.showAd(activity, banner);
        AdTesting.await(() -> banner.getVisibility() == View.GONE);
    }
}
