/*
 * Runnable that turns the stored GPS fix of one media item into an address line and saves it in
 * that media's metadata. run exits early when an address is already present, when no MediaGps row
 * exists, or when geocoding yields nothing. Otherwise it queues up to two writes on the data
 * provider's executor, the coordinates first and then the address. The completion callback fires
 * on each early exit, and on success only from inside the queued address write, after the update.
 */
package com.zalvidor.psx.capture.core.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaGps;
import com.zalvidor.psx.capture.data.model.MetadataKey;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MediaGeocoderTask implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(MediaGeocoderTask.class);

    private final Context context;
    private final Media media;
    private final MediaGeocoderTask.CompletionCallback completionCallback;
    private final CaptureDataProvider dataProvider;

    MediaGeocoderTask(Context context, Media media, MediaGeocoderTask.CompletionCallback completionCallback) {
        this.context = context;
        this.media = media;
        this.completionCallback = completionCallback;
        this.dataProvider = CaptureDataProvider.getInstance(context);
    }

    @Override
    public void run() {
        String threadName = "GeocoderTask-" + media.getId();
        // The pool thread keeps this name after the task ends.
        Thread.currentThread().setName(threadName);
        LOGGER.debug("Getting address for media ID {}", media.getId());

        // Checks the metadata of the instance passed in, which may be older than the stored row.
        if (media.getMetadata().containsKey(MetadataKey.LOCATION_GEOCODED)) {
            // already exists
            LOGGER.debug("Media {} already has address, quitting.", media.getId());
            onComplete();
            return;
        }

        // check if MediaGps is available for the Media
        MediaGps mediaGps = dataProvider.getMediaRepository().getLocationForMedia(media.getId());
        if (mediaGps == null) {
            LOGGER.debug("Media {} doesn't have GPS data, quitting.", media.getId());
            onComplete();
            return;
        }

        // make sure location coordinates are present
        if (!media.getMetadata().containsKey(MetadataKey.LOCATION_COORDINATES)) {
            // Uses the default locale, so the decimal separator follows it: 51.5, -0.12 becomes
            // "51.500000, -0.120000" in an English locale and "51,500000, -0,120000" in a German
            // one.
            final String coordinates = formatCoordinates(mediaGps);
            // The write re-reads the media by ID and updates that copy, so it applies to the
            // stored row rather than this task's instance; the executor runs tasks one at a time
            // in order, so this lands before the address write.
            dataProvider.executeDataTask(() -> {
                Media media = dataProvider.getMediaRepository().getMedia(this.media.getId());
                media.getMetadata().put(MetadataKey.LOCATION_COORDINATES, coordinates);
                dataProvider.getMediaRepository().updateMedia(media);
            });
        }

        // geocode address
        final String address = toAddress(mediaGps);
        // Null covers both a geocoder IOException and an empty result.
        if (TextUtils.isEmpty(address)) {
            LOGGER.debug("Failed to get address for Media {}, quitting.", media.getId());
            onComplete();
            return;
        }

        dataProvider.executeDataTask(() -> {
            // update media in DB
            Media media = dataProvider.getMediaRepository().getMedia(this.media.getId());
            media.getMetadata().put(MetadataKey.LOCATION_GEOCODED, address);
            dataProvider.getMediaRepository().updateMedia(media);
            // Called after the update so the callback sees the address already stored.
            onComplete();
        });
        LOGGER.debug("Media GPS was resolved to address for {}.", media.getId());
    }

    private String formatCoordinates(MediaGps gps) {
        return String.format(Locale.getDefault(),
                "%.6f, %.6f",
                gps.getLatitude(), gps.getLongitude());
    }

    private String toAddress(MediaGps gps) {
        Geocoder geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());
        String addressText = null;

        try {
            // Asks for at most one result and takes its first address line.
            List<Address> addresses = geocoder.getFromLocation(gps.getLatitude(), gps.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                addressText = addresses.get(0).getAddressLine(0);
            }

        } catch (IOException e) {
            // unable to resolve the address
            LOGGER.warn("Failed to query geocoder when resolving address.", e);
        }

        return addressText;
    }

    private void onComplete() {
        // A null callback is allowed and simply skipped.
        if (completionCallback != null) {
            completionCallback.onComplete(media.getId());
        }
    }

    interface CompletionCallback {
        void onComplete(String mediaId);
    }
}
