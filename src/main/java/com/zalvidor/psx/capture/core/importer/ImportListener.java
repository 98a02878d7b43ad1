package com.zalvidor.psx.capture.core.importer;

import com.zalvidor.psx.capture.data.model.PresentableMedia;

/**
 * Describes a listener that can be called during the import process.
 */

public interface ImportListener {

    /*
     * Generic progress updates
     */

    void onImportStarted(PresentableMedia media);

    /**
     * Called on the main thread with a percentage, only when it rises and the source size is
     * known.
     */
    void onProgressChanged(PresentableMedia media, int progress);

    void onImportComplete(PresentableMedia media);

    void onImportFailed(PresentableMedia media, Throwable error);

}
