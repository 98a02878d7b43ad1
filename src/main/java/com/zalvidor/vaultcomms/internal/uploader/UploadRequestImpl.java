/*
 * Describes one media upload, converts it to and from JSON through a shared Gson instance, and
 * turns it into a VaultManifest.Incident tree. buildManifestIncident first makes sure the vault
 * ids exist, then picks a single item builder by media type; each builder hashes the referenced
 * files on disk through buildManifestFileObj and getFileHash, so the paths must be readable when
 * it runs. The video and audio builders sort the locations and mediaMarks lists of this object in
 * place by timestamp. getTotalMediaSizeBytes sums the declared sizes of the distinct files found
 * by getFileDataSet.
 */
package com.zalvidor.vaultcomms.internal.uploader;

import com.google.gson.annotations.Expose;
import com.zalvidor.vaultcomms.MediaType;
import com.zalvidor.vaultcomms.UploadRequest;
import com.zalvidor.vaultcomms.internal.utils.GsonSingleton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Mutable request object whose public fields are filled directly, for example by fromJson, and
 * read by the manifest builders below.
 */
public final class UploadRequestImpl implements UploadRequest {
    @Expose
    public String mediaId;
    @Expose
    public MediaType mediaType;
    @Expose
    public Date timestampStart;
    @Expose
    public Date timestampEnd;
    @Expose
    public FileData file;
    @Expose
    public String mimeType;
    @Expose
    public VaultManifest.GenericMetadata genericMetadata;
    @Expose
    public List<Tag> tags;
    @Expose
    public Set<String> incidentNames;
    @Expose
    public List<Location> locations;
    @Expose
    public List<MediaMark> mediaMarks;

    /**
     * The three vault ids are assigned by generateVaultIds and reused as the incident, group and
     * item ids in the manifest.
     */
    @Expose
    public String vaultIncidentId;
    @Expose
    public String vaultGroupId;
    @Expose
    public String vaultItemId;

    // METHODS FOR REQUEST/RESPONSE BODY (DE)SERIALIZATION

    public String toJson() {
        // Serialization and both fromJson overloads share the same Gson configuration, so a value
        // written here reads back with the same date handling.
        return GsonSingleton.getGsonWithLongDates().toJson(this);
    }
    public static UploadRequestImpl fromJson(String json) {
        return GsonSingleton.getGsonWithLongDates().fromJson(json, UploadRequestImpl.class);
    }
    public static UploadRequestImpl fromJson(Reader json) {
        return GsonSingleton.getGsonWithLongDates().fromJson(json, UploadRequestImpl.class);
    }

    /**
     * Regenerates all three ids together when any one is null or force is true; for example, if
     * only vaultItemId is null, the incident and group ids are replaced as well. Mark ids are
     * assigned only in that same branch, so with all three ids present and force false, a mark
     * whose vaultId is null keeps it.
     */
    public void generateVaultIds(boolean force) {
        if (vaultIncidentId == null || vaultGroupId == null || vaultItemId == null ||
                force) {
            vaultIncidentId = UUID.randomUUID().toString();
            vaultGroupId    = UUID.randomUUID().toString();
            vaultItemId     = UUID.randomUUID().toString();
            if (mediaMarks != null) {
                for (MediaMark mediaMark : mediaMarks) {
                    mediaMark.vaultId = UUID.randomUUID().toString();
                }
            }
        }
    }

    /**
     * Collects the main file and every mark file into a HashSet, so FileData entries with equal
     * path, name and size count once; package-private for use inside the uploader package.
     */
    Set<FileData> getFileDataSet() {
        Set<FileData> fileDataSet = new HashSet<>();
        fileDataSet.add(file);
        if (mediaMarks != null) {
            for (MediaMark mediaMark : mediaMarks) {
                fileDataSet.add(mediaMark.file);
            }
        }
        // Strips the null that a missing main file or a mark without a file would have added.
        fileDataSet.remove(null);
        return fileDataSet;
    }

