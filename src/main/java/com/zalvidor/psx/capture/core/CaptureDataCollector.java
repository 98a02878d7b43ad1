package com.zalvidor.psx.capture.core;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.zalvidor.psx.capture.core.ingestor.MediaIngestor;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.reporting.EventFactory;

/**
 * Collects information about media as it's captured, and bundles it into a {@link Media} object, which gets added to the
 * library once {@link #complete()} is called.
 * <p>
 * Any required location and meta marks need to be added, along with any other relevant edits to to the
 * {@link #getMedia()} object, before calling {@link #complete}.
 * <p>
 * Some Meta data provided by the user as part of the capture process, such as a Meta Mark, may be added separately,
 * through {@link #addMediaMark}, at any time before the call to {@link #complete()}
 */
public class CaptureDataCollector {

    private final CaptureDataProvider provider;
    private final MediaIngestor ingestor;
    private final MediaType type;
    private final Media media;

    private boolean isSaved = false;
    private boolean isComplete = false;
    private int mediaMarkCount = 0;

    /**
     * Metadata media types get no incident id and no additional data. additionalMetadata is
     * ignored when null or empty.
     */
    public CaptureDataCollector(final Context context, final MediaType mediaType, final String additionalMetadata) {
        provider = CaptureDataProvider.getInstance(context);
        ingestor = new MediaIngestor(context);

        type = mediaType;
        media = Media.createMediaStub(context, mediaType);

        if (!media.getMediaType().isMetaData()) {
            media.setIncidentId(provider.getIncidentRepository().getCurrentIncidentId());

            if (!TextUtils.isEmpty(additionalMetadata)) {
                media.setEmbeddedAdditionalData(additionalMetadata);
            }
        }
    }

    public CaptureDataCollector(final Context context, final MediaType mediaType) {
        this(context, mediaType, null);
    }

    public Media getMedia() {
        return media;
    }

    public String getId() {
        return media.getId();
    }

    public String getFilePath() {
        return media.getFilePath();
    }

    public long getCaptureTime() {
        return media.getDateAdded().getTime();
    }

    public MediaType getCaptureType() {
        return type;
    }

    public synchronized void addLocation(final Location location) {
        // A null location is ignored and does not trigger a save.
        if (location != null) {
            // If location info is provided before capture is complete, save first to create the initial
            // database entry and ensure the id is available for associating the location data to.
            if (!isSaved) {
                save();
            }
            provider.executeDataTask(() -> provider.getMediaRepository().addGps(getId(), location));
        }
    }

    /**
     * Saves first if needed so the media entry exists before the mark is linked. The running count
     * is reported with the capture event in complete().
     */
    public synchronized void addMediaMark(CaptureDataCollector metaMark) {
        if (!isSaved) {
            save();
        }

        provider.executeDataTask(() -> provider.getMediaRepository().addMediaMarkToMedia(getId(), metaMark.media));
        mediaMarkCount++;
    }

    /**
     * Hands the media to the ingestor as READY. isSaved and isComplete are set so later adds skip
     * saving, and any later save() keeps the READY state.
     */
    public synchronized void complete() {
        media.setMediaState(MediaState.READY);
        ingestor.ingestMedia(media);

        isSaved = true;
        isComplete = true;
        EventFactory.mediaCaptured(media, mediaMarkCount);
    }

    public synchronized void save() {
        // Checks isComplete so a save() after complete() does not revert the media to CAPTURING.
        media.setMediaState(isComplete ? MediaState.READY : MediaState.CAPTURING);
        provider.executeDataTask(() -> provider.getMediaRepository().addOrUpdateMedia(media));
        // The write is only queued, but isSaved is set immediately.
        isSaved = true;
    }
}
