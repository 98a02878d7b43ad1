/*
 * Dagger Factory for the unnamed IdentityClient binding. get() takes the provisioning data and
 * base HTTP client from their providers and passes them to IdentityModule.providesIdentityClient.
 * Each get() call builds a new upload-scoped client with an empty token cache.
 */
package com.zalvidor.vaultcomms.internal.identity;

import com.zalvidor.vaultcomms.MutableVaultProvisioningData;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class IdentityModule_ProvidesIdentityClientFactory implements Factory<IdentityClient> {
  private final Provider<MutableVaultProvisioningData> provisioningDataProvider;

  private final Provider<OkHttpClient> httpClientProvider;

  public IdentityModule_ProvidesIdentityClientFactory(
      Provider<MutableVaultProvisioningData> provisioningDataProvider,
      Provider<OkHttpClient> httpClientProvider) {
    this.provisioningDataProvider = provisioningDataProvider;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public IdentityClient get() {
    // Providers are read on every call; an unregistered device makes the IdentityClientImpl
    // constructor throw IllegalStateException here.
    return providesIdentityClient(provisioningDataProvider.get(), httpClientProvider.get());
  }

  public static IdentityModule_ProvidesIdentityClientFactory create(
      Provider<MutableVaultProvisioningData> provisioningDataProvider,
      Provider<OkHttpClient> httpClientProvider) {
    return new IdentityModule_ProvidesIdentityClientFactory(provisioningDataProvider, httpClientProvider);
  }

  public static IdentityClient providesIdentityClient(
      MutableVaultProvisioningData provisioningData, OkHttpClient httpClient) {
    // Throws NullPointerException with this message if the module method returns null.
    return Preconditions.checkNotNull(IdentityModule.providesIdentityClient(provisioningData, httpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
