package com.zalvidor.vaultcomms.internal;

import android.content.Context;

import com.zalvidor.vaultcomms.LocalVaultProvisioningData;
import com.zalvidor.vaultcomms.MutableVaultProvisioningData;
import com.zalvidor.vaultcomms.VaultComms;
import com.zalvidor.vaultcomms.VaultProvisioningData;
import com.zalvidor.vaultcomms.internal.configdownloader.ConfigDownloaderImpl;
import com.zalvidor.vaultcomms.internal.registration.RegistrationClientImpl;
import com.zalvidor.vaultcomms.internal.uploader.UploaderImpl;

import dagger.Lazy;

import javax.inject.Inject;

/**
 * Implementation of VaultComms. This class should always be used as a singleton so use
 * the getInstance(Context context) method to access instances of this class.
 */


@VaultCommsInstanceScope
public final class VaultCommsImpl implements VaultComms {

    /**
     * Null until the first getComponent call. After that, every call returns this same component
     * and ignores its context argument.
     */
    public static VaultCommsComponent vaultCommsComponent = null;

    /**
     * Returns the shared injection component, creating it on first use
     */

    public static VaultCommsComponent getComponent(Context context) {
        if (vaultCommsComponent == null) {
            // The application context is stored because this component lives in a static field for
            // the whole process. An Activity context would be kept alive along with it.
            vaultCommsComponent = DaggerVaultCommsComponent
                    .builder()
                    .context(context.getApplicationContext())
                    .provisioningData(new LocalVaultProvisioningData(context))
                    .build();
        }
        return vaultCommsComponent;
    }

    /**
     * Returns the same VaultCommsImpl on each call, because the component scopes it.
     */
    public static VaultCommsImpl getInstance(Context context) {
        return getComponent(context).vaultCommsImpl();
    }

    private final MutableVaultProvisioningData vaultProvisioningData;
    /**
     * Lazy, so clients are not built until first requested. Each Lazy returns the same object
     * after its first get().
     */
    private final Lazy<RegistrationClientImpl> registrationClient;
    private final Lazy<ConfigDownloaderImpl> configDownloader;
    private final Lazy<UploaderImpl> uploader;

    /**
     * Constructor for VaultCommsImpl. This is a singleton implementation so this
     * constructor should only be called once.
     * @param vaultProvisioningData VaultSettings object to be injected with Dagger
     */
    @Inject
    VaultCommsImpl(MutableVaultProvisioningData vaultProvisioningData,
                   Lazy<RegistrationClientImpl> registrationClient,
                   Lazy<ConfigDownloaderImpl> configDownloaderLazy,
                   Lazy<UploaderImpl> uploaderLazy) {
        this.vaultProvisioningData = vaultProvisioningData;
        this.registrationClient = registrationClient;
        this.configDownloader = configDownloaderLazy;
        this.uploader = uploaderLazy;
    }

    /**
     * Check if this device is currently registered.
     * @return true if this device is registered, false otherwise
     */
    @Override
    public boolean isRegistered() {
        // Read from provisioning data on each call, so a change to the registration flag shows up
        // at once.
        return vaultProvisioningData.getDeviceRegistered();
    }

    /** @return the interface to access vault configuration information */
    @Override
    public VaultProvisioningData getVaultSettings() {
        // Returns the mutable instance itself, typed as the read-only interface, so its values are
        // live and not a snapshot.
        return vaultProvisioningData;
    }

    /** @return a singleton instance of the RegistrationClient */
    @Override
    public RegistrationClientImpl getRegistrationClient() {
        return registrationClient.get();
    }

    /** @return a singleton instance of the Uploader */
    @Override
    public UploaderImpl getUploader() {
        return uploader.get();
    }

    /** @return a singleton instance of the ConfigDownloader */
    @Override
    public ConfigDownloaderImpl getConfigDownloader() {
        return configDownloader.get();
    }

}
