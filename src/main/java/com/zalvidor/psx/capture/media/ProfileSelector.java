package com.zalvidor.psx.capture.media;

import android.media.CamcorderProfile;
import android.util.Size;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.psx.capture.util.MediaSizeUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  This class allows finding a specific CamcorderProfile for a cameraId given preferred video
 *  dimensions.  It can use a number of comparisons, default is what we want but the functionality
 *  is there if we later need a more advanced method.
 */
public class ProfileSelector {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProfileSelector.class);

    /**
     * getMatchingProfile uses only GREATER_THAN_OR_EQUAL. CLOSEST is reachable only through
     * getProfile.
     */
    private static final int CLOSEST = 1;
    private static final int GREATER_THAN_OR_EQUAL = 2;

    @IntDef({CLOSEST, GREATER_THAN_OR_EQUAL})
    @Retention(RetentionPolicy.SOURCE)
    private @interface COMPARISON_TYPE {}

    /**
     * We select the supported profile closest to, but not smaller than, our requested size.
     * This is the general case.
     */
    private static final Integer[] QUALITIES_NORMAL = {
            CamcorderProfile.QUALITY_2160P,
            CamcorderProfile.QUALITY_1080P,
            CamcorderProfile.QUALITY_720P,
            CamcorderProfile.QUALITY_480P,
            CamcorderProfile.QUALITY_CIF,
            CamcorderProfile.QUALITY_QVGA,
            CamcorderProfile.QUALITY_QCIF,
            CamcorderProfile.QUALITY_HIGH,
            CamcorderProfile.QUALITY_LOW
    };

    /**
     * Get a matching CamcorderProfile object for the set of parameters.  May return null if none
     * matches.
     *
     * @param videoDimension      the size/dimension of the video to be recorded.
     * @param cameraId            the camera ID being used.
     * @return profile for playing the video.
     */
    public static CamcorderProfile getMatchingProfile(
            final Size videoDimension,
            @NonNull final String cameraId)
    {
        // A non-numeric or negative ID gives null without querying profiles.
        final int idAsInt = getValidCameraId(cameraId);
        if (idAsInt < 0)
            return null;
        // Ties in distance keep the earlier quality, since the comparison below is strict. So the
        // specific qualities win over HIGH and LOW when they share a size.
        final CamcorderProfile profile = getProfile(videoDimension,
                idAsInt,
                QUALITIES_NORMAL,
                GREATER_THAN_OR_EQUAL);
        LOGGER.debug("for {}, selected: {}", videoDimension, convertToString(profile));
        return profile;
    }

    /**
     * Ensure the camera ID is valid, and parse it to an int.
     * @param id camera ID to check.
     * @return the integer value of the Camera ID, or -1 if it is invalid.
     */
    private static int getValidCameraId(@Nullable String id) {
        int cameraId;
        try {
            cameraId = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            cameraId = -1;
        }
        return cameraId;
    }

    /**
     * Simple method to find a correct video profile for a given size object, by comparing areas.
     * If it finds one with 0 difference in area, it returns that immediately.  Otherwise, it
     * returns the profile with the smallest difference; with greater-than-or-equal comparison,
     * only profiles at least as large as the source size count. If none qualifies, it returns null.
     *
     * @param sourceSize  the size of the generated media we need a profile to match.
     * @param idAsInt     the camera ID.
     * @param profileIds  set of target profile IDs to check for a match.
     * @param compareType the comparison method to use: closest, or greater-than-or-equal to.
     * @return the best matching profile, or null.
     **/
    @Nullable
    private static CamcorderProfile getProfile(Size sourceSize,
                                               int idAsInt,
                                               Integer[] profileIds,
                                               @COMPARISON_TYPE int compareType) {
        long sourceArea = MediaSizeUtil.area(sourceSize);
        CamcorderProfile bestProfile = null;
        float distance, smallestDistance = Float.MAX_VALUE;
        for (final Integer profileId : profileIds) {
            if (CamcorderProfile.hasProfile(idAsInt, profileId)) {
                CamcorderProfile profile = CamcorderProfile.get(idAsInt, profileId);
                // Example: a 1920x1080 source has area 2,073,600, so a 1920x1080 profile returns
                // at once. A 1280x960 source (1,228,800) skips a 1280x720 profile (921,600,
                // smaller) and takes the 1920x1080 one at distance 844,800.
                float profileArea = (profile.videoFrameHeight * profile.videoFrameWidth);
                if (compareType == GREATER_THAN_OR_EQUAL) {
                    // we return the closest profile to this area, but one we can support
                    if (sourceArea <= profileArea)
                        distance = (profileArea - sourceArea);
                    else
                        distance = Float.MAX_VALUE;
                } else{
                    // Areas up to 3840x2160 = 8,294,400 stay below 2^24, so float holds them
                    // exactly and the zero test is exact.
                    distance = Math.abs(sourceArea - profileArea);
                }
                // if its exact, return right away
                if (distance == 0)
                    return profile;
                else if (distance < smallestDistance) {
                    smallestDistance = distance;
                    bestProfile = profile;
                }

            }
        }
        return bestProfile;
    }

    /**
     * Get a CamcorderProfile obect as a string representation.
     * @param profile CamcorderProfile object to get the info from.
     * @return a formatted string of info about the profile.
     */
    public static String convertToString(@Nullable CamcorderProfile profile) {
        // Accepts null so the result can be logged directly.
        if (profile == null)
            return "profile=null";
        return "profile={" +
                "quality=" + profile.quality + "," +
                "duration=" + profile.duration + "," +
                "format=" + profile.fileFormat + "," +
                "video={" +
                "codec=" + profile.videoCodec + "," +
                "bitrate=" + profile.videoBitRate + "," +
                "frameRate=" + profile.videoFrameRate + "," +
                "size=" + profile.videoFrameWidth + "x" + profile.videoFrameHeight +
                "}," +
                "audio={" +
                "codec=" + profile.audioCodec + "," +
                "bitrate=" + profile.audioBitRate + "," +
                "sampleRate=" + profile.audioSampleRate + "," +
                "channels=" + profile.audioChannels +
                "}" +
                "}";
    }
}
