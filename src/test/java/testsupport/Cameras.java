/*
 * Registers a camera with the current application's shadow CameraManager, so torch code finds
 * camera "0" facing back with a flash unit. It returns the manager so callers can read the torch
 * mode.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** The device's camera for the torch tests: one back camera "0" with a flash. */
public final class Cameras {
    private Cameras() {
    }

    public static CameraManager addBackFlashCamera() {
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(c).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(c).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(manager).addCamera("0", c);
        return manager;
    }
}
