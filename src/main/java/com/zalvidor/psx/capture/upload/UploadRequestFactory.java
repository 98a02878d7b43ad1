/*
 * Builds a vault-comms UploadRequest for one stored Media item. It reads the item's incident,
 * tags, GPS locations, media marks and metadata from the two repositories and feeds them into an
 * UploadRequestBuilder. The media flags choose the upload media type, and that type decides
 * whether duration and media marks are included. Stored metadata, an import flag, optional
 * embedded JSON and the origin type are added as generic metadata before the builder produces the
 * request.
 */
package com.zalvidor.psx.capture.upload;

import android.text.TextUtils;

import com.zalvidor.psx.capture.data.IncidentRepository;
import com.zalvidor.psx.capture.data.MediaRepository;
import com.zalvidor.psx.capture.data.model.Incident;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaGps;
import com.zalvidor.psx.capture.data.model.Metadata;
import com.zalvidor.psx.capture.data.model.MetadataKey;
import com.zalvidor.psx.capture.data.model.OriginType;
import com.zalvidor.psx.capture.data.model.Tag;
import com.zalvidor.vaultcomms.MediaType;
import com.zalvidor.vaultcomms.UploadRequest;
import com.zalvidor.vaultcomms.UploadRequestBuilder;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadRequestFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(UploadRequestFactory.class);

    private static final String METADATA_CAPTURE_MEDIA_ID = "capture_media_id";
    private static final String METADATA_EXTERNAL = "external";
    private static final String METADATA_ORIGIN_TYPE = "origin_type";
    private static final String METADATA_IS_IMPORTED = "is_imported";

    private MediaRepository mediaRepository;
    private IncidentRepository incidentRepository;

    public UploadRequestFactory(MediaRepository mediaRepository, IncidentRepository incidentRepository) {
        this.mediaRepository = mediaRepository;
        this.incidentRepository = incidentRepository;
    }

    public UploadRequest createUploadRequest(final Media media) throws IOException {
        LOGGER.debug("Start of createUploadRequest");
        // A media item with no matching incident leaves incidentNames null, so the builder
        // receives null rather than an empty array.
        Incident incident = incidentRepository.getIncident(media.getIncidentId());
        String[] incidentNames = null;
        if (null != incident) {
            // A comma-separated name becomes several incident names, e.g. "Fire,Flood" gives two
            // names; a name without commas becomes a one-element array.
            if (incident.getName().contains(",")) {
                incidentNames = TextUtils.split(incident.getName(), ",");
            } else {
                incidentNames = new String[]{incident.getName()};
            }
        }

        MediaType type;
        // Imported media are always sent as FILE, whatever their capture type; for captured media,
        // GENERIC is also sent as FILE.
        if (media.isImported()) {
            type = MediaType.FILE;
        } else {
            switch (media.getMediaType()) {
                case PHOTO:
                    type = MediaType.PHOTO;
                    break;
                case VIDEO:
                    type = MediaType.VIDEO;
                    break;
                case AUDIO:
                    type = MediaType.AUDIO;
                    break;
                case GENERIC:
                    type = MediaType.FILE;
                    break;
                default:
                    // Any other capture type aborts the whole request with
                    // IllegalArgumentException before the builder is created.
                    throw new IllegalArgumentException("Unsupported CaptureType.");
            }
        }

        UploadRequestBuilder builder = UploadRequestBuilder.getInstance()
                .setMediaType(type)
                .setMediaId(media.getId())
                .setFile(media.getFilePath())
                .setIncidentNames(incidentNames);

        if (type.isPlayable)
            builder.setDuration(media.getDuration());

        // Add tags
        for (Tag tag : mediaRepository.getTagsForMedia(media.getId()))
            builder.addTag(tag.getTagId(), tag.getValueId());

        // Add locations
        for (MediaGps location : mediaRepository.getLocationsForMedia(media.getId())) {
            builder.addLocation(location.getLatitude(), location.getLongitude(), location.getTime());
        }

        // Add mediaMarks
        if (type.isPlayable) {
            // Media marks are only collected for playable types; each mark's locations are looked
            // up by the mark's own id and added straight after that mark.
            for (Media mediaMark : mediaRepository.getMediaMarksForMedia(media.getId())) {
                builder.addMediaMark(mediaMark.getFilePath(), mediaMark.getDateAdded());

                for (MediaGps location : mediaRepository.getLocationsForMedia(mediaMark.getId())) {
                    builder.addMediaMarkLocation(location.getLatitude(), location.getLongitude(), location.getTime());
                }
            }
        }

        // Add metadata
        builder.addGenericMetadata(METADATA_CAPTURE_MEDIA_ID, media.getId());
        // capture_media_id is added before the stored entries and is_imported after them.
        Metadata metadata = media.getMetadata();
        for (MetadataKey key : metadata.keySet()) {
            // Keys whose value resolves to null are skipped rather than sent.
            Object value = getMetadataValue(metadata, key);
            if (value != null)
                builder.addGenericMetadata(key.key, value);
        }
        builder.addGenericMetadata(METADATA_IS_IMPORTED, media.isImported());

        // imported media use the creation date recorded in their metadata
        if (media.isImported())
            builder.setTimestamp(metadata.getDate(MetadataKey.IMPORT_CREATED_DATE));
        else
            builder.setTimestamp(media.getDateAdded());

        String embeddedAdditionalData = media.getEmbeddedAdditionalData();
        // Embedded additional data is sent under "external" only when it parses as a JSON object;
        // unparseable text is logged and dropped, and the request is still built.
        if (!TextUtils.isEmpty(embeddedAdditionalData)) {
            try {
                builder.addGenericMetadata(METADATA_EXTERNAL, new JSONObject(embeddedAdditionalData));
            } catch (JSONException e) {
                LOGGER.error("Failed to parse JSON additional data", e);
            }
        }

        // Origin type is optional; when it is null no origin_type entry is added.
        OriginType originType = media.getOriginType();
        if (originType != null)
            builder.addGenericMetadata(METADATA_ORIGIN_TYPE, originType);

        UploadRequest request = builder.build();
        LOGGER.debug("End of createUploadRequest");
        return request;
    }

    /**
     * Returns null for a null key; keys declared with type Date are read through getDate, all
     * other keys through the plain get.
     */
    private Object getMetadataValue(Metadata metadata, MetadataKey key) {
        if (key == null)
            return null;

        if (key.type == Date.class)
            return metadata.getDate(key);
        else
            return metadata.get(key);
    }
}
