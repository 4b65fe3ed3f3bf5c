/*
 * Robolectric checks of PermissionRequester, mostly driven through PermissionHostActivity. They
 * cover the rationale dialog, the system request, and refusals kept in AppInfo. They also cover
 * must-succeed requests, which either send the user to the app settings page or finish the
 * activity, plus PermissionDialogs and AppInfo.getChannel. The helpers answer the last system
 * request and click views in the latest dialog, so each test steps through the flow as a user
 * would.
 */
package permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import util.PermissionUtil;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private final Application app = RuntimeEnvironment.getApplication();

    private PermissionHostActivity start() {
        // setup() runs the whole create-to-resume lifecycle, so the host's onCreate has already
        // started its request when this returns.
        return Robolectric.buildActivity(PermissionHostActivity.class).setup().get();
    }

    private static void answer(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The grant is recorded in the shadow application before the result is delivered, so later
        // grant checks agree with the answer given.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf((Application) activity.getApplication()).grantPermissions(CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        // Runs whatever the result handling posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(int viewId) {
        // This acts on the dialog Robolectric last saw shown, which is the one the requester
        // opened most recently.
        ShadowDialog.getLatestDialog().findViewById(viewId).performClick();
    }

    @Test
    public void startupRequestShowsRationaleThenAsksTheSystem() {
        PermissionHostActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionTipDialog);
        // The title is the PERMISSION_TIP string formatted with the requested name. The message
        // gets a bullet in front of it.
        assertEquals(activity.getString(StringRes.PERMISSION_TIP, "相机权限"), ((TextView) dialog.findViewById(ViewIds.TITLE)).getText().toString());
        assertEquals("•用于app的闪光灯使用", ((TextView) dialog.findViewById(ViewIds.MESSAGE)).getText().toString());
        // A camera request shows PermissionIcons.DEFAULT, while the storage request further down
        // shows PermissionIcons.STORAGE.
        assertEquals(PermissionIcons.DEFAULT, shadowOf(((ImageView) dialog.findViewById(ViewIds.ICON)).getDrawable()).getCreatedFromResId());

        // Only after the confirm click, which closes the dialog, is the system asked for the
        // permission.
        click(ViewIds.CONFIRM);
        assertFalse(dialog.isShowing());
        assertEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answer(activity, PackageManager.PERMISSION_GRANTED);

        assertTrue(activity.permissionRequest.isFinished());
        assertEquals(1, activity.finishedCalls);
        assertTrue(PermissionUtil.isGranted(activity, CAMERA));
        assertTrue(AppInfo.getRefusedPermissions(activity).isEmpty());
    }

    @Test
    public void alreadyGrantedAsksNothing() {
        // The grant is made before the activity starts, so the requester finds it already granted
        // in onCreate.
        shadowOf(app).grantPermissions(CAMERA);
        PermissionHostActivity activity = start();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Even when nothing is asked, the done callback still runs exactly once.
        assertEquals(1, activity.finishedCalls);
    }

    @Test
    public void systemRefusalIsRememberedAndNotAskedAgain() {
        PermissionHostActivity first = start();
        click(ViewIds.CONFIRM);
        answer(first, PackageManager.PERMISSION_DENIED);
        assertEquals(1, first.finishedCalls);
        // A refusal of a request that need not succeed calls done and leaves the activity open.
        assertFalse(first.isFinishing());
        assertTrue(AppInfo.getRefusedPermissions(app).contains(CAMERA));
        assertTrue(PermissionUtil.isDeniedForever(first, CAMERA));

        // Clears the remembered latest dialog, so the null check below only concerns the second
        // activity.
        ShadowDialog.reset();
        // A fresh host stands for a later launch. The refusal is still known through AppInfo, so
        // neither the rationale nor the system is asked again.
        PermissionHostActivity second = start();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(second).getLastRequestedPermission());
        assertEquals(1, second.finishedCalls);
    }

    @Test
    public void rationaleCancelSkipsTheSystemRequestAndIsRemembered() {
        PermissionHostActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(ViewIds.CANCEL);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(1, activity.finishedCalls);
        assertFalse(activity.isFinishing());
        // Cancelling the rationale is stored as a refusal, just like a system denial.
        assertTrue(AppInfo.getRefusedPermissions(app).contains(CAMERA));
    }

    @Test
    public void mustSucceedRationaleCancelFinishesTheActivity() {
        PermissionHostActivity activity = start();
        // This second requester runs on the same host after the host's own camera request, so the
        // latest dialog is the storage rationale.
        PermissionRequester requester = new PermissionRequester()
                .with(activity, () -> { })
                .request(true, "存储权限", "a\nb", Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .build();
        requester.start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each line of the message gets its own bullet: "a\nb" becomes "•a\n•b".
        assertEquals("•a\n•b", ((TextView) dialog.findViewById(ViewIds.MESSAGE)).getText().toString());
        assertEquals(PermissionIcons.STORAGE, shadowOf(((ImageView) dialog.findViewById(ViewIds.ICON)).getDrawable()).getCreatedFromResId());
        click(ViewIds.CANCEL);
        assertTrue(activity.isFinishing());
        // Cancelling a must-succeed request finishes the activity instead of completing the
        // requester.
        assertFalse(requester.isFinished());
    }

    /** A must-succeed camera request without rationale, refused: returns the settings page asked for. */
    private static Intent refuseMustSucceed(PermissionHostActivity activity, NextStep done) {
        // Replacing the host's field makes its onActivityResult forward the settings page's result
        // to this requester. A null title and message skip the rationale and go straight to the
        // system request.
        activity.permissionRequest = new PermissionRequester()
                .with(activity, done)
                .request(true, null, null, CAMERA)
                .build();
        activity.permissionRequest.start();
        answer(activity, PackageManager.PERMISSION_DENIED);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void mustSucceedRefusalGoesToSettingsAndItsAnswerDecides() {
        PermissionHostActivity activity = start();
        int[] done = {0};
        Intent settings = refuseMustSucceed(activity, () -> done[0]++);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // granted on the settings page: the queue goes on
        shadowOf(app).grantPermissions(CAMERA);
        // Both settings tests return RESULT_CANCELED yet end differently, so the outcome follows
        // the permission's grant state after the page, not the result code.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(activity.permissionRequest.isFinished());
        assertEquals(1, done[0]);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void mustSucceedStillRefusedAfterSettingsFinishes() {
        PermissionHostActivity activity = start();
        Intent settings = refuseMustSucceed(activity, () -> { });
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // With the permission still not granted after the settings page, a must-succeed request
        // finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsDialogOpensTheAppSettingsPage() {
        PermissionHostActivity activity = start();
        PermissionDialogs.showSettingsDialog(activity, "相机", CAMERA);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The page is started for a result, with request code 1025.
        assertEquals(1025, started.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
    }

    @Test
    public void channelIsNullWithoutManifestMetaData() {
        // Removing the package's meta-data leaves getChannel nothing to read.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertNull(AppInfo.getChannel(app));
    }
}
