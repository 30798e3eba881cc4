package com.garnetec.drckraut;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the paused main looper until background work (AsyncTask, Volley) has reached the screen, ten seconds at most. */
final class Await {
    static void until(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds of 20 ms. The check after the loop lets a success in the last
        // round pass.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
