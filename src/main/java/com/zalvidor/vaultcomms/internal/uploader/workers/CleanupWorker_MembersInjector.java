/*
 * Sets CleanupWorker's two injected fields from Dagger providers. injectMembers asks for uploader
 * first and then database, and writes each through a static setter. CleanupWorker's constructor
 * reads database right after injection, so it must be set by then.
 */
package com.zalvidor.vaultcomms.internal.uploader.workers;

import com.zalvidor.vaultcomms.internal.database.VaultCommsDatabase;
import com.zalvidor.vaultcomms.internal.uploader.UploaderImpl;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("nullness")
public final class CleanupWorker_MembersInjector implements MembersInjector<CleanupWorker> {
  private final Provider<UploaderImpl> uploaderProvider;

  private final Provider<VaultCommsDatabase> databaseProvider;

  public CleanupWorker_MembersInjector(Provider<UploaderImpl> uploaderProvider,
      Provider<VaultCommsDatabase> databaseProvider) {
    this.uploaderProvider = uploaderProvider;
    this.databaseProvider = databaseProvider;
  }

  public static MembersInjector<CleanupWorker> create(Provider<UploaderImpl> uploaderProvider,
      Provider<VaultCommsDatabase> databaseProvider) {
    return new CleanupWorker_MembersInjector(uploaderProvider, databaseProvider);
  }

  /**
   * Takes one value from each provider per call; a failure from the second provider leaves
   * database unset.
   */
  @Override
  public void injectMembers(CleanupWorker instance) {
    injectUploader(instance, uploaderProvider.get());
    injectDatabase(instance, databaseProvider.get());
  }

  /**
   * These setters reach package-private fields, which works only because this class is in
   * CleanupWorker's package.
   */
  public static void injectUploader(CleanupWorker instance, UploaderImpl uploader) {
    instance.uploader = uploader;
  }

  public static void injectDatabase(CleanupWorker instance, VaultCommsDatabase database) {
    instance.database = database;
  }
}
