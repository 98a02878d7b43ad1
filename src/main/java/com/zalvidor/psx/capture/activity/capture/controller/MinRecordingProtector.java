/*
 * Enforces a minimum recording length before a stop request takes effect. start records the time,
 * and stop posts the stop action at once if enough time has passed, or schedules it for the
 * remainder; the action always goes through the handler. For example, with a 1000 ms minimum, a
 * stop after 300 ms posts the action after 700 ms.
 */
package com.zalvidor.psx.capture.activity.capture.controller;

import android.os.Handler;
import android.os.SystemClock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delays a stop recording request until a minimum recording length has passed since the start.
 */
public class MinRecordingProtector
{
    private static final Logger LOGGER = LoggerFactory.getLogger(MinRecordingProtector.class);
    private final long mMinRecordingLength;
    private final Handler mHandler;
    /**
     * Left at zero if start is never called, so the length is then measured from boot.
     */
    private long mRecordingStartTime = 0;

    MinRecordingProtector(long minRecordingLength, Handler handler)
    {
        mMinRecordingLength = minRecordingLength;
        mHandler = handler;
    }

    public void start()
    {
        // elapsedRealtime is monotonic, so changes to the wall clock do not shorten or lengthen
        // the wait.
        mRecordingStartTime = SystemClock.elapsedRealtime();
    }

    public void stop(final Runnable stopAction)
    {
        long recordingTime = SystemClock.elapsedRealtime() - mRecordingStartTime;
        if (recordingTime >= mMinRecordingLength) {
            stopRecording(stopAction);
        } else {
            long delay = mMinRecordingLength - recordingTime;
            LOGGER.info("delaying stop recording for {} ms", delay);
            mHandler.postDelayed(() -> stopRecording(stopAction), delay);
        }
    }

    private synchronized void stopRecording(Runnable stopAction)
    {
        if (stopAction != null) {
            // A null action is ignored; posting rather than running it keeps the action on the
            // handler's thread even when stop is called elsewhere.
            mHandler.post(stopAction);
        }
    }
}
