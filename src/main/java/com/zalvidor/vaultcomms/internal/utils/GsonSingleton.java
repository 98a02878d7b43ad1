package com.zalvidor.vaultcomms.internal.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class for producing singleton Gson objects.
 */
public class GsonSingleton {

    /**
     * The Z is quoted, so it is written and matched as a literal character and not read as a zone
     * offset.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    // These are both private and only accessible via static methods elsewhere in the class.
    // This means they can be initialised only when required.
    private static Gson gson;
    private static Gson gsonDatesAsLong;

    /**
     * Only fields marked with Expose are written or read.
     */
    public static Gson getGson() {
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            builder.setDateFormat(DATE_FORMAT);
            gson = builder.create();
        }

        return gson;
    }

    public static Gson getGsonWithLongDates() {
        if (gsonDatesAsLong == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            builder.registerTypeAdapter(Date.class, new DateAsLongTypeAdapter());
            gsonDatesAsLong = builder.create();
        }

        return gsonDatesAsLong;
    }

    /**
     * Always writes epoch milliseconds but reads both milliseconds and DATE_FORMAT strings, so
     * both stored forms load.
     */
    public static class DateAsLongTypeAdapter extends TypeAdapter<Date> {

        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            if (value != null) {
                out.value(value.getTime());
            }
            else {
                out.nullValue();
            }
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            if (in.peek().name().equals("STRING")) {
                SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
                // With a ParsePosition, a string that does not match gives null instead of
                // throwing.
                return format.parse(in.nextString(), new ParsePosition(0));
            }
            else
                return new Date(in.nextLong());
        }
    }
}
