/*
 * Checks that the manifest registers PackageReceiver for both package broadcasts. It then calls
 * onReceive directly and expects each broadcast to be sent again under the library's own action,
 * with the package name as an extra.
 */
package com.brilazo.ad.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The system's package added and removed broadcasts are relayed to the ad views. */
@RunWith(RobolectricTestRunner.class)
public class PackageReceiverTest {

    @Test
    public void relaysAddedAndRemovedPackages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package name travels in the package: URI, and the relayed intent carries it as the
        // packageName extra.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.a"));
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.b"));
        // The manifest gives the system both broadcasts' receiver.
        for (Intent broadcast : new Intent[]{added, removed}) {
            // Only the first receiver resolved for each action is checked, and it must be
            // PackageReceiver.
            String name = app.getPackageManager().queryBroadcastReceivers(broadcast, 0).get(0).activityInfo.name;
            assertEquals(PackageReceiver.class.getName(), name);
            ((PackageReceiver) Class.forName(name).getDeclaredConstructor().newInstance()).onReceive(app, broadcast);
        }
        // Relayed broadcasts come out in the order the originals were handled: added first,
        // removed second.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.brilazo.ad.apk.package.add", sent.get(0).getAction());
        assertEquals("com.example.a", sent.get(0).getStringExtra("packageName"));
        assertEquals("com.brilazo.ad.apk.package.remove", sent.get(1).getAction());
        assertEquals("com.example.b", sent.get(1).getStringExtra("packageName"));
    }
}
