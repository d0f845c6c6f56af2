package com.soltarix.ratopatireader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import standin.StandInServer;

/** What the tests share: the stand-in servers, bounded waits for other threads, and taps. */
final class Waits {
    /** Runs the stand-in servers while the tests of a class run. */
    static StandIn standIn() {
        return new StandIn();
    }

    static final class StandIn extends ExternalResource {
        StandInServer server;

        @Override
        protected void before() throws IOException {
            server = StandInServer.start();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** Waits, bounded, for work on other threads (FetchPosts, Landing) to reach the main looper. */
    static void until(BooleanSupplier done) throws InterruptedException {
        until(done, Duration.ofMillis(25));
    }

    /** The same, moving the main looper's clock by step each round; Duration.ZERO draws no frame. */
    static void until(BooleanSupplier done, Duration step) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 200 && !(ok = done.getAsBoolean()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
        assertTrue("waited 5 s in vain", ok);
    }

    /** A tap as the finger gives it: down, then up. */
    static void tap(View row) {
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
