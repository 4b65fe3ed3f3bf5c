/*
 * Picks the torch implementation by API level: Camera2Torch on Android 6.0 (M) and newer,
 * LegacyTorchController below that.
 */
package torch;

import android.content.Context;
import android.os.Build;

public abstract class TorchFactory {

    public static TorchController create(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return new Camera2Torch(context);
        }
        return new LegacyTorchController(context);
    }
}
