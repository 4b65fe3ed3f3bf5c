package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK's configuration entry point (the SDK is not served). It
 * sends nothing, and counts as initialised once init has been called.
 */
public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean initialized;

    private UMConfigure() {
    }

    public static synchronized void preInit(Context context, String key, String channelName) {
    }

    public static synchronized void init(Context context, int deviceType, String pushSecret) {
        initialized = true;
    }

    public static synchronized boolean isInit() {
        return initialized;
    }
}
