/*
 * Robolectric tests for ScrrenLightActivity, which offers the same steady, strobe, press-to-light
 * and colour-flash modes as ScreenLightActivity behind different view ids, plus a mode button with
 * a click sound and control of automatic brightness. setUp stores CHOSEN under "scrren_color"
 * before it builds the activity, and colour() reads the main_content background so the tests can
 * compare it with CHOSEN or black. Timing goes through Workers.idle, whose argument the assertions
 * treat as milliseconds. Here the colour flash is ended by a touch, and the brightness bar starts
 * at full.
 */
package com.pridelin.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Workers.idle;
import static testsupport.Workers.touch;
import static testsupport.Workers.back;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.pridelin.flashlight.ctrl.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

import testsupport.Workers;

@RunWith(RobolectricTestRunner.class)
public class ScrrenLightActivityTest {
    /**
     * This differs from the other screen test's colour, and it must differ from Color.BLACK so the
     * off phases can be told apart.
     */
    static final int CHOSEN = 0xff00aa55;
    ScrrenLightActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.putIntPref(app, "scrren_color", CHOSEN);
        activity = Robolectric.buildActivity(ScrrenLightActivity.class).setup().get();
    }

    int colour() {
        return ((ColorDrawable) activity.findViewById(R.id.main_content).getBackground()).getColor();
    }

    @Test
    public void showsTheChosenColourAtTheLevelBarsBrightness() {
        assertEquals(CHOSEN, colour());
        // Before the bar is touched the window brightness is 1.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        ((SeekBar) activity.findViewById(R.id.adjust_seekbar)).setProgress(45);
        // Progress 45 gives 0.5 and progress 5 gives 0.1, so low values are floored at 0.1 rather
        // than reaching 0.
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0f);
        ((SeekBar) activity.findViewById(R.id.adjust_seekbar)).setProgress(5);
        assertEquals(0.1f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void strobeBlinksAtTheSpeedBarsIntervalAndBackStopsIt() {
        // The classic button starts the strobe and shows the speed bar.
        activity.findViewById(R.id.classic).performClick();
        SeekBar speed = activity.findViewById(R.id.brightness_seekbar);
        assertEquals(View.VISIBLE, speed.getVisibility());
        idle(0);
        assertEquals(CHOSEN, colour());
        // With the default speed the colour holds for 499 ms, and the 500th millisecond turns it
        // black.
        idle(499);
        assertEquals(CHOSEN, colour());
        idle(1);
        assertEquals(Color.BLACK, colour());

        // At progress 100 the colour is back after 100 ms and black again 125 ms later, both
        // inside the 500 ms default phase.
        speed.setProgress(100);
        idle(100);
        assertEquals(CHOSEN, colour());
        idle(125);
        assertEquals(Color.BLACK, colour());

        assertTrue(back(activity));
        // A full second with the colour unchanged shows the blink timer was cancelled; the classic
        // button is shown again.
        idle(1000);
        assertEquals(CHOSEN, colour());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.classic).getVisibility());
    }

    @Test
    public void pressToLightShowsTheColourOnlyWhilePressedAndBackLeavesIt() {
        activity.findViewById(R.id.auto).performClick();
        assertEquals(Color.BLACK, colour());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.screen_tips).getVisibility());
        // The colour shows only while the finger is down; ACTION_UP returns the screen to black.
        touch(activity, MotionEvent.ACTION_DOWN);
        assertEquals(CHOSEN, colour());
        touch(activity, MotionEvent.ACTION_UP);
        assertEquals(Color.BLACK, colour());
        assertTrue(back(activity));
        assertEquals(CHOSEN, colour());
        assertFalse(activity.pressLightMode);
    }

    @Test
    public void colourFlashShowsBlueThenRedAndATouchEndsIt() throws Exception {
        // The click runs through Workers.started so the flash thread it starts can be joined by
        // Workers.finish once the flash is stopped.
        Set<Thread> worker = Workers.started(() -> activity.findViewById(R.id.screen_color_panel).performClick());
        assertTrue(Workers.handleUntil(() -> colour() == 0xff0000ff));
        assertTrue(Workers.handleUntil(() -> colour() == 0xffff0000));
        // A touch, not back, ends the flash here; colorFlashRunning must already be false before
        // the thread is joined.
        touch(activity, MotionEvent.ACTION_DOWN);
        assertFalse(activity.colorFlashRunning);
        Workers.finish(worker);
        assertEquals(CHOSEN, colour());
    }

    @Test
    public void modeButtonClicksWhenSoundIsOnAndClosesThePage() {
        View mode = activity.findViewById(R.id.screen_mode_button);
        // The touch listener is called directly with a synthetic ACTION_DOWN, because performClick
        // alone does not run onTouch.
        shadowOf(mode).getOnTouchListener().onTouch(mode,
                MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The SoundPool is read by reflection from soundPlayer's private field, and Robolectric's
        // shadow records that btn1 was played; no sound preference is set, so this runs with the
        // default setting.
        assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(activity.soundPlayer, "soundPool")).wasResourcePlayed(R.raw.btn1));
        mode.performClick();
        // The click closes the page only after a delay: it has not finished at once, but has after
        // 100 ms.
        assertFalse(activity.isFinishing());
        idle(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoBrightnessIsOffWhileOpenAndOnAgainAfter() {
        String mode = Settings.System.SCREEN_BRIGHTNESS_MODE;
        // Automatic brightness is set to 1 before a second activity is built, so the test sees
        // that activity switch it off.
        Settings.System.putInt(activity.getContentResolver(), mode, 1);
        ActivityController<ScrrenLightActivity> c = Robolectric.buildActivity(ScrrenLightActivity.class).setup();
        // The first activity's resolver is used only to reach the same system settings.
        assertEquals(0, Settings.System.getInt(activity.getContentResolver(), mode, -1));
        // Tearing the second activity down puts the earlier value of 1 back.
        c.pause().stop().destroy();
        assertEquals(1, Settings.System.getInt(activity.getContentResolver(), mode, -1));
    }
}
