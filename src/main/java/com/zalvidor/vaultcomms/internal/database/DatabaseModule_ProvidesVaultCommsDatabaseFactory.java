/*
 * Supplies the vault comms database to the injection graph. Each get call takes a Context and the
 * executor from their providers and builds a new database through DatabaseModule; create wraps the
 * two providers, and the static method can also be called directly without a factory instance.
 */
package com.zalvidor.vaultcomms.internal.database;

import android.content.Context;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DatabaseModule_ProvidesVaultCommsDatabaseFactory implements Factory<VaultCommsDatabase> {
  private final Provider<Context> contextProvider;

  private final Provider<VaultCommsDatabaseExecutor> executorProvider;

  public DatabaseModule_ProvidesVaultCommsDatabaseFactory(Provider<Context> contextProvider,
      Provider<VaultCommsDatabaseExecutor> executorProvider) {
    this.contextProvider = contextProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public VaultCommsDatabase get() {
    return providesVaultCommsDatabase(contextProvider.get(), executorProvider.get());
  }

  public static DatabaseModule_ProvidesVaultCommsDatabaseFactory create(
      Provider<Context> contextProvider, Provider<VaultCommsDatabaseExecutor> executorProvider) {
    return new DatabaseModule_ProvidesVaultCommsDatabaseFactory(contextProvider, executorProvider);
  }

  public static VaultCommsDatabase providesVaultCommsDatabase(Context context,
      VaultCommsDatabaseExecutor executor) {
    // Preconditions.checkNotNull throws a NullPointerException with this message when the module
    // returns null, so a null database never reaches an injection site.
    return Preconditions.checkNotNull(DatabaseModule.providesVaultCommsDatabase(context, executor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
