/*
 * Room calls these static converters to turn Date, UploadRequestImpl and Map<String, String>
 * values into column values and back: dates as millisecond timestamps in INTEGER columns, the
 * request and string maps as JSON text through UploadRequestImpl and the shared Gson instance.
 */
package com.zalvidor.vaultcomms.internal.database;

import androidx.room.TypeConverter;

import com.google.gson.reflect.TypeToken;
import com.zalvidor.vaultcomms.internal.uploader.UploadRequestImpl;
import com.zalvidor.vaultcomms.internal.utils.GsonSingleton;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Map;

/**
 * Column converters for the vault comms database. Each maps null to null in both directions.
 */
public class Converters {

    /**
     * The anonymous TypeToken subclass keeps the full generic type, which Map.class would lose to
     * erasure, so Gson reads and writes a map whose keys and values are both strings.
     */
    private static final Type MAP_STRING_STRING_TYPE = new TypeToken<Map<String, String>>() {}.getType();

    @TypeConverter
    public static Date fromTimestamp(Long dateLong) {
        // The value is milliseconds since the epoch, as Date(long) takes it, so 0L gives the epoch
        // itself and dateToTimestamp returns the same number.
        return dateLong == null ? null : new Date(dateLong);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static UploadRequestImpl uploadRequestFromJson(String json) {
        return json == null ? null : UploadRequestImpl.fromJson(json);
    }

    @TypeConverter
    public static String uploadRequestToJson(UploadRequestImpl request) {
        return request == null ? null : request.toJson();
    }

    @TypeConverter
    public static Map<String, String> mapStringStringFromJson(String json) {
        // Gson parses a JSON object such as {"a":"b"} into a one-entry map; the exact Map class is
        // the one Gson picks for this type.
        return json == null ? null : GsonSingleton.getGson().fromJson(json, MAP_STRING_STRING_TYPE);
    }

    @TypeConverter
    public static String mapStringStringToJson(Map<String, String> map) {
        return map == null ? null : GsonSingleton.getGson().toJson(map, MAP_STRING_STRING_TYPE);
    }
}
