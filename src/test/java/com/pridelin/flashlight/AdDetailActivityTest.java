/*
 * Tests AdDetailActivity opened with an AdInfo in the "EXTRAINFO" extra. It shows the title and
 * description. Its download button starts DownloadService with the APK URL and title and closes
 * the screen. Its close button only closes the screen.
 */
package com.pridelin.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.pridelin.flashlight.ctrl.AdInfo;
import com.pridelin.flashlight.suggest.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdDetailActivityTest {
    private AdDetailActivity open() {
        AdInfo ad = new AdInfo();
        ad.title = "Star Map";
        ad.description = "Find the stars";
        // Both URLs point at loopback port 1; the test checks only that the APK URL is passed
        // along unchanged.
        ad.imageUrl = "http://127.0.0.1:1/star.png";
        ad.apkUrl = "http://127.0.0.1:1/star.apk";
        ad.packageName = "com.example.star";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdDetailActivity.class)
                .putExtra("EXTRAINFO", ad);
        return Robolectric.buildActivity(AdDetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheAdAndDownloadStartsTheDownloadService() {
        AdDetailActivity activity = open();
        assertEquals("Star Map", ((TextView) activity.findViewById(R.id.promotion_ad_title_detail_txt)).getText());
        assertEquals("Find the stars", ((TextView) activity.findViewById(R.id.promotion_ad_desc_detail_txt)).getText());
        activity.findViewById(R.id.promotion_ad_image_download).performClick();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The download intent uses the service's download action and carries the URL and name
        // under the service's own extra keys.
        assertEquals(DownloadService.actionDownload, download.getAction());
        assertEquals("http://127.0.0.1:1/star.apk", download.getStringExtra(DownloadService.extraUrl));
        assertEquals("Star Map", download.getStringExtra(DownloadService.extraName));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeLeavesWithoutDownloading() {
        AdDetailActivity activity = open();
        activity.findViewById(R.id.promotion_ad_image_close).performClick();
        assertTrue(activity.isFinishing());
        // Closing must start no service at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
