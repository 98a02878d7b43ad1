/*
 * Dagger factory for UploaderImpl. It holds providers for the Context and the database and builds
 * an instance from their current values.
 */
package com.zalvidor.vaultcomms.internal.uploader;

import android.content.Context;

import com.zalvidor.vaultcomms.internal.database.VaultCommsDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UploaderImpl_Factory implements Factory<UploaderImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<VaultCommsDatabase> databaseProvider;

  public UploaderImpl_Factory(Provider<Context> contextProvider,
      Provider<VaultCommsDatabase> databaseProvider) {
    this.contextProvider = contextProvider;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public UploaderImpl get() {
    // Each call reads both providers and builds a new UploaderImpl; any single-instance scoping
    // comes from the component that uses this factory.
    return newInstance(contextProvider.get(), databaseProvider.get());
  }

  public static UploaderImpl_Factory create(Provider<Context> contextProvider,
      Provider<VaultCommsDatabase> databaseProvider) {
    return new UploaderImpl_Factory(contextProvider, databaseProvider);
  }

  /**
   * Builds directly, for callers that already hold both values.
   */
  public static UploaderImpl newInstance(Context context, VaultCommsDatabase database) {
    return new UploaderImpl(context, database);
  }
}
