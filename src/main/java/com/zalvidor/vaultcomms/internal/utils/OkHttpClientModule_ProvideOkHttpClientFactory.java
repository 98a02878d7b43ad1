/*
 * Factory that produces the OkHttpClient by passing the Context from its provider to
 * OkHttpClientModule and rejecting a null result.
 */
package com.zalvidor.vaultcomms.internal.utils;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class OkHttpClientModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<Context> contextProvider;

  public OkHttpClientModule_ProvideOkHttpClientFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient get() {
    // Reads the Context anew and builds a new client on every call; this class keeps no instance
    // of its own.
    return provideOkHttpClient(contextProvider.get());
  }

  public static OkHttpClientModule_ProvideOkHttpClientFactory create(
      Provider<Context> contextProvider) {
    return new OkHttpClientModule_ProvideOkHttpClientFactory(contextProvider);
  }

  public static OkHttpClient provideOkHttpClient(Context context) {
    // Throws with this message if the module method returns null.
    return Preconditions.checkNotNull(
        OkHttpClientModule.provideOkHttpClient(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
