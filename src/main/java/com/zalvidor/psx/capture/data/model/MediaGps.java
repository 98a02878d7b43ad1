package com.zalvidor.psx.capture.data.model;

import static androidx.room.ForeignKey.CASCADE;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;

import java.util.Date;

/**
 * A location fix recorded for a media item. A media item may have several, ordered by position;
 * deleting the media deletes its fixes.
 */
@Entity(tableName = "media_gps",
        foreignKeys = @ForeignKey(entity = Media.class, parentColumns = "_id", childColumns = "media_id", onDelete = CASCADE, onUpdate = CASCADE),
        indices = {@Index(value = {"media_id"})})
public class MediaGps extends BaseModel {

    /** The id of the media the fix belongs to. */
    @ColumnInfo(name = "media_id")
    private String mediaId;

    /** The order of the fix among those of the same media, lowest first. */
    @ColumnInfo(name = "position")
    private int position;

    @ColumnInfo(name = "latitude")
    private double latitude;

    @ColumnInfo(name = "longitude")
    private double longitude;

    /** The time of the fix. */
    @ColumnInfo(name = "time")
    private Date time;

    /** Accuracy in meters, or null when the fix has none. */
    @ColumnInfo(name = "accuracy")
    private Float accuracy;

    /** Altitude in meters, or null when the fix has none. */
    @ColumnInfo(name = "altitude")
    private Double altitude;

    /** Bearing in degrees, or null when the fix has none. */
    @ColumnInfo(name = "bearing")
    private Float bearing;

    public MediaGps() {
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public Float getBearing() {
        return bearing;
    }

    public void setBearing(Float bearing) {
        this.bearing = bearing;
    }

    // Only the ids are printed; empty ones are skipped.
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("MediaGps{");
        builder.append(super.toString());
        if (!TextUtils.isEmpty(mediaId)) {
            builder.append(", mediaId=");
            builder.append(mediaId);
        }
        builder.append('}');
        return builder.toString();
    }
}
