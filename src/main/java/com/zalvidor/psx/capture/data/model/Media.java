package com.zalvidor.psx.capture.data.model;

import static androidx.room.ForeignKey.CASCADE;

import android.content.Context;
import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;

import com.zalvidor.psx.capture.device.Storage;
import com.zalvidor.psx.capture.media.FileNameGenerator;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Model Object that represents a captured media item.
 */
@Entity(tableName = "media", foreignKeys = @ForeignKey(entity = Incident.class, parentColumns = "_id",
        childColumns = "incident_id", onDelete = CASCADE, onUpdate = CASCADE, deferred = true),
        indices = {@Index(value = "incident_id"), @Index(value = "file_path", unique = true)})
public class Media extends BaseModel implements PresentableMedia {

    /** The foreign key we use to manage incidents that the media belongs to or null */
    @ColumnInfo(name = "incident_id")
    private String incidentId;

    /** Capture type for this media. */
    @ColumnInfo(name = "media_type")
    private MediaType mediaType;

    /** true only if the media was imported into Capture. */
    @ColumnInfo(name = "is_imported")
    private boolean isImported;

    /** Determines whether the media was internally or externally captured. */
    @ColumnInfo(name = "origin_type")
    private OriginType originType;

    /** Determines state */
    @ColumnInfo(name = "state")
    private MediaState mediaState;

    /** Date added to the media table */
    @ColumnInfo(name = "date_added")
    private Date dateAdded;

    /** The timestamp for when recording/capture was finished. */
    @ColumnInfo(name = "date_completed")
    private Date dateCompleted;

    /**
     * The duration for video/audio
     */
    @ColumnInfo(name = "duration")
    private Long duration;

    /**
     * The time spent paused video/audio recording
     */
    @ColumnInfo(name = "paused_time")
    private Long pausedTime;

    /** File Name for the media. */
    @ColumnInfo(name = "file_name")
    private String fileName;

    /** File Path for the media. */
    @ColumnInfo(name = "file_path")
    private String filePath;

    /** Size in bytes for the media. */
    @ColumnInfo(name = "file_size")
    private long fileSize;

    /** The serialized thumbnail data for media. */
    @ColumnInfo(name = "thumbnail", typeAffinity = ColumnInfo.TEXT)
    private String thumbnail;

    /** The Vault Id if item is uploaded. */
    @ColumnInfo(name = "vault_id")
    private String vaultId;

    /** Determines the state of upload sanity. */
    @ColumnInfo(name = "upload_state")
    private UploadState uploadState;

    // Stored as a plain text column.
    @ColumnInfo(name = "embedded_data")
    private String embeddedAdditionalData;

    /** Key value pairs for non-queryable info */
    @ColumnInfo(name = "metadata")
    private Metadata metadata;

    public Media() {
    }

    public Media(String id) {
        super(id);
    }

    // Copies field by field. The dates and the metadata are object references, so the copy shares
    // those objects with the original, and changing the Metadata of one changes the other.
    public Media(Media copyMe) {
        super(copyMe);
        this.incidentId = copyMe.incidentId;
        this.mediaType = copyMe.mediaType;
        this.isImported = copyMe.isImported;
        this.originType = copyMe.originType;
        this.mediaState = copyMe.mediaState;
        this.dateAdded = copyMe.dateAdded;
        this.dateCompleted = copyMe.dateCompleted;
        this.duration = copyMe.duration;
        this.pausedTime = copyMe.pausedTime;
        this.fileName = copyMe.fileName;
        this.filePath = copyMe.filePath;
        this.fileSize = copyMe.fileSize;
        this.thumbnail = copyMe.thumbnail;
        this.vaultId = copyMe.vaultId;
        this.uploadState = copyMe.uploadState;
        this.embeddedAdditionalData = copyMe.embeddedAdditionalData;
        this.metadata = copyMe.metadata;
    }

    public String getIncidentId() {
        return incidentId;
    }

    // Null leaves the media unattached. Otherwise the id must name an existing incident by the
    // time the transaction commits, because the foreign key is deferred. Deleting or re-keying
    // that incident cascades to this row.
    public void setIncidentId(String incidentId) {
        this.incidentId = incidentId;
    }

    /**
     * @return Get the media type for media.
     */
    @Override
    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isImported() {
        return isImported;
    }

    /**
     * Set the Imported state.
     *
     * @param isImported The new state.
     */
    public void setImported(boolean isImported) {
        this.isImported = isImported;
    }

    /**
     * @return The Origin Type for this media.
     */
    public OriginType getOriginType() {
        return originType;
    }

    public void setOriginType(OriginType originType) {
        this.originType = originType;
    }

    @Override
    public MediaState getMediaState() {
        return mediaState;
    }

    public void setMediaState(MediaState state) {
        this.mediaState = state;
    }

    @Override
    public Date getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(Date created) {
        this.dateAdded = created;
    }

