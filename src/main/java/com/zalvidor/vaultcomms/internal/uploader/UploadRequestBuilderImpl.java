/*
 * Collects the fields of one media upload through chained setters and adders, checking each
 * argument as it arrives. build then checks that the fields fit together and copies them into an
 * UploadRequestImpl. Order matters for media marks: addMediaMarkLocation attaches to the most
 * recently added mark. Generic metadata values are normalized first, turning dates into UTC
 * strings and org.json values into Gson trees, then stored as static or time-stamped entries.
 * After a successful build the builder is marked spent and refuses to build again, since the
 * request holds the same collection objects rather than copies.
 */
package com.zalvidor.vaultcomms.internal.uploader;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvidor.vaultcomms.MediaType;
import com.zalvidor.vaultcomms.UploadRequestBuilder;
import com.zalvidor.vaultcomms.internal.uploader.UploadRequestImpl.FileData;
import com.zalvidor.vaultcomms.internal.uploader.UploadRequestImpl.Location;
import com.zalvidor.vaultcomms.internal.uploader.UploadRequestImpl.MediaMark;
import com.zalvidor.vaultcomms.internal.uploader.UploadRequestImpl.Tag;
import com.zalvidor.vaultcomms.internal.uploader.VaultManifest.GenericMetadata;
import com.zalvidor.vaultcomms.internal.utils.GsonSingleton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UploadRequestBuilderImpl implements UploadRequestBuilder {
    private MediaType mediaType;
    private String mediaId;
    private FileData file;
    /**
     * Insertion-ordered and deduplicated, so names keep their first-given order and a repeated
     * trimmed name is stored once.
     */
    private Set<String> incidentNames;
    private String mimeType;
    private List<Tag> tags;
    private List<Location> locations;
    private List<MediaMark> mediaMarks;
    private Date timestamp; // start timestamp
    /**
     * Zero stands for unset: build requires a nonzero value for playable media and zero for
     * non-playable media.
     */
    private long duration = 0; // length of the media in ms
    /**
     * Set only at the end of a successful build; a build that throws leaves it false, so the
     * builder can be corrected and built again.
     */
    private boolean spent = false;
    private GenericMetadata genericMetadata;

    public UploadRequestBuilderImpl() {
        incidentNames = new LinkedHashSet<>();
        tags = new ArrayList<>();
        locations = new ArrayList<>();
        mediaMarks = new ArrayList<>();
    }

    @Override public UploadRequestBuilderImpl setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override public UploadRequestBuilderImpl setMediaId(String mediaId) {
        if (mediaId.isEmpty())
            throw new IllegalArgumentException("Media ID cannot be empty.");

        this.mediaId = mediaId;
        return this;
    }

    @Override public UploadRequestBuilderImpl setFile(String fileLocation) throws IOException {
        // Path, name and size are captured at this call, so later changes to the file's size are
        // not reflected in the request.
        this.file = getFileData(fileLocation);
        return this;
    }

    @Override public UploadRequestBuilder setMimeType(String mimeType) {
        // Requires a type/subtype pair with no spaces, so "image/jpeg" and
        // "application/vnd.api+json" pass but "image" fails. build does not require a MIME type at
        // all.
        if (!mimeType.matches("^[\\w+-\\.]+\\/[\\w+-\\.]+$"))
            throw new IllegalArgumentException("Invalid MIME type");

        this.mimeType = mimeType;
        return this;
    }

    @Override public UploadRequestBuilderImpl setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    @Override public UploadRequestBuilderImpl setDuration(long durationMillis) {
        if (durationMillis < 0)
            throw new IllegalArgumentException("Duration cannot be negative.");

        this.duration = durationMillis;
        return this;
    }

    @Override public UploadRequestBuilderImpl setIncidentNames(String... incidentNames) {
        // A null array is ignored. Blank entries are skipped and the others trimmed, so " a " and
        // "a" store one name. Repeated calls add to the set rather than replacing it.
        if (incidentNames != null) {
            for (String name : incidentNames) {
                if (TextUtils.isEmpty(name.trim()))
                    continue;
                this.incidentNames.add(name.trim());
            }
        }
        return this;
    }

    @Override public UploadRequestBuilderImpl addTag(String tagId, String tagOptionId) {
        if (tagId.isEmpty() || tagOptionId.isEmpty())
            throw new IllegalArgumentException("Empty tagId or optionId is not permitted.");

        Tag tag = new Tag();
        tag.tagId = tagId;
        tag.optionId = tagOptionId;
        this.tags.add(tag);
        return this;
    }

    /**
     * Any number can be added here; build allows at most one for non-playable media.
     */
    @Override public UploadRequestBuilderImpl addLocation(double latitude, double longitude, Date timestamp) {
        Location location = new Location();
        location.latitude = latitude;
        location.longitude = longitude;
        location.timestamp = timestamp;
        this.locations.add(location);
        return this;
    }

    @Override public UploadRequestBuilderImpl addMediaMark(String filePath, Date timestamp) throws IOException {
        MediaMark mediaMark = new MediaMark();
        mediaMark.timestamp = timestamp;
        mediaMark.file = getFileData(filePath);

        this.mediaMarks.add(mediaMark);
        return this;
    }

    @Override public UploadRequestBuilder addMediaMarkLocation(double latitude, double longitude, Date timestamp) {
        // With no mark yet the location is dropped silently, and a second call for the same mark
        // replaces its location.
        if (!mediaMarks.isEmpty()) {
            MediaMark latestMark = mediaMarks.get(mediaMarks.size() - 1);

            Location location = new Location();
            location.latitude = latitude;
            location.longitude = longitude;
            location.timestamp = timestamp;

            latestMark.location = location;
        }
        return this;
    }

    private FileData getFileData(String fileLocation) throws IOException {
        File file = new File(fileLocation);
        // A missing path fails at this call, not later at build.
        if (!file.exists()) throw new FileNotFoundException();

        FileData fileData = new FileData();
        fileData.path = file.getAbsolutePath();
        fileData.name = file.getName();
        fileData.size = file.length();

        return fileData;
    }

    @Override public void addGenericMetadata(String key, Object obj) {
        // Each call wraps its single key in a new map, so GenericMetadata receives one entry per
        // call.
        Map<String, Object> data = new HashMap<>();
        data.put(key, mangleMetadataValue(obj));

        if (genericMetadata == null)
            genericMetadata = new GenericMetadata();

        genericMetadata.addStaticMetadata(data);
    }

    @Override public void addGenericMetadata(Date time, String key, Object obj) {
        Map<String, Object> data = new HashMap<>();
        data.put(key, mangleMetadataValue(obj));

        if (genericMetadata == null)
            genericMetadata = new GenericMetadata();

        genericMetadata.addStreamingMetadata(time, data);
    }


    /**
     * Prepares a metadata value to be used as part of generic metadata.
     */
    private Object mangleMetadataValue(final Object object) {
        if (object == null) return null;


        if (object instanceof Date) {
            // Formats in UTC with a literal Z suffix; for example, the Date at epoch 0 becomes
            // "1970-01-01T00:00:00Z".
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            return fmt.format((Date) object);
        }

        if (object instanceof JSONObject) {
            return GsonSingleton.getGson().fromJson(object.toString(), JsonObject.class);
        }

        if (object instanceof JSONArray) {
            return GsonSingleton.getGson().fromJson(object.toString(), JsonArray.class);
        }

        // Other values, such as strings and numbers, pass through unchanged.
        return object;
    }



    @Override public UploadRequestImpl build() {
        if (this.spent)
            throw new IllegalStateException("Builder instance cannot be reused");

        if (mediaType == null)
            throw new IllegalStateException("Media type must be set.");

        if (mediaId == null)
            throw new IllegalStateException("Media ID must be set");

        if (file == null || file.path == null || file.path.isEmpty())
            throw new IllegalStateException("File must be set.");

        if (timestamp == null)
            throw new IllegalStateException("Timestamp must be set.");

        // Non-playable media must have zero duration, at most one location and no media marks;
        // playable media must have a nonzero duration.
        if (!mediaType.isPlayable) {
            if (this.duration != 0)
                throw new IllegalStateException("Non-playable media cannot have a nonzero duration");
            if (this.locations.size() > 1)
                throw new IllegalStateException("Non-playable media may have at most one location.");
            if (!this.mediaMarks.isEmpty())
                throw new IllegalStateException("Media marks can only be added to playable media.");
        } else {
            if (duration == 0)
                throw new IllegalStateException("Duration must be set to a nonzero value.");
        }

        UploadRequestImpl pojo = new UploadRequestImpl();
        pojo.mediaType = this.mediaType;
        pojo.mediaId = this.mediaId;
        pojo.file = this.file;
        pojo.incidentNames = this.incidentNames;
        pojo.mimeType = this.mimeType;
        pojo.timestampStart = this.timestamp;
        // End equals start plus duration. For example, a start of 10000 ms with a duration of 5000
        // gives an end of 15000 ms, and non-playable media gets equal start and end.
        pojo.timestampEnd = new Date(this.timestamp.getTime() + this.duration);
        pojo.tags = this.tags;
        pojo.locations = this.locations;
        pojo.mediaMarks = this.mediaMarks;
        pojo.genericMetadata = this.genericMetadata;

        // No longer valid to reuse this instance!
        this.spent = true;

        return pojo;
    }
}