    /**
     * Adds up declared sizes rather than sizes on disk; for example, a 100-byte main file plus two
     * marks that share one 20-byte FileData gives 120.
     */
    public long getTotalMediaSizeBytes() {
        long totalSize = 0;
        for (FileData fileData : getFileDataSet()) {
            totalSize += fileData.size;
        }
        return totalSize;
    }

    // OBJECT METHODS

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UploadRequestImpl that = (UploadRequestImpl) o;
        // Equality and hashCode skip genericMetadata and the three vault ids, so two requests that
        // differ only in generated ids compare equal.
        return Objects.equals(mediaId, that.mediaId) &&
                mediaType == that.mediaType &&
                Objects.equals(timestampStart, that.timestampStart) &&
                Objects.equals(timestampEnd, that.timestampEnd) &&
                Objects.equals(file, that.file) &&
                Objects.equals(mimeType, that.mimeType) &&
                Objects.equals(tags, that.tags) &&
                Objects.equals(incidentNames, that.incidentNames) &&
                Objects.equals(locations, that.locations) &&
                Objects.equals(mediaMarks, that.mediaMarks);
    }
    @Override
    public int hashCode() {
        return Objects.hash(mediaId, mediaType, timestampStart, timestampEnd, file, mimeType, tags, incidentNames, locations, mediaMarks);
    }

    // CLASS METHODS

    public VaultManifest.Incident buildManifestIncident() throws IOException {
        // Passing false keeps ids already present, so repeated builds of the same request produce
        // the same manifest ids.
        generateVaultIds(false);
        VaultManifest.Incident incident = new VaultManifest.Incident();
        incident.id = vaultIncidentId;
        incident.startTimeData = new VaultManifest.Timestamp(timestampStart);
        incident.endTimeData = new VaultManifest.Timestamp(timestampEnd);

        // Logs become a system log directly under the incident; every other type goes into a
        // single group holding one item.
        if (mediaType == MediaType.LOG) {
            incident.systemLogs = new ArrayList<>();
            VaultManifest.SystemLog manifestLog = new VaultManifest.SystemLog();
            incident.systemLogs.add(manifestLog);

            manifestLog.id = vaultItemId;
            manifestLog.startTimeData = new VaultManifest.Timestamp(timestampStart);
            manifestLog.endTimeData = new VaultManifest.Timestamp(timestampEnd);
            manifestLog.file = buildManifestFileObj(file);

        } else {
            incident.groups = new ArrayList<>();
            VaultManifest.Group group = new VaultManifest.Group();
            incident.groups.add(group);

            group.id = vaultGroupId;
            group.startTimeData = new VaultManifest.Timestamp(timestampStart);
            group.endTimeData = new VaultManifest.Timestamp(timestampEnd);

            // A media type with no case here, such as one added to the enum later, reaches the
            // default and throws; a null mediaType fails earlier when the switch evaluates it.
            switch (mediaType) {
                case PHOTO: {
                    group.pictures = new ArrayList<>();
                    group.pictures.add(buildManifestPicture());
                    break;
                }
                case VIDEO: {
                    group.videos = new ArrayList<>();
                    group.videos.add(buildManifestVideo());
                    break;
                }
                case AUDIO: {
                    group.voiceNotes = new ArrayList<>();
                    group.voiceNotes.add(buildManifestVoiceNote());
                    break;
                }
                case FILE: {
                    group.genericFiles = new ArrayList<>();
                    group.genericFiles.add(buildManifestGenericFile());
                    break;
                }
                default: {
                    throw new IllegalStateException("Unexpected media type");
                }
            }
        }

        // The tag list is always created, and it always ends up with at least one incident-name
        // entry from the block below.
        incident.tags = new ArrayList<>();

        if (tags != null) {
            for (Tag tag : tags) {
                // Each tag is flattened to "tagId::optionId"; tagId "7" with optionId "2" becomes
                // "7::2", and a null part is written as "null".
                VaultManifest.Tag manifestTag = new VaultManifest.Tag("_si_tagname", tag.tagId + "::" + tag.optionId);
                incident.tags.add(manifestTag);
            }
        }
        // With no incident names the incident is tagged "Unclassified"; otherwise one tag per name
        // is added, in the set's iteration order.
        if (incidentNames == null || incidentNames.isEmpty()) {
            incident.tags.add(new VaultManifest.Tag("_si_incident_id", "Unclassified"));
        } else {
            for (String incidentName : incidentNames) {
                incident.tags.add(new VaultManifest.Tag("_si_incident_id", incidentName));
            }
        }

        return incident;
    }

    /**
     * Photos take their time from timestampStart and keep at most one location.
     */
    private VaultManifest.Picture buildManifestPicture() throws IOException {
        VaultManifest.Picture vaultPicture = new VaultManifest.Picture();
        vaultPicture.id = vaultItemId;
        vaultPicture.file = buildManifestFileObj(file);
        vaultPicture.timeData = new VaultManifest.Timestamp(timestampStart);
        vaultPicture.genericMetadata = genericMetadata;

        if (locations != null && !locations.isEmpty()) {
            // Uses the first location in list order; this builder does not sort, so the result
            // depends on how the list was filled or on an earlier sort by another builder.
            Location location = locations.get(0);
            vaultPicture.location = new VaultManifest.Location();
            vaultPicture.location.timeData = new VaultManifest.Timestamp(location.timestamp);
            vaultPicture.location.latitude = location.latitude;
            vaultPicture.location.longitude = location.longitude;
        }
        return vaultPicture;
    }

    private VaultManifest.Video buildManifestVideo() throws IOException {
        VaultManifest.Video vaultVideo = new VaultManifest.Video();
        vaultVideo.id = vaultItemId;
        vaultVideo.file = buildManifestFileObj(file);
        vaultVideo.startTimeData = new VaultManifest.Timestamp(timestampStart);
        vaultVideo.endTimeData = new VaultManifest.Timestamp(timestampEnd);
        vaultVideo.genericMetadata = genericMetadata;

        if (locations != null && !locations.isEmpty()) {
            // Sorts the field's own list in place, so callers see the new order afterwards; a null
            // timestamp makes compareTo throw NullPointerException.
            Collections.sort(locations, (o1, o2) -> o1.timestamp.compareTo(o2.timestamp));
            vaultVideo.locations = new ArrayList<>();
            for (Location location : locations) {
                VaultManifest.Location vaultLocation = new VaultManifest.Location();
                vaultLocation.latitude = location.latitude;
                vaultLocation.longitude = location.longitude;
                vaultLocation.timeData = new VaultManifest.Timestamp(location.timestamp);
                vaultVideo.locations.add(vaultLocation);
            }
        }

        if (mediaMarks != null && !mediaMarks.isEmpty()) {
            // Marks are emitted as pictures attached to the video in timestamp order, each keeping
            // the vaultId that generateVaultIds assigned.
            Collections.sort(mediaMarks, (o1, o2) -> o1.timestamp.compareTo(o2.timestamp));
            vaultVideo.pictures = new ArrayList<>();
            for (MediaMark mediaMark : mediaMarks) {
                VaultManifest.Picture vaultPicture = new VaultManifest.Picture();
                vaultPicture.id = mediaMark.vaultId;
                // Each mark file is hashed separately, so a missing mark file fails the whole
                // build with FileNotFoundException.
                vaultPicture.file = buildManifestFileObj(mediaMark.file);
                vaultPicture.timeData = new VaultManifest.Timestamp(mediaMark.timestamp);

                // The mark's location is optional; when present it carries its own timestamp
                // rather than the mark's.
                if (mediaMark.location != null) {
                    VaultManifest.Location vaultLocation = new VaultManifest.Location();
                    vaultLocation.latitude = mediaMark.location.latitude;
                    vaultLocation.longitude = mediaMark.location.longitude;
                    vaultLocation.timeData = new VaultManifest.Timestamp(mediaMark.location.timestamp);
                    vaultPicture.location = vaultLocation;
                }
                vaultVideo.pictures.add(vaultPicture);
            }
        }
        return vaultVideo;
    }

    /**
     * Builds the same shape as the video builder: all locations sorted in place, and marks turned
     * into timestamp-ordered pictures.
     */
    private VaultManifest.VoiceNote buildManifestVoiceNote() throws IOException {
        VaultManifest.VoiceNote vaultVoiceNote = new VaultManifest.VoiceNote();
        vaultVoiceNote.id = vaultItemId;
        vaultVoiceNote.file = buildManifestFileObj(file);
        vaultVoiceNote.startTimeData = new VaultManifest.Timestamp(timestampStart);
        vaultVoiceNote.endTimeData = new VaultManifest.Timestamp(timestampEnd);
        vaultVoiceNote.genericMetadata = genericMetadata;

        if (locations != null && !locations.isEmpty()) {
            // Mutates the shared locations list, exactly as buildManifestVideo does.
            Collections.sort(locations, (o1, o2) -> o1.timestamp.compareTo(o2.timestamp));
            vaultVoiceNote.locations = new ArrayList<>();
            for (Location location : locations) {
                VaultManifest.Location vaultLocation = new VaultManifest.Location();
                vaultLocation.latitude = location.latitude;
                vaultLocation.longitude = location.longitude;
                vaultLocation.timeData = new VaultManifest.Timestamp(location.timestamp);
                vaultVoiceNote.locations.add(vaultLocation);
            }
        }

        if (mediaMarks != null && !mediaMarks.isEmpty()) {
            Collections.sort(mediaMarks, (o1, o2) -> o1.timestamp.compareTo(o2.timestamp));
            vaultVoiceNote.pictures = new ArrayList<>();
            for (MediaMark mediaMark : mediaMarks) {
                VaultManifest.Picture vaultPicture = new VaultManifest.Picture();
                vaultPicture.id = mediaMark.vaultId;
                vaultPicture.file = buildManifestFileObj(mediaMark.file);
                vaultPicture.timeData = new VaultManifest.Timestamp(mediaMark.timestamp);

                if (mediaMark.location != null) {
                    VaultManifest.Location vaultLocation = new VaultManifest.Location();
                    vaultLocation.latitude = mediaMark.location.latitude;
                    vaultLocation.longitude = mediaMark.location.longitude;
                    vaultLocation.timeData = new VaultManifest.Timestamp(mediaMark.location.timestamp);
                    vaultPicture.location = vaultLocation;
                }
                vaultVoiceNote.pictures.add(vaultPicture);
            }
        }
        return vaultVoiceNote;
    }

    /**
     * Generic files behave like pictures for time and location, plus a mime type.
     */
    private VaultManifest.GenericFile buildManifestGenericFile() throws IOException {
        VaultManifest.GenericFile vaultGenericFile = new VaultManifest.GenericFile();
        vaultGenericFile.id = vaultItemId;
        vaultGenericFile.file = buildManifestFileObj(file);
        vaultGenericFile.timeData = new VaultManifest.Timestamp(timestampStart);
        vaultGenericFile.genericMetadata = genericMetadata;

        // A missing mime type becomes "binary/octet-stream"; an empty string is passed through
        // unchanged.
        vaultGenericFile.mimeType = mimeType == null ? "binary/octet-stream" : mimeType;

        if (locations != null && !locations.isEmpty()) {
            // As with pictures, only the first location in current list order is used.
            Location location = locations.get(0);
            vaultGenericFile.location = new VaultManifest.Location();
            vaultGenericFile.location.timeData = new VaultManifest.Timestamp(location.timestamp);
            vaultGenericFile.location.latitude = location.latitude;
            vaultGenericFile.location.longitude = location.longitude;
        }
        return vaultGenericFile;
    }

    /**
     * The hash is computed from the bytes at fileData.path, while name and size are copied from
     * the FileData as declared; a null fileData throws NullPointerException at the path lookup.
     */
    private VaultManifest.File buildManifestFileObj(FileData fileData) throws IOException {
        VaultManifest.File vaultFile = new VaultManifest.File();
        vaultFile.hash = new VaultManifest.File.Hash();
        vaultFile.hash.function = VaultManifest.File.Hash.HashFunction.SHA256;
        vaultFile.hash.value = getFileHash(fileData.path);

        vaultFile.name = fileData.name;
        vaultFile.size = fileData.size;
        vaultFile.path = fileData.path;
        return vaultFile;
    }

    /**
     * Reads the entire file to compute a SHA-256 digest and returns it as 64 lowercase hex
     * characters.
     */
    private String getFileHash(String filePath) throws IOException {
        File mediaFile = new File(filePath);
        // Fails early with a FileNotFoundException carrying no message when the path does not
        // exist; a path that exists but cannot be opened fails in the FileInputStream constructor
        // instead.
        if (!mediaFile.exists()) {
            throw new FileNotFoundException();
        }

        // try-with-resources closes the stream even when digesting throws.
        try (InputStream is = new FileInputStream(mediaFile)) {
            return String.valueOf(Hex.encodeHex(DigestUtils.sha256(is)));
        }
    }

    // SUBCLASSES

    public static final class Location {
        @Expose
        public Date timestamp;
        @Expose
        public double latitude;
        @Expose
        public double longitude;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Location location = (Location) o;
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==,
            // which keeps equals consistent with hashCode.
            return Double.compare(location.latitude, latitude) == 0 &&
                    Double.compare(location.longitude, longitude) == 0 &&
                    Objects.equals(timestamp, location.timestamp);
        }
        @Override
        public int hashCode() {
            return Objects.hash(latitude, longitude, timestamp);
        }
    }

    /**
     * References a media file by path; equality over all three fields is what lets getFileDataSet
     * merge duplicates.
     */
    public static final class FileData {
        @Expose
        public String path;
        @Expose
        public String name;
        /**
         * Declared size in bytes, summed by getTotalMediaSizeBytes and copied into the manifest
         * without checking it against the file on disk.
         */
        @Expose
        public long size;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FileData fileData = (FileData) o;
            return size == fileData.size &&
                    Objects.equals(path, fileData.path) &&
                    Objects.equals(name, fileData.name);
        }
        @Override
        public int hashCode() {
            return Objects.hash(path, name, size);
        }
    }

    /**
     * A tag choice that buildManifestIncident renders as "tagId::optionId".
     */
    public static final class Tag {
        @Expose
        public String tagId;
        @Expose
        public String optionId;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Tag tag = (Tag) o;
            return Objects.equals(tagId, tag.tagId) &&
                    Objects.equals(optionId, tag.optionId);
        }
        @Override
        public int hashCode() {
            return Objects.hash(tagId, optionId);
        }
    }

    /**
     * A picture taken during a video or audio recording, placed in the manifest by timestamp.
     */
    public static final class MediaMark {
        /**
         * Assigned by the enclosing request's generateVaultIds and used as the manifest picture
         * id.
         */
        @Expose
        public String vaultId;
        @Expose
        public FileData file;
        @Expose
        public Date timestamp;
        @Expose
        public Location location;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MediaMark mediaMark = (MediaMark) o;
            // Marks compare only by file and timestamp, so vaultId and location do not affect
            // equality or hashCode.
            return Objects.equals(file, mediaMark.file) &&
                    Objects.equals(timestamp, mediaMark.timestamp);
        }
        @Override
        public int hashCode() {
            return Objects.hash(file, timestamp);
        }
    }
}
