/*
 * Registers five RecordingCollectors on Instrumentation: one for each kind (errors, events,
 * navigation, user data) and one under all four kinds. The events collector is registered twice.
 * The test then makes one call of each kind, including two through EventFactory. Each list is
 * compared exactly, order included, so extra, missing or repeated calls all fail the test.
 */
package com.zalvidor.psx.capture.reporting;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;

import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.testutil.RecordingCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(HostRunner.class)
public class InstrumentationTest {

    /**
     * Each collector gets the calls of the kinds it is registered for and no others, once each,
     * even when registered twice or for several kinds; EventFactory's events arrive with their fields.
     */
    @Test
    public void eachCollectorGetsTheCallsOfItsKinds() {
        Instrumentation instrumentation = Instrumentation.instance();
        RecordingCollector errors = new RecordingCollector();
        RecordingCollector events = new RecordingCollector();
        RecordingCollector navigation = new RecordingCollector();
        RecordingCollector userData = new RecordingCollector();
        RecordingCollector all = new RecordingCollector();
        instrumentation.registerErrorCollector(errors);
        instrumentation.registerEventCollector(events);
        // Second registration of the same collector; the expected list has each event once, so a
        // duplicate registration does not double the calls.
        instrumentation.registerEventCollector(events);
        instrumentation.registerNavigationCollector(navigation);
        instrumentation.registerUserDataCollector(userData);
        // One collector under all four kinds must still record each call once, in the order the
        // calls were made.
        instrumentation.registerErrorCollector(all);
        instrumentation.registerEventCollector(all);
        instrumentation.registerNavigationCollector(all);
        instrumentation.registerUserDataCollector(all);

        // The activity is built but not created, so no lifecycle message reaches the error lists.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Bundle data = new Bundle();
        data.putString("origin", "test");
        instrumentation.logError(new IllegalStateException("broken"));
        instrumentation.logMessage("a step");
        instrumentation.logEvent("custom", data);
        // The null third argument is accepted, and the navigation collector still gets the
        // activity.
        instrumentation.logScreenChange(activity, "Screen", null);
        instrumentation.setUserId("user-1");
        instrumentation.setUserData(Keys.IS_REGISTERED, "true");
        instrumentation.clearUserData();
        // By the expected text, 3 becomes numberOfTags, true becomes tagSearchUsed and 2 becomes
        // mediaTagged.
        EventFactory.tagsApplied(3, true, 2);
        // E42 becomes errorCode and refused becomes errorMessage.
        EventFactory.uploadFailed("E42", "refused");

        // logMessage goes to the error collectors along with logError.
        assertEquals(asList("error broken", "message a step"), errors.calls);
        assertEquals(asList("event custom {origin=test}",
                "event tagsApplied {mediaTagged=2, numberOfTags=3, tagSearchUsed=true}",
                "event uploadFailed {errorCode=E42, errorMessage=refused}"), events.calls);
        assertEquals(asList("screen Screen"), navigation.calls);
        assertSame(activity, navigation.screenActivities.get(0));
        // The IS_REGISTERED key is recorded by its text isRegistered, and clearUserData is
        // recorded as a call of its own.
        assertEquals(asList("userId user-1", "userData isRegistered=true", "clearUserData"), userData.calls);
        // The all-kinds collector sees the calls in the order they were made, with the
        // EventFactory events last.
        assertEquals(asList("error broken", "message a step", "event custom {origin=test}", "screen Screen",
                "userId user-1", "userData isRegistered=true", "clearUserData",
                "event tagsApplied {mediaTagged=2, numberOfTags=3, tagSearchUsed=true}",
                "event uploadFailed {errorCode=E42, errorMessage=refused}"), all.calls);
    }
}
