package sdk;

import android.content.Context;

/**
 * Stand-in for an outside SDK that the app starts with an app id once consent is given; the SDK
 * itself is not served. Starting it does nothing here.
 */
public final class ServiceInitializer {
    private ServiceInitializer() {
    }

    public static void init(Context context, String appId, boolean debug) {
    }
}
