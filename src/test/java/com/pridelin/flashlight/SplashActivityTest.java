/*
 * Robolectric tests for SplashActivity's privacy-consent gate. On first run the activity shows an
 * AlertDialog. Agreeing stores "privacy_policy" in the "flash_light" preferences, initialises the
 * analytics SDK and starts YFlashLightActivity; declining stores nothing and closes. Once consent
 * is stored, the dialog is skipped and the main screen opens at once. The dialog message also
 * carries a clickable privacy-policy link that opens WebViewActivity.
 */
package com.pridelin.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import config.ServerUrls;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * This is the same preference file the activity uses, so tests can seed consent or check it.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("flash_light", Context.MODE_PRIVATE);
    }

    @Test
    public void agreeStoresConsentStartsAnalyticsAndOpensMainScreen() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is run so that work posted by the button handler finishes before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prefs().getBoolean("privacy_policy", false));
        // The analytics SDK is initialised only after consent is given, not when the splash is
        // created.
        assertTrue(UMConfigure.isInit());
        assertEquals(YFlashLightActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declineStoresNothingAndCloses() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // contains is checked rather than the value, so even a stored false would fail the test.
        assertFalse(prefs().contains("privacy_policy"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onceAgreedTheMainScreenOpensWithoutTheDialog() {
        // commit, not apply, so the flag is written before the activity reads it.
        prefs().edit().putBoolean("privacy_policy", true).commit();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // No dialog was created at all, so getLatestAlertDialog returns null.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(YFlashLightActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyLinkOpensTheWebPage() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvMessage);
        Spanned text = (Spanned) message.getText();
        // The offset of the marker text locates the link, and exactly one ClickableSpan must cover
        // its first character.
        int start = text.toString().indexOf("《隐私");
        ClickableSpan[] spans = text.getSpans(start, start + 1, ClickableSpan.class);
        assertEquals(1, spans.length);

        // The span is clicked directly, because a click on the TextView would not find the span.
        spans[0].onClick(message);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // The URL reaches WebViewActivity as the "url" extra, the same key that
        // WebViewActivityTest sets.
        assertEquals(ServerUrls.PRIVACY_POLICY_URL, started.getStringExtra("url"));
    }
}
