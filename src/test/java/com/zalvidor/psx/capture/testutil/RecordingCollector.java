/*
 * Stands in for all four reporting collector interfaces and records each call as one string in
 * calls, so a test can compare the whole sequence. Screen changes also keep their Activity in
 * screenActivities, in the same order as the "screen" lines. Every method is synchronized on the
 * collector, so calls from different threads add whole lines one at a time.
 */
package com.zalvidor.psx.capture.testutil;

import android.app.Activity;
import android.os.Bundle;

import com.zalvidor.psx.capture.reporting.ErrorCollector;
import com.zalvidor.psx.capture.reporting.EventCollector;
import com.zalvidor.psx.capture.reporting.NavigationCollector;
import com.zalvidor.psx.capture.reporting.UserDataCollector;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * A collector of every kind that writes down each call it gets, in order, as one line such as
 * "event tagsApplied {a=1, b=true}" or "screen CaptureActivity".
 */
public class RecordingCollector implements ErrorCollector, EventCollector, NavigationCollector, UserDataCollector {
    /**
     * The lines are kept in call order, and a test reads or clears this list directly.
     */
    public final List<String> calls = new ArrayList<>();
    public final List<Activity> screenActivities = new ArrayList<>();

    @Override
    public synchronized void logError(Throwable error) {
        // Only the message is kept, so a null message gives "error null".
        calls.add("error " + error.getMessage());
    }

    @Override
    public synchronized void logMessage(String message) {
        calls.add("message " + message);
    }

    @Override
    public synchronized void logEvent(String name, Bundle data) {
        StringBuilder fields = new StringBuilder();
        // The keys are sorted through the TreeSet, so a bundle gives the same line whatever order
        // its keys were put in; for example, b=true added before a=1 still gives {a=1, b=true}.
        for (String key : new TreeSet<>(data.keySet())) {
            // The separator is left out only before the first field, so an empty bundle gives {}.
            fields.append(fields.length() == 0 ? "" : ", ").append(key).append('=').append(data.get(key));
        }
        calls.add("event " + name + " {" + fields + "}");
    }

    @Override
    public synchronized void logScreenChange(Activity activity, String name, Bundle data) {
        calls.add("screen " + name);
        // A test uses this to check which activity reported, matching its index to the screen
        // lines in calls.
        screenActivities.add(activity);
    }

    @Override
    public synchronized void setUserId(String id) {
        calls.add("userId " + id);
    }

    @Override
    public synchronized void setUserData(String key, String value) {
        calls.add("userData " + key + "=" + value);
    }

    @Override
    public synchronized void clearUserData() {
        calls.add("clearUserData");
    }
}
