package com.zalvidor.psx.capture.core.comms;

import android.content.Context;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.vaultcomms.VaultComms;

/**
 * Wrapper class for server registration management APIs.
 */
public class ServerActionsWrapper {

    /**
     * Deregisters this device through the shared VaultComms registration client.
     */
    public static void clearRegistrationData(Context context) {
        VaultComms.getInstance(context).getRegistrationClient().deregister();
    }

    /**
     * Mocks a successful registration with the server API.
     * Instead of doing that, we're just setting the 'registered' flag to true.
     *
     * @param context The Application context.
     */
    public static void mockRegister(Context context) {
        // Only the local flag changes, so isRegistered reports true without VaultComms itself
        // being registered.
        CaptureDataProvider.getInstance(context).getOperationalSettingsRepository().setRegistered(true);
    }
}
