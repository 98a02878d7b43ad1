/*
 * Checks that a stop requested before the minimum recording time is delayed by exactly the time
 * still missing, and that a stop requested after it is not delayed. Each test starts the
 * protector, moves the fake system clock forward, and then requests the stop on the main looper.
 */
package com.zalvidor.psx.capture.activity.capture.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.zalvidor.psx.capture.testutil.HostRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSystemClock;

/** Recordings last at least the minimum (1.1 s for the capture modules): an early stop waits out the rest. */
@RunWith(HostRunner.class)
public class MinRecordingProtectorTest {

    private final AtomicInteger stops = new AtomicInteger();
    private final MinRecordingProtector protector = new MinRecordingProtector(1100, new Handler(Looper.getMainLooper()));

    @Test
    public void earlyStopWaitsForTheMinimum() {
        protector.start();
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        // The stop comes 300 ms into the 1100 ms minimum, so 800 ms remain. After 799 ms of idling
        // nothing has run, and one more millisecond releases the stop.
        protector.stop(stops::incrementAndGet);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(799));
        assertEquals(0, stops.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, stops.get());
    }

    @Test
    public void stopAfterTheMinimumRunsAtOnce() {
        protector.start();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        protector.stop(stops::incrementAndGet);

        // idle() runs only tasks that are already due. A count of one therefore shows that a stop
        // at exactly the minimum is not held back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, stops.get());
    }
}
