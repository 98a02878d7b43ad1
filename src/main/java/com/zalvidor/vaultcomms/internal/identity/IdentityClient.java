/*
 * Contract for obtaining access tokens: getToken returns one for the implementation's scopes, and
 * clearToken drops any held token so the next getToken fetches afresh.
 */
package com.zalvidor.vaultcomms.internal.identity;

import androidx.annotation.NonNull;

import java.io.IOException;

public interface IdentityClient {
    String SCOPE_UPLOAD = "msi_vault.upload";
    String SCOPE_CONFIG = "cc_device-config.read_config";
    String SCOPE_FIRMWARE = "cc_device-config.read_firmware";

    @NonNull
    Token getToken() throws TokenException, IOException;
    void clearToken();

    /**
     * Its constructors are package-private, so only code in this package creates it.
     */
    class TokenException extends Exception {
        TokenException() { super(); }
        TokenException(String message) { super(message); }
        TokenException(String message, Throwable cause) { super(message, cause); }
        TokenException(Throwable cause) { super(cause); }
    }
}
