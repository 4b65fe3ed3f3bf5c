package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** The code's threads sleep in real time and post to the main looper: their messages are handled one at a time. */
public final class Workers {
    private Workers() {
    }

    /** The threads that the action starts. */
    public static Set<Thread> started(Runnable action) {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        action.run();
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        return started;
    }

    /** Whether the check holds after one of the messages posted within 20 s. */
    public static boolean handleUntil(BooleanSupplier check) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end; ) {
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
            t.join(20_000);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's clock on by millis. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A touch of the screen, as the activity gets it. */
    public static void touch(Activity activity, int action) {
        activity.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    /** The back key, as the activity gets it; its answer. */
    public static boolean back(Activity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
