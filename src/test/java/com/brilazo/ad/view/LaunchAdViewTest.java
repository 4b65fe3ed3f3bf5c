/*
 * Tests for LaunchAdView: it shows the ad cached by an earlier launch, caches the server's current
 * answer for next time, and runs a skip countdown. The shared events list records listener calls
 * in order as "click url", "no ad" or "skip", so each test can assert exactly what fired. attach
 * wires both listeners before adding the view to the content frame, because the first callback can
 * come as soon as the view is attached.
 */
package com.brilazo.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.brilazo.ad.AdManager;
import com.brilazo.ad.AdTesting;
import com.brilazo.ad.mode.AdInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.LocalServer;

/** The launch ad shows the ad cached last time, caches the new one, and counts down. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAdViewTest {
    /**
     * One answer serves as both the server response and the seeded cache, so the cached ad and the
     * fetched one are the same.
     */
    private final String answer = AdTesting.ads(AdTesting.ad("com.example.launch"));
    private final LocalServer server;
    private final List<String> events = new ArrayList<>();

    public LaunchAdViewTest() throws Exception {
        server = new LocalServer().redirect("ads.example").respond("/sdk/index/initpage/", 200, answer);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Listeners are set before addView, since "no ad" is asserted straight after attach without
     * any waiting.
     */
    private LaunchAdView attach(Activity activity) {
        LaunchAdView view = new LaunchAdView(activity);
        view.setOnAdClickListener(new LaunchAdView.AdBehavior() {
            @Override
            public void onAdClick(AdInfo adInfo) {
                events.add("click " + adInfo.getImgUrl());
            }

            @Override
            public void noAd() {
                events.add("no ad");
            }
        });
        view.getSkipView().setOnSkipListener(() -> events.add("skip"));
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(view);
        return view;
    }

    @Test
    public void firstLaunchHasNoAdAndCachesTheServersAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        attach(activity);
        // With an empty cache the view reports no ad at once. The server answer is then stored
        // under "launch" in the background.
        assertEquals("no ad", events.get(0));
        AdTesting.await(() -> answer.equals(AdManager.getCacheAdJson(activity, "launch")));
    }

    @Test
    public void cachedAdShowsAndTheSkipCountdownEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.cacheAdJson(activity, "launch", answer);
        LaunchAdView view = attach(activity);
        assertTrue(events.isEmpty());
        assertEquals("https://ads.example/launch.png", view.adInfo.getImgUrl());

        // At 1600 ms the countdown has moved but not ended. After 2000 ms more, 3600 in total,
        // skip has fired and progress equals duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(view.getSkipView().getProgress() > 0);
        assertFalse(events.contains("skip"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("skip", events.get(0));
        assertEquals(view.getSkipView().getDuration(), view.getSkipView().getProgress());
    }

    @Test
    public void aTapStopsTheCountdownAndReportsTheAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.cacheAdJson(activity, "launch", answer);
        LaunchAdView view = attach(activity);
        // A tap reports the ad and stops the countdown. Idling 4000 ms, past the point where skip
        // fires in the test above, leaves only the click event.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals("[click https://ads.example/launch.png]", events.toString());
    }
}
