/*
 * Builds the flash control for a camera and ties it to the stored capture settings. The device's
 * auto-exposure modes are mapped onto flash choices. A saved flash mode is restored if the device
 * offers it. A listener then writes each later non-empty change back to the settings repository.
 */
package com.zalvidor.psx.capture.device.camera.controls;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.text.TextUtils;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.MediaCaptureSettingsRepository;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CameraControlFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(CameraControlFactory.class);

    public static CameraControl<String> getFlash(Context context, CameraCharacteristics characteristics) {
        MediaCaptureSettingsRepository sharedPrefs = CaptureDataProvider.getInstance(context).getMediaCaptureSettingsRepository();
        CameraControl<String> control = new CameraControl<>(Controls.Keys.FLASH);
        List<String> flash = new ArrayList<>();
        Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        if (flashAvailable != null && flashAvailable) {
            int[] modes = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
            if (modes != null) {
                // For modes [ON, ON_AUTO_FLASH, ON_ALWAYS_FLASH] the list becomes off, auto, on,
                // torch. Without a flash unit, or with no modes array, it stays empty and the
                // control reports isSupported false.
                for (int mode : modes) {
                    switch (mode) {
                        case CameraCharacteristics.CONTROL_AE_MODE_OFF:
                        case CameraCharacteristics.CONTROL_AE_MODE_ON:
                            if (!flash.contains(Controls.OFF)) {
                                flash.add(Controls.OFF);
                            }
                            break;
                        case CameraCharacteristics.CONTROL_AE_MODE_ON_AUTO_FLASH:
                        case CameraCharacteristics.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE:
                            // AUTO is added only if OFF was already seen earlier in the modes
                            // array. Both auto-flash modes may reach here, and AUTO is not
                            // added again once present.
                            if (flash.contains(Controls.OFF) && !flash.contains(Controls.AUTO)) {
                                flash.add(Controls.AUTO);
                            }
                            break;
                        case CameraCharacteristics.CONTROL_AE_MODE_ON_ALWAYS_FLASH:
                            flash.add(Controls.ON);
                            flash.add(Controls.TORCH);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // The default is auto whatever the list holds, so value() returns auto until a value is
        // set, even when auto is not among the choices.
        control.setDefault(Controls.AUTO);
        control.setSupported(flash);

        String flashMode = sharedPrefs.getFlashMode();
        // The saved mode is used only when it is non-empty and offered by this device. It is
        // restored before the listener is added, so restoring it does not write it back.
        if (!TextUtils.isEmpty(flashMode) && flash.contains(flashMode)) {
            control.setValue(flashMode);
        }

        // Null or empty values are not saved. A failed save is logged and swallowed, so it cannot
        // break the notification of other listeners.
        control.addOnSettingChangedListener(setting -> {
            try {
                if(!TextUtils.isEmpty((String) setting.value())) {
                    sharedPrefs.setFlashMode((String) setting.value());
                }
            } catch (Exception e) {
                LOGGER.warn("Failed to save flash mode.");
            }
        });
        return control;
    }
}
