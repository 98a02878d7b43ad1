package com.zalvidor.psx.capture.data;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Room stores Date as epoch milliseconds in a nullable column; null maps to null both ways.
 */
public class Converters {
    @TypeConverter
    public static Date fromTimestamp(Long dateLong) {
        return dateLong == null ? null : new Date(dateLong);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
