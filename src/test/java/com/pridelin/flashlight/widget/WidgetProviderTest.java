/*
 * Robolectric checks of the flashlight home-screen widget. Before each test a widget is created
 * for WidgetProvider, and its icon is read back from the shadow widget manager. One test follows a
 * click on the off icon into LightActivity2V21, then a second click that finishes that screen and
 * turns the icon off again. The other sends an off broadcast while no torch screen runs and checks
 * that a stored "on" state is cleared.
 */
package com.pridelin.flashlight.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.pridelin.flashlight.LightActivity;
import com.pridelin.flashlight.LightActivity2;
import com.pridelin.flashlight.LightActivity2V21;
import com.pridelin.flashlight.R;
import com.pridelin.flashlight.ctrl.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import testsupport.Cameras;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {
    Application app;
    ShadowAppWidgetManager widgets;
    int widgetId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both running flags are static and can keep a value from an earlier test, so each test
        // starts with neither torch screen marked as running.
        LightActivity.running = false;
        LightActivity2.running = false;
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The new widget's id is kept; every icon lookup below goes through it.
        widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget_main_flashlight);
    }

    ImageView icon() {
        // The shadow gives the widget's inflated view. In this layout ll_all is found as an
        // ImageView, the part the tests click.
        return widgets.getViewFor(widgetId).findViewById(R.id.ll_all);
    }

    int iconRes() {
        // This is the drawable resource the icon was loaded from, so it can be compared with
        // R.drawable ids.
        return shadowOf(icon().getDrawable()).getCreatedFromResId();
    }

    @Test
    public void offOpensTheOneTapTorchAndOnTurnsItOff() {
        assertEquals(R.drawable.flashlight_off_icon, iconRes());
        icon().performClick();
        // Robolectric records started activities instead of running them, so the click's target is
        // read from the shadow application.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LightActivity2V21.class.getName(), started.getComponent().getClassName());

        // The torch screen needs a back camera with a flash, so one is added before the activity
        // is built with the widget's own intent.
        Cameras.addBackFlashCamera();
        LightActivity2V21 torch = Robolectric.buildActivity(LightActivity2V21.class, started).setup().get();
        assertEquals(R.drawable.flashlight_on_icon, iconRes());
        icon().performClick();
        // Posted main-looper work runs here, so the finish and the icon change are done before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(torch.isFinishing());
        assertEquals(R.drawable.flashlight_off_icon, iconRes());
    }

    @Test
    public void ledOffWithNoTorchScreenRunningClearsAStaleOnState() {
        AppUtils.putBooleanPref(app, "SHARE_ISLIGHTOPEN", true);
        // This seeds a stale state: the pref says the light is on and the icon shows on.
        WidgetProvider.updateLedWidget(app, "action_led_on");
        app.sendBroadcast(new Intent("action_led_off").setClass(app, WidgetProvider.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.flashlight_off_icon, iconRes());
        // The default passed is true, so false proves the pref was written, not just left unset.
        assertFalse(AppUtils.getBooleanPref(app, "SHARE_ISLIGHTOPEN", true));
    }
}
