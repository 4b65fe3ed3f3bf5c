/*
 * Robolectric tests for SettingActivity and the LanguageSetting screen it opens. The switches are
 * stored as the boolean preferences "sound" and "light" and are read back when the page is opened
 * again. The rate, share, feedback and about rows each start another activity, and the rate and
 * feedback taps are debounced by lastClickTime. Choosing a language returns a result to
 * SettingActivity, which stores it under "language" and starts itself again so the new language
 * takes effect.
 */
package com.pridelin.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pridelin.flashlight.ctrl.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * All preference reads and started-activity checks go through the test application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void switchesAreSavedAndReadBack() {
        SettingActivity settings = open();
        // With no saved preferences, sound starts on and the auto-light switch starts off.
        assertTrue(((CheckBox) settings.findViewById(R.id.st_check_sound)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.st_check_sendlight)).isChecked());
        // Tapping the sound row and tapping the light checkbox itself both toggle and save at
        // once, with no separate save step.
        settings.findViewById(R.id.st_btn_sound).performClick();
        settings.findViewById(R.id.st_check_sendlight).performClick();
        assertFalse(AppUtils.getBooleanPref(app, "sound", true));
        assertTrue(AppUtils.getBooleanPref(app, "light", false));

        // A freshly built page has to show the toggled states, which proves they come from the
        // stored preferences.
        SettingActivity again = open();
        assertFalse(((CheckBox) again.findViewById(R.id.st_check_sound)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.st_check_sendlight)).isChecked());
    }

    @Test
    public void rateToastsWithoutMarketAndOpensItWithOne() {
        // With no activity resolving a market link, the tap shows the no_market toast and starts
        // nothing.
        open().findViewById(R.id.st_btn_rate).performClick();
        assertEquals(app.getString(R.string.no_market), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Registering a ResolveInfo for this exact market URI makes the package manager report
        // that a market app can open it.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pridelin.flashlight"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "market.example";
        info.activityInfo.name = "market.example.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, info);
        SettingActivity settings = open();
        settings.findViewById(R.id.st_btn_rate).performClick();
        // a second tap within 800 ms is ignored
        settings.findViewById(R.id.st_btn_rate).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The market intent reaches the system wrapped in a chooser, so its data is read from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(market.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        // No second started activity proves the repeated tap was debounced.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void shareFeedbackAboutAndBack() {
        SettingActivity settings = open();
        settings.findViewById(R.id.st_btn_share).performClick();
        // Share also goes through a chooser; the inner ACTION_SEND carries share_word followed by
        // the share link in EXTRA_TEXT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.share_word) + "http://share.example/flashlight/",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // lastClickTime is cleared so the feedback tap, which comes right after the share tap, is
        // not dropped by the debounce.
        settings.lastClickTime = 0;
        settings.findViewById(R.id.st_btn_fb).performClick();
        assertEquals(SuggestActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.st_btn_about).performClick();
        assertEquals(AboutUsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.st_btn_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void languageChoiceIsSavedAndSettingsReopenInIt() {
        SettingActivity settings = open();
        settings.findViewById(R.id.st_btn_language).performClick();
        // The language screen is started for a result, and the request intent is kept so that the
        // result can be delivered back against it.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(LanguageSetting.class.getName(), request.intent.getComponent().getClassName());

        LanguageSetting language = Robolectric.buildActivity(LanguageSetting.class, request.intent).setup().get();
        // Option 4 differs from the saved language, so the screen finishes with RESULT_OK and
        // returns 4 under "extra_language".
        language.findViewById(R.id.language_option_4).performClick();
        assertTrue(language.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(language).getResultCode());
        Intent result = shadowOf(language).getResultIntent();
        assertEquals(4, result.getIntExtra("extra_language", -1));

        // Delivering the result stores 4 under "language" and makes SettingActivity start itself
        // again.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(4, AppUtils.getIntPref(app, "language", -1));
        Intent reopen = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), reopen.getComponent().getClassName());
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class, reopen).setup().get();
        // The reopened page's label must be in the language stored as option 4, which shows the
        // choice is applied when the page is built.
        assertEquals("Язык", ((TextView) reopened.findViewById(R.id.st_btn_language)).getText().toString());
    }

    @Test
    public void choosingTheSavedLanguageOrGoingBackGivesNoResult() {
        // With language 2 already saved, choosing option 2 again finishes with RESULT_CANCELED, so
        // SettingActivity neither saves nor restarts.
        AppUtils.putIntPref(app, "language", 2);
        LanguageSetting same = Robolectric.buildActivity(LanguageSetting.class).setup().get();
        same.findViewById(R.id.language_option_2).performClick();
        assertTrue(same.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(same).getResultCode());

        LanguageSetting back = Robolectric.buildActivity(LanguageSetting.class).setup().get();
        // Leaving through the back layout also gives RESULT_CANCELED.
        back.findViewById(R.id.language_back_layout).performClick();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }
}
