/*
 * Registers one RecordingCollector as both an error and a navigation collector on Instrumentation.
 * It then drives an empty activity through its whole life with Robolectric and compares the
 * recorded calls in order.
 */
package com.zalvidor.psx.capture.reporting;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.testutil.RecordingCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(HostRunner.class)
public class ApplicationReporterTest {

    /**
     * The activity is empty, so every recorded call comes from the reporter, and each message
     * carries this class's simple name.
     */
    public static class SampleActivity extends Activity {
    }

    /**
     * The reporter that CaptureApplication registers at start-up reports each step of an activity's
     * life to the error collectors, and each resume as a screen change to the navigation collectors.
     */
    @Test
    public void reportsActivitiesAsTheyComeAndGo() {
        RecordingCollector collector = new RecordingCollector();
        Instrumentation.instance().registerErrorCollector(collector);
        Instrumentation.instance().registerNavigationCollector(collector);

        // setup runs the activity up to resumed; only create, start and resume appear as messages,
        // and resume also appears as a screen change.
        ActivityController<SampleActivity> controller = Robolectric.buildActivity(SampleActivity.class).setup();
        assertEquals(asList("message SampleActivity created", "message SampleActivity started", "message SampleActivity resumed",
                "screen SampleActivity"), collector.calls);
        // The screen call carries the activity instance itself, not a copy or a name only.
        assertSame(controller.get(), collector.screenActivities.get(0));

        // Cleared so that the second check sees only the teardown; pause, stop and destroy bring
        // no screen change.
        collector.calls.clear();
        controller.pause().stop().destroy();
        assertEquals(asList("message SampleActivity paused", "message SampleActivity stopped", "message SampleActivity destroyed"),
                collector.calls);
    }
}
