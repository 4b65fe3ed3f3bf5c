/*
 * turnOn opens the default camera, sets torch flash mode and starts a preview, recording success
 * in torchOn and FlashState.state; turnOff undoes this and frees the camera. setUp is empty
 * because the camera is opened lazily in turnOn.
 */
package torch;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.widget.Toast;

import com.pridelin.flashlight.R;

import flash.FlashState;

/**
 * The torch below Android 6: the old Camera API's torch flash mode on a running preview.
 */
public class LegacyTorchController extends TorchController {
    Camera camera;

    public LegacyTorchController(Context context) {
        super(context);
    }

    @Override
    public void setUp() {
    }

    @Override
    public void turnOn() {
        try {
            // An already open camera is reused, so a second turnOn does not open it again.
            if (camera == null) {
                camera = Camera.open();
            }
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            // Some devices light the flash only while a preview runs, and a preview needs a target.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            torchOn = true;
            FlashState.state = 2;
        } catch (Exception ex) {
            // Camera.open returns null when there is no back camera, so the getParameters call
            // then throws and lands here as well; state is left unchanged.
            Toast.makeText(context, R.string.errCamera, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void turnOff() {
        if (camera != null) {
            try {
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                camera.stopPreview();
            } catch (Exception ignored) {
            }
            // Release sits outside the try, so the camera is freed even when switching the flash
            // off fails.
            camera.release();
            camera = null;
        }
        // State goes to off even when no camera was open.
        torchOn = false;
        FlashState.state = 1;
    }
}
