/*
 * Declares the VaultComms dependency graph: the Builder binds a Context and a
 * MutableVaultProvisioningData as instances, and the three modules supply the database, identity
 * clients and OkHttpClient. The component exposes VaultCommsImpl and field injection for two
 * worker types. Bindings marked VaultCommsInstanceScope are shared within one built component.
 */
package com.zalvidor.vaultcomms.internal;

import android.content.Context;

import com.zalvidor.vaultcomms.MutableVaultProvisioningData;
import com.zalvidor.vaultcomms.internal.database.DatabaseModule;
import com.zalvidor.vaultcomms.internal.identity.IdentityModule;
import com.zalvidor.vaultcomms.internal.uploader.workers.BaseWorker;
import com.zalvidor.vaultcomms.internal.uploader.workers.CleanupWorker;
import com.zalvidor.vaultcomms.internal.utils.OkHttpClientModule;

import dagger.BindsInstance;
import dagger.Component;

/**
 * Class to specify injection configurations for VaultComms instances
 */
@VaultCommsInstanceScope
@Component(modules =  {DatabaseModule.class, IdentityModule.class, OkHttpClientModule.class})
public interface VaultCommsComponent {
    /** Retrieve a singleton instance of the VaultComms implementation */
    VaultCommsImpl vaultCommsImpl();

    /**
     * Interface for constructing the component
     */
    @Component.Builder
    interface Builder{
        @BindsInstance
        Builder context(Context context);

        @BindsInstance
        Builder provisioningData(MutableVaultProvisioningData provisoiningDataImpl);

        VaultCommsComponent build();
    }

    // Fills the fields of a worker created outside the component.
    void inject(BaseWorker worker);

    void inject(CleanupWorker worker);
}
