package com.zalvidor.vaultcomms.internal.database;

import android.content.Context;

import com.zalvidor.vaultcomms.internal.VaultCommsInstanceScope;

import dagger.Module;
import dagger.Provides;

@Module
public class DatabaseModule {

    /**
     * One database per VaultCommsInstanceScope, running its tasks on the scope's executor.
     */
    @VaultCommsInstanceScope
    @Provides
    static VaultCommsDatabase providesVaultCommsDatabase(Context context, VaultCommsDatabaseExecutor executor) {
        return VaultCommsDatabase.create(context, executor);
    }
}
