package com.zalvidor.psx.capture.activity.importer;

/**
 * Interface representing actions that can be taken by the ImportReviewFragment for
 * importing files.
 */
public interface ImportEventListener {
    /**
     * Request the activity to bring up a file selection mechanism.
     */
    void onRequestFileChooser();

    /**
     * Notification that the import has completed and the activity can
     * be exited.
     */
    void onImportComplete();

    /**
     * Displays an error/alert SnackBar
     * message.
     * @param stringResourceId the string to display
     */
    void onDisplayMessage(int stringResourceId);
}
