/*
 * Checks both quick-settings tiles. The torch tile toggles the camera torch through FlashState and
 * mirrors the light in its tile state; the screen tile opens and closes ScreenLightActivity. setUp
 * resets FlashState.state to 1 (which the tests pair with the torch off), FlashState's torch and
 * ScreenLightActivity.isShowing, because these static fields outlive each test.
 * Cameras.addBackFlashCamera supplies the camera whose torch mode the tests read under id 0.
 */
package com.pridelin.flashlight.qs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.service.quicksettings.Tile;

import com.pridelin.flashlight.LightActivityV21;
import com.pridelin.flashlight.ScreenLightActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import flash.FlashState;
import testsupport.Cameras;

@RunWith(RobolectricTestRunner.class)
public class QsTilesTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FlashState.state = 1;
        // Cleared by reflection so that no torch set up by an earlier test carries over.
        ReflectionHelpers.setStaticField(FlashState.class, "torch", null);
        ScreenLightActivity.isShowing = false;
    }

    @Test
    public void torchTileSwitchesTheTorchAndFollowsItsState() {
        CameraManager cameras = Cameras.addBackFlashCamera();
        QsLightControlService tile = Robolectric.buildService(QsLightControlService.class).create().get();
        tile.onStartListening();
        // A tile that starts listening while the torch is off shows inactive.
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());

        // The first click turns the torch on and moves FlashState.state from 1 to 2; the second
        // click returns both to off and 1.
        tile.onClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(2, FlashState.state);
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());

        tile.onClick();
        assertEquals(false, shadowOf(cameras).getTorchMode("0"));
        assertEquals(1, FlashState.state);
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
    }

    @Test
    public void torchTileShowsAndTurnsOffTheLedScreensLight() {
        CameraManager cameras = Cameras.addBackFlashCamera();
        // An open LightActivityV21 counts as light on, so the tile starts out active even though
        // the camera torch was never switched on.
        LightActivityV21 led = Robolectric.buildActivity(LightActivityV21.class).setup().get();
        QsLightControlService tile = Robolectric.buildService(QsLightControlService.class).create().get();
        tile.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());

        tile.onClick();
        // Lets posted work run, so that finishing the LED activity is visible before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(led.isFinishing());
        assertEquals(false, shadowOf(cameras).getTorchMode("0"));
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
    }

    @Test
    public void screenTileOpensTheScreenLightAndClosesIt() {
        QsScreenControlService tile = Robolectric.buildService(QsScreenControlService.class).create().get();
        // Clicking while no screen light shows starts ScreenLightActivity and marks the tile
        // active.
        tile.onClick();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenLightActivity.class.getName(), started.getComponent().getClassName());

        // The activity is built from the very intent the tile started, so it runs as the tile
        // launched it.
        ScreenLightActivity screen = Robolectric.buildActivity(ScreenLightActivity.class, started).setup().get();
        tile.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        // A second click while the screen light shows finishes it and turns the tile inactive.
        tile.onClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertTrue(screen.isFinishing());
    }
}
