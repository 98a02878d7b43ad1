/*
 * Enriches photo media with EXIF data and writes it into the media's metadata map: a capture date
 * for imported photos, the pixel size, the camera exposure settings and the device make and model.
 * The file is opened once as an ExifInterface, which is shared by the helper steps. Non-photo
 * media, and files that cannot be opened, return before any metadata is written. Numeric tags are
 * stored as strings, and null is passed for a tag that is absent.
 */
package com.zalvidor.psx.capture.core.ingestor;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.Metadata;
import com.zalvidor.psx.capture.data.model.MetadataKey;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhotoMetadataExtractionProcessor implements MediaProcessor {

    /**
     * EXIF writes the date part with colons as separators, the same as the time part.
     */
    private static final String DATE_FORMAT = "yyyy:MM:dd HH:mm:ss";
    private static final Logger LOGGER
            = LoggerFactory.getLogger(PhotoMetadataExtractionProcessor.class);

    @Override
    public void process(Media media) {
        if (media.getMediaType() != MediaType.PHOTO) {
            return;
        }

        Metadata metadata = media.getMetadata();
        ExifInterface exif;

        try {
            exif = new ExifInterface(media.getFilePath());
        } catch (IOException e) {
            LOGGER.error("Failed to open media file.", e);
            return;
        }

        // Only imported media get a creation date taken from EXIF.
        if (media.isImported()) {
            processCreatedDate(metadata, exif);
        }
        processResolution(metadata, exif, media.getFilePath());
        processCameraConfiguration(metadata, exif);
        processHardwareTags(metadata, exif);
    }

    /**
     * Tries the original, then the digitized, then the plain date/time tag, and keeps the first
     * one that parses. A result at or before the epoch is dropped, so no import date is stored for
     * it.
     */
    private void processCreatedDate(Metadata metadata, ExifInterface exif) {
        Date dateTime = getDateTimeField(ExifInterface.TAG_DATETIME_ORIGINAL, exif);
        if (dateTime == null) {
            dateTime = getDateTimeField(ExifInterface.TAG_DATETIME_DIGITIZED, exif);
        }

        if (dateTime == null) {
            dateTime = getDateTimeField(ExifInterface.TAG_DATETIME, exif);
        }

        if (dateTime != null && dateTime.getTime() > 0) {
            metadata.put(MetadataKey.IMPORT_CREATED_DATE, dateTime);
        }
    }

    /**
     * The EXIF dimensions come first. If either one is missing (read as -1) or is zero, the image
     * bounds are decoded from the file instead. Nothing is stored unless both sides end up
     * positive.
     */
    private void processResolution(Metadata metadata, ExifInterface exif, String mediaPath) {
        int width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, -1);
        int height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, -1);

        if (width <= 0 || height <= 0) {
            try {
                Point size = decodeImageSize(mediaPath);
                width = size.x;
                height = size.y;
            } catch (RuntimeException e) {
                LOGGER.warn("Failed to get resolution for the image {}", mediaPath);
            }
        }

        if (width > 0 && height > 0) {
            metadata.put(MetadataKey.PHOTO_PIXEL_WIDTH, width);
            metadata.put(MetadataKey.PHOTO_PIXEL_HEIGHT, height);
        }
    }

    private void processCameraConfiguration(Metadata metadata, ExifInterface exif) {
        // Each put passes a string or null, so an absent tag still reaches the metadata with a
        // null value.
        metadata.put(MetadataKey.PHOTO_APERTURE, getDoubleField(ExifInterface.TAG_APERTURE_VALUE, exif));
        metadata.put(MetadataKey.PHOTO_FOCAL_LENGTH, getDoubleField(ExifInterface.TAG_FOCAL_LENGTH, exif));
        metadata.put(MetadataKey.PHOTO_F_NUMBER, getDoubleField(ExifInterface.TAG_F_NUMBER, exif));
        metadata.put(MetadataKey.PHOTO_ISO, getIntField(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY, exif));
        metadata.put(MetadataKey.PHOTO_SHUTTER_SPEED, getDoubleField(ExifInterface.TAG_SHUTTER_SPEED_VALUE, exif));
        // Only the parity of the flash value is tested: 25 is odd and gives "true", while 16 gives
        // "false". A missing tag defaults to 0, which gives "false".
        boolean flashOn = (exif.getAttributeInt(ExifInterface.TAG_FLASH, 0) % 2) != 0;
        metadata.put(MetadataKey.PHOTO_FLASH, Boolean.toString(flashOn));
        // The raw flash value is also kept here, and it is null when the tag is absent.
        metadata.put(MetadataKey.PHOTO_FLASH_MODE, getIntField(ExifInterface.TAG_FLASH, exif));
        metadata.put(MetadataKey.PHOTO_METERING_MODE, getIntField(ExifInterface.TAG_METERING_MODE, exif));
    }

    private void processHardwareTags(Metadata metadata, ExifInterface exif) {
        metadata.put(MetadataKey.PHOTO_HARDWARE_MAKE, exif.getAttribute(ExifInterface.TAG_MAKE));
        metadata.put(MetadataKey.PHOTO_HARDWARE_MODEL, exif.getAttribute(ExifInterface.TAG_MODEL));
    }

    /**
     * With inJustDecodeBounds set, decodeFile returns null and only fills in outWidth and
     * outHeight. Both are -1 when the file cannot be decoded, and the positive check then rejects
     * them.
     */
    private Point decodeImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // this doesn't actually decode, just returns the dimensions.
        BitmapFactory.decodeFile(path, options);
        return new Point(options.outWidth, options.outHeight);
    }

    /**
     * Returns the decimal string of a tag that is zero or more. It returns null when the tag is
     * absent (the -1 default) or when its value is negative.
     */
    private String getIntField(String field, ExifInterface exif) {
        int value = exif.getAttributeInt(field, -1);
        if (value >= 0) {
            return Integer.toString(value);
        }
        return null;
    }

    /**
     * NaN marks an absent tag. An aperture of 2.8, for example, is stored as "2.8".
     */
    private String getDoubleField(String field, ExifInterface exif) {
        double value = exif.getAttributeDouble(field, Double.NaN);
        if (!Double.isNaN(value)) {
            return Double.toString(value);
        }
        return null;
    }

    /**
     * Returns null for an absent or empty tag and for text that does not parse. The text is read
     * in the device's default time zone.
     */
    private Date getDateTimeField(String field, ExifInterface exif) {
        String dateTimeString = exif.getAttribute(field);

        if (TextUtils.isEmpty(dateTimeString)) {
            return null;
        }

        // parse(String) only needs a leading match, so any text after the seconds field is
        // ignored.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        try {
            return sdf.parse(dateTimeString);
        } catch (ParseException e) {
            LOGGER.warn("Got invalid date/time in field {}", field, e);
            return null;
        }
    }

}
