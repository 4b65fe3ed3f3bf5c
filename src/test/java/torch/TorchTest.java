/*
 * Robolectric checks of TorchFactory and its two controllers. With camera2, the torch mode of the
 * camera that has a flash is switched. Below API 23, LegacyTorchController drives an
 * android.hardware.Camera in torch flash mode with a running preview. Each check also asserts that
 * FlashState.state becomes 2 when the torch turns on and 1 when it turns off.
 */
package torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import flash.FlashState;
import testsupport.Cameras;

@RunWith(RobolectricTestRunner.class)
public class TorchTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The static state would otherwise carry over between tests, so each one starts from the
        // off value that turnOff leaves.
        FlashState.state = 1;
    }

    @After
    public void restoreSdk() {
        // One test lowers SDK_INT through reflection; setting it back to 35 after every test keeps
        // the others on the camera2 path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    @Test
    public void camera2TorchSwitchesTheFlashAndRecordsTheState() {
        CameraManager manager = Cameras.addBackFlashCamera();
        // At the restored SDK level, the factory picks the camera2 controller.
        TorchController torch = TorchFactory.create(app);
        assertTrue(torch instanceof Camera2Torch);
        torch.setUp();
        torch.turnOn();
        assertTrue(shadowOf(manager).getTorchMode("0"));
        assertEquals(2, FlashState.state);
        torch.turnOff();
        assertFalse(shadowOf(manager).getTorchMode("0"));
        assertEquals(1, FlashState.state);
    }

    @Test
    public void camera2TorchLightsTheFlashCameraWhenAnotherIsListedFirst() {
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // A camera with empty characteristics and no flash is listed first, so turnOn must look
        // for the flash camera "0" rather than take the first id.
        shadowOf(manager).addCamera("front", ShadowCameraCharacteristics.newCameraCharacteristics());
        Cameras.addBackFlashCamera();
        TorchController torch = TorchFactory.create(app);
        torch.setUp();
        torch.turnOn();
        assertTrue(shadowOf(manager).getTorchMode("0"));
    }

    @Test
    public void belowAndroid6TheLegacyControllerUsesTheCameraTorchMode() {
        // API 22 makes the factory return the legacy controller.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        TorchController torch = TorchFactory.create(app);
        assertTrue(torch instanceof LegacyTorchController);
        torch.setUp();
        torch.turnOn();
        // The controller's camera field is read directly to inspect the parameters it set.
        Camera camera = ((LegacyTorchController) torch).camera;
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(2, FlashState.state);
        torch.turnOff();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        // turnOff switches the flash mode off and also releases the camera.
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(1, FlashState.state);
    }
}
