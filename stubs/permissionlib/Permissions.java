package permissionlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for an outside runtime-permission library (kept under the app's own names; not
 * served): isGranted() checks permissions, with(activity).permission(permissions).request(callback)
 * asks the system for them through a fragment with no view and reports the answer to an
 * OnPermissionCallback, startPermissionActivity() opens the app's settings page for a result with
 * request code 1025. The activity that asks must be a
 * FragmentActivity.
 */
public final class Permissions {
    public static final int SETTINGS_REQUEST_CODE = 1025;
    static final int PERMISSION_REQUEST_CODE = 1024;
    private static final String FRAGMENT_TAG = "permissionlib.Permissions";

    private final Activity activity;
    private String[] permissions = new String[0];

    private Permissions(Activity activity) {
        this.activity = activity;
    }

    /** True when every one of the permissions is granted. */
    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static Permissions with(Activity activity) {
        return new Permissions(activity);
    }

    public Permissions permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** Asks for the permissions that are not granted yet; the answer goes to callback. */
    public void request(OnPermissionCallback callback) {
        if (isGranted(activity, permissions)) {
            callback.onGranted(Arrays.asList(permissions), true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        fragment.requestPermissions(permissions, PERMISSION_REQUEST_CODE);
    }

    /** Opens the app's settings page, where the denied permissions can be granted by hand. */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)), SETTINGS_REQUEST_CODE);
    }

    public static void startPermissionActivity(Activity activity, String permission) {
        startPermissionActivity(activity, Arrays.asList(permission));
    }

    /** Receives the system's answer for one request, hands it on and removes itself. */
    public static class RequestFragment extends Fragment {
        OnPermissionCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (requestCode != PERMISSION_REQUEST_CODE || callback == null) return;
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean neverAskAgain = false;
            for (int i = 0; i < permissions.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permissions[i]))
                        neverAskAgain = true;
                }
            }
            if (denied.isEmpty() && !granted.isEmpty()) callback.onGranted(granted, true);
            else callback.onDenied(denied, neverAskAgain);
        }
    }
}
