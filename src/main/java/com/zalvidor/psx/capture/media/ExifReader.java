package com.zalvidor.psx.capture.media;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import com.zalvidor.psx.capture.data.model.Media;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility for parsing Exif (Exchangeable Image File Format) data from image stream.
 *
 * @deprecated direct access to ExifInterface should be replaced with methods in this class as
 * needed.
 */
@Deprecated
public class ExifReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExifReader.class);

    /**
     * Set by the constructor, which throws if the file could not be opened.
     */
    private ExifInterface exif;

    /**
     * Exif writes colons between the date parts as well as the time parts.
     */
    private static final String DATE_FORMAT = "yyyy:MM:dd HH:mm:ss";

    public ExifReader(Media media) {
        try {
            exif = new ExifInterface(media.getFilePath());
        } catch (IOException e) {
            LOGGER.error("Failed to open media file.", e);
            throw new IllegalArgumentException("Failed to open media file.", e);
        }
    }

    public double getAperture() {
        // -1.0 when the tag is absent.
        double returnVal = exif.getAttributeDouble(ExifInterface.TAG_APERTURE_VALUE, -1.0);
        LOGGER.debug("Photo Aperture: {}", returnVal);
        return returnVal;
    }

    public boolean flashFired() {
        // In Exif Flash, bit 0 set means the flash fired, so any odd value is true. A missing tag
        // reads 0, giving false.
        boolean returnVal = (exif.getAttributeInt(ExifInterface.TAG_FLASH, 0) % 2 != 0);
        LOGGER.debug("Flash Used: {}", returnVal);
        return returnVal;
    }

    public int getIso() {
        // -1 when the tag is absent.
        int returnVal = exif.getAttributeInt(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY, -1);
        LOGGER.debug("Photo ISO: {}", returnVal);
        return returnVal;
    }

    public double getShutterSpeed() {
        double returnVal = exif.getAttributeDouble(ExifInterface.TAG_SHUTTER_SPEED_VALUE, -1.0);
        LOGGER.debug("Photo Shutter Speed: {}", returnVal);
        return returnVal;
    }

    /**
     * Each coordinate is -1 when its tag is absent.
     */
    public Point getResolution() {
        Point size = new Point();
        size.set(exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, -1),
                exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, -1));
        return size;
    }

    private Date getDateTimeField(@NonNull final String attribute) {
        Date returnVal = null;
        final String dateString = exif.getAttribute(attribute);
        // Returns null for a missing, empty or unparsable value.
        if ((dateString != null) && (!dateString.isEmpty())) {
            // A new formatter each call, since SimpleDateFormat is not thread-safe. Exif times
            // carry no zone, so they are read in the default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            try {
                returnVal = sdf.parse(dateString);
            } catch (ParseException e) {
                LOGGER.warn("Got invalid date/time in field {}", attribute, e);
            }
        }
        return returnVal;
    }

    /**
     * Get the DateTime field. In Exif terms, this field is:
     * Corresponds to DateTime tag in TIFF 6.0. This tag is the date and time the file was changed.
     *
     * @return Date value for the field, or null.
     */
    public Date getDateTime() {
        return getDateTimeField(ExifInterface.TAG_DATETIME);
    }

    /**
     * Get the DateTimeDigitized field. In Exif terms, this field is:
     * Corresponds to DateTimeDigitized tag in Exif 2.2. This tag is the date and time the image was
     * stored as digital date or date of digitization.
     *
     * @return Date value for the field, or null.
     */
    public Date getDateTimeDigitized() {
        return getDateTimeField(ExifInterface.TAG_DATETIME_DIGITIZED);
    }

    /**
     * Get the DateTimeOriginal field. In Exif terms, this field is:
     * Corresponds to DateTimeOriginal tag in Exif 2.2. This tag is the date and time the original
     * image data was generated.
     *
     * @return Date value for the field, or null.
     */
    public Date getDateTimeOriginal() {
        return getDateTimeField(ExifInterface.TAG_DATETIME_ORIGINAL);
    }
}
