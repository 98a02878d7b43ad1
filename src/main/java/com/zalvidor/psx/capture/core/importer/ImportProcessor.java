/*
 * Runs imports of URIs in the background: each call builds an ImportTask and queues it on a shared
 * pool, returning the new media id at once while progress reaches the listener later.
 */
package com.zalvidor.psx.capture.core.importer;

import android.content.Context;
import android.net.Uri;

import com.zalvidor.psx.capture.data.model.Metadata;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles importing arbitrary data into the database as {@link com.zalvidor.psx.capture.data.model.Media} items.
 */

public class ImportProcessor {

    private final ExecutorService executorService;

    public ImportProcessor() {
        // Three worker threads, so at most three imports copy at once and extra ones wait in the
        // pool's queue.
        executorService = Executors.newFixedThreadPool(3);
    }

    public synchronized String scheduleImport(Context context,
                                              Uri importUri,
                                              ImportListener listener,
                                              Metadata metadata) {
        final ImportTask importTask = new ImportTask(context, importUri, metadata, listener);
        executorService.submit(importTask);
        return importTask.getId();
    }

}
