/*
 * Dagger factory that builds RegistrationClientImpl from providers for the provisioning data and
 * the HTTP client. get asks both providers afresh on each call and passes the results to
 * newInstance, which just calls the injected constructor. create wraps a pair of providers in a
 * new factory.
 */
package com.zalvidor.vaultcomms.internal.registration;

import com.zalvidor.vaultcomms.MutableVaultProvisioningData;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class RegistrationClientImpl_Factory implements Factory<RegistrationClientImpl> {
  private final Provider<MutableVaultProvisioningData> provisioningDataProvider;

  private final Provider<OkHttpClient> httpClientProvider;

  public RegistrationClientImpl_Factory(
      Provider<MutableVaultProvisioningData> provisioningDataProvider,
      Provider<OkHttpClient> httpClientProvider) {
    this.provisioningDataProvider = provisioningDataProvider;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public RegistrationClientImpl get() {
    // Each get builds a new RegistrationClientImpl; this class keeps no instance.
    return newInstance(provisioningDataProvider.get(), httpClientProvider.get());
  }

  public static RegistrationClientImpl_Factory create(
      Provider<MutableVaultProvisioningData> provisioningDataProvider,
      Provider<OkHttpClient> httpClientProvider) {
    return new RegistrationClientImpl_Factory(provisioningDataProvider, httpClientProvider);
  }

  public static RegistrationClientImpl newInstance(MutableVaultProvisioningData provisioningData,
      OkHttpClient httpClient) {
    return new RegistrationClientImpl(provisioningData, httpClient);
  }
}
