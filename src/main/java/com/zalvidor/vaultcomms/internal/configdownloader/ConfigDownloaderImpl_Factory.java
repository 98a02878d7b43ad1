/*
 * Dagger factory for ConfigDownloaderImpl. create wraps the three providers in a factory, get
 * pulls one value from each provider and passes them to newInstance, and newInstance calls the
 * constructor directly.
 */
package com.zalvidor.vaultcomms.internal.configdownloader;

import com.zalvidor.vaultcomms.MutableVaultProvisioningData;
import com.zalvidor.vaultcomms.internal.identity.IdentityClient;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ConfigDownloaderImpl_Factory implements Factory<ConfigDownloaderImpl> {
  private final Provider<MutableVaultProvisioningData> provisioningDataProvider;

  private final Provider<IdentityClient> identityClientProvider;

  private final Provider<OkHttpClient> httpClientProvider;

  public ConfigDownloaderImpl_Factory(
      Provider<MutableVaultProvisioningData> provisioningDataProvider,
      Provider<IdentityClient> identityClientProvider,
      Provider<OkHttpClient> httpClientProvider) {
    this.provisioningDataProvider = provisioningDataProvider;
    this.identityClientProvider = identityClientProvider;
    this.httpClientProvider = httpClientProvider;
  }

  /**
   * Each call asks every provider again and builds a new ConfigDownloaderImpl; whether the
   * dependencies are shared between instances depends on the providers' own scoping.
   */
  @Override
  public ConfigDownloaderImpl get() {
    return newInstance(
        provisioningDataProvider.get(), identityClientProvider.get(), httpClientProvider.get());
  }

  public static ConfigDownloaderImpl_Factory create(
      Provider<MutableVaultProvisioningData> provisioningDataProvider,
      Provider<IdentityClient> identityClientProvider,
      Provider<OkHttpClient> httpClientProvider) {
    return new ConfigDownloaderImpl_Factory(
        provisioningDataProvider, identityClientProvider, httpClientProvider);
  }

  /**
   * Lets callers that already hold the dependencies build an instance without going through
   * providers.
   */
  public static ConfigDownloaderImpl newInstance(
      MutableVaultProvisioningData provisioningData,
      IdentityClient identityClient,
      OkHttpClient httpClient) {
    return new ConfigDownloaderImpl(provisioningData, identityClient, httpClient);
  }
}
