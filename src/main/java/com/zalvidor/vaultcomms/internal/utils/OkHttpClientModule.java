/*
 * Dagger module that supplies one OkHttpClient per VaultCommsInstanceScope, with certificate
 * pinning read from string-array resources.
 */
package com.zalvidor.vaultcomms.internal.utils;

import android.content.Context;

import com.zalvidor.vaultcomms.R;
import com.zalvidor.vaultcomms.internal.VaultCommsInstanceScope;

import dagger.Module;
import dagger.Provides;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

@Module
public class OkHttpClientModule {

    @VaultCommsInstanceScope
    @Provides
    static OkHttpClient provideOkHttpClient(Context context) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Read the SPKI pins to determine acceptable server keys
        String[] keyPins = context.getResources().getStringArray(R.array.pinning_keys);
        String[] pinDomains = context.getResources().getStringArray(R.array.pinning_domains);
        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();

        // Every listed domain gets the whole set of key pins, so any of those keys is accepted for
        // any pinned domain; an empty domain array leaves the pinner with no pins.
        for (String domain : pinDomains) {
            pinnerBuilder.add(domain, keyPins);
        }

        CertificatePinner pinner = pinnerBuilder.build();
        builder.certificatePinner(pinner);

        return builder.build();
    }
}
