/*
 * Gets the flash control from CameraControlFactory for cameras built by CameraRig.camera, back
 * with flash and front without. It checks the modes that toggle() steps through and the value()
 * that each step gives. It also checks which stored choice a newly made control starts from, and
 * that a camera without flash reports isSupported() false.
 */
package com.zalvidor.psx.capture.device.camera.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.testutil.CameraRig;
import com.zalvidor.psx.capture.testutil.HostRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The flash control: its modes come from the camera, its choice is kept for the next camera that has it. */
@RunWith(HostRunner.class)
public class CameraControlFactoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void flashCyclesThroughEveryModeAndIsRemembered() {
        // CameraRig's back camera has flash, and its AE modes include auto flash and always flash;
        // the control starts at auto.
        CameraControl<String> flash = CameraControlFactory.getFlash(context, CameraRig.camera(CameraCharacteristics.LENS_FACING_BACK, true));
        assertEquals("auto", flash.value());
        List<String> cycle = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            flash.toggle();
            cycle.add(flash.value());
        }
        // Starting from auto, the four modes on, off, auto, torch repeat, so the fifth toggle
        // wraps back to on.
        assertEquals(Arrays.asList("on", "off", "auto", "torch", "on"), cycle);

        // A fresh control for a fresh characteristics object starts at on, the last value toggled
        // to, so the choice outlives the first control.
        CameraControl<String> next = CameraControlFactory.getFlash(context, CameraRig.camera(CameraCharacteristics.LENS_FACING_BACK, true));
        assertEquals("on", next.value());
    }

    @Test
    public void cameraWithoutFlashOffersNoModesAndIgnoresTheStoredOne() {
        // Torch is written straight into the settings repository before the control is made.
        CaptureDataProvider.getInstance(context).getMediaCaptureSettingsRepository().setFlashMode("torch");
        CameraControl<String> flash = CameraControlFactory.getFlash(context, CameraRig.camera(CameraCharacteristics.LENS_FACING_FRONT, false));

        assertFalse(flash.isSupported());
        // With no flash, the value falls back to auto and not to the stored torch.
        assertEquals("auto", flash.value());
    }
}
