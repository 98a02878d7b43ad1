/*
 * Hands out one shared, stateless factory; each get call builds a new VaultCommsDatabaseExecutor,
 * which needs no dependencies.
 */
package com.zalvidor.vaultcomms.internal.database;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class VaultCommsDatabaseExecutor_Factory implements Factory<VaultCommsDatabaseExecutor> {
  @Override
  public VaultCommsDatabaseExecutor get() {
    return newInstance();
  }

  public static VaultCommsDatabaseExecutor_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static VaultCommsDatabaseExecutor newInstance() {
    return new VaultCommsDatabaseExecutor();
  }

  // The holder class is initialised on the first create call, and class initialisation makes
  // INSTANCE a single object even across threads.
  private static final class InstanceHolder {
    private static final VaultCommsDatabaseExecutor_Factory INSTANCE = new VaultCommsDatabaseExecutor_Factory();
  }
}
