/*
 * Robolectric tests that route ads.example to a LocalServer returning one ad for
 * com.example.fresh, then drive AdController through showing, dismissing and tapping its dialog.
 * The tap test covers both answers to the storage permission request: a refusal opens the APK link
 * in a browser, and a grant starts AdService with the ad's package.
 */
package ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.brilazo.ad.AdTesting;
import com.brilazo.ad.mode.ApkAdInfo;
import com.brilazo.ad.service.AdService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.LocalServer;

/** The main screen's dialog ad, from the ad server's middle picture. */
@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
    private final LocalServer server;

    /**
     * JUnit creates a new instance for each test method, so every test gets its own server, which
     * tearDown closes.
     */
    public AdControllerTest() throws Exception {
        server = new LocalServer().redirect("ads.example")
                .respond("/sdk/index/randomad/", 200, AdTesting.ads(AdTesting.ad("com.example.fresh")));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * The ad's view is the first child of the dialog's content frame.
     */
    private static ViewGroup adView(Dialog dialog) {
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void showsTheDialogAdAndBackDismissesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdController controller = new AdController(activity);
        assertFalse(controller.isShowing());
        controller.start();
        // AdTesting.await polls until isShowing turns true, instead of asserting straight after
        // start.
        AdTesting.await(controller::isShowing);
        controller.dismiss();
        assertFalse(controller.isShowing());
    }

    @Test
    public void aTapWaitsForTheStoragePermissionThenDownloadsOrOpensTheBrowser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdController controller = new AdController(activity);
        controller.start();
        AdTesting.await(controller::isShowing);
        Dialog dialog = ShadowDialog.getLatestDialog();

        adView(dialog).performClick();
        // The tap closes the dialog before any permission answer arrives.
        assertFalse(dialog.isShowing());
        // The tap must request a permission with request code 101; the answer is then fed back by
        // hand through onPermissionResult.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        controller.onPermissionResult(false);
        // A refusal must open the ad's APK link in a browser through ACTION_VIEW.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://ads.example/com.example.fresh.apk"), browser.getData());

        // The same controller is started again to test the granted branch with a new dialog.
        controller.start();
        AdTesting.await(controller::isShowing);
        adView(ShadowDialog.getLatestDialog()).performClick();
        // The permission is granted in Robolectric's shadow as well as reported true, so both
        // sources agree.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        controller.onPermissionResult(true);
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(AdService.class.getName(), service.getComponent().getClassName());
        // The ad reaches AdService as an ApkAdInfo parcelable under the "apk" extra.
        assertEquals("com.example.fresh", ((ApkAdInfo) service.getParcelableExtra("apk")).getPackageName());
    }
}
