/*
 * Turns camera-button broadcasts into a run of the Runnable given at construction; the owner
 * registers it with the filter from getIntentFilter, while null intents, empty actions and other
 * actions are only logged.
 */
package com.zalvidor.psx.capture.activity.capture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The CameraButtonBroadcastReceiver will listen for camera button intents from the device.
 */
public class CameraButtonBroadcastReceiver extends BroadcastReceiver {
    private static final Logger LOGGER = LoggerFactory.getLogger(CameraButtonBroadcastReceiver.class);

    private final Runnable callback;

    CameraButtonBroadcastReceiver(Runnable callback) {
        this.callback = callback;
    }

    IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CAMERA_BUTTON);
        // Intents carrying CATEGORY_DEFAULT still match, and a broadcast with no category matches
        // either way, because each of the intent's categories must appear in the filter.
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            LOGGER.warn("Received null intent");
            return;
        }

        String action = intent.getAction();
        // Checked before the switch, which would throw on a null string.
        if (action == null || action.isEmpty()) {
            LOGGER.warn("Received intent with null or empty action");
            return;
        }

        switch (action) {
            case Intent.ACTION_CAMERA_BUTTON:
                LOGGER.info("Received camera button intent");
                // Runs on the thread that delivers onReceive, once per matching broadcast.
                this.callback.run();
                break;

            // Reached only if the receiver is registered with a filter beyond getIntentFilter's.
            default:
                LOGGER.warn("Received unrecognised intent action " + action);
        }
    }
}
