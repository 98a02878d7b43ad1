/*
 * Copies one URI into app storage as an imported generic media item, then hands it to
 * MediaIngestor. The stub media is created in the constructor so its id exists before the task
 * runs; run() then names the file, fills the stub, copies the bytes and ingests. It runs on an
 * executor thread, and every listener callback is posted to the main looper: started, then
 * progress, then onImportFailed after a copy error or onImportComplete after ingestion.
 */
package com.zalvidor.psx.capture.core.importer;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zalvidor.psx.capture.core.ingestor.MediaIngestor;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.Metadata;
import com.zalvidor.psx.capture.data.model.MetadataKey;
import com.zalvidor.psx.capture.device.Storage;
import com.zalvidor.psx.capture.media.FileNameGenerator;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Executes the import of a piece of media.
 */

class ImportTask implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImportTask.class);

    private final Context context;
    private final Uri content;
    private final ImportListener listener;
    private final Media mediaStub;
    private final Handler mainThreadHandler;
    private final Metadata metadata;

    ImportTask(Context context, Uri importUri, Metadata appendMetadata, ImportListener listener) {
        this.context = context;
        this.content = importUri;
        // The caller's metadata goes into a new Metadata object, which createMediaStub attaches to
        // the media and adds the original filename to.
        this.metadata = new Metadata(appendMetadata);
        this.listener = listener;

        this.mainThreadHandler = new Handler(Looper.getMainLooper());
        this.mediaStub = Media.createMediaStub(context, MediaType.GENERIC);
    }

    @Override
    public void run() {
        final String fileName = getFileName();
        final Uri target = getTarget(fileName);

        // The stub made in the constructor is filled in here, so the listener gets the same id
        // that scheduleImport returned.
        final Media media = createMediaStub(fileName, target, mediaStub);
        mainThreadHandler.post(() -> listener.onImportStarted(media));
        try {
            copyFile(media, target);
        } catch (ImportMediaException ex) {
            mainThreadHandler.post(() -> listener.onImportFailed(media, ex));
            // Returning here means media whose copy failed is never ingested.
            return;
        }

        MediaIngestor ingestor = new MediaIngestor(context);
        ingestor.ingestMedia(media);
        mainThreadHandler.post(() -> listener.onImportComplete(media));
    }

    String getId() {
        return mediaStub.getId();
    }

    /**
     * A found original name goes through renameGeneric; otherwise the stub's generated name is
     * used, which, per the warning, has no extension.
     */
    private String getFileName() {
        final String originalFilename = ImportUtils.getOriginalFileName(context, content);
        if (originalFilename != null) {
            return FileNameGenerator.renameGeneric(originalFilename);
        } else {
            LOGGER.warn("Unable to get original filename, using generated name without extension.");
            return mediaStub.getFileName();
        }
    }

    private Uri getTarget(String targetFilename) {
        return Storage.getFileLocation(context, Storage.DataType.IMPORTED, targetFilename);
    }

    private Media createMediaStub(String fileName, Uri target, Media media) {
        media.setMediaState(MediaState.IMPORTING);
        media.setFileName(fileName);
        media.setFilePath(target.getPath());
        media.setImported(true);
        media.setMetadata(metadata);

        // The original filename is looked up again and stored as metadata; a failure is only
        // logged, so it never stops the import.
        try {
            String originalFilename = ImportUtils.getOriginalFileName(context, content);
            metadata.put(MetadataKey.IMPORT_ORIGINAL_FILENAME, originalFilename);
        } catch (Exception ex) {
            LOGGER.warn("Failed to get original filename for content: {}", content.toString(), ex);
        }

        return media;
    }

    private void copyFile(final Media media, final Uri target) throws ImportMediaException {
        long originalFileSize;
        try {
            originalFileSize = ImportUtils.getOriginalFileSize(context, content);
        } catch (Exception ex) {
            LOGGER.warn("Failed to get filesize for import: {}", content.toString(), ex);
            // Unknown size: copy anyway, just without progress updates.
            originalFileSize = -1L;
        }

        ContentResolver resolver = context.getContentResolver();
        // Both streams are closed whether the copy finishes or throws.
        try (
                InputStream inputStream = resolver.openInputStream(content);
                OutputStream outputStream = new FileOutputStream(target.getPath())
        ) {
            byte[] buf = new byte[1024];
            int len;
            int lastPercent = 0;
            long totalRead = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);

                // Progress is only reported for a known positive size, so a size of -1 or 0 copies
                // silently.
                if (originalFileSize > 0) {
                    totalRead += len;
                    // Computed as a long so large files don't overflow; a 2048-byte file gives 50
                    // after the first 1024-byte chunk and 100 after the second.
                    final int progressPercentage = (int) (100 * totalRead / originalFileSize);

                    // Posting only when the whole percent rises gives one update per percent
                    // rather than one per chunk.
                    if (progressPercentage > lastPercent) {
                        mainThreadHandler.post(() -> listener.onProgressChanged(media, progressPercentage));
                        lastPercent = progressPercentage;
                    }
                }
            }
        } catch (IOException ex) {
            // Both failure kinds become ImportMediaException, which run() turns into
            // onImportFailed.
            throw new ImportMediaException("Failed to copy file.", ex);
        } catch (IllegalArgumentException ex) {
            throw new ImportMediaException("Imported URI in an unrecognised or invalid format.", ex);
        }
    }

}
