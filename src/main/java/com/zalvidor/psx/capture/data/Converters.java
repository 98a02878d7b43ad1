/*
 * Room type converters for dates and the metadata map; reading metadata tolerates unknown keys and
 * damaged JSON instead of failing the query.
 */
package com.zalvidor.psx.capture.data;

import androidx.room.TypeConverter;

import com.zalvidor.psx.capture.data.model.Metadata;
import com.zalvidor.psx.capture.data.model.MetadataKey;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Room stores Date as epoch milliseconds in a nullable column; null maps to null both ways.
 * Metadata is stored as a JSON object of key names to text values.
 */
public class Converters {
    private static final Logger LOGGER = LoggerFactory.getLogger(Converters.class);

    @TypeConverter
    public static Date fromTimestamp(Long dateLong) {
        return dateLong == null ? null : new Date(dateLong);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static Metadata metadataFromJson(String json) {
        if (json == null) {
            return null;
        }
        Metadata metadata = new Metadata();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                MetadataKey metadataKey;
                try {
                    // A stored name with no matching MetadataKey constant is skipped so the
                    // remaining entries still load.
                    metadataKey = MetadataKey.valueOf(key);
                } catch (IllegalArgumentException e) {
                    LOGGER.warn("Skipping unknown stored metadata key {}.", key);
                    continue;
                }
                // JSON null becomes a null value, so a key stored with null keeps its entry.
                metadata.put(metadataKey, object.isNull(key) ? null : object.getString(key));
            }
        } catch (JSONException | IllegalArgumentException e) {
            LOGGER.error("Failed to read stored metadata.", e);
        }
        // After a parse error the map holds whatever entries were read before it; text that is not
        // a JSON object yields an empty Metadata, not null.
        return metadata;
    }

    @TypeConverter
    public static String metadataToJson(Metadata metadata) {
        if (metadata == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        try {
            for (MetadataKey key : metadata.keySet()) {
                String value = metadata.get(key);
                // Null values are written as JSON null and keys by enum name, matching what
                // metadataFromJson reads back.
                object.put(key.name(), value == null ? JSONObject.NULL : value);
            }
        } catch (JSONException e) {
            LOGGER.error("Failed to store metadata.", e);
        }
        return object.toString();
    }
}
