/*
 * Lets the user scan a registration QR code with the back camera and passes the decoded text to
 * EmbeddedRegistrationActivity, which does the registration and returns a result. The screen
 * switches between an instructions group and a camera group; entering camera mode first needs
 * camera permission. The surface callback builds and starts the CameraSource once the preview
 * surface exists, and the barcode processor takes the first non-empty code per scan session,
 * guarded by mQrCodeHandled. That processor posts its work to the UI thread, which stops the
 * camera and starts the embedded activity for a result. onActivityResult then either finishes with
 * RESULT_OK or shows an error dialog.
 */
package com.zalvidor.psx.capture.activity.register;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.AppCompatBaseActivity;
import com.zalvidor.psx.capture.core.OsHooks;
import com.zalvidor.psx.capture.data.CaptureDataProvider;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This activity starts with a user interface that gives instructions to the user regarding registration and the QR
 * code. When the user presses scan, it initializes the camera and allows the user to scan a QR code, which the app
 * decodes as a barcode.
 */
public class RegistrationActivity extends AppCompatBaseActivity {
    private static final Logger LOGGER = LoggerFactory.getLogger(RegistrationActivity.class);
    private static final int EMBEDDED_REGISTRATION_CODE = 1;
    /**
     * Shares the value 1 with EMBEDDED_REGISTRATION_CODE without clashing, because permission
     * results arrive in onRequestPermissionsResult and not in onActivityResult.
     */
    private static final int PERMISSIONS_CAMERA_INT = 1;
    /**
     * Returning from the app settings screen with this code runs the permission check again.
     */
    private static final int SETTINGS_ACTIVITY_CODE = 2;
    /**
     * Vibration length in milliseconds, used by both branches of vibrate().
     */
    private static final int VIBRATE_DURATION = 300;
    private static final float FRAMES_PER_SECOND = 15f;

