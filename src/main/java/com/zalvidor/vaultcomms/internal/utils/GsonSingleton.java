package com.zalvidor.vaultcomms.internal.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Class for producing singleton Gson objects.
 */
public class GsonSingleton {

    /**
     * The Z is quoted, so it is written and matched as a literal character; the time is in UTC, as
     * the Z marks (see utcDateFormat).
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
            builder.registerTypeAdapter(Date.class, new DateAsUtcStringTypeAdapter());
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
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (in.peek().name().equals("STRING")) {
                SimpleDateFormat format = utcDateFormat();
                // With a ParsePosition, a string that does not match gives null instead of
                // throwing.
                return format.parse(in.nextString(), new ParsePosition(0));
            }
            else
                return new Date(in.nextLong());
        }
    }

    /**
     * Writes and reads DATE_FORMAT strings in UTC. A string that does not match fails the parse.
     */
    public static class DateAsUtcStringTypeAdapter extends TypeAdapter<Date> {

        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            out.value(value == null ? null : utcDateFormat().format(value));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            try {
                return utcDateFormat().parse(in.nextString());
            } catch (ParseException e) {
                throw new JsonSyntaxException(e);
            }
        }
    }

    /**
     * A new format each call, as SimpleDateFormat is not thread-safe.
     */
    private static SimpleDateFormat utcDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
