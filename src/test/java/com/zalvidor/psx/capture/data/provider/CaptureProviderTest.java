/*
 * Stores one video with an incident, two GPS fixes and a tag. It then reads the video back through
 * the provider's capture and tags paths by its id, on the authority CaptureProvider.getAuthority
 * reports. The capture cursor must carry the default projection with the incident name, the stored
 * enum names, the times and sizes as numbers, and the fix at position 0. The tags cursor maps the
 * tag's en_US labels to name and value.
 */
package com.zalvidor.psx.capture.data.provider;

import static com.zalvidor.psx.capture.testutil.DataTasks.onDataThread;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.MediaRepository;
import com.zalvidor.psx.capture.data.model.Incident;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaGps;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.Tag;
import com.zalvidor.psx.capture.data.model.TagType;
import com.zalvidor.psx.capture.data.model.UploadState;
import com.zalvidor.psx.capture.testutil.HostRunner;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Other apps read captures and their tags through the provider, which queries the views the
 * database creates.
 */
@RunWith(HostRunner.class)
public class CaptureProviderTest {

    @Test
    public void capturesAndTagsAreReadThroughTheViews() throws Exception {
        // The app and its resolver come from Robolectric, so the provider is reached the way
        // another app would reach it.
        Application app = RuntimeEnvironment.getApplication();
        CaptureDataProvider provider = CaptureDataProvider.getInstance(app);
        MediaRepository mediaRepo = provider.getMediaRepository();
        Media media = new Media();
        media.setMediaType(MediaType.VIDEO);
        media.setMediaState(MediaState.READY);
        media.setUploadState(UploadState.QUEUED);
        media.setDateAdded(new Date(7000L));
        media.setDuration(1500L);
        media.setFileSize(42L);
        media.setFilePath("/m/v.mp4");
        media.setEmbeddedAdditionalData("{\"k\":\"v\"}");
        Tag tag = new Tag();
        tag.setType(TagType.MULTISELECT);
        tag.setTagLabelEnUs("Colour");
        tag.setValueLabelEnUs("Red");
        // The fix at position 1 is built and inserted before the one at position 0, so a pick by
        // insertion order would fail the latitude check.
        MediaGps second = gps(media, 1, 2.0);
        MediaGps first = gps(media, 0, 1.0);
        // The incident is created on the data thread, and its id is set on the media before
        // addMedia, so the row is stored with it.
        Incident incident = onDataThread(provider, () -> {
            Incident created = provider.getIncidentRepository().createIncident("Alpha");
            media.setIncidentId(created.getId());
            mediaRepo.addMedia(media);
            provider.getDatabase().gpsLocationDao().insert(second, first);
            provider.getDatabase().tagDao().insert(tag);
            mediaRepo.addTagToCaptures(tag.getId(), media.getId());
            return created;
        });

        // The authority is asked of CaptureProvider for this app rather than written out.
        String authority = CaptureProvider.getAuthority(app);
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://" + authority + "/capture/" + media.getId()), null, null, null, null)) {
            assertArrayEquals(CaptureProviderSummary.DEFAULT_PROJECTION, cursor.getColumnNames());
            assertTrue(cursor.moveToFirst());
            assertEquals(media.getId(), string(cursor, "_id"));
            assertEquals(incident.getName(), string(cursor, "incident_name"));
            assertEquals("VIDEO", string(cursor, "media_type"));
            // The timestamp column is the date added in milliseconds, here 7000.
            assertEquals(7000L, cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));
            assertEquals(1500L, cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
            assertEquals(42L, cursor.getLong(cursor.getColumnIndexOrThrow("file_size")));
            // The fix with the lowest position is the one shown.
            assertEquals(1.0, cursor.getDouble(cursor.getColumnIndexOrThrow("gps_latitude")), 0);
            // gps_time 1000 is the position 0 fix's time (1.0 × 1000), which shows the latitude
            // and time come from the same fix.
            assertEquals(1000L, cursor.getLong(cursor.getColumnIndexOrThrow("gps_time")));
            assertEquals("READY", string(cursor, "media_state"));
            assertEquals("QUEUED", string(cursor, "upload_state"));
            assertEquals("{\"k\":\"v\"}", string(cursor, "additional_data"));
            assertEquals(1, cursor.getCount());
        }

        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://" + authority + "/tags/" + media.getId()), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(tag.getId(), string(cursor, "_id"));
            assertEquals(media.getId(), string(cursor, "capture_id"));
            assertEquals("Colour", string(cursor, "name"));
            assertEquals("Red", string(cursor, "value"));
            assertEquals(1, cursor.getCount());
        }
    }

    /**
     * The fix time is the latitude times 1000 ms, so 1.0 gives 1000 and 2.0 gives 2000, tying each
     * time to its fix.
     */
    private static MediaGps gps(Media media, int position, double latitude) {
        MediaGps gps = new MediaGps();
        gps.setMediaId(media.getId());
        gps.setPosition(position);
        gps.setLatitude(latitude);
        gps.setTime(new Date((long) (latitude * 1000)));
        return gps;
    }

    /**
     * Reads a column by name and throws if the cursor lacks it.
     */
    private static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
