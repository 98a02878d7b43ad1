/*
 * Runs a fixed chain of processors over one Media, changing it in place, then hands the enriched
 * object to the data provider's task executor to be added to or updated in the repository. The
 * processors run synchronously on the caller's thread; only the save is queued, and its Future is
 * returned to the caller.
 */
package com.zalvidor.psx.capture.core.ingestor;

import android.content.Context;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.Media;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class MediaIngestor {

    private final CaptureDataProvider dataProvider;
    private final List<MediaProcessor> processors;

    public MediaIngestor(Context context) {
        this.dataProvider = CaptureDataProvider.getInstance(context);
        this.processors = new ArrayList<>();
        initProcessors(context);
    }

    public MediaIngestor(Context context, CaptureDataProvider dataProvider) {
        this.dataProvider = dataProvider;
        this.processors = new ArrayList<>();
        initProcessors(context);
    }

    /**
     * The processors run in this order, and later ones branch on the media type, so reordering
     * changes what each one sees on the shared Media.
     */
    private void initProcessors(Context context) {
        processors.add(new TypeDetectionProcessor());
        processors.add(new PhotoMetadataExtractionProcessor());
        processors.add(new PlayableMediaMetadataExtractionProcessor());
        processors.add(new FileSizeProcessor());
        processors.add(new PreviewProcessor(context));
    }

    /**
     * An exception from any processor leaves this method before the save is queued. The returned
     * Future completes when the repository write finishes.
     */
    public Future<?> ingestMedia(Media media) {
        for (MediaProcessor processor : processors) {
            processor.process(media);
        }

        return dataProvider.executeDataTask(() ->
                dataProvider.getMediaRepository().addOrUpdateMedia(media));
    }
}
