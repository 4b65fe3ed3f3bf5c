package flash;

import android.content.Context;
import android.content.Intent;

import torch.TorchController;
import torch.TorchFactory;

/**
 * The torch state that the quick-settings tile shows (1 off, 2 on, as the torch controllers write
 * it) and the tile's own way to switch the torch.
 */
public class FlashState {
    public static int state = 1;

    static TorchController torch;

    public static void turnOn(Context context) {
        if (torch == null) {
            torch = TorchFactory.create(context);
            torch.setUp();
        }
        torch.turnOn();
    }

    /**
     * Also broadcasts "action_led_off", so an LED screen that holds the light closes and lets it go.
     */
    public static void turnOff(Context context) {
        if (torch != null) {
            torch.turnOff();
        }
        state = 1;
        context.sendBroadcast(new Intent("action_led_off"));
    }
}
