/*
 * Runs a queue of permission steps one at a time on an activity, then calls the final NextStep.
 * Each call to request adds up to two steps for a permission group, an optional rationale dialog
 * and then the system request, under a key made from the sorted group. After start, every step
 * continues by calling processNext, either from a dialog button, a permission callback or
 * onActivityResult. Groups already granted, or whose permissions were all refused earlier (stored
 * through AppInfo), are not queued. with must come before request, because request checks against
 * the activity and against the refused set loaded there.
 */
package permission;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.util.Pair;

import permissionlib.OnPermissionCallback;
import permissionlib.Permissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class PermissionRequester {

    Activity activity;
    private NextStep callback;
    /**
     * Steps run in insertion order, and each pair holds the group key and the step to run.
     */
    Queue<Pair<String, NextStep>> pendingQueue = new LinkedBlockingQueue<>();
    /**
     * Maps a group key to a pair of a mustSucceed Boolean and the sorted permission array.
     * onActivityResult reads this map back.
     */
    Map resultMap = new HashMap<>();
    /**
     * Holds the keys whose rationale was declined, and processNext drops the direct-request step
     * queued for them.
     */
    Set<String> skippedKeys = new HashSet<>();
    /**
     * Permissions refused in this run or in earlier ones. with replaces this set with the stored
     * one, and each refusal saves it back.
     */
    Set<String> requestedPermissions = new HashSet<>();
    /**
     * Becomes true only when the queue has drained and the final callback has run.
     */
    boolean finished = false;
    /**
     * Key of the step now running, and null between steps. onActivityResult ignores settings
     * results while it is null.
     */
    String currentPermission = null;

    /**
     * Skips null entries and any entry whose key is in skippedKeys. Once that set holds a
     * key, the direct request queued for it is dropped. Each skipped entry adds one recursion
     * level.
     */
    private void processNext() {
        if (pendingQueue.isEmpty()) {
            currentPermission = null;
            finished = true;
            // Needs callback to have been set by with. An empty queue, even straight after start,
            // goes directly to the final step.
            callback.next();
            return;
        }
        Pair<String, NextStep> info = pendingQueue.poll();
        if (info == null || info.second == null) {
            currentPermission = null;
            processNext();
            return;
        }
        if (!skippedKeys.contains(info.first)) {
            currentPermission = info.first;
            info.second.next();
        } else {
            currentPermission = null;
            processNext();
        }
    }

    private String[] filterRequested(String... permissions) {
        List<String> list = new ArrayList<>(permissions.length);
        for (String permission : permissions) {
            if (!requestedPermissions.contains(permission))
                list.add(permission);
        }
        // Returns null, not an empty array, when every permission was refused before. For example,
        // {A, B} with A already refused gives {B}.
        return list.isEmpty() ? null : list.toArray(new String[0]);
    }

    private boolean needsRequest(String... permissions) {
        // A group that is already granted is only logged and never queued.
        if (Permissions.isGranted(activity, permissions)) {
            //已经授权了
            Log.e("TAG", "tree 已经授权了 :"+Arrays.asList(permissions));
            return false;
        }
        return true;
    }

    private void requestWithRationale(String key, String title, String message, boolean isMustSucceed, String[] permissions) {
        showRationale(key, title, message, isMustSucceed, permissions);
    }

    private void requestDirect(boolean isMustSucceed, String[] permissions) {
        requestPermissions(isMustSucceed, permissions);
    }

    private void onRationaleConfirmed(View v) {
        processNext();
    }

    private void onRationaleDeclined(boolean isMustSucceed, String key, String[] permissions,
                                     View view) {
        // Declining a must-succeed rationale ends the activity without calling processNext, so the
        // queue stops there.
        if (isMustSucceed) activity.finish();
        else {
            skippedKeys.add(key);
            // The whole group counts as refused even though no system request was made, so later
            // runs skip it.
            requestedPermissions.addAll(Arrays.asList(permissions.clone()));
            persistRefused();
            processNext();
        }
    }

    private void persistRefused() {
        AppInfo.saveRefusedPermissions(activity.getApplicationContext(), requestedPermissions);
    }

    private void requestPermissions(boolean isMustSucceed, String... permissions) {
        Permissions.with(activity).permission(permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> grantedPermissions, boolean isAll) {
                        processNext();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission, boolean isNeverAskAgain) {
                        // Every permission of the group is recorded as refused, not just the ones
                        // in deniedPermission.
                        requestedPermissions.addAll(Arrays.asList(permissions.clone()));
                        persistRefused();
                        // For must-succeed groups the queue pauses here. The result from the
                        // settings screen comes back through onActivityResult, which then resumes
                        // the queue or finishes the activity.
                        if (!isMustSucceed) processNext();
                        else Permissions.startPermissionActivity(activity, deniedPermission);

                    }
                });
    }

    private boolean isMustSucceed(String key) {
        // Gives false when the key is unknown or its flag is null.
        Pair entry = (Pair) resultMap.get(key);
        Boolean mustSucceed = entry == null ? null : (Boolean) entry.first;
        if (mustSucceed == null) return false;
        return mustSucceed;
    }

    private void showRationale(String key, String title, String message,
                               boolean isMustSucceed, String... permissions) {
        // request has already sorted the array in place, so the alphabetically first permission of
        // the group picks the dialog icon.
        new PermissionTipDialog(activity, title, message, permissions[0], view -> onRationaleConfirmed(view)
                , view -> onRationaleDeclined(isMustSucceed, key, permissions, view)).show();
    }

    public PermissionRequester with(Activity activity, NextStep callback) {
        this.activity = activity;
        this.callback = callback;
        // Loads the permissions refused in earlier runs, which filterRequested then excludes.
        requestedPermissions = AppInfo.getRefusedPermissions(activity);
        return this;
    }

    public PermissionRequester build() {
        return this;
    }

    public void start() {
        processNext();
    }

    /**
     * Is  requests finished.
     */
    public boolean isFinished() {
        return finished;
    }

    public PermissionRequester request(boolean isMustSucceed, String title, String message, String... permissions) {
        // For example, request(false, t, m, CAMERA, RECORD_AUDIO) with neither permission granted
        // or refused before gives the key "[android.permission.CAMERA,
        // android.permission.RECORD_AUDIO]" and queues a rationale step and then a direct step.
        if (needsRequest(permissions)) {
            String[] filtered = filterRequested(permissions);
            if (filtered != null && filtered.length > 0) {
                // Sorting the caller's array in place makes the key independent of argument order.
                // The full array is stored and requested, not the filtered one.
                Arrays.sort(permissions);
                String key = Arrays.toString(permissions);
                // A repeated request for the same group overwrites this entry but queues its steps
                // again.
                resultMap.put(key, new Pair(isMustSucceed, permissions));
                // Without both a title and a message, only the direct request is queued.
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message))
                    pendingQueue.add(new Pair(key, (NextStep) () -> requestWithRationale(key, title, message, isMustSucceed, permissions)));
                pendingQueue.add(new Pair(key, (NextStep) () -> requestDirect(isMustSucceed, permissions)));
            }
        }
        return this;
    }

    /**
     * Acts only while a step is current. currentPermission holds the queue key; the permissions
     * queued under that key are what is passed to Permissions.isGranted. If that fails, the
     * activity is finished only for must-succeed entries.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Neither resultCode nor data is read; only the grant state after returning from settings
        // decides.
        if (requestCode == Permissions.SETTINGS_REQUEST_CODE
                && !TextUtils.isEmpty(currentPermission)) {
            Pair entry = (Pair) resultMap.get(currentPermission);
            // entry is found here because currentPermission is only ever set to queued keys, and
            // request always puts those in resultMap first.
            if (Permissions.isGranted(activity, (String[]) entry.second)) processNext();
            else if (isMustSucceed(currentPermission)) activity.finish();
        }
    }
}
