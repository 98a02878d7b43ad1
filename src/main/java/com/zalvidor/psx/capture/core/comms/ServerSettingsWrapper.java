/*
 * Static helpers that read registration state, server addresses and the device id from VaultComms
 * settings, and pass upload conditions to the VaultComms uploader. The class keeps no state of its
 * own; each call looks up the instances it needs through the Context.
 */
package com.zalvidor.psx.capture.core.comms;

import android.content.Context;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.vaultcomms.VaultComms;

/**
 * Wrapper class for site settings and configurations.
 */

public class ServerSettingsWrapper {

    /**
     * True when either the locally stored flag (the one mockRegister in ServerActionsWrapper sets)
     * or VaultComms reports registration, so a mocked registration counts on its own.
     */
    public static boolean isRegistered(Context context) {
        return CaptureDataProvider.getInstance(context).getOperationalSettingsRepository().isRegistered()
                || VaultComms.getInstance(context).isRegistered();
    }

    public static String getIdmUrl(Context context) {
        VaultComms comms = VaultComms.getInstance(context);
        return comms.getVaultSettings().getIdmUrl();
    }

    public static String getServerUrl(Context context) {
        VaultComms comms = VaultComms.getInstance(context);
        return comms.getVaultSettings().getVaultUrl();
    }

    public static String getDeviceId(Context context) {
        VaultComms comms = VaultComms.getInstance(context);
        return comms.getVaultSettings().getDeviceId();
    }

    /**
     * Passed straight to the uploader as a condition for uploading.
     */
    public static void setRequireChargerConnected(Context context, boolean isChargerRequired) {
        VaultComms.getInstance(context).getUploader()
                .setRequireChargerConnected(isChargerRequired);
    }

    public static void setRequireUnmeteredNetwork(Context context, boolean isUnmeteredRequired) {
        VaultComms.getInstance(context).getUploader()
                .setRequireUnmeteredNetwork(isUnmeteredRequired);
    }
}
