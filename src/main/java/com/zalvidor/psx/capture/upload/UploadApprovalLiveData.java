/*
 * Derives an UploadApproval from the device's power source, its network type and three stored
 * settings: whether mobile uploads are allowed, whether power is required, and whether the user
 * paused uploads. A change in any of the five sources calls recalculate. Once all three settings
 * have loaded, recalculate applies its checks in priority order: a user pause wins, then a missing
 * network, then the Wi-Fi and charger requirements, which combine into one state when both are
 * unmet. The result is posted, so it reaches observers asynchronously.
 */
package com.zalvidor.psx.capture.upload;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.OperationalSettingsRepository;
import com.zalvidor.psx.capture.device.network.NetworkLiveData;
import com.zalvidor.psx.capture.device.network.NetworkType;
import com.zalvidor.psx.capture.device.power.PowerLiveData;
import com.zalvidor.psx.capture.device.power.PowerSource;

/**
 * Determines if the app should be uploading data.
 */
public class UploadApprovalLiveData extends MediatorLiveData<UploadApproval> {

    private PowerLiveData powerState;
    private NetworkLiveData networkState;
    private LiveData<Boolean> allowMobile;
    private LiveData<Boolean> requirePower;
    private LiveData<Boolean> uploadsPausedByUser;

    public UploadApprovalLiveData(Context context) {
        powerState = new PowerLiveData(context);
        networkState = new NetworkLiveData(context);
        OperationalSettingsRepository captureSettings = CaptureDataProvider.getInstance(context).getOperationalSettingsRepository();
        allowMobile = captureSettings.getAllowMobileUploads();
        requirePower = captureSettings.getRequirePowerToUpload();
        uploadsPausedByUser = captureSettings.getUploadsPausedByUserLive();

        // Fire a recalculation when any of our dependencies change
        addSource(powerState, powerSource -> recalculate());
        addSource(networkState, networkType -> recalculate());
        addSource(allowMobile, mobileAllowed -> recalculate());
        addSource(requirePower, charging -> recalculate());
        addSource(uploadsPausedByUser, paused -> recalculate());
    }

    private synchronized void recalculate() {
        // Wait until all settings have loaded their first value
        if (uploadsPausedByUser.getValue() == null || allowMobile.getValue() == null
                || requirePower.getValue() == null) {
            return;
        }
        // Is the device connected to a network?
        NetworkType networkType = networkState.getValue();
        // Network and power may still be null here. A null network type is not NONE, so it reaches
        // the Wi-Fi check, where it counts as no usable network. A null power source counts as no
        // charger when power is required.
        UploadApproval state = UploadApproval.GRANTED;
        if (uploadsPausedByUser.getValue()) {
            state = UploadApproval.PAUSED_BY_USER;
        } else if (networkType == NetworkType.NONE) {
            state = UploadApproval.NEED_NETWORK;
        } else {
            // If WIFI only mode, then require WiFi connection
            // otherwise accept WiFi or mobile.
            boolean wantsWifi = !allowMobile.getValue();
            // Example: with mobile allowed, a device on MOBILE has no Wi-Fi need. In Wi-Fi only
            // mode the same device gets NEED_WIFI, even though it is connected.
            boolean needsWifi = !hasNetwork(networkType, wantsWifi);
            boolean needsPower = !hasPower(powerState.getValue(), requirePower.getValue());

            if (needsWifi && needsPower) {
                state = UploadApproval.NEED_WIFI_AND_POWER;
            } else if (needsWifi) {
                state = UploadApproval.NEED_WIFI;
            } else if (needsPower) {
                state = UploadApproval.NEED_POWER;
            }
        }

        postValue(state);
    }

    /**
     * WIFI returns true in both modes, and MOBILE only when wifiOnly is false. Any other type, or
     * null, returns false.
     */
    private boolean hasNetwork(NetworkType connection, boolean wifiOnly) {
        boolean result = false;

        if (wifiOnly) {
            result = (NetworkType.WIFI == connection);
        } else {
            // If mobile uploads are allowed, then accept any network.
            result = (NetworkType.WIFI == connection) || (NetworkType.MOBILE == connection);
        }

        return result;
    }

    /**
     * When no charger is required, any power source is accepted, null included.
     */
    private boolean hasPower(PowerSource powerSource, boolean onCharger) {
        boolean result = false;

        // If charger only mode then check if we are
        // on the charger.
        if (onCharger) {
            result = (PowerSource.CHARGER == powerSource);
        } else {
            result = true;
        }

        return result;
    }
}
