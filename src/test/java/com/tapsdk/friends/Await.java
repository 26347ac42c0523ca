package com.tapsdk.friends;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs the paused main looper until a callback has set the value, for ten seconds at most.
 */
public final class Await {
    private Await() {
    }

    public static <T> T value(AtomicReference<T> value) {
        long end = System.currentTimeMillis() + 10_000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no callback within 10 s", value.get());
        return value.get();
    }
}
