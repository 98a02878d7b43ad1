/*
 * Checked exception passed to the logger when enqueue regenerates vault IDs.
 */
package com.zalvidor.vaultcomms.internal.uploader;

public class VaultIdsRegeneratedException extends Exception {
    VaultIdsRegeneratedException(String s) {
        super(s);
    }
}
