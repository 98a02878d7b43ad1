package com.zalvidor.psx.capture.core.location;

import android.content.Context;

import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MetadataKey;
import com.zalvidor.psx.capture.util.BackgroundTaskExecutor;

import java.util.HashSet;
import java.util.Set;

/**
 * Provides utility methods to access location data of the media.
 */
public class MediaLocationUtils {

    /**
     * Holds the IDs of media with a geocoder task queued or running. It is guarded by the class
     * lock through the two synchronized methods.
     */
    private static final Set<String> activeTasks = new HashSet<>();

    /**
     * Returns a human-readable string describing the location of the specified media.
     * <p>
     * If the media has an address already represented in the metadata the address will be
     * returned. If the address is not known at this time then the coordinates from the media
     * metadata is returned. If the coordinates is also not known, a task will be scheduled that
     * will attempt to resolve the address for the passed media and save it into the Media
     * metadata.
     *
     * @return NULL is returned when the media is from import or does not have location metadata
     * and therefore the coordinates are not known.
     */
    public static String getLocationString(Context context, Media media) {
        // Imported media never gets a location string or a geocoder task.
        if (media == null || media.isImported()) {
            return null;
        }

        String location = media.getMetadata().get(MetadataKey.LOCATION_GEOCODED);
        if (location == null) {
            location = media.getMetadata().get(MetadataKey.LOCATION_COORDINATES);

            // A task is scheduled only when neither address nor coordinates exist. This call
            // returns null, and the result shows up in metadata on a later call.
            if (location == null) {
                // media doesn't have complete data to represent the address, submit task to resolve it
                scheduleGeocoderTask(context, media);
            }
        }

        return location;
    }

    /**
     * Schedules a geocoder task for the passed media unless the media already has a task running.
     */
    private static synchronized void scheduleGeocoderTask(Context context, Media media) {
        // At most one task per media ID. The ID is cleared on completion, so a later call can
        // retry if no address was found.
        if (!activeTasks.contains(media.getId())) {
            activeTasks.add(media.getId());
            BackgroundTaskExecutor.executeBackgroundTask(new MediaGeocoderTask(context, media,
                    MediaLocationUtils::onGeocoderTaskComplete));
        }
    }

    /**
     * Removes the specified media ID from the locally cached list of active tasks.
     */
    private static synchronized void onGeocoderTaskComplete(String mediaId) {
        // remove media from the active tasks
        activeTasks.remove(mediaId);
    }


}
