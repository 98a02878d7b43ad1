package com.zalvidor.psx.capture.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zalvidor.psx.capture.activity.register.RegistrationActivity;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.OperationalSettingsRepository;

/**
 * An Activity that should only be usable on registered devices.
 */
public abstract class ForceRegistrationActivity extends AppCompatBaseActivity {

    boolean isRegistering = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the redirect or error response is issued before the
        // Activity is set up.
        performRegistrationCheck();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // When the user cancels the registration screen, we need to exit this screen with the correct response.
        if (!isRegistering && !isRegistered()) {
            sendResponse(RESULT_NOT_REGISTERED);
        }
        super.onResume();
        isRegistering = false;
    }

    private void performRegistrationCheck() {
        if (!isRegistered()) {
            // Open the registration screen if redirection is enabled, otherwise return an error.
            OperationalSettingsRepository settings = CaptureDataProvider.getInstance(this).getOperationalSettingsRepository();
            if (settings.isRegistrationScreenRedirectEnabled()) {
                isRegistering = true;
                Intent intent = new Intent(this, RegistrationActivity.class);
                startActivity(intent);
            } else {
                // The later onResume check also fails, but sendResponse ignores it because the
                // Activity is already finishing.
                sendResponse(AppCompatBaseActivity.RESULT_NOT_REGISTERED, "Registration is required to use this feature.");
            }
        }
    }
}
