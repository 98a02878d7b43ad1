/*
 * Dagger module that supplies the two IdentityClient bindings. Each is a separate
 * IdentityClientImpl with its own token cache; they share a client id and redirect URI but request
 * different scopes.
 */
package com.zalvidor.vaultcomms.internal.identity;

import com.zalvidor.vaultcomms.MutableVaultProvisioningData;
import com.zalvidor.vaultcomms.internal.VaultCommsInstanceScope;

import dagger.Provides;

import javax.inject.Named;

import okhttp3.OkHttpClient;

@dagger.Module
public class IdentityModule {
    private static final String CLIENT_ID = "fusion";
    private static final String REDIRECT_URI = "napps://localhost/";

    @VaultCommsInstanceScope
    @Provides
    static IdentityClient providesIdentityClient(MutableVaultProvisioningData provisioningData, OkHttpClient baseOkHttpClient) {
        // Unnamed binding: requests only the upload scope.
        return new IdentityClientImpl(provisioningData, baseOkHttpClient, new String[]{IdentityClient.SCOPE_UPLOAD}, CLIENT_ID, REDIRECT_URI);
    }

    @VaultCommsInstanceScope
    @Provides
    @Named("configIdentityClient")
    static IdentityClient providesConfigIdentityClient(MutableVaultProvisioningData provisioningData, OkHttpClient baseOkHttpClient) {
        // Bound under "configIdentityClient": requests the config, firmware and upload scopes in
        // one token.
        return new IdentityClientImpl(provisioningData, baseOkHttpClient, new String[]{ IdentityClient.SCOPE_CONFIG, IdentityClient.SCOPE_FIRMWARE, IdentityClient.SCOPE_UPLOAD }, CLIENT_ID, REDIRECT_URI);
    }
}
