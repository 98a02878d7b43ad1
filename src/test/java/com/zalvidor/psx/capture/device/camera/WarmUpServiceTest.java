/*
 * Drives WarmUpService as the lock screen would: build and create it, bind it with the prewarm
 * intent, and then watch which cameras get opened and closed. Opened cameras are read from
 * ShadowCameraManager's static collection, and closing from each device shadow's private flag,
 * both through reflection. The first test prewarms, fires and launches the capture screen, and
 * expects the one device to be reused and kept open. The second unbinds without firing and expects
 * the camera closed. The third prewarms while the capture screen already holds the camera and
 * expects neither a second open nor a close.
 */
package com.zalvidor.psx.capture.device.camera;

import static com.zalvidor.psx.capture.testutil.CameraRig.idleUntil;
import static com.zalvidor.psx.capture.testutil.CameraRig.lastCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.camera2.CameraDevice;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.service.media.CameraPrewarmService;

import com.zalvidor.psx.capture.testutil.CameraRig;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.testutil.RegisteredDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.util.ReflectionHelpers;

/** The lock screen binds WarmUpService when the user reaches for the camera, before the capture screen starts. */
@RunWith(HostRunner.class)
@Config(qualifiers = CameraRig.PHONE, shadows = {CameraRig.Session.class, CameraRig.JpegImage.class, CameraRig.Codec.class})
public class WarmUpServiceTest {

    @Rule
    public final RegisteredDevice device = new RegisteredDevice();

    // The same intent goes to buildService, onBind and onUnbind, so the service sees one action
    // throughout.
    private final Intent prewarm = new Intent(CameraPrewarmService.ACTION_PREWARM);

    @Before
    public void setUp() {
        // Registers the back and front cameras, profiles, storage and permissions before each
        // test, since every test creates the service or the capture screen afterwards.
        CameraRig.install();
    }

    @Test
    public void prewarmedCameraIsTheOneTheCaptureScreenUses() throws Exception {
        WarmUpService service = Robolectric.buildService(WarmUpService.class, prewarm).create().get();
        // The binder from onBind is wrapped in a Messenger, so the test can send the fire message
        // the way the lock screen does.
        Messenger lockScreen = new Messenger(service.onBind(prewarm));
        // Binding alone starts the open; idleUntil pumps the main looper for up to 20 seconds
        // until exactly one device exists.
        idleUntil("the back camera to open", () -> opened().size() == 1);

        // MSG_CAMERA_FIRED marks the camera as launched, so the unbind that follows is not a plain
        // cooldown.
        lockScreen.send(Message.obtain(null, CameraPrewarmService.MSG_CAMERA_FIRED));
        CameraRig.idle();
        service.onUnbind(prewarm);
        CameraRig.launch(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        // Advances the main looper's clock by 5 s, so tasks posted with a delay come due before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals("no second open", 1, opened().size());
        CameraDevice device = opened().get(0);
        assertEquals(CameraRig.BACK, device.getId());
        // The capture screen's repeating preview request runs on a session of this same device, so
        // it took over the prewarmed camera instead of opening another.
        assertSame(device, lastCall(true).session.getDevice());
        assertFalse("kept after the delayed release was due", closed(device));
    }

    @Test
    public void cooldownWithoutLaunchReleasesCamera() {
        WarmUpService service = Robolectric.buildService(WarmUpService.class, prewarm).create().get();
        service.onBind(prewarm);
        idleUntil("the back camera to open", () -> opened().size() == 1);

        // idle runs only main-looper tasks that are already due and does not advance the clock, so
        // the release on this cooldown cannot be one that waits.
        service.onUnbind(prewarm);
        CameraRig.idle();

        assertTrue(closed(opened().get(0)));
    }

    @Test
    public void prewarmWhileCapturingLeavesTheCameraOpen() {
        // Here the capture screen opens the back camera first, and the prewarm arrives while it
        // holds it.
        CameraRig.launch(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        idleUntil("the back camera to open", () -> opened().size() == 1);

        // The service is never unbound; the following 5 s of looper time let any open or close it
        // scheduled run.
        Robolectric.buildService(WarmUpService.class, prewarm).create().get().onBind(prewarm);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals("no second open", 1, opened().size());
        assertFalse("closed under the capture screen", closed(opened().get(0)));
    }

    // Reads the shadow's private static collection of created cameras and copies it, so opens that
    // happen later do not change a list already returned.
    private static List<CameraDevice> opened() {
        Collection<CameraDevice> created = ReflectionHelpers.getStaticField(ShadowCameraManager.class, "createdCameras");
        return new ArrayList<>(created);
    }

    // Reads the private closed field of the device's shadow; a device that was never closed reads
    // false.
    private static boolean closed(CameraDevice device) {
        return ReflectionHelpers.getField(Shadow.extract(device), "closed");
    }
}
