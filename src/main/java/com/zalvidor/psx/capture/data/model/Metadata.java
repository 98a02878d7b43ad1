package com.zalvidor.psx.capture.data.model;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Key value details of a media item that are not queried. Every value is held as text: numbers
 * in decimal and dates as epoch milliseconds. A key may hold null.
 */
public class Metadata {

    private final Map<MetadataKey, String> values = new LinkedHashMap<>();

    public Metadata() {
    }

    /**
     * Copies the entries of the given metadata; null gives an empty one.
     */
    public Metadata(Metadata copyMe) {
        if (copyMe != null) {
            values.putAll(copyMe.values);
        }
    }

    public void put(MetadataKey key, String value) {
        values.put(key, value);
    }

    public void put(MetadataKey key, int value) {
        values.put(key, Integer.toString(value));
    }

    public void put(MetadataKey key, long value) {
        values.put(key, Long.toString(value));
    }

    // A null date is kept as a null value.
    public void put(MetadataKey key, Date value) {
        values.put(key, value == null ? null : Long.toString(value.getTime()));
    }

    public String get(MetadataKey key) {
        return values.get(key);
    }

    /**
     * @return The value as an int, or defaultValue when it is absent or not a whole number.
     */
    public int getInt(MetadataKey key, int defaultValue) {
        try {
            return Integer.parseInt(values.get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * @return The value as a long, or defaultValue when it is absent or not a whole number.
     */
    public long getLong(MetadataKey key, long defaultValue) {
        try {
            return Long.parseLong(values.get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * @return The date put under the key, or null when it is absent or not a date.
     */
    public Date getDate(MetadataKey key) {
        try {
            return new Date(Long.parseLong(values.get(key)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean containsKey(MetadataKey key) {
        return values.containsKey(key);
    }

    /**
     * @return The keys in the order they were first put.
     */
    public Set<MetadataKey> keySet() {
        return values.keySet();
    }
}
