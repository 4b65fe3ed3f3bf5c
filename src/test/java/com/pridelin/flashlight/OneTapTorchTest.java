package com.pridelin.flashlight;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.SurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import testsupport.Cameras;

@RunWith(RobolectricTestRunner.class)
public class OneTapTorchTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    void ledOff() {
        app.sendBroadcast(new Intent("action_led_off"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void camera2VersionLightsGoesToTheBackgroundAndClosesOnLedOff() {
        CameraManager cameras = Cameras.addBackFlashCamera();
        LightActivity2V21 activity = Robolectric.buildActivity(LightActivity2V21.class).setup().get();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertTrue(LightActivity2.running);

        ledOff();
        assertTrue(activity.isFinishing());
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertFalse(LightActivity2.running);
    }

    @Test
    public void cameraServiceVersionLightsGoesToTheBackgroundAndClosesOnLedOff() {
        CamaraManage service = Robolectric.buildService(CamaraManage.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CamaraManage.class), service.onBind(null));
        LightActivity2 activity = Robolectric.buildActivity(LightActivity2.class).setup().get();
        SurfaceView preview = activity.findViewById(R.id.main_light_preview);
        activity.surfaceCreated(preview.getHolder());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue("on".equals(service.camera.getParameters().getFlashMode()));
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        ledOff();
        assertTrue(activity.isFinishing());
        assertNull(service.camera);
    }
}
