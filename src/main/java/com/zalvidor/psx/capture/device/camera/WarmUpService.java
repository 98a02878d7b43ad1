/*
 * Answers the system's camera prewarm hooks. When camera permission is granted it asks the shared
 * CameraHolder to warm up. On cooldown it releases the holder, with a delay if the camera intent
 * fired and at once otherwise.
 */
package com.zalvidor.psx.capture.device.camera;

import android.service.media.CameraPrewarmService;

import com.zalvidor.psx.capture.util.PermissionCheck;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WarmUpService extends CameraPrewarmService {
    private static final Logger LOGGER = LoggerFactory.getLogger(WarmUpService.class);

    @Override
    public void onPrewarm() {
        LOGGER.debug("warming up");
        if (PermissionCheck.hasCameraPermission(this)) {
            CameraHolder.instance().warmUp(this);
        }
    }

    @Override
    public void onCooldown(boolean cameraIntentFired) {
        LOGGER.debug("cooldown");
        if (cameraIntentFired) {
            CameraHolder.instance().releaseDelayed();
        } else {
            CameraHolder.instance().release(null);
        }
    }

}
