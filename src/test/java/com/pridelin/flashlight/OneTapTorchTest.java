/*
 * Tests the one-tap torch screens, which light the flash, move their task to the back and close on
 * the "action_led_off" broadcast. LightActivity2V21 uses camera2 and LightActivity2 uses the
 * CamaraManage service. The tests also check that both screens close without registering anything
 * on a device with no flash. They check that the service version closes when the camera fails to
 * start, and that camera, binding and receiver are released on destroy without the broadcast.
 * offReceiver is also used by the other light tests to check that no screen still listens.
 */
package com.pridelin.flashlight;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pridelin.flashlight.ctrl.AppUtils;
import com.pridelin.flashlight.widget.WidgetProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import testsupport.Cameras;

@RunWith(RobolectricTestRunner.class)
public class OneTapTorchTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void flashBack() {
        // Restores the flash-mode-values that the no-flash test removes from the camera's
        // parameters, so later tests see a camera with flash.
        Camera.open().getParameters().set("flash-mode-values", "auto,on,off");
    }

    /** The camera-service version, up to the service's connection. */
    ActivityController<LightActivity2> lightWith(CamaraManage service) {
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CamaraManage.class), service.onBind(null));
        ActivityController<LightActivity2> controller = Robolectric.buildActivity(LightActivity2.class).setup();
        SurfaceView preview = controller.get().findViewById(R.id.main_light_preview);
        controller.get().surfaceCreated(preview.getHolder());
        // Runs only the next queued main-looper task, leaving any later timed work for each test
        // to idle through.
        shadowOf(Looper.getMainLooper()).runOneTask();
        return controller;
    }

    /** Whether a screen still listens for "action_led_off" (the widget always does). */
    static boolean offReceiver() {
        // True when a receiver other than a WidgetProvider is registered for the action. With no
        // receivers at all, allMatch is true, so the result is false.
        return !shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("action_led_off"))
                .stream().allMatch(r -> r instanceof WidgetProvider);
    }

    void ledOff() {
        // The broadcast is delivered on the main looper, so the looper is idled before any
        // assertion.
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
        LightActivity2 activity = lightWith(service).get();
        // 10 ms of looper time lets the flash come on before its mode is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue("on".equals(service.camera.getParameters().getFlashMode()));
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        ledOff();
        assertTrue(activity.isFinishing());
        assertNull(service.camera);
    }

    @Test
    public void bothVersionsCloseAndRegisterNothingOnADeviceWithoutFlash() {
        // Removing flash-mode-values while FEATURE_CAMERA is reported describes a camera without
        // flash; both versions must finish during setup.
        Camera.open().getParameters().remove("flash-mode-values");
        FeatureInfo camera = new FeatureInfo();
        camera.name = PackageManager.FEATURE_CAMERA;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(camera);
        assertTrue(Robolectric.buildActivity(LightActivity2V21.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(LightActivity2.class).setup().get().isFinishing());
        assertFalse(offReceiver());
    }

    @Test
    public void cameraServiceVersionClosesAndStaysOffWhenTheCameraIsBusy() {
        // A service whose startPreview throws makes the screen finish and store SHARE_ISLIGHTOPEN
        // as false.
        LightActivity2 activity = lightWith(new CamaraManage() {
            @Override
            public void startPreview(SurfaceHolder holder) {
                throw new RuntimeException("camera in use");
            }
        }).get();
        assertTrue(activity.isFinishing());
        assertFalse(AppUtils.getBooleanPref(app, "SHARE_ISLIGHTOPEN", true));
    }

    @Test
    public void cameraServiceVersionDestroyedWithoutClosingLetsGoOfCameraServiceAndReceiver() {
        CamaraManage service = Robolectric.buildService(CamaraManage.class).create().get();
        lightWith(service).pause().stop().destroy();
        assertNull(service.camera);
        // After destroy no service connection remains bound.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertFalse(offReceiver());
    }

    @Test
    public void camera2VersionDestroyedWithoutClosingLetsGoOfTheReceiver() {
        // The camera2 version must unregister its receiver when destroyed without the broadcast.
        Robolectric.buildActivity(LightActivity2V21.class).setup().pause().stop().destroy();
        assertFalse(offReceiver());
    }
}
