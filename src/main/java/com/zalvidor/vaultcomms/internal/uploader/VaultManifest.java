/*
 * Models an upload manifest as a tree of public fields that the shared Gson instance turns into
 * JSON: a Device, an Incident holding groups of pictures, videos, voice notes and generic files
 * plus system logs, and a version number. Callers fill the fields directly and must assign
 * incident, which the constructor leaves null, before calling getFileSet or getFileMap. getFileSet
 * walks the tree to gather every referenced File, including pictures nested inside videos and
 * voice notes, and getFileMap turns that set into a name-to-local-path table. Many nested types
 * put placeholder values in their constructors, so unset fields serialize as "unknown" or a
 * VaultAttributeValues constant instead of being absent.
 */
package com.zalvidor.vaultcomms.internal.uploader;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalvidor.vaultcomms.MutableVaultProvisioningData;
import com.zalvidor.vaultcomms.internal.utils.GsonSingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class VaultManifest {
    /**
     * Copied into every new manifest through the version field, so each serialized manifest
     * reports 6.0 unless a caller overwrites that field.
     */
    private static final double VERSION = 6.0;

    @Expose
    public Device device;

    @Expose
    public Incident incident;

    @Expose
    public double version = VERSION;

    /**
     * Starts with a placeholder Device whose fields read "unknown"; incident stays null until the
     * caller assigns one.
     */
    public VaultManifest() {
        device = new Device();

    }

    // Serialize the contents of this manifest object to json
    public String toJson() {
        return GsonSingleton.getGson().toJson(this);
    }

    /**
     * Collects the File of each media item and system log in the incident. Precondition: incident
     * is non-null, otherwise the first dereference throws NullPointerException. Null collections
     * are skipped at every level. Neither File nor MediaItem overrides equals or hashCode, so both
     * sets drop duplicates by identity only: one File instance shared by two items appears once,
     * while two separate File objects with the same name both stay.
     */
    public Set<File> getFileSet() {
        Set<File> fileSet = new HashSet<>();
        if (incident.groups != null) {
            for (Group group : incident.groups) {
                // Per-group set of items; pictures attached to videos and voice notes are added
                // here beside the group's own pictures, so a picture object referenced from both
                // places is counted once.
                Set<MediaItem> groupFileList = new HashSet<>();
                if(group.pictures != null)
                    groupFileList.addAll(group.pictures);

                if (group.videos != null) {
                    groupFileList.addAll(group.videos);
                    for (Video video : group.videos) {
                        if (video.pictures != null) {
                            groupFileList.addAll(video.pictures);
                        }
                    }
                }
                if (group.voiceNotes != null) {
                    groupFileList.addAll(group.voiceNotes);
                    for (VoiceNote voiceNote : group.voiceNotes) {
                        if (voiceNote.pictures != null) {
                            groupFileList.addAll(voiceNote.pictures);
                        }
                    }
                }
                if (group.genericFiles != null) {
                    groupFileList.addAll(group.genericFiles);
                }
                // An item whose file is null adds null to the result, and getFileMap would then
                // throw on it.
                for (MediaItem item : groupFileList) {
                    fileSet.add(item.file);
                }
            }
        }
        // System logs sit beside the groups rather than inside them, so their files go straight
        // into the result without a per-group set.
        if (incident.systemLogs != null) {
            for (SystemLog systemLog : incident.systemLogs) {
                fileSet.add(systemLog.file);
            }
        }
        return fileSet;
    }

    public Map<String,String> getFileMap() {
        Map<String, String> filesMap = new HashMap<>();
        for(File file: getFileSet()) {
            filesMap.put(file.name, file.path);
        }
        return filesMap;
    }

    public static class Tag {
        @Expose
        public String key;
        @Expose
        public String value;

        public Tag(String key, String value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Single-argument form for plain tag names: the value is stored under the fixed key
         * "_si_tagname".
         */
        public Tag(String value) {
            this.key = "_si_tagname";
            this.value = value;
        }
    }

    public static class Device {
        @Expose
        public String id;
        @Expose
        public String manufId;
        @Expose
        public String modelNum;
        @Expose
        public String hwId;
        @Expose
        public String firmwareVer;

        /**
         * Placeholders for when no provisioning data is available; firmwareVer alone gets "TBD"
         * rather than "unknown".
         */
        public Device() {
            this.id = "unknown";
            this.manufId = "unknown";
            this.modelNum = "unknown";
            this.hwId = "unknown";
            this.firmwareVer = "TBD";
        }

        /**
         * Copies the five identity fields straight from the provisioning getters, so whatever they
         * return, null included, is what gets serialized.
         */
        public Device(MutableVaultProvisioningData vaultProvisioningData){
            this.id = vaultProvisioningData.getDeviceId();
            this.manufId = vaultProvisioningData.getDeviceManufacturer();
            this.hwId = vaultProvisioningData.getDeviceHardwareId();
            this.modelNum = vaultProvisioningData.getDeviceModelNumber();
            this.firmwareVer = vaultProvisioningData.getDeviceFirmwareVersion();
        }
    }

    public static class Incident {
        @Expose
        public String id;
        @Expose
        public Timestamp startTimeData;
        @Expose
        public Timestamp endTimeData;
        @Expose
        public Collection<Tag> tags;
        @Expose
        public Collection<Location> locations;
        @Expose
        public Collection<Group> groups;
        @Expose
        public Collection<SystemLog> systemLogs;
        @Expose
        public GenericMetadata genericMetadata;

        public Incident() {
            this.id = "unknown";
        }
    }

    public static class Group {

        @Expose
        public String id;
        @Expose
        public Timestamp startTimeData;
        @Expose
        public Timestamp endTimeData;
        @Expose
        public Collection<Picture> pictures;
        @Expose
        public Collection<Video> videos;
        @Expose
        public Collection<VoiceNote> voiceNotes;
        @Expose
        public Collection<GenericFile> genericFiles;
        @Expose
        public Collection<Tag> tags;
        @Expose
        public Collection<Location> locations;

        public Group() {
            this.id = "unknown";
        }

        /**
         * Null and empty collections both count as having none; genericFiles has no matching
         * check.
         */
        public boolean containsVideos() {
            return videos != null && videos.size() > 0;
        }

        public boolean containsPictures() {
            return pictures != null && pictures.size() > 0;
        }

        public boolean containsVoiceNotes() {
            return voiceNotes != null && voiceNotes.size() > 0;
        }
    }

    public static class SystemLog {

        @Expose
        public File file;
        @Expose
        public Timestamp startTimeData;
        @Expose
        public Timestamp endTimeData;
        @Expose
        public String id;

        public SystemLog() {
            this.id = "unknown";
        }
    }

    public static abstract class MediaItem {

        @Expose
        public String id;
        @Expose
        public Collection<Log> logs;
        @Expose
        public String health;
        @Expose
        public File file;
        @Expose
        public GenericMetadata genericMetadata;

        /**
         * Every media subtype inherits id "unknown" and health "ok"; file stays null until the
         * caller sets it, and getFileSet reads it.
         */
        public MediaItem() {
            this.id = "unknown";
            health = "ok";
        }
    }

    public static class File {

        @Expose
        public String name;
        @Expose
        public long size;
        @Expose
        public Hash hash;

        public String path;

        /**
         * Starts with name "unknown", the unknown size constant and a SHA256 hash whose value is
         * "unknown"; path stays null.
         */
        public File() {
            this.name = "unknown";
            this.size = VaultAttributeValues.LONG_UNKNOWN;
            this.hash = new Hash();
        }

        public static class Hash {

            @Expose
            public HashFunction function;
            @Expose
            public String value;

            public Hash() {
                this.function = HashFunction.SHA256;
                this.value = "unknown";
            }

            public enum HashFunction {
                @SerializedName("sha256")
                SHA256,
                @SerializedName("none")
                @Deprecated
                NONE
            }
        }
    }

    /**
     * Time-spanning media: a start and end time plus optional pictures of its own, which
     * getFileSet collects along with the group's pictures.
     */
    public static abstract class PlayableMediaItem extends MediaItem {

        @Expose
        public Timestamp startTimeData;
        @Expose
        public Timestamp endTimeData;
        @Expose
        public Collection<Picture> pictures;
        @Expose
        public Collection<Location> locations;

        public PlayableMediaItem() {
        }
    }

    /**
     * Point-in-time media with a single timestamp and a single location, in place of the span and
     * collections of PlayableMediaItem.
     */
    public static abstract class NonPlayableMediaItem extends MediaItem {

        @Expose
        public Timestamp timeData;
        @Expose
        public Location location;

        public NonPlayableMediaItem() {

        }
    }

    public static final class Video extends PlayableMediaItem {

        public Video() {

        }
    }

    public static final class VoiceNote extends PlayableMediaItem {

        public VoiceNote() {

        }
    }

    public static final class Picture extends NonPlayableMediaItem {

        public Picture() {

        }
    }

    public static final class GenericFile extends NonPlayableMediaItem {

        @Expose
        public String mimeType;

        public GenericFile() {
            // Default MIME type used until the caller sets one.
            mimeType = "binary/octet-stream";
        }
    }

    public static class Timestamp {

        private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
        @Expose
        public String value;
        @Expose
        public TimestampSource source;

        /**
         * Copy constructor; both fields are immutable (a String and an enum), so the copy shares
         * nothing that can change later.
         */
        public Timestamp(Timestamp other) {
            this.value = other.value;
            this.source = other.source;
        }

        /**
         * Builds a new SimpleDateFormat on each call, so no instance of that non-thread-safe class
         * is shared between threads; Locale.US keeps digits and separators fixed whatever the
         * device locale. The Z pattern writes the zone offset in a form such as +0100, and the
         * source is always SYSTEM here.
         */
        public Timestamp(Date date) {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            this.source = TimestampSource.SYSTEM;
            this.value = sdf.format(date);
        }

        public enum TimestampSource {
            @SerializedName("system")
            SYSTEM,
            @SerializedName("gps")
            GPS
        }
    }

    public static class Location {

        @Expose
        public double latitude;
        @Expose
        public double longitude;
        @Expose
        public Double altitude;
        @Expose
        public Double accuracy;
        @Expose
        public Double heading;
        @Expose
        public LocationSource source;

        @Expose
        public Timestamp timeData;

        /**
         * Latitude and longitude are primitives and get the unknown constant; the boxed altitude,
         * accuracy and heading stay null.
         */
        public Location() {
            this.latitude = VaultAttributeValues.DOUBLE_UNKNOWN;
            this.longitude = VaultAttributeValues.DOUBLE_UNKNOWN;
        }

        public enum LocationSource {
            @SerializedName("gps")
            GPS,
            @SerializedName("cellular")
            CELLULAR
        }
    }

    public static class Log {

        @Expose
        public String action;
        @Expose
        public Timestamp timeData;
        @Expose
        public String user;
        @Expose
        public String details;

        public Log() {
            this.action = "unknown";
        }
    }

    public static class GenericMetadata {

        @Expose
        private HashMap<String, Object> staticMetadata;
        @Expose
        private List<StreamingMetadata> streamingMetadata;


        /**
         * True only while neither collection has been created. An empty map passed to
         * addStaticMetadata leaves this true, but addStreamingMetadata with an empty non-null map
         * still creates an entry and makes it false.
         */
        public boolean isEmpty() {
            return ((staticMetadata == null) && (streamingMetadata == null));
        }


        /**
         * Appends one timestamped snapshot and ignores the call if the map or the date is null.
         * Entries keep call order, and each Timestamp comes from the Date constructor, so its
         * source is SYSTEM.
         */
        public void addStreamingMetadata(Date date, Map<String,?> map) {
            if((map != null) && (date != null)) {
                if(streamingMetadata == null) {
                    streamingMetadata = new ArrayList<>();
                }

                StreamingMetadata metadata = new StreamingMetadata();
                metadata.timeData = new Timestamp(date);
                metadata.addData(map);

                streamingMetadata.add(metadata);
            }
        }

        /**
         * Merges into a single map created on the first non-empty call; a key already present is
         * overwritten, so after two calls that both set key k, the second value remains.
         */
        public void addStaticMetadata(Map<String,?> map) {

            if((map != null) && (!map.isEmpty())) {
                if(staticMetadata == null) {
                    staticMetadata = new HashMap<>();
                }

                staticMetadata.putAll(map);
            }
        }

        public static class StreamingMetadata {

            @Expose
            private HashMap<String, Object> data;

            @Expose
            public Timestamp timeData;

            public StreamingMetadata() {
                data = new HashMap<>();
            }

            /**
             * Copies the entries into this entry's own map, so later additions or removals in the
             * caller's map do not change it; a null map would throw from putAll, which
             * addStreamingMetadata prevents by checking first.
             */
            public void addData(Map<String,?> map) {
                data.putAll(map);
            }
        }
    }
}
