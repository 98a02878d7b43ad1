/*
 * Builds and wires the object graph behind VaultCommsImpl for one component instance. The Builder
 * collects a Context and a MutableVaultProvisioningData. The constructor passes them to
 * initialize, which chains providers so each consumer is handed the providers of what it depends
 * on. The public methods then read from those providers. Most providers are wrapped in
 * DoubleCheck, so the OkHttpClient, database, uploader, registration client, identity clients and
 * VaultCommsImpl are each made once per component and shared by vaultCommsImpl() and both worker
 * injectors.
 */
package com.zalvidor.vaultcomms.internal;

import android.content.Context;

import com.zalvidor.vaultcomms.MutableVaultProvisioningData;
import com.zalvidor.vaultcomms.internal.configdownloader.ConfigDownloaderImpl;
import com.zalvidor.vaultcomms.internal.configdownloader.ConfigDownloaderImpl_Factory;
import com.zalvidor.vaultcomms.internal.database.DatabaseModule_ProvidesVaultCommsDatabaseFactory;
import com.zalvidor.vaultcomms.internal.database.VaultCommsDatabase;
import com.zalvidor.vaultcomms.internal.database.VaultCommsDatabaseExecutor;
import com.zalvidor.vaultcomms.internal.database.VaultCommsDatabaseExecutor_Factory;
import com.zalvidor.vaultcomms.internal.identity.IdentityClient;
import com.zalvidor.vaultcomms.internal.identity.IdentityModule_ProvidesConfigIdentityClientFactory;
import com.zalvidor.vaultcomms.internal.identity.IdentityModule_ProvidesIdentityClientFactory;
import com.zalvidor.vaultcomms.internal.registration.RegistrationClientImpl;
import com.zalvidor.vaultcomms.internal.registration.RegistrationClientImpl_Factory;
import com.zalvidor.vaultcomms.internal.uploader.UploaderImpl;
import com.zalvidor.vaultcomms.internal.uploader.UploaderImpl_Factory;
import com.zalvidor.vaultcomms.internal.uploader.workers.BaseWorker;
import com.zalvidor.vaultcomms.internal.uploader.workers.BaseWorker_MembersInjector;
import com.zalvidor.vaultcomms.internal.uploader.workers.CleanupWorker;
import com.zalvidor.vaultcomms.internal.uploader.workers.CleanupWorker_MembersInjector;
import com.zalvidor.vaultcomms.internal.utils.OkHttpClientModule_ProvideOkHttpClientFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DaggerVaultCommsComponent implements VaultCommsComponent {
    private Provider<Context> contextProvider;

    private Provider<MutableVaultProvisioningData> provisioningDataProvider;

    private Provider<OkHttpClient> provideOkHttpClientProvider;

    private Provider<VaultCommsDatabaseExecutor> vaultCommsDatabaseExecutorProvider;

    private Provider<VaultCommsDatabase> providesVaultCommsDatabaseProvider;

    private Provider<UploaderImpl> uploaderImplProvider;

    private Provider<IdentityClient> providesIdentityClientProvider;

    private Provider<RegistrationClientImpl> registrationClientImplProvider;

    private Provider<IdentityClient> providesConfigIdentityClientProvider;

    private Provider<ConfigDownloaderImpl> configDownloaderImplProvider;

    private Provider<VaultCommsImpl> vaultCommsImplProvider;

    /**
     * Holds the same object that provisioningDataProvider wraps, so injectBaseWorker can hand it
     * over directly without going through a provider.
     */
    private final MutableVaultProvisioningData provisioningData;

    private DaggerVaultCommsComponent(Context contextParam, MutableVaultProvisioningData provisioningDataParam) {

        this.provisioningData = provisioningDataParam;
        // Both arguments have already passed the Builder's null checks by the time initialize
        // runs.
        initialize(contextParam, provisioningDataParam);

    }

    public static VaultCommsComponent.Builder builder() {
        return new Builder();
    }


    /**
     * Order matters here: each factory's create call captures the provider objects passed to it at
     * that moment. A provider field must therefore be assigned before it is handed to a later
     * factory, or that factory would keep null. For example, contextProvider is assigned inline
     * while building the OkHttpClient provider, before the database and uploader factories read
     * it.
     */
    private void initialize(final Context contextParam, final MutableVaultProvisioningData provisioningDataParam) {

        this.provisioningDataProvider = InstanceFactory.create(provisioningDataParam);
        this.provideOkHttpClientProvider = DoubleCheck.provider(OkHttpClientModule_ProvideOkHttpClientFactory.create(contextProvider = InstanceFactory.create(contextParam)));
        this.registrationClientImplProvider = DoubleCheck.provider(RegistrationClientImpl_Factory.create(provisioningDataProvider, provideOkHttpClientProvider));
        this.providesConfigIdentityClientProvider = DoubleCheck.provider(IdentityModule_ProvidesConfigIdentityClientFactory.create(provisioningDataProvider, provideOkHttpClientProvider));
        // Not wrapped in DoubleCheck, so each get() here builds a new ConfigDownloaderImpl.
        // VaultCommsImpl still reuses a single one because it reaches it through DoubleCheck.lazy.
        this.configDownloaderImplProvider = ConfigDownloaderImpl_Factory.create(provisioningDataProvider, providesConfigIdentityClientProvider, provideOkHttpClientProvider);
        this.vaultCommsDatabaseExecutorProvider = DoubleCheck.provider(VaultCommsDatabaseExecutor_Factory.create());
        this.providesVaultCommsDatabaseProvider = DoubleCheck.provider(DatabaseModule_ProvidesVaultCommsDatabaseFactory.create(contextProvider, vaultCommsDatabaseExecutorProvider));
        this.uploaderImplProvider = DoubleCheck.provider(UploaderImpl_Factory.create(contextProvider, providesVaultCommsDatabaseProvider));
        this.vaultCommsImplProvider = DoubleCheck.provider(VaultCommsImpl_Factory.create(provisioningDataProvider, registrationClientImplProvider, configDownloaderImplProvider, uploaderImplProvider));
        // Created last because only injectBaseWorker reads it; no other factory takes it. It comes
        // from a different module method than the config identity client, so workers and
        // ConfigDownloaderImpl draw from two separately cached IdentityClient providers.
        this.providesIdentityClientProvider = DoubleCheck.provider(IdentityModule_ProvidesIdentityClientFactory.create(provisioningDataProvider, provideOkHttpClientProvider));

    }

    @Override
    public VaultCommsImpl vaultCommsImpl() {
        // The first call builds VaultCommsImpl through its factory; later calls on this component
        // return that cached object.
        return vaultCommsImplProvider.get();
    }

    @Override
    public void inject(BaseWorker worker) {
        injectBaseWorker(worker);
    }

    @Override
    public void inject(CleanupWorker worker) {
        injectCleanupWorker(worker);
    }

    /**
     * Sets six fields on a worker the component did not construct. Each get() returns the
     * component-wide cached instance, so every injected worker shares one OkHttpClient,
     * VaultCommsImpl, uploader, database and identity client; the first injection may be what
     * creates them.
     */
    private BaseWorker injectBaseWorker(BaseWorker instance) {

        BaseWorker_MembersInjector.injectHttpClient(instance, provideOkHttpClientProvider.get());
        BaseWorker_MembersInjector.injectVaultComms(instance, vaultCommsImplProvider.get());
        BaseWorker_MembersInjector.injectUploader(instance, uploaderImplProvider.get());
        BaseWorker_MembersInjector.injectDatabase(instance, providesVaultCommsDatabaseProvider.get());
        BaseWorker_MembersInjector.injectProvisioningData(instance, provisioningData);
        BaseWorker_MembersInjector.injectIdentityClient(instance, providesIdentityClientProvider.get());

        return instance;
    }

    /**
     * Receives the same cached uploader and database that BaseWorker gets.
     */
    private CleanupWorker injectCleanupWorker(CleanupWorker instance) {

        CleanupWorker_MembersInjector.injectUploader(instance, uploaderImplProvider.get());
        CleanupWorker_MembersInjector.injectDatabase(instance, providesVaultCommsDatabaseProvider.get());
        return instance;
    }

    private static final class Builder implements VaultCommsComponent.Builder {
        private Context context;

        private MutableVaultProvisioningData provisioningData;

        @Override
        public DaggerVaultCommsComponent.Builder context(Context context) {
            // checkNotNull rejects null immediately with a NullPointerException instead of letting
            // it surface later in build.
            this.context = Preconditions.checkNotNull(context);
            return this;
        }

        @Override
        public DaggerVaultCommsComponent.Builder provisioningData(MutableVaultProvisioningData provisioningData) {
            this.provisioningData = Preconditions.checkNotNull(provisioningData);
            return this;
        }

        @Override
        public VaultCommsComponent build() {
            // Throws IllegalStateException if either setter was never called, so no component is
            // built with a missing bound instance.
            Preconditions.checkBuilderRequirement(context, Context.class);
            Preconditions.checkBuilderRequirement(provisioningData, MutableVaultProvisioningData.class);
            return new com.zalvidor.vaultcomms.internal.DaggerVaultCommsComponent(context, provisioningData);
        }
    }
}
