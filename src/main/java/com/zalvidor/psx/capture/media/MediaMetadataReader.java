package com.zalvidor.psx.capture.media;

import android.graphics.Point;
import android.media.MediaMetadataRetriever;

import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.util.MediaDetailsFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple utility for extracting metadata from media objects.
 *
 * @deprecated direct access to MediaMetadataReader should be replaced with methods in this class as
 * needed.
 */
@Deprecated
public class MediaMetadataReader {

    /**
     * Log output is tagged with the MediaMetadataRetriever class name.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(MediaMetadataRetriever.class);

    private MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public MediaMetadataReader(Media media) {
        // setDataSource throws IllegalArgumentException for a path it cannot open; the retriever is
        // freed before it goes on.
        try {
            retriever.setDataSource(media.getFilePath());
        } catch (RuntimeException e) {
            release();
            throw e;
        }
    }

    /**
     * Frees the retriever; the reader is not used after this. A failed release is only logged.
     */
    public void release() {
        try {
            retriever.release();
        } catch (Exception e) {
            LOGGER.error("Metadata retriever failed to release: {}", e.getMessage());
        }
    }

    public long getBitrateRaw() {
        String rate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        LOGGER.debug("Media bitrate: {}", rate);
        // Throws NumberFormatException when the bitrate is missing (null) or not numeric.
        return Long.parseLong(rate);
    }

    public String getBitrateFormatted() {
        String rate = "";
        // Any failure leaves the result as "".
        try {
            rate = MediaDetailsFormatter.toBitsPerSecond(getBitrateRaw());
            LOGGER.debug("Media bitrate formatted: {}", rate);
        } catch (Exception e) {
            LOGGER.error("File bit rate could not be parsed; [{}]", rate);
        }
        return rate;
    }

    public Point getResolution() {
        Point size = new Point();
        // Integer.valueOf throws NumberFormatException when either dimension is missing, as for
        // audio-only files.
        size.set(Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
        return size;
    }

    public Date getDate() {
        Date returnDate = null;
        final String mediaDate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
        if ((mediaDate != null) && (!mediaDate.isEmpty())) {
            try {
                // The compact form is tried first, then "yyyy MM dd". parse(String) needs only a
                // matching prefix, so trailing text such as fractions or zones is ignored. Returns
                // null if both fail.
                returnDate = new SimpleDateFormat("yyyyMMdd'T'HHmmss").parse(mediaDate);
            } catch (Exception e1) {
                try {
                    returnDate = new SimpleDateFormat("yyyy MM dd").parse(mediaDate);
                } catch (Exception e2) {
                    LOGGER.warn("Failed to parse date string", e2);
                }
            }
        }
        return returnDate;
    }

    /**
     * Duration in milliseconds. Returns null, not an exception, when it is missing or not numeric.
     */
    public Long getDuration() {
        final String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            return Long.parseLong(duration);
        } catch (NumberFormatException e) {
            LOGGER.warn("couldn't extract duration from media file.", e);
        }
        return null;
    }

    /**
     * Reformat a metadata date string as a display date ("dd MMMM yyyy").
     *
     * @param metadataString the date string metadata string to parse.
     * @return the formatted date string. Returns empty on failure.
     */
    public static String formatMediaDate(final String metadataString) {
        // Both formats use the default locale, so month names are localized. A warning is logged
        // even when the fallback format succeeds. Returns "" if both fail.
        String formattedDate = "";
        try {
            Date date = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault()).parse(metadataString);
            formattedDate = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(date);
        } catch (Exception e1) {
            LOGGER.warn("error parsing date [w]", e1);
            try {
                Date date2 = new SimpleDateFormat("yyyy MM dd", Locale.getDefault()).parse(metadataString);
                formattedDate = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(date2);
            } catch (Exception e2) {
                LOGGER.error("error parsing date", e2);
            }
        }
        return formattedDate;
    }
}
