/*
 * Robolectric tests for ScreenLightActivity's modes: a steady colour at five brightness levels, a
 * timed strobe, press-to-light, a blue-then-red colour flash, and closing. setUp stores CHOSEN
 * under "scrren_color" before it builds the activity, and each test compares the container
 * background, read through colour(), with CHOSEN or black. The Workers helpers drive the timed
 * parts and the input: the assertions treat idle's argument as elapsed milliseconds, and touch and
 * back deliver a screen touch or a back press. The colour flash runs outside the main thread, so
 * its test keeps the threads it starts and joins them at the end.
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
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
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

import java.util.Set;

import testsupport.Workers;

@RunWith(RobolectricTestRunner.class)
public class ScreenLightActivityTest {
    /**
     * The tests expect this exact value back from the background, so it must differ from
     * Color.BLACK for the strobe's off phase to show.
     */
    static final int CHOSEN = 0xffff8800;
    Application app;
    ScreenLightActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This is written before buildActivity because the activity reads the preference while it
        // is set up; writing it afterwards would leave the default colour on screen.
        AppUtils.putIntPref(app, "scrren_color", CHOSEN);
        activity = Robolectric.buildActivity(ScreenLightActivity.class).setup().get();
    }

    int colour() {
        // The cast expects a plain ColorDrawable; any other background makes this throw a
        // ClassCastException, not a failed assertion.
        return ((ColorDrawable) activity.findViewById(R.id.screen_container).getBackground()).getColor();
    }

    @Test
    public void showsTheChosenColourAtFiveBrightnessLevels() {
        assertEquals(CHOSEN, colour());
        SeekBar light = activity.findViewById(R.id.screen_light_bar);
        // Progress values and expected brightness are paired by index. Both 0 and 19 give 0.1 and
        // 20 gives 0.25, so the level only rises at each step of 20; 80 and 100 both give full
        // brightness.
        int[] progress = {0, 19, 20, 40, 60, 80, 100};
        float[] level = {0.1f, 0.1f, 0.25f, 0.5f, 0.75f, 1f, 1f};
        for (int i = 0; i < progress.length; i++) {
            light.setProgress(progress[i]);
            // The delta of 0 demands an exact float match.
            assertEquals(level[i], activity.getWindow().getAttributes().screenBrightness, 0f);
        }
    }

    @Test
    public void strobeBlinksAtTheSpeedBarsIntervalAndBackOrTouchStopsIt() {
        activity.findViewById(R.id.screen_btn_normal).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.screen_speed_bar).getVisibility());
        // idle(0) only runs work that is already due, so the strobe must start with the colour
        // showing.
        idle(0);
        assertEquals(CHOSEN, colour());
        // With the default speed the colour holds for 499 ms, and the one extra millisecond at 500
        // turns it black.
        idle(499);
        assertEquals(CHOSEN, colour());
        idle(1);
        assertEquals(Color.BLACK, colour());

        ((SeekBar) activity.findViewById(R.id.screen_speed_bar)).setProgress(100);
        // At progress 100 the colour is back within 100 ms and black again 125 ms later, both well
        // inside the 500 ms default phase.
        idle(100);
        assertEquals(CHOSEN, colour());
        idle(125);
        assertEquals(Color.BLACK, colour());

        assertTrue(back(activity));
        // back returns true and the activity is not finishing, so a back press during the strobe
        // ends the strobe rather than the page.
        assertFalse(activity.isFinishing());
        // A full second with the colour unchanged shows the blink timer was cancelled, not just
        // paused on one phase.
        idle(1000);
        assertEquals(CHOSEN, colour());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.screen_btn_normal).getVisibility());

        activity.findViewById(R.id.screen_btn_normal).performClick();
        // The strobe is restarted so that a touch, not a back press, is what stops it this time.
        touch(activity, MotionEvent.ACTION_DOWN);
        idle(1000);
        assertEquals(CHOSEN, colour());
    }

    @Test
    public void pressToLightShowsTheColourOnlyWhilePressedAndBackLeavesIt() {
        activity.findViewById(R.id.screen_btn_flash).performClick();
        assertEquals(Color.BLACK, colour());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.screen_btn_tips).getVisibility());
        // The colour shows only between ACTION_DOWN and ACTION_UP; outside that window the screen
        // stays black.
        touch(activity, MotionEvent.ACTION_DOWN);
        assertEquals(CHOSEN, colour());
        touch(activity, MotionEvent.ACTION_UP);
        assertEquals(Color.BLACK, colour());
        assertTrue(back(activity));
        assertEquals(CHOSEN, colour());
        assertFalse(activity.pressLightMode);
    }

    @Test
    public void colourFlashShowsBlueThenRedAndBackEndsIt() throws Exception {
        // The click is run through Workers.started so the thread it starts is kept; Workers.finish
        // joins it after the flash is stopped.
        Set<Thread> worker = Workers.started(() -> activity.findViewById(R.id.screen_btn_colourful).performClick());
        // Each handleUntil must come back true, so the screen has to reach blue first and red
        // after it.
        assertTrue(Workers.handleUntil(() -> colour() == 0xff0000ff));
        assertTrue(Workers.handleUntil(() -> colour() == 0xffff0000));
        assertTrue(back(activity));
        assertFalse(activity.colorFlashRunning);
        // The worker is joined before the colour is checked, so the check sees the colour left
        // after the flash thread has ended.
        Workers.finish(worker);
        assertEquals(CHOSEN, colour());
    }

    @Test
    public void closesOnTheCloseBroadcastAndOnACanvasTap() {
        app.sendBroadcast(new Intent("com.pridelin.flight.screen.close"));
        // The broadcast is only delivered once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // A second activity is built because the first one is already finishing.
        ScreenLightActivity other = Robolectric.buildActivity(ScreenLightActivity.class).setup().get();
        other.findViewById(R.id.screen_contain_canvas).performClick();
        // The canvas tap closes the page after a delay: it has not finished at once, but has after
        // 100 ms.
        assertFalse(other.isFinishing());
        idle(100);
        assertTrue(other.isFinishing());
    }
}
