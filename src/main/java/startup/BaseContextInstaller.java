package startup;

import android.content.Context;

import androidx.multidex.MultiDex;

/**
 * Prepares the application's base context before onCreate: installs the secondary dex files.
 */
public final class BaseContextInstaller {
    private BaseContextInstaller() {
    }

    public static void install(Context base) {
        MultiDex.install(base);
    }
}