    private Button mScanButton;
    private View mImage;
    private Group mInstructionsGroup;
    private Group mCameraGroup;
    private SurfaceView mSurfaceView;
    private CameraSource mCameraSource;
    private View mCloseButton;
    /**
     * Volatile because the detector callback sets it while showScanMode resets it on the UI
     * thread; true means a code has already been taken in this scan session.
     */
    private volatile boolean mQrCodeHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        mInstructionsGroup = findViewById(R.id.qr_instructions_group);
        mCameraGroup = findViewById(R.id.qr_camera_group);
        mSurfaceView = findViewById(R.id.surface_view);
        // The camera is not started here; surfaceHolderCallback starts it once the surface is
        // created.
        mSurfaceView.getHolder().addCallback(surfaceHolderCallback);
        mScanButton = findViewById(R.id.scan_button);
        // The scan button and the QR image both lead to the same permission check and scan mode.
        mScanButton.setOnClickListener(view -> requestPermissionsAndShowScanMode());
        mImage = findViewById(R.id.qr_image);
        mImage.setOnClickListener(view -> requestPermissionsAndShowScanMode());
        mCloseButton = findViewById(R.id.close);
        mCloseButton.setOnClickListener(view -> showInstructions());
    }

    @Override
    public void onBackPressed() {
        // In camera mode, Back returns to the instructions instead of finishing, so the result is
        // only sent from the instructions screen.
        if (mCameraGroup.getVisibility() == View.VISIBLE) {
            showInstructions();
        } else if (isRegistered()) {
            sendResponse(RESULT_OK);
        } else {
            sendResponse(RESULT_NOT_REGISTERED);
        }
    }

    private void showInstructions() {
        // Null if the surface was never created, or if starting or releasing the camera cleared
        // it.
        if(mCameraSource != null) {
            mCameraSource.stop();
        }
        findViewById(R.id.skip_button).setVisibility(View.GONE);
        mCameraGroup.setVisibility(View.GONE);
        mInstructionsGroup.setVisibility(View.VISIBLE);
    }

    private void showScanMode() {
        // Reset so that the next detected code is accepted again after an earlier scan or a failed
        // registration.
        mQrCodeHandled = false;
        mInstructionsGroup.setVisibility(View.GONE);
        mCameraGroup.setVisibility(View.VISIBLE);
    }

    private void onSkipButtonClick(View view) {
        onSkipRegistration();
    }

    private void registerWith(String qrCodeData) {
        Intent intent = new Intent(this, EmbeddedRegistrationActivity.class);
        intent.setAction(EmbeddedRegistrationActivity.ACTION_REGISTER);
        intent.putExtra(EmbeddedRegistrationActivity.KEY_REGISTRATION_DATA, qrCodeData);
        // The outcome comes back to onActivityResult under EMBEDDED_REGISTRATION_CODE.
        startActivityForResult(intent, EMBEDDED_REGISTRATION_CODE);
    }

    /**
     * Debug feature: marks the device as registered without contacting the server.
     */
    public void onSkipRegistration() {
        // Sets the local registered flag without any server call, then syncs hooks and finishes
        // through onRegistrationComplete.
        CaptureDataProvider.getInstance(this).getOperationalSettingsRepository().setRegistered(true);
        LOGGER.warn("User skipped registration (debug feature)");
        OsHooks.syncHooks(getApplicationContext());
        onRegistrationComplete();
    }

    public void onRegistrationComplete() {
        LOGGER.info("registration complete");
        sendResponse(RESULT_OK);
    }

    public void onRegistrationError() {
        LOGGER.error("registration error");
        // Returns to the instructions so the user can start a new scan after dismissing the
        // dialog.
        showInstructions();
        new AlertDialog.Builder(this)
                .setMessage(R.string.registering_failed)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the user visits settings the permission is checked again; if it is still denied,
        // the system request is shown again.
        if (requestCode == SETTINGS_ACTIVITY_CODE) {
            requestPermissionsAndShowScanMode();
        } else if (requestCode == EMBEDDED_REGISTRATION_CODE) {
            // Needs both RESULT_OK and is_registered true. For example, if the device is already
            // registered, the embedded activity replies RESULT_FORBIDDEN, so this goes to
            // onRegistrationError.
            if (resultCode == RESULT_OK && data.getBooleanExtra(EmbeddedRegistrationActivity.KEY_IS_REGISTERED, false)) {
                onRegistrationComplete();
            } else {
                onRegistrationError();
            }
        }
    }

    private void requestPermissionsAndShowScanMode() {
        // If permission is granted, scan mode is shown at once; otherwise the answer arrives
        // asynchronously in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            showScanMode();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_CAMERA_INT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_CAMERA_INT) {
            // An empty array means the request was interrupted, and nothing changes.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showScanMode();
                } else if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.open_settings_dialog_message);
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.setPositiveButton(R.string.dialog_button_settings, (dialog, which) -> {
                        startActivityForResult(intent, SETTINGS_ACTIVITY_CODE);
                    });
                    builder.create().show();
                }
            }
        }
    }

    /**
     * Creates the camera source when the surface is created and starts reading the camera into it.
     */
    private final SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LOGGER.debug("surface created, starting camera source");
            // A CameraSource is built only when none exists; surfaceDestroyed and a failed start
            // both clear it, so each new surface gets a fresh one.
            if (mCameraSource == null) {
                LOGGER.debug("creating camera source");
                BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(getApplicationContext())
                    .setBarcodeFormats(Barcode.QR_CODE).build();
                barcodeDetector.setProcessor(barcodeProcessor);
                // A non-operational detector is only logged; the camera still starts, but codes
                // may not be detected.
                if (!barcodeDetector.isOperational()) {
                    LOGGER.warn("barcode detector non-operational");
                }
                Point size = new Point();
                // The display size is the requested preview size, and the camera source chooses a
                // supported size near it.
                getWindowManager().getDefaultDisplay().getSize(size);
                CameraSource.Builder builder = new CameraSource.Builder(getApplicationContext(), barcodeDetector);
                mCameraSource = builder.setAutoFocusEnabled(true).setFacing(CameraSource.CAMERA_FACING_BACK)
                    .setRequestedPreviewSize(size.x, size.y).setRequestedFps(FRAMES_PER_SECOND).build();
            }
            try {
                // Starting can throw if the camera is busy or unavailable; both exception types
                // are handled in the same way.
                mCameraSource.start(holder);
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Error while starting camera source", e);
                // Released and cleared so that the next surfaceCreated builds a new source instead
                // of reusing a failed one.
                mCameraSource.release();
                mCameraSource = null;
                showInstructions();
                Toast.makeText(getApplicationContext(), R.string.camera_unavailable, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Ignore
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Releasing here frees the camera when the surface goes away; clearing the field
            // forces a rebuild on the next surfaceCreated.
            if (mCameraSource != null) {
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    };

    /**
     * When we read a barcode from the camera buffer, we call this listener.
     */
    private final Detector.Processor<Barcode> barcodeProcessor = new Detector.Processor<Barcode>() {
        @Override
        public void release() {
            // Ignore
        }

        @Override
        public void receiveDetections(Detector.Detections<Barcode> detections) {
            // Detected items are keyed by id, so they are read by index with valueAt rather than
            // by key.
            SparseArray<Barcode> qrCode = detections.getDetectedItems();
            for (int qrIndex = 0; qrIndex < qrCode.size(); qrIndex++) {
                String qrCodeData = qrCode.valueAt(qrIndex).rawValue;
                if (!TextUtils.isEmpty(qrCodeData)) {
                    // We found something, break out of the loop early.
                    if (mQrCodeHandled) {
                        break;
                    }
                    mQrCodeHandled = true;
                    // Stopping the camera and starting an activity are done on the UI thread,
                    // because this callback may run elsewhere.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The surface may have been destroyed before this runnable runs, which
                            // would leave the field null.
                            if (mCameraSource != null) {
                                mCameraSource.stop();
                            }
                            vibrate();
                            registerWith(qrCodeData);
                        }
                    });
                    break;
                }
            }
        }
    };

    /**
     * Cause the device to vibrate, so the user knows that an action was taken.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // API 26 and later use VibrationEffect with the default amplitude; older versions use the
        // plain duration overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_DURATION, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }
}
