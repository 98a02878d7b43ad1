/*
 * Creates VaultCommsImpl objects from four providers held for the factory's lifetime. get() reads
 * the provisioning data at once, but it wraps the registration client, config downloader and
 * uploader providers in DoubleCheck.lazy. Those three are therefore built only when VaultCommsImpl
 * first asks for them, and then reused by that instance. create and newInstance are static entry
 * points: one builds the factory from providers, the other constructs VaultCommsImpl directly from
 * ready values.
 */
package com.zalvidor.vaultcomms.internal;

import com.zalvidor.vaultcomms.MutableVaultProvisioningData;
import com.zalvidor.vaultcomms.internal.configdownloader.ConfigDownloaderImpl;
import com.zalvidor.vaultcomms.internal.registration.RegistrationClientImpl;
import com.zalvidor.vaultcomms.internal.uploader.UploaderImpl;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class VaultCommsImpl_Factory implements Factory<VaultCommsImpl> {
  private final Provider<MutableVaultProvisioningData> vaultProvisioningDataProvider;

  private final Provider<RegistrationClientImpl> registrationClientProvider;

  private final Provider<ConfigDownloaderImpl> configDownloaderProvider;

  private final Provider<UploaderImpl> uploaderProvider;

  public VaultCommsImpl_Factory(
      Provider<MutableVaultProvisioningData> vaultProvisioningDataProvider,
      Provider<RegistrationClientImpl> registrationClientProvider,
      Provider<ConfigDownloaderImpl> configDownloaderProvider,
      Provider<UploaderImpl> uploaderProvider) {
    this.vaultProvisioningDataProvider = vaultProvisioningDataProvider;
    this.registrationClientProvider = registrationClientProvider;
    this.configDownloaderProvider = configDownloaderProvider;
    this.uploaderProvider = uploaderProvider;
  }

  /**
   * Every call constructs a new VaultCommsImpl with fresh Lazy wrappers. Reuse of one instance per
   * component comes from the DoubleCheck provider that wraps this factory in
   * DaggerVaultCommsComponent.
   */
  @Override
  public VaultCommsImpl get() {
    return newInstance(
        vaultProvisioningDataProvider.get(),
        DoubleCheck.lazy(registrationClientProvider),
        DoubleCheck.lazy(configDownloaderProvider),
        DoubleCheck.lazy(uploaderProvider));
  }

  public static VaultCommsImpl_Factory create(
      Provider<MutableVaultProvisioningData> vaultProvisioningDataProvider,
      Provider<RegistrationClientImpl> registrationClientProvider,
      Provider<ConfigDownloaderImpl> configDownloaderProvider,
      Provider<UploaderImpl> uploaderProvider) {
    return new VaultCommsImpl_Factory(vaultProvisioningDataProvider, registrationClientProvider, configDownloaderProvider, uploaderProvider);
  }

  /**
   * Lets callers skip providers and pass values straight to the package-private constructor.
   */
  public static VaultCommsImpl newInstance(MutableVaultProvisioningData vaultProvisioningData,
      Lazy<RegistrationClientImpl> registrationClient,
      Lazy<ConfigDownloaderImpl> configDownloaderLazy, Lazy<UploaderImpl> uploaderLazy) {
    return new VaultCommsImpl(vaultProvisioningData, registrationClient, configDownloaderLazy, uploaderLazy);
  }
}
