/*
 * Exercises AdManager.randomApk with apps installed through Robolectric's package manager.
 * Installed candidates are passed over while others remain, the list shrinks as entries are
 * dropped, and null or empty lists give null.
 */
package com.brilazo.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brilazo.ad.mode.ApkAdInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static ApkAdInfo apk(String packageName) {
        ApkAdInfo apk = new ApkAdInfo();
        apk.setPackageName(packageName);
        return apk;
    }

    @Test
    public void randomApkSkipsInstalledAppsUntilOneIsLeft() {
        AdTesting.install("com.example.a", "1");
        AdTesting.install("com.example.b", "1");
        for (int i = 0; i < 20; i++) {
            // A new mutable list is built every round, because randomApk removes entries from the
            // list it is given. Twenty rounds keep a lucky random pick of the uninstalled app from
            // passing by chance.
            List<ApkAdInfo> list = new ArrayList<>(Arrays.asList(apk("com.example.a"), apk("com.example.new"), apk("com.example.b")));
            assertEquals("com.example.new", AdManager.randomApk(context, list, true).getPackageName());
        }
        // The last entry left comes back even when it is installed.
        List<ApkAdInfo> installed = new ArrayList<>(Arrays.asList(apk("com.example.a"), apk("com.example.b")));
        String last = AdManager.randomApk(context, installed, true).getPackageName();
        assertTrue(last.equals("com.example.a") || last.equals("com.example.b"));
        // The call dropped one of the two installed entries from the caller's list, leaving one.
        assertEquals(1, installed.size());

        assertNull(AdManager.randomApk(context, null, true));
        assertNull(AdManager.randomApk(context, Collections.emptyList(), true));
    }
}
