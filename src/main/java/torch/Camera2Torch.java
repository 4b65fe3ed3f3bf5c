/*
 * Switches the back camera's flash as a torch through the camera2 CameraManager. setUp picks the
 * camera id and registers both callbacks on a Handler. turnOn and turnOff then call setTorchMode,
 * keep the inherited torchOn flag and write FlashState.state. The torch callback copies the
 * system's torch state for that camera into torchEnabled, which turnOn reads to send an on request
 * again. release turns the torch off through the base class, then unregisters both callbacks.
 */
package torch;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;
import com.pridelin.flashlight.R;

import flash.FlashState;

public class Camera2Torch extends TorchController {
    CameraManager cameraManager;
    String cameraId;
    boolean torchEnabled =  false;

    public Camera2Torch(Context context){
        super(context);
        cameraManager = (CameraManager)
                context.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Returns the first id, in CameraManager's list order, whose camera has a flash and faces
     * back; returns null when none matches, such as a device whose only flash is on the front.
     */
    private String findFlashCameraId() throws CameraAccessException{
        String[] ids = cameraManager.getCameraIdList();
        for (String id : ids){
            CameraCharacteristics c =
                    cameraManager.getCameraCharacteristics(id);
            Boolean flashAvailable =
                    c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            Integer lensDir = c.get(CameraCharacteristics.LENS_FACING);

            // Both characteristics are boxed and may be null, so each is checked before unboxing.
            if (flashAvailable != null && flashAvailable &&
                    lensDir != null && lensDir == CameraCharacteristics.LENS_FACING_BACK){
                return id;
            }
        }

        return null;
    }

    public void release(){
        super.release();
        // super.release calls turnOff while the callbacks are still registered; they are removed
        // only afterwards.
        cameraManager.unregisterTorchCallback(torchCallback);
        cameraManager.unregisterAvailabilityCallback(availabilityCallback);
    }

    private final CameraManager.TorchCallback torchCallback = new CameraManager.TorchCallback()
    {
        @Override
        public void onTorchModeChanged(String id, boolean enabled) {
            if (!TextUtils.equals(id, cameraId) ){ return; }
            // Recorded only for our own camera.
            Camera2Torch.this.torchEnabled = enabled;
        }

        @Override
        public void onTorchModeUnavailable(String id) {
            if (!TextUtils.equals(id, cameraId) ){ return; }
        }
    };

    CameraManager.AvailabilityCallback availabilityCallback = new CameraManager.AvailabilityCallback()
    {
        @Override
        public void onCameraAvailable(String cameraId) {
            super.onCameraAvailable(cameraId);

        }

        @Override
        public void onCameraUnavailable(String cameraId) {
            super.onCameraUnavailable(cameraId);

        }
    };

    @Override
    public void setUp(){
        // new Handler() binds to the calling thread's Looper, so setUp must run on a thread that
        // has one, and both callbacks arrive there.
        handler = new Handler();
        try {
            cameraId = findFlashCameraId();
            cameraManager.registerTorchCallback(
                    torchCallback, handler);
            cameraManager.registerAvailabilityCallback(
                    availabilityCallback, handler);
        } catch (CameraAccessException ex){
            // If the camera list cannot be read, cameraId keeps its earlier value, null on the
            // first setUp, and later turns use the first listed id.
            Toast.makeText(context, R.string.errCamera, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void turnOff(){
        try{
            if (torchOn) {
                String[] ids = cameraManager.getCameraIdList();
                if (ids != null && ids.length > 0){
                    // Drives the flash camera found in setUp, or the first listed one without it.
                    setTorch(cameraId != null ? cameraId : ids[0], false);
                }
                // The flag flips after setTorch, so an exception leaves it as the torch is.
                torchOn = !torchOn;
            }
            // Written even when the torch was already off; skipped if any call above throws, since
            // the catch swallows it.
            FlashState.state = 1;
        }catch (Exception ignored){}
    }

    @Override
    public void turnOn(){
        try{
            if (!torchOn) {
                String[] ids = cameraManager.getCameraIdList();
                if (ids != null && ids.length > 0){
                    setTorch(cameraId != null ? cameraId : ids[0], true);
                }
                // Flipped even when no camera id was listed and no request was sent.
                torchOn = !torchOn;
            }
            else if (!torchEnabled) {
                String[] ids = cameraManager.getCameraIdList();
                if (ids != null && ids.length > 0){
                    setTorch(cameraId != null ? cameraId : ids[0], true);
                }
            }
            FlashState.state = 2;
        }catch (Exception ignored){}
    }

    void setTorch(String id, boolean turnOn) throws CameraAccessException {
        cameraManager.setTorchMode(id, turnOn);
    }
}
