package com.brilazo.ad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpHandler;

import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Waits for the ad code's background work, and builds the ad servers' answers. */
public final class AdTesting {
    private AdTesting() {
    }

    /** Runs the main looper (its clock too, for layout frames) until done holds; the code's HTTP calls run on real threads. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** One entry of the ad server's random-ad list, with each picture the views read. */
    public static String ad(String packageName) {
        return "{\"name\":\"" + packageName + "\",\"version_no\":\"2.0\",\"packagename\":\"" + packageName + "\","
                + "\"pic\":\"https://ads.example/launch.png\",\"pic_middle\":\"https://ads.example/middle.png\","
                + "\"pic_bottom\":\"https://ads.example/bottom.png\",\"link\":\"https://ads.example/" + packageName + ".apk\"}";
    }

    public static String ads(String... entries) {
        return "{\"status\":true,\"code\":0,\"msg\":\"ok\",\"data\":[" + String.join(",", entries) + "]}";
    }

    /** Answers with the head of data, then stalls until release (a download that is under way). */
    public static HttpHandler stalling(byte[] data, CountDownLatch release) {
        return exchange -> {
            exchange.sendResponseHeaders(200, data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data, 0, 1000);
                out.flush();
                release.await();
            } catch (Exception ignored) {
                // the client went away
            }
        };
    }

    public static void install(String packageName, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
