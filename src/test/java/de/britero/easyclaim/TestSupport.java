package de.britero.easyclaim;

import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Waiting for the app's background thread under Robolectric, and a fresh EventBus per test.
 */
public class TestSupport {

    /**
     * The default EventBus outlives each test's main looper, which would keep posts of an earlier
     * test pending; call before each test.
     */
    public static void resetEventBus() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
        idle();
    }
}
