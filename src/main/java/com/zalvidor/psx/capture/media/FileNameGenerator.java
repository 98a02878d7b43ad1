package com.zalvidor.psx.capture.media;

import android.text.TextUtils;
import android.util.Base64;

import com.zalvidor.psx.capture.data.model.MediaType;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

/**
 * Generates default names for generated audio, video, and photo files.
 */
public class FileNameGenerator {

    /**
     * The date part is six digits: two-digit year, month and day.
     */
    private static final String FORMAT = "yyMMdd";
    private static final String PREFIX_IMAGE = "IMG_";
    private static final String PREFIX_VIDEO = "VID_";
    private static final String PREFIX_AUDIO = "AUD_";
    private static final String PREFIX_GENERIC = "GEN_";
    private static final String EXT_IMAGE = ".jpg";
    private static final String EXT_VIDEO = ".mp4";
    /**
     * Audio shares .mp4 with video; only the prefix tells them apart.
     */
    private static final String EXT_AUDIO = ".mp4";

    /**
     * For generic filetypes, we need to rename from their provided name, to the generic format.
     * We call this only where necessary.  All other files we generate a file name from scratch.
     * @param originalFileName the name of the file, provided at import time.
     * @return a new filename, based on the original name.
     */
    public static String renameGeneric(String originalFileName) {
        // If the original has no extension, the result ends in "." because the GENERIC extension
        // is empty.
        return getName(MediaType.GENERIC) + "." + FilenameUtils.getExtension(originalFileName);
    }

    /**
     * Get the file name for a new Media file.  This simply generates a name based on the type and
     * current time.
     *
     * @param type the media type the name is for.
     * @return the generated file name.
     */
    public static String getName(MediaType type) {
        return getName(type, (new Date()).getTime());
    }

    /**
     * Get the file name for a new Media file.  This simply generates a name based on the type and
     * the time passed in.
     *
     * @param type      the media type the name is for.
     * @param timeStamp the time, in milliseconds, used for the date part of the name.
     * @return the generated file name.
     */
    public static String getName(MediaType type, long timeStamp) {
        StringBuilder sb = new StringBuilder();
        // Locale.US keeps the digits ASCII. The default time zone decides which day the timestamp
        // falls on.
        SimpleDateFormat formatter = new SimpleDateFormat(FORMAT, Locale.US);
        String datetime = formatter.format(timeStamp);

        sb.append(getPrefix(type));
        if (!TextUtils.isEmpty(datetime)) {
            sb.append(datetime);
        }
        sb.append("_");
        // Call UUID.randomUUID() and get a 22-char shorted version of it.
        UUID uuid = UUID.randomUUID();
        // 16 bytes: the high 64 bits, then the low 64 bits. Unpadded Base64 of 16 bytes is 22
        // characters. URL_SAFE uses '-' and '_' in place of '+' and '/', so no path separator
        // appears. NO_WRAP avoids a trailing newline. An image name is 4+6+1+22+4 = 37 characters.
        ByteBuffer buff = ByteBuffer.wrap(new byte[16]);
        buff.putLong(uuid.getMostSignificantBits());
        buff.putLong(uuid.getLeastSignificantBits());
        sb.append(Base64.encodeToString(buff.array(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        sb.append(getExtension(type));
        return sb.toString();
    }

    /**
     * Any type other than AUDIO, VIDEO or GENERIC gets the image prefix.
     */
    private static String getPrefix(MediaType type) {
        switch (type) {
            case AUDIO:
                return PREFIX_AUDIO;
            case VIDEO:
                return PREFIX_VIDEO;
            case GENERIC:
                return PREFIX_GENERIC;
            default:
                return PREFIX_IMAGE;
        }
    }

    /**
     * Any type other than AUDIO, VIDEO or GENERIC gets the image extension.
     */
    private static String getExtension(MediaType type) {
        switch (type) {
            case AUDIO:
                return EXT_AUDIO;
            case VIDEO:
                return EXT_VIDEO;
            case GENERIC:
                return "";
            default:
                return EXT_IMAGE;
        }
    }
}
