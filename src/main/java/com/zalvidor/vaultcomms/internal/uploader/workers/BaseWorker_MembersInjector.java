/*
 * Fills the six injected fields of a BaseWorker from Dagger providers. The providers are held from
 * construction, and each call to injectMembers asks every provider for a value and hands it to a
 * static setter that writes one field. BaseWorker's constructor reads database.uploadDao() right
 * after its component inject call, so database must already be assigned by then.
 */
package com.zalvidor.vaultcomms.internal.uploader.workers;

import com.zalvidor.vaultcomms.MutableVaultProvisioningData;
import com.zalvidor.vaultcomms.internal.VaultCommsImpl;
import com.zalvidor.vaultcomms.internal.database.VaultCommsDatabase;
import com.zalvidor.vaultcomms.internal.identity.IdentityClient;
import com.zalvidor.vaultcomms.internal.uploader.UploaderImpl;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Turns off nullness-checker warnings for this class, because provider results are stored in
 * fields with no null checks.
 */
@SuppressWarnings("nullness")
public final class BaseWorker_MembersInjector implements MembersInjector<BaseWorker> {
  /**
   * Each provider is asked for a value once per injectMembers call, so whether workers share an
   * instance depends on how that type is bound, not on this class.
   */
  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<VaultCommsImpl> vaultCommsProvider;

  private final Provider<UploaderImpl> uploaderProvider;

  private final Provider<VaultCommsDatabase> databaseProvider;

  private final Provider<MutableVaultProvisioningData> provisioningDataProvider;

  private final Provider<IdentityClient> identityClientProvider;

  public BaseWorker_MembersInjector(Provider<OkHttpClient> httpClientProvider,
      Provider<VaultCommsImpl> vaultCommsProvider, Provider<UploaderImpl> uploaderProvider,
      Provider<VaultCommsDatabase> databaseProvider,
      Provider<MutableVaultProvisioningData> provisioningDataProvider,
      Provider<IdentityClient> identityClientProvider) {
    this.httpClientProvider = httpClientProvider;
    this.vaultCommsProvider = vaultCommsProvider;
    this.uploaderProvider = uploaderProvider;
    this.databaseProvider = databaseProvider;
    this.provisioningDataProvider = provisioningDataProvider;
    this.identityClientProvider = identityClientProvider;
  }

  /**
   * Static factory that does the same thing as the constructor, taking the providers in the same
   * order.
   */
  public static MembersInjector<BaseWorker> create(Provider<OkHttpClient> httpClientProvider,
      Provider<VaultCommsImpl> vaultCommsProvider, Provider<UploaderImpl> uploaderProvider,
      Provider<VaultCommsDatabase> databaseProvider,
      Provider<MutableVaultProvisioningData> provisioningDataProvider,
      Provider<IdentityClient> identityClientProvider) {
    return new BaseWorker_MembersInjector(httpClientProvider, vaultCommsProvider, uploaderProvider, 
        databaseProvider, provisioningDataProvider, identityClientProvider);
  }

  /**
   * Sets the fields one after another, in the order the fields are declared, with no checks
   * between them; a provider that throws leaves the fields after it unset.
   */
  @Override
  public void injectMembers(BaseWorker instance) {
    injectHttpClient(instance, httpClientProvider.get());
    injectVaultComms(instance, vaultCommsProvider.get());
    injectUploader(instance, uploaderProvider.get());
    injectDatabase(instance, databaseProvider.get());
    injectProvisioningData(instance, provisioningDataProvider.get());
    injectIdentityClient(instance, identityClientProvider.get());
  }

  /**
   * The setters are public and static so a single field can be set on its own; they can write
   * protected fields because this class is in BaseWorker's package.
   */
  public static void injectHttpClient(BaseWorker instance, OkHttpClient httpClient) {
    instance.httpClient = httpClient;
  }

  public static void injectVaultComms(BaseWorker instance, VaultCommsImpl vaultComms) {
    instance.vaultComms = vaultComms;
  }

  public static void injectUploader(BaseWorker instance, UploaderImpl uploader) {
    instance.uploader = uploader;
  }

  public static void injectDatabase(BaseWorker instance, VaultCommsDatabase database) {
    instance.database = database;
  }

  public static void injectProvisioningData(BaseWorker instance, MutableVaultProvisioningData provisioningData) {
    instance.provisioningData = provisioningData;
  }

  public static void injectIdentityClient(BaseWorker instance, IdentityClient identityClient) {
    instance.identityClient = identityClient;
  }
}
