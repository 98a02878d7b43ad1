/*
 * Base for repositories, holding the Room database and enhanced-logging flag they are built with.
 */
package com.zalvidor.psx.capture.data;

abstract class CaptureRepository {
    final CaptureDatabase db;
    final boolean isEnhancedLogging;

    CaptureRepository(CaptureDatabase db, boolean isEnhancedLogging) {
        this.db = db;
        this.isEnhancedLogging = isEnhancedLogging;
    }
}
