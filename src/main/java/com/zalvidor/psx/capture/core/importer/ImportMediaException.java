package com.zalvidor.psx.capture.core.importer;

/**
 * Thrown when media import fails for any reason.
 */
public class ImportMediaException extends Exception {

    /**
     * Package-private, so only importer classes create this to wrap copy failures.
     */
    ImportMediaException(String message, Throwable cause) {
        super(message, cause);
    }
}
