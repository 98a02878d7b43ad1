/*
 * Immutable row type for the media_summary database view, which joins each media row to its
 * incident's name and its tag count and drops media of type MEDIA_MARK. Instances travel between
 * components as Parcelables, and writeToParcel and the private Parcel constructor must handle the
 * fields in the same order. Natural ordering sorts first by upload state and then by date added.
 * Identity for equals, hashCode and isTheSame is the media id alone, while isContentsTheSame
 * checks the fields that affect display.
 */
package com.zalvidor.psx.capture.data.summary;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.room.DatabaseView;

import com.zalvidor.psx.capture.data.ViewComparable;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.PresentableMedia;
import com.zalvidor.psx.capture.data.model.UploadState;
import com.zalvidor.psx.capture.util.CompareUtil;

import java.util.Date;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;

/**
 * The LEFT JOIN keeps media with no matching incident, giving them a null incident name. tag_count
 * comes from a correlated subquery that counts media_tags rows for each media id.
 */
@DatabaseView(viewName = "media_summary", value = "SELECT media._id, media.incident_id, incidents.name, media.media_type, media.state AS media_state, media.upload_state, media.date_added AS date_taken, media.thumbnail AS mini_thumb, media.file_path, media.vault_id, (SELECT COUNT(*) FROM media_tags WHERE media_tags.media_id = media._id) AS tag_count FROM media LEFT JOIN incidents ON incidents._id = media.incident_id WHERE media.media_type != 'MEDIA_MARK'")
public class MediaSummary
                implements Comparable<MediaSummary>, ViewComparable<MediaSummary>, Parcelable,
                PresentableMedia {

    /**
     * Rebuilds instances through the private Parcel constructor, which reads the fields in the
     * order writeToParcel writes them.
     */
    public static final Creator<MediaSummary> CREATOR = new Creator<MediaSummary>() {
        @Override
        public MediaSummary createFromParcel(Parcel in) {
            return new MediaSummary(in);
        }

        @Override
        public MediaSummary[] newArray(int size) {
            return new MediaSummary[size];
        }
    };

    public final String mediaId;
    public final String incidentId;
    public final String incidentName;
    public final MediaType mediaType;
    public final MediaState mediaState;
    public final UploadState uploadState;
    public final Date dateAdded;
    /**
     * Package-private, with outside access through getThumbnail().
     */
    final String thumbnail;
    public final String filePath;
    public final String vaultId;
    public final int tagCount;

    @SuppressWarnings("WeakerAccess")
    public MediaSummary(String mediaId, String incidentId, String incidentName,
                    MediaType mediaType, MediaState mediaState,
                    UploadState uploadState, Date dateAdded,
                    String thumbnail, String filePath,
                    String vaultId, int tagCount) {
        this.mediaId = mediaId;
        this.incidentId = incidentId;
        this.incidentName = incidentName;
        this.mediaType = mediaType;
        this.mediaState = mediaState;
        this.uploadState = uploadState;
        this.dateAdded = dateAdded;
        this.thumbnail = thumbnail;
        this.filePath = filePath;
        this.vaultId = vaultId;
        this.tagCount = tagCount;
    }

    /**
     * The three enums arrive as strings and are converted back with their stringTo... helpers. The
     * date arrives as epoch milliseconds.
     */
    private MediaSummary(Parcel in) {
        this.mediaId = in.readString();
        this.incidentId = in.readString();
        this.incidentName = in.readString();
        this.mediaType = MediaType.stringToMediaType(in.readString());
        this.mediaState = MediaState.stringToMediaState(in.readString());
        this.uploadState = UploadState.stringToUploadState(in.readString());
        this.dateAdded = new Date(in.readLong());
        this.thumbnail = in.readString();
        this.filePath = in.readString();
        this.vaultId = in.readString();
        this.tagCount = in.readInt();
    }

    @Override
    public String getId() {
        return mediaId;
    }

    @Override
    public String getLabel() {
        // Returns only the last path segment, so "/dir/sub/clip.mp4" yields "clip.mp4".
        return FilenameUtils.getName(filePath);
    }

    @Override
    public MediaType getMediaType() {
        return mediaType;
    }

    @Override
    public MediaState getMediaState() {
        return mediaState;
    }

    @Override
    public UploadState getUploadState() {
        return uploadState;
    }

    @Override
    public Date getDateAdded() {
        return dateAdded;
    }

    @Override
    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Each write must match the read at the same position in the Parcel constructor, and
        // reordering or adding a field on one side only corrupts every later field. dateAdded must
        // be non-null here because getTime() is called on it.
        out.writeString(mediaId);
        out.writeString(incidentId);
        out.writeString(incidentName);
        out.writeString(MediaType.fromMediaType(mediaType));
        out.writeString(MediaState.fromMediaState(mediaState));
        out.writeString(UploadState.fromUploadState(uploadState));
        out.writeLong(dateAdded.getTime());
        out.writeString(thumbnail);
        out.writeString(filePath);
        out.writeString(vaultId);
        out.writeInt(tagCount);
    }

    @Deprecated
    public static MediaSummary createFromMedia(Media media) {
        // Delegates with a null incident name and a tag count of 0.
        return MediaSummary.createFromMedia(media,null,0);
    }

    @Deprecated
    public static MediaSummary createFromMedia(Media media, String incidentName, int tagCount) {
        return new MediaSummary(
                        media.getId(),
                        media.getIncidentId(),
                        incidentName,
                        media.getMediaType(),
                        media.getMediaState(),
                        media.getUploadState(),
                        media.getDateAdded(),
                        media.getThumbnail(),
                        media.getFilePath(),
                        media.getVaultId(),
                        tagCount);
    }

    public boolean isPlayable() {
        // Requires both a playable media type and a state that is not locked, so locked video, for
        // example, is not playable.
        return mediaType.isPlayable() && !mediaState.isLocked();
    }

    public boolean hasTags() {
        return tagCount > 0;
    }

    /**
     * @return true if thumbnail id is non-null and non-empty
     */
    @Deprecated
    public boolean hasThumbnail() {
        return !TextUtils.isEmpty(thumbnail);
    }

    @Override
    public boolean isTheSame(MediaSummary newItem) {
        return newItem != null && TextUtils.equals(mediaId,newItem.mediaId);
    }

    @Override
    public boolean isContentsTheSame(MediaSummary newItem) {
        // The media id, type, file path, vault id and incident id are not compared, so a change in
        // only those fields keeps the contents equal. newItem must be non-null.
        return TextUtils.equals(thumbnail,newItem.thumbnail)
                && TextUtils.equals(incidentName,newItem.incidentName)
                && CompareUtil.equals(mediaState,newItem.mediaState)
                && CompareUtil.equals(uploadState, newItem.uploadState)
                && CompareUtil.equals(dateAdded,newItem.dateAdded)
                && tagCount == newItem.tagCount;
    }

    @Override
    public int compareTo(MediaSummary other) {
        // Sorting by upload state comes first, using UploadState's own compareTo. Only items with
        // the same upload state are ordered by dateAdded, oldest first, so an earlier date sorts
        // ahead of a later one within one state.
        if (uploadState != other.uploadState) {
            return uploadState.compareTo(other.uploadState);
        }
        return dateAdded.compareTo(other.dateAdded);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() == obj.getClass()) {
            MediaSummary that = (MediaSummary) obj;
            // Compares only mediaId, which keeps equals consistent with the hash below.
            return this.mediaId.equals(that.mediaId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mediaId);
    }
}
