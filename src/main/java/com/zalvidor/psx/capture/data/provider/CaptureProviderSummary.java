/*
 * Defines the capture_provider_summary Room view, one row per media record, and holds one row's
 * values. Each row carries its incident name and its first GPS fix. CaptureProvider queries this
 * view by VIEW_NAME, uses COLUMNS as the set of names a caller may request, and uses
 * DEFAULT_PROJECTION when the caller gives none.
 */
package com.zalvidor.psx.capture.data.provider;

import androidx.room.DatabaseView;

import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.UploadState;

import java.util.Date;

/**
 * An object mapping Media Info fields of the capture_provider_summary view
 */
@DatabaseView(viewName = CaptureProviderSummary.VIEW_NAME, value = "SELECT media._id, media.incident_id, incidents.name AS incident_name, media.embedded_data AS additional_data, media.media_type, media.date_added AS timestamp, media.duration, media.file_size, gps.latitude AS gps_latitude, gps.longitude AS gps_longitude, gps.time AS gps_time, media.state AS media_state, media.upload_state, media.vault_id FROM media LEFT JOIN incidents ON incidents._id = media.incident_id LEFT JOIN media_gps AS gps ON gps._id = (SELECT _id FROM media_gps WHERE media_gps.media_id = media._id ORDER BY position ASC LIMIT 1)")
public class CaptureProviderSummary {
    /**
     * The annotation's viewName refers to this same constant, so the view name and the name
     * CaptureProvider queries cannot drift apart.
     */
    static final public String VIEW_NAME = "capture_provider_summary";
    /**
     * This must match the view's output names, including its aliases. A name missing here cannot
     * be requested through the provider, and a name here that the view lacks fails in SQL when
     * requested.
     */
    public static final String[] COLUMNS = new String[]{
            "_id",
            "incident_id",
            "incident_name",
            "additional_data",
            "media_type",
            "timestamp",
            "duration",
            "file_size",
            "gps_latitude",
            "gps_longitude",
            "gps_time",
            "media_state",
            "upload_state",
            "vault_id"
    };

    /**
     * This has every column except incident_id, with additional_data moved last, so cursor indexes
     * run from _id at 0 to vault_id at 11 and additional_data at 12.
     */
    public static final String[] DEFAULT_PROJECTION = new String[]{
            "_id",
            "incident_name",
            "media_type",
            "timestamp",
            "duration",
            "file_size",
            "gps_latitude",
            "gps_longitude",
            "gps_time",
            "media_state",
            "upload_state",
            "vault_id",
            "additional_data"
    };

    /**
     * Holds the view's _id column.
     */
    public final String mediaId;
    public final String incidentId;
    /**
     * This is null when the media has no matching incident, because of the LEFT JOIN.
     */
    public final String incidentName;
    public final String additionalData;
    public final MediaType mediaType;
    /**
     * Holds the view's alias for media.date_added.
     */
    public final Date timestamp;
    public final Long duration;
    public final Long fileSize;
    /**
     * The GPS fields come from the media_gps row with the lowest position for that media; with no
     * GPS rows the capture still appears and all three are null.
     */
    public final Double gpsLatitude;
    public final Double gpsLongitude;
    public final Date gpsTime;
    public final MediaState mediaState;
    public final UploadState uploadState;
    public final String vaultId;

    /**
     * The parameters follow the COLUMNS order.
     */
    public CaptureProviderSummary(String mediaId, String incidentId, String incidentName,
                                  String additionalData, MediaType mediaType, Date timestamp, Long duration, Long fileSize, Double gpsLatitude,
                                  Double gpsLongitude, Date gpsTime, MediaState mediaState, UploadState uploadState, String vaultId) {
        this.mediaId = mediaId;
        this.incidentId = incidentId;
        this.incidentName = incidentName;
        this.additionalData = additionalData;
        this.mediaType = mediaType;
        this.timestamp = timestamp;
        this.duration = duration;
        this.fileSize = fileSize;
        this.gpsLatitude = gpsLatitude;
        this.gpsLongitude = gpsLongitude;
        this.gpsTime = gpsTime;
        this.mediaState = mediaState;
        this.uploadState = uploadState;
        this.vaultId = vaultId;
    }
}
