/*
 * Fetches and caches an access token using the device's TLS client certificate. getToken returns
 * the cached Token until it nears expiry. It then builds an OkHttp client keyed to the provisioned
 * keystore and POSTs an implicit-grant authorization request to the IDM server. The Location
 * header goes to parseToken, which stores and returns the new Token. The token field is the only
 * mutable state, and getToken and clearToken synchronize on it.
 */
package com.zalvidor.vaultcomms.internal.identity;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalvidor.vaultcomms.MutableVaultProvisioningData;
import com.zalvidor.vaultcomms.internal.utils.HttpClientUtil;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdentityClientImpl implements IdentityClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(IdentityClientImpl.class);

    private final OkHttpClient baseOkHttpClient;
    private final MutableVaultProvisioningData provisioningData;
    private final String[] scopes;
    private final String clientId;
    private final String redirectUri;

    /**
     * Null until the first fetch and again after clearToken.
     */
    private Token token;

    public IdentityClientImpl(MutableVaultProvisioningData provisioningData, OkHttpClient baseOkHttpClient,
                              String[] scopes, String clientId, String redirectUri) {
        this.provisioningData = provisioningData;
        this.baseOkHttpClient = baseOkHttpClient;
        this.scopes = scopes;
        this.clientId = clientId;
        this.redirectUri = redirectUri;

        // Fields are set first, but the check still rejects an unregistered device before the
        // object can be used.
        if (!provisioningData.getDeviceRegistered()) {
            throw new IllegalStateException("Device must be registered before tokens can be obtained");
        }
    }

    @NonNull
    @Override
    public synchronized Token getToken() throws TokenException, IOException {
        // A token counts as stale 600 seconds before its expiry, so it is replaced well before it
        // lapses.
        if (token == null || token.isNearExpiration()) {
            OkHttpClient okHttpClientWithClientCert;
            try {
                okHttpClientWithClientCert = getOkHttpClientWithClientCert();
            } catch (IOException | GeneralSecurityException ex) {
                throw new TokenException("Failed to set up client certificates", ex);
            }

            // call IDM
            final Uri authorizationUri = Uri.parse(provisioningData.getIdmUrl());
            // The IDM URL keeps its scheme and host but gets this path and a fresh query. Scopes
            // are joined with '+', which the Uri builder encodes as %2B. Replacing it afterwards
            // turns it back into a literal '+', the form-encoded space between scopes.
            final String fetchToken = authorizationUri.buildUpon().path("as/authorization.oauth2")
                    .clearQuery()
                    .appendQueryParameter("response_type", "token")
                    .appendQueryParameter("client_id", clientId)
                    .appendQueryParameter("scope", TextUtils.join("+", scopes))
                    .appendQueryParameter("redirect_uri", redirectUri)
                    .build()
                    .toString()
                    .replaceAll("%2B", "+");  // treat + like a space so we can build a proper scope list
            final Request fetchTokenRequest = new Request.Builder()
                    .url(fetchToken)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(HttpClientUtil.getEmptyRequestBody())
                    .build();

            // The token is read from the Location header rather than the body; try-with-resources
            // closes the response either way.
            try (final Response response = okHttpClientWithClientCert.newCall(fetchTokenRequest).execute()) {
                final String location = response.header("Location");
                return parseToken(location);
            }
        } else {
            return token;
        }
    }

    @NonNull
    Token parseToken(String location) throws TokenException {
        final String access_token;
        final String expires_in;
        if (location != null && !location.isEmpty()) {
            // Everything after '#' holds the token parameters; prefixing '?' lets Uri parse them
            // as a query. For "x#access_token=abc&expires_in=3600" this yields access_token abc
            // and an expiry 3,600,000 ms from now. Without '#', indexOf gives -1 and the whole
            // string is parsed.
            final Uri uri = Uri.parse("?" + location.substring(location.indexOf('#') + 1));
            access_token = uri.getQueryParameter("access_token");
            if (access_token == null || access_token.isEmpty()) {
                throw new TokenException("Server did not supply access token");
            }
            final Date expiration = new Date();
            expires_in = uri.getQueryParameter("expires_in");
            if (expires_in != null && !expires_in.isEmpty()) {
                try {
                    expiration.setTime(expiration.getTime() + (Long.parseLong(expires_in) * 1000));
                } catch (NumberFormatException ex) {
                    throw new TokenException("Failed to parse token expiry", ex);
                }
            } else {
                // A 5-second lifetime is already inside the 600-second buffer, so each later
                // getToken call fetches again.
                LOGGER.warn("IDM server sent no expiration, using default of 5 second");
                expiration.setTime(expiration.getTime() + 5000);
            }
            // The field is assigned before the expiry check below, so a rejected token still
            // replaces the cached one; the next call refetches.
            token = new Token(access_token, expiration);
        } else {
            throw new TokenException("Server did not supply access token (location)");
        }

        if (token.isExpired()) {
            throw new TokenException("Server supplied expired token");
        }
        return token;
    }

    private OkHttpClient getOkHttpClientWithClientCert() throws IOException, GeneralSecurityException {
        final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);

        final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        final String keyStorePassword = provisioningData.getKeystorePassword();
        // The key manager presents the client certificate from the keystore loaded under "tls".
        keyManagerFactory.init(provisioningData.getLoadedKeyStore("tls"), keyStorePassword.toCharArray());

        final SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null trust managers make the context fall back to the platform defaults.
        sslContext.init(keyManagerFactory.getKeyManagers(), null, new SecureRandom());
        final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

        final X509TrustManager x509TrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        // newBuilder keeps the base client's settings and only swaps in the client-certificate TLS
        // setup.
        return baseOkHttpClient.newBuilder()
                .sslSocketFactory(sslSocketFactory, x509TrustManager)
                .build();
    }

    @Override
    public synchronized void clearToken() {
        token = null;
    }

}
