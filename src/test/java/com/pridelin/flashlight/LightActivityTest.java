/*
 * Tests LightActivity, the flashlight screen that drives the camera through the bound CamaraManage
 * service. setUp binds a real service instance, sets up the activity and reports the preview
 * surface as created, after which the light is on. lit reads the flash mode from the service's
 * camera. The tests cover the blinking low mode, press-to-light medium mode and high-mode pattern,
 * back handling, and the FlashState value. They also cover a mode tapped before the service
 * connects, restarts from a worker thread, and release on destroy.
 */
package com.pridelin.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Workers.touch;
import static testsupport.Workers.back;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import flash.FlashState;
import testsupport.Workers;

@RunWith(RobolectricTestRunner.class)
public class LightActivityTest {
    ActivityController<LightActivity> controller;
    LightActivity activity;
    CamaraManage service;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(CamaraManage.class).create().get();
        // Robolectric returns this binder to the activity's bindService, so the activity drives
        // the same service instance the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CamaraManage.class), service.onBind(null));
        controller = Robolectric.buildActivity(LightActivity.class).setup();
        activity = controller.get();
        SurfaceView preview = activity.findViewById(R.id.main_light_preview);
        // No real surface exists, so the callback is made by hand; the light is on only after this
        // and the idle that follows.
        activity.surfaceCreated(preview.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
    }

    String flashMode() {
        // A null camera means the service has let it go, which counts as not lit.
        return service.camera == null ? null : service.camera.getParameters().getFlashMode();
    }

    boolean lit() {
        return "on".equals(flashMode());
    }

    @Test
    public void opensLitAndLowModeBlinks() {
        assertTrue(lit());
        activity.findViewById(R.id.light_low).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bright_SeekBar).getVisibility());
        // Low mode first turns the light off, then lights it again 500 ms later.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lit());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(lit());
    }

    @Test
    public void mediumModeLightsWhilePressedAndBackLeavesItThenCloses() {
        activity.findViewById(R.id.light_medium).performClick();
        assertFalse(lit());
        touch(activity, MotionEvent.ACTION_DOWN);
        assertTrue(lit());
        touch(activity, MotionEvent.ACTION_UP);
        assertFalse(lit());
        // The first back leaves medium mode with the light on and the screen open. The second
        // closes it, releases the camera and clears running.
        assertTrue(back(activity));
        assertTrue(lit());
        assertFalse(activity.isFinishing());
        assertTrue(back(activity));
        assertTrue(activity.isFinishing());
        assertEquals(null, service.camera);
        assertFalse(LightActivity.running);
    }

    @Test
    public void highModeRunsItsPattern() throws Exception {
        activity.findViewById(R.id.light_high).performClick();
        assertFalse(lit());
        // Waits for the pattern's first lit phase. A second tap on high then stops the pattern and
        // leaves the light on.
        assertTrue(Workers.handleUntil(this::lit));
        activity.findViewById(R.id.light_high).performClick();
        assertFalse(activity.patternRunning);
        assertTrue(lit());
    }

    @Test
    public void theTorchTileStateFollowsTheLight() {
        // 2 while lit, 1 once back has closed the light.
        assertEquals(2, FlashState.state);
        assertTrue(back(activity));
        assertEquals(1, FlashState.state);
    }

    @Test
    public void thePauseAfterClosingLeavesTheTorchOff() {
        assertTrue(back(activity));
        // A pause after closing must not change the state from 1.
        controller.pause();
        assertEquals(1, FlashState.state);
    }

    @Test
    public void aModeTappedBeforeTheCameraServiceConnects() {
        // A second screen opened with extraLightStats; a low tap there leaves mode at 0, so the
        // tap is not applied before the service connection.
        Intent open = new Intent(activity, LightActivity.class).putExtra(LightActivity.extraLightStats, true);
        LightActivity early = Robolectric.buildActivity(LightActivity.class, open).setup().get();
        early.findViewById(R.id.light_low).performClick();
        assertEquals(0, early.mode);
    }

    @Test
    public void highModeRestartedWithinTheWorkersSleepRunsOnePattern() throws Exception {
        View high = activity.findViewById(R.id.light_high);
        // Three quick taps from a worker thread end with mode -1 and the light on, rather than
        // several patterns left running.
        Workers.finish(Workers.started(() -> { high.performClick(); high.performClick(); high.performClick(); }));
        assertEquals(-1, activity.mode);
        assertTrue(lit());
    }

    @Test
    public void destroyedWithoutClosingLetsGoOfTheCameraAndTheReceiver() {
        // Destroying without back must still release the camera and unregister the action_led_off
        // receiver.
        controller.pause().stop().destroy();
        assertNull(service.camera);
        assertFalse(OneTapTorchTest.offReceiver());
    }
}
