package com.zalvidor.vaultcomms;

/**
 * An incident to upload to Vault.
 */
public interface UploadRequest {
}