    public Date getDateCompleted() {
        return dateCompleted;
    }

    public void setDateCompleted(Date completed) {
        this.dateCompleted = completed;
    }

    // Boxed so the column can hold null; unboxing a null duration or paused time throws.
    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Long getPausedTime() {
        return pausedTime;
    }

    public void setPausedTime(Long pausedTime) {
        this.pausedTime = pausedTime;
    }

    /**
     * @return The file name of the media.
     */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return The precise path to the media on disk or null.
     */
    @Override
    public String getFilePath() {
        return filePath;
    }

    // The file_path column has a unique index, so two media rows can never share a path and
    // inserting a duplicate fails.
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * @return The Vault Id for this media.
     */
    public String getVaultId() {
        return vaultId;
    }

    /**
     * @param vaultId Set the vaultId if known.
     */
    public void setVaultId(String vaultId) {
        this.vaultId = vaultId;
    }

    @Override
    public UploadState getUploadState() {
        return uploadState;
    }

    public void setUploadState(UploadState uploadState) {
        this.uploadState = uploadState;
    }

    public String getEmbeddedAdditionalData() {
        return embeddedAdditionalData;
    }

    public void setEmbeddedAdditionalData(String embeddedAdditionalData) {
        this.embeddedAdditionalData = embeddedAdditionalData;
    }

    @Override
    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Set the thumbnail string.
     *
     * @param thumbnail The serialized thumbnail data.
     */
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    // Kept in the metadata, which is stored with the row as JSON text.
    public String getMimeType() {
        return getMetadata().get(MetadataKey.MIME_TYPE);
    }

    public void setMimeType(String mimeType) {
        getMetadata().put(MetadataKey.MIME_TYPE, mimeType);
    }

    @Override
    public String getLabel() {
        // An imported item shows its recorded original file name; anything else falls back to the
        // generated file name.
        if(getMetadata().containsKey(MetadataKey.IMPORT_ORIGINAL_FILENAME)) {
            return getMetadata().get(MetadataKey.IMPORT_ORIGINAL_FILENAME);
        }
        return getFileName();
    }

    /**
     * @return The date added in milliseconds as a long
     */
    public long getTimestampAsLong() {
        // dateAdded must be set; a null date throws here.
        return getDateAdded().getTime();
    }

    public void setTimestampFromLong(long dateLong) {
        setDateAdded(new Date(dateLong));
    }

    // Created lazily, so this never returns null, even on a row just loaded from the database.
    public Metadata getMetadata() {
        if (metadata == null) {
            metadata = new Metadata();
        }
        return metadata;
    }

    // Passing null is allowed; the next getMetadata call then starts a new empty Metadata.
    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }


    @Override
    public String toString() {
        // Only the ids and state names are printed, and null or empty ones are skipped.
        StringBuilder builder = new StringBuilder("Media{");
        builder.append(super.toString());
        if (!TextUtils.isEmpty(incidentId)) {
            builder.append(", incidentId=");
            builder.append(incidentId);
        }
        if (mediaType != null) {
            builder.append(", captureType=");
            builder.append(mediaType.name());
        }
        if (mediaState != null) {
            builder.append(", mediaState=");
            builder.append(mediaState.name());
        }
        if (uploadState != null) {
            builder.append(", uploadState=");
            builder.append(uploadState.name());
        }
        builder.append('}');
        return builder.toString();
    }


    /**
     * Creates a Media stub in the capturing state, with a generated file name and path.
     */
    public static Media createMediaStub(Context context, MediaType mediaType) {
        Media media = new Media();
        media.mediaType = mediaType;
        // A stub starts as CAPTURING, which MediaState reports as locked and not valid, with
        // upload state NONE and not imported.
        media.mediaState = MediaState.CAPTURING;
        media.dateAdded = new Date();
        // The file name is derived from dateAdded, so dateAdded must be set first; name and
        // timestamp then refer to the same millisecond.
        media.fileName = FileNameGenerator.getName(mediaType, media.getDateAdded().getTime());
        // The path comes from the generated name and must stay unique in the table.
        media.filePath = Storage.getFileLocation(context, Storage.DataType.MEDIA, media.fileName).getPath();
        media.uploadState = UploadState.NONE;
        media.isImported = false;
        return media;
    }

    /**
     * @return true if completed at least the given number of days ago
     */
    public boolean isOlderThan(int days) {
        // Media that has not completed never counts as old.
        if (dateCompleted == null) return false;
        long utcNow = Calendar.getInstance().getTimeInMillis();
        long age = utcNow - dateCompleted.getTime();
        // toDays truncates: completion 47 hours ago gives 1, so isOlderThan(2) stays false until
        // 48 hours have passed.
        long days_age = TimeUnit.MILLISECONDS.toDays(age);
        // With days at 0 this is true for any completed media whose truncated age is 0 or more,
        // including a completion time up to just under a day ahead of now.
        return days_age >= days;
    }
}
