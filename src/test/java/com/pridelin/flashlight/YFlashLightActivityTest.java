/*
 * Robolectric tests for YFlashLightActivity, the main screen. It applies the saved language and
 * colour scheme to seven colour dots, stores the chosen dot's colour under "scrren_color", opens
 * other screens from its buttons, adds a launcher shortcut on first run, shows update dialogs and
 * switches the light off when it is destroyed. setUp holds every AsyncTask and grants the camera
 * permission, so the update check and other network tasks never run; update results are fed by
 * calling UpdateCheckTask.onPostExecute directly. startedClass takes the next started activity
 * from the application, so each check needs one tap to have run just before it.
 */
package com.pridelin.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pridelin.flashlight.ctrl.AppUtils;
import com.pridelin.flashlight.ctrl.ColorPickerDialog;
import com.pridelin.flashlight.ctrl.ShareDialog;
import com.pridelin.flashlight.ctrl.VersionInfo;
import com.pridelin.flashlight.widget.WidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Workers;

@RunWith(RobolectricTestRunner.class)
public class YFlashLightActivityTest {
    /**
     * DOTS lists the dot views in display order, so index i in dotColour and in the scheme array
     * matches the i-th dot.
     */
    static final int[] DOTS = {R.id.color_dot1, R.id.color_dot2, R.id.color_dot3, R.id.color_dot4,
            R.id.color_dot5, R.id.color_dot6, R.id.color_dot7};
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The update check, ad switch and ads run as AsyncTasks against outside servers: held here.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // Camera permission is granted by default so the LED button opens the light, and the
        // permission test denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // firstLaunch is static and stays set between tests in the same JVM, so it is reset for
        // each test to run the first-launch path.
        YFlashLightActivity.firstLaunch = true;
    }

    ActivityController<YFlashLightActivity> start() {
        return Robolectric.buildActivity(YFlashLightActivity.class).setup();
    }

    int dotColour(YFlashLightActivity a, int i) {
        // The dot colour is read from its ShapeDrawable's paint; any other background type makes
        // the cast throw.
        return ((ShapeDrawable) a.findViewById(DOTS[i]).getBackground()).getPaint().getColor();
    }

    String startedClass() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // startedClass returns the component class for explicit intents, the action for implicit
        // ones, and null when nothing was started.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void appliesTheSavedLanguageAndSchemeAndADotTapStoresTheScreenColour() {
        // Language 2 and scheme 3 are stored before the activity is built, since both are read
        // while it is created.
        AppUtils.putIntPref(app, "language", 2);
        AppUtils.putIntPref(app, "COLORARRAY_SELECTINDEX", 3);
        YFlashLightActivity a = start().get();
        // Under language 2, main_led resolves to "LED", which shows the saved locale was applied
        // to the resources.
        assertEquals("LED", a.getString(R.string.main_led));
        int[] scheme = {-1, -16711681, -65281, -16776961, -256, -16711936, -65536};
        for (int i = 0; i < 7; i++) {
            assertEquals(scheme[i], dotColour(a, i));
        }
        // With no dot chosen yet, the screen colour is the first dot's colour, -1, and dot1
        // carries the selection marker.
        assertEquals(-1, AppUtils.getIntPref(app, "scrren_color", 0));
        assertNotNull(((ImageView) a.findViewById(R.id.color_dot1)).getDrawable());

        // Tapping dot5 stores that dot's view id, not its index, under COLOR_SELECT_INDEX, stores
        // its colour -256 (scheme[4]), and moves the marker from dot1 to dot5.
        a.findViewById(R.id.color_dot5).performClick();
        assertEquals(R.id.color_dot5, AppUtils.getIntPref(app, "COLOR_SELECT_INDEX", 0));
        assertEquals(-256, AppUtils.getIntPref(app, "scrren_color", 0));
        assertNotNull(((ImageView) a.findViewById(R.id.color_dot5)).getDrawable());
        assertNull(((ImageView) a.findViewById(R.id.color_dot1)).getDrawable());
    }

    @Test
    public void paletteSchemePickRecoloursTheDotsAndTheScreenColour() {
        YFlashLightActivity a = start().get();
        // Dot2 is selected first so the scheme change has to carry through to the stored screen
        // colour.
        a.findViewById(R.id.color_dot2).performClick();
        a.findViewById(R.id.pickcolor_button).performClick();
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.color_list);
        // The looper runs so the list gets its items before position 4 is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(null, 4, 0);
        assertFalse(dialog.isShowing());
        assertEquals(4, AppUtils.getIntPref(app, "COLORARRAY_SELECTINDEX", 0));
        // After scheme 4 is chosen, dot2 and the stored screen colour both become -5709836, so the
        // selected dot's new colour replaces the old one.
        assertEquals(-5709836, dotColour(a, 1));
        assertEquals(-5709836, AppUtils.getIntPref(app, "scrren_color", 0));
    }

    @Test
    public void buttonsOpenSettingsAboutTheLedAndTheScreenLightWithAClick() {
        YFlashLightActivity a = start().get();
        // Activities started during setup are cleared so the next startedClass only sees the
        // button taps.
        shadowOf(app).clearNextStartedActivities();
        a.findViewById(R.id.setting_button).performClick();
        assertEquals(SettingActivity.class.getName(), startedClass());
        a.findViewById(R.id.about_button).performClick();
        assertEquals(AboutUsActivity.class.getName(), startedClass());

        View led = a.findViewById(R.id.power_button);
        // The touch listener is called directly with ACTION_DOWN, because the click sound comes
        // from onTouch and performClick does not run it.
        shadowOf(led).getOnTouchListener().onTouch(led,
                MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        SoundPool sounds = ReflectionHelpers.getField(a.soundPlayer, "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.btn1));
        led.performClick();
        assertEquals(LightActivityV21.class.getName(), startedClass());

        // lastClickTime is static; clearing it stops the debounce from dropping the preview tap
        // right after the LED tap.
        YFlashLightActivity.lastClickTime = 0;
        a.findViewById(R.id.preview).performClick();
        assertEquals(ScreenLightActivity.class.getName(), startedClass());
    }

    @Test
    public void ledButtonWithoutCameraPermissionAsksForIt() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        YFlashLightActivity a = start().get();
        shadowOf(app).clearNextStartedActivities();
        // With the camera denied, the tap asks for the permission with request code 102 instead of
        // opening the LED screen.
        a.findViewById(R.id.power_button).performClick();
        assertFalse(LightActivityV21.class.getName().equals(startedClass()));
        assertEquals(102, shadowOf(a).getLastRequestedPermission().requestCode);
    }

    @Test
    public void firstRunAddsTheShortcutAndAutoLightOpensTheLed() {
        // With "light" on, building the activity alone opens the LED screen, with no button tap.
        AppUtils.putBooleanPref(app, "light", true);
        start();
        assertEquals(LightActivityV21.class.getName(), startedClass());
        // Exactly one INSTALL_SHORTCUT broadcast is sent, and "send_quicklaunch" is then false so
        // later launches skip it.
        long shortcuts = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
        assertEquals(1, shortcuts);
        assertFalse(AppUtils.getBooleanPref(app, "send_quicklaunch", true));
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogOncePerDayUnlessForced() {
        // External storage is set to mounted before the update dialog is tested.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        YFlashLightActivity a = start().get();
        VersionInfo info = new VersionInfo();
        info.versionName = "9.0";
        info.url = "http://updates.example/flashlight.apk";
        // onPostExecute is called directly because the executor held in setUp never runs the task.
        a.new UpdateCheckTask(true).onPostExecute(info);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.message_Update_found), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        // The Robolectric dialog record is reset so a null result below means no new dialog was
        // shown.
        ShadowAlertDialog.reset();
        // A second result on the same day shows no dialog.
        a.new UpdateCheckTask(true).onPostExecute(info);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // forceUpdate shows the dialog again on the same day.
        info.forceUpdate = true;
        a.new UpdateCheckTask(true).onPostExecute(info);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void leavingTurnsTheLightOffAndResetsTheWidget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // A widget is placed so its icon can be checked after the activity is destroyed.
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_main_flashlight);
        ActivityController<YFlashLightActivity> controller = start();
        // The widget and notification are put in the lit state, so the teardown has something to
        // undo.
        WidgetProvider.updateLedWidget(app, "action_led_on");
        LightActivity.showNotification(app, true);
        // Destroying the activity broadcasts "action_led_off", shows the off icon on the widget
        // and cancels notification 1223533.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "action_led_off".equals(i.getAction())));
        ImageView icon = widgets.getViewFor(id).findViewById(R.id.ll_all);
        assertEquals(R.drawable.flashlight_off_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(1223533));
    }

    @Test
    public void shareButtonShowsTheShareDialog() {
        start().get().findViewById(R.id.share_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aVolumeKeyKeepsTheScreenAndBackLeaves() {
        YFlashLightActivity a = start().get();
        // A volume key is handled without closing the screen.
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(a.isFinishing());
        // A back press does close the main screen.
        Workers.back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void version1_10IsNewerThan1_9() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The installed version is set to "1.9" through the package manager shadow before the
        // activity reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        VersionInfo info = new VersionInfo();
        info.versionName = "1.10";
        // "1.10" must count as newer: as a decimal it is 1.1 and as a string it sorts before
        // "1.9", so only comparing each dot-separated part as a number, 10 against 9, shows the
        // dialog.
        start().get().new UpdateCheckTask(false).onPostExecute(info);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
