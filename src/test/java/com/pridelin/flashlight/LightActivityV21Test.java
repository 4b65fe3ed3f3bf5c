/*
 * Tests LightActivityV21, the flashlight screen that uses the camera2 torch on a back camera with
 * flash added through Cameras. On start it lights the torch, stores SHARE_ISLIGHTOPEN as true and
 * posts ongoing notification 1223533, whose tap turns everything off. The tests cover strobe
 * timing tied to the speed bar, hold mode, the SOS pattern and its restart from a worker thread,
 * and cleanup on destroy. lit reads the torch mode of camera "0".
 */
package com.pridelin.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Workers.idle;
import static testsupport.Workers.touch;
import static testsupport.Workers.back;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.camera2.CameraManager;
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
import org.robolectric.android.controller.ActivityController;


import testsupport.Cameras;
import testsupport.Workers;

@RunWith(RobolectricTestRunner.class)
public class LightActivityV21Test {
    Application app;
    CameraManager cameras;
    NotificationManager notifications;
    ActivityController<LightActivityV21> controller;
    LightActivityV21 activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cameras = Cameras.addBackFlashCamera();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        controller = Robolectric.buildActivity(LightActivityV21.class).setup();
        activity = controller.get();
    }

    boolean lit() {
        return shadowOf(cameras).getTorchMode("0");
    }

    @Test
    public void opensLitWithOngoingNotificationAndTheNotificationTapTurnsItOff() throws Exception {
        assertTrue(lit());
        assertTrue(AppUtils.getBooleanPref(app, "SHARE_ISLIGHTOPEN", false));
        Notification n = shadowOf(notifications).getNotification(1223533);
        assertNotNull(n);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Sending the notification's intent closes the screen, turns the torch off, removes the
        // notification and stores the pref as false.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(lit());
        assertNull(shadowOf(notifications).getNotification(1223533));
        assertFalse(AppUtils.getBooleanPref(app, "SHARE_ISLIGHTOPEN", true));
    }

    @Test
    public void strobeBlinksAtTheSpeedBarsInterval() {
        activity.findViewById(R.id.strobeButton).performClick();
        SeekBar bar = activity.findViewById(R.id.brightnessBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // At the bar's starting value the strobe flips every 500 ms: the state is unchanged after
        // 499 ms and flipped at 500.
        idle(0);
        boolean before = lit();
        idle(499);
        assertEquals(before, lit());
        idle(1);
        assertEquals(!before, lit());

        // At progress 100 the interval becomes 125 ms. The first 100 ms idle lets the new speed
        // take hold, then the state holds for 124 ms and flips at 125.
        bar.setProgress(100);
        idle(100);
        before = lit();
        idle(124);
        assertEquals(before, lit());
        idle(1);
        assertEquals(!before, lit());
    }

    @Test
    public void holdModeLightsOnlyWhilePressedAndBackLeavesTheModeThenCloses() {
        activity.findViewById(R.id.steadyButton).performClick();
        assertFalse(lit());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tipLayout).getVisibility());
        touch(activity, MotionEvent.ACTION_DOWN);
        assertTrue(lit());
        touch(activity, MotionEvent.ACTION_UP);
        assertFalse(lit());

        // The first back leaves hold mode with the light on, and a release no longer turns it off.
        // The second back finishes the screen and the torch goes off.
        assertTrue(back(activity));
        assertFalse(activity.isFinishing());
        assertTrue(lit());
        touch(activity, MotionEvent.ACTION_UP);
        assertTrue(lit());

        assertTrue(back(activity));
        assertTrue(activity.isFinishing());
        assertFalse(lit());
    }

    @Test
    public void sosRunsItsPatternAndBackLeavesIt() throws Exception {
        activity.findViewById(R.id.blinkButton).performClick();
        assertFalse(lit());
        // SOS starts dark and lights during its pattern. Back then stops it, so flashing is false,
        // and leaves a steady light without closing.
        assertTrue(Workers.handleUntil(this::lit));
        assertTrue(back(activity));
        assertFalse(activity.isFinishing());
        assertTrue(lit());
        assertFalse(activity.flashing);
    }

    @Test
    public void sosRestartedWithinTheWorkersSleepRunsOnePattern() throws Exception {
        View sos = activity.findViewById(R.id.blinkButton);
        // Three quick taps from a worker thread end with mode -1 and the light on, one pattern
        // rather than several.
        Workers.finish(Workers.started(() -> { sos.performClick(); sos.performClick(); sos.performClick(); }));
        assertEquals(-1, activity.mode);
        assertTrue(lit());
    }

    @Test
    public void destroyedWithoutExitLetsGoOfTheTorchAndTheReceiver() {
        // Destroying without exit turns off the torch, clears the static instance and unregisters
        // the receiver.
        controller.pause().stop().destroy();
        assertFalse(lit());
        assertNull(LightActivityV21.instance);
        assertFalse(OneTapTorchTest.offReceiver());
    }
}
