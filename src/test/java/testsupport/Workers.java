package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The code's own threads sleep in real time and post to the main looper. Their messages are handled
 * one at a time, so no state between two of them is missed however the threads are scheduled.
 */
public final class Workers {
    static final long WAIT_NANOS = 20_000_000_000L;

    private Workers() {
    }

    /** Runs the action and returns the threads it started. */
    public static Set<Thread> started(Runnable action) {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        action.run();
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        return started;
    }

    /** Handles posted messages one at a time until the check holds after one; false after 20 s. */
    public static boolean handleUntil(BooleanSupplier check) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = System.nanoTime() + WAIT_NANOS; System.nanoTime() < end; ) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
                if (check.getAsBoolean()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits for the threads to end, then handles all they posted. */
    public static void finish(Set<Thread> threads) throws InterruptedException {
        for (Thread t : threads) {
            t.join(WAIT_NANOS / 1_000_000);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
