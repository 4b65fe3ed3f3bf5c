/*
 * On creation, builds a non-must-succeed camera PermissionRequester with a rationale title and
 * message, and starts it at once. finishedCalls counts each call of its done callback.
 * Settings-page results are forwarded only while that requester is unfinished.
 */
package permission;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/** Builds and forwards the PermissionRequester the way the main screen does. */
public class PermissionHostActivity extends FragmentActivity {
    PermissionRequester permissionRequest;
    int finishedCalls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionRequest = new PermissionRequester()
                .with(this, () -> finishedCalls++)
                .request(false, "相机权限", "用于app的闪光灯使用",
                        Manifest.permission.CAMERA)
                .build();
        permissionRequest.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (permissionRequest != null && !permissionRequest.isFinished()) {
            permissionRequest.onActivityResult(requestCode, resultCode, data);
        }
    }
}
