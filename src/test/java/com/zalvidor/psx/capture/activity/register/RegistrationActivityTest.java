/*
 * Runs RegistrationActivity under Robolectric along the QR-code path. The scan view stays hidden
 * until camera permission is granted; then a code is pushed into the activity's barcode processor,
 * and the ACTION_REGISTER request it starts for EmbeddedRegistrationActivity is carried out and
 * its result fed back. A successful code ends with the activity finishing with RESULT_OK and the
 * device registered. A refused code leaves the activity open with a failure dialog and the scan
 * button showing again. Both tests bring the scanner up before calling the shared
 * registerWithScannedCode step.
 */
package com.zalvidor.psx.capture.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.testutil.RegisteredDevice;
import com.zalvidor.vaultcomms.VaultComms;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The QR path: camera permission, scan view, a code the host's barcode detector delivers, handed on
 * to EmbeddedRegistrationActivity and its result taken back.
 */
@RunWith(HostRunner.class)
public class RegistrationActivityTest {
    /**
     * Each test begins unregistered, so the scanned code's registration can succeed.
     */
    @Rule
    public final RegisteredDevice device = RegisteredDevice.unregistered();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void scannedCodeRegistersTheDevice() throws Exception {
        // Without camera permission the camera surface starts hidden.
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.surface_view).getVisibility());

        // Tapping the scan button asks for the camera permission instead of opening the camera.
        activity.findViewById(R.id.scan_button).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer the request on its own, so the test grants the permission in
        // the shadow and calls the callback directly with request code 1.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, the camera surface replaces the scan button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.surface_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scan_button).getVisibility());

        registerWithScannedCode(activity, device.server().newRegistrationQrCode());

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(VaultComms.getInstance(app).isRegistered());
    }

    @Test
    public void refusedCodeShowsTheFailureDialog() throws Exception {
        // The permission is granted before the activity starts, so tapping the QR image opens the
        // scanner at once, with no request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        activity.findViewById(R.id.qr_image).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.surface_view).getVisibility());

        // A well-formed code whose "u" URL points at a registration that the server refuses.
        registerWithScannedCode(activity, "{\"qr\":[{\"u\":\"" + device.server().baseUrl()
                + "/provisioning/v1/registrations/0bad\"}]}");

        // The refusal keeps the activity running, shows the failure message, and brings the scan
        // button back in place of the surface.
        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.registering_failed),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scan_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.surface_view).getVisibility());
        assertFalse(VaultComms.getInstance(app).isRegistered());
    }

    /**
     * Delivers the code as the host's detector would (from its own thread, to the processor the
     * activity gives it), runs the embedded registration it starts and hands the result back.
     */
    @SuppressWarnings("unchecked")
    private static void registerWithScannedCode(RegistrationActivity activity, String qrCode) throws Exception {
        // Reads the private barcodeProcessor field by reflection; this depends on the field's name
        // and its Detector.Processor<Barcode> type staying as they are.
        Field field = RegistrationActivity.class.getDeclaredField("barcodeProcessor");
        field.setAccessible(true);
        Detector.Processor<Barcode> processor = (Detector.Processor<Barcode>) field.get(activity);
        // Only rawValue is set, on a single barcode stored at key 0 of the detections array.
        Barcode barcode = new Barcode();
        barcode.rawValue = qrCode;
        SparseArray<Barcode> detected = new SparseArray<>();
        detected.put(0, barcode);
        // receiveDetections runs on a separate thread that is joined before the main looper is
        // idled, so any main-thread work the processor schedules runs inside idle().
        Thread detector = new Thread(() ->
                processor.receiveDetections(new Detector.Detections<>(detected, new Frame.Metadata(), true)));
        detector.start();
        detector.join();
        shadowOf(Looper.getMainLooper()).idle();

        // The processor must have started the embedded activity for a result, with ACTION_REGISTER
        // and the scanned text unchanged in KEY_REGISTRATION_DATA.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EmbeddedRegistrationActivity.ACTION_REGISTER, request.getAction());
        assertEquals(qrCode, request.getStringExtra(EmbeddedRegistrationActivity.KEY_REGISTRATION_DATA));
        // Builds the embedded activity from that same intent, waits with awaitFinish until it
        // finishes, then hands its code and result intent back as onActivityResult would receive
        // them.
        Activity registration = RegisteredDevice.awaitFinish(
                Robolectric.buildActivity(EmbeddedRegistrationActivity.class, request).setup().get());
        shadowOf(activity).receiveResult(request, shadowOf(registration).getResultCode(),
                shadowOf(registration).getResultIntent());
        // Idles again so that the main-looper work the result triggers (finishing, or the dialog)
        // takes effect before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
