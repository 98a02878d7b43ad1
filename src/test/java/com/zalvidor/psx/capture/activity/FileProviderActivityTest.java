/*
 * Tests FileProviderActivity, which another app starts with capture ids and an optional target and
 * which returns a ClipData of content URIs. Each test registers the device, adds media rows
 * through MediaRows, starts the activity by its component and reads the result. items() turns the
 * clip into a map from capture id to URI. assertServes then queries the app's FileProvider for
 * each URI and compares the name and size it reports with the file that Storage places for that
 * type. Refusals come back as result codes: 401 before registration and 400 for bad requests.
 */
package com.zalvidor.psx.capture.activity;

import static com.zalvidor.psx.capture.testutil.DataTasks.onDataThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.device.Storage;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.testutil.MediaRows;
import com.zalvidor.psx.capture.testutil.RegisteredDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Another app asks for the thumbnails, previews or media files of captures and gets content URIs
 * of the app's FileProvider, one clip item per capture id.
 */
@RunWith(HostRunner.class)
public class FileProviderActivityTest {
    /**
     * This must match the FileProvider authority the app declares, because assertServes checks
     * every returned URI against it.
     */
    private static final String AUTHORITY = "com.zalvidor.psx.capture.provider.files";

    /**
     * Starts out unregistered so the refusal test can check the 401 before it registers; every
     * other test registers first.
     */
    @Rule
    public final RegisteredDevice device = RegisteredDevice.unregistered();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void thumbnailOfOneCapture() throws Exception {
        device.register(device.server().newRegistrationUrl());
        Media photo = MediaRows.add(app, null, MediaType.PHOTO, 1000);

        // No target extra is given, and the test expects the thumbnail, so the thumbnail is the
        // default target.
        Activity activity = ask(new Intent().putExtra("capture_id", photo.getId()));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The caller can open the URIs only if this read grant flag is set on the result.
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Map<String, Uri> files = items(result);
        // Exactly one clip item is expected, keyed by this photo's id.
        assertEquals(Arrays.asList(photo.getId()), new ArrayList<>(files.keySet()));
        assertServes(files.get(photo.getId()), Storage.DataType.THUMBNAIL, photo.getThumbnail());
    }

    @Test
    public void previewsOfSeveralCapturesFallBackToTheThumbnail() throws Exception {
        device.register(device.server().newRegistrationUrl());
        Media withPreview = MediaRows.add(app, null, MediaType.PHOTO, 1000);
        Media without = MediaRows.add(app, null, MediaType.PHOTO, 2000);
        // Only withPreview gets a 300-byte preview file, stored under its thumbnail's name in the
        // preview location; without has no preview and is expected to fall back to its thumbnail.
        Files.write(file(Storage.DataType.PREVIEW, withPreview.getThumbnail()).toPath(), new byte[300]);

        Activity activity = ask(new Intent().putExtra("target", "Preview")
                .putStringArrayListExtra("capture_ids", new ArrayList<>(Arrays.asList(withPreview.getId(), without.getId()))));
        Map<String, Uri> files = items(shadowOf(activity).getResultIntent());
        assertEquals(2, files.size());
        assertServes(files.get(withPreview.getId()), Storage.DataType.PREVIEW, withPreview.getThumbnail());
        assertServes(files.get(without.getId()), Storage.DataType.THUMBNAIL, without.getThumbnail());
    }

    @Test
    public void mediaFilesOfSeveralCapturesExceptUploadedOnes() throws Exception {
        device.register(device.server().newRegistrationUrl());
        Media video = MediaRows.add(app, null, MediaType.VIDEO, 1000);
        Media uploaded = MediaRows.add(app, null, MediaType.AUDIO, 2000);
        CaptureDataProvider data = CaptureDataProvider.getInstance(app);
        // The COMPLETE state is written through the repository on the data thread before the
        // request is made.
        onDataThread(data, () -> {
            uploaded.setMediaState(MediaState.COMPLETE);
            data.getMediaRepository().updateMedia(uploaded);
            return null;
        });

        // The single capture_id and the capture_ids list are combined, which gives two items in
        // all.
        Activity activity = ask(new Intent().putExtra("target", "media").putExtra("capture_id", uploaded.getId())
                .putStringArrayListExtra("capture_ids", new ArrayList<>(Arrays.asList(video.getId()))));
        Map<String, Uri> files = items(shadowOf(activity).getResultIntent());
        // The uploaded capture still gets an item, which is why the size is two, but that item
        // carries no URI.
        assertEquals(2, files.size());
        assertServes(files.get(video.getId()), Storage.DataType.MEDIA, video.getFileName());
        assertNull(files.get(uploaded.getId()));
    }

    @Test
    public void badRequestsAndUnregisteredCallersAreRefused() throws Exception {
        // Before registration even a plain id request gets 401. After registration, no ids, an
        // empty list, and an unknown target for a real capture each get 400.
        assertEquals(401, shadowOf(ask(new Intent().putExtra("capture_id", "any"))).getResultCode());
        device.register(device.server().newRegistrationUrl());
        assertEquals(400, shadowOf(ask(new Intent())).getResultCode());
        assertEquals(400, shadowOf(ask(new Intent().putStringArrayListExtra("capture_ids", new ArrayList<>()))).getResultCode());
        Media photo = MediaRows.add(app, null, MediaType.PHOTO, 1000);
        assertEquals(400, shadowOf(ask(new Intent().putExtra("capture_id", photo.getId()).putExtra("target", "waveform"))).getResultCode());
    }

    /** Starts the activity by its component, as another app does, and waits for its answer. */
    private Activity ask(Intent intent) throws Exception {
        // An explicit package and class, as an outside caller would use, because there is no
        // action to resolve.
        intent.setClassName(app.getPackageName(), FileProviderActivity.class.getName());
        // setup() runs the activity through create, start and resume; awaitFinish then waits until
        // it has finished with a result.
        return RegisteredDevice.awaitFinish(Robolectric.buildActivity(FileProviderActivity.class, intent).setup().get());
    }

    /** Capture id to URI (null when the item has none) of each clip item. */
    private static Map<String, Uri> items(Intent result) {
        Map<String, Uri> items = new HashMap<>();
        ClipData clip = result.getClipData();
        // The loop condition checks for a null clip, so a result without a clip gives an empty map
        // and every get returns null.
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            // An item's text is its capture id; getUri() returns null for the item of an uploaded
            // capture.
            items.put(clip.getItemAt(i).getText().toString(), clip.getItemAt(i).getUri());
        }
        return items;
    }

    /** The URI is the app FileProvider's, and the provider maps it back to the expected file. */
    private void assertServes(Uri uri, Storage.DataType type, String name) {
        assertEquals(AUTHORITY, uri.getAuthority());
        File expected = file(type, name);
        // A FileProvider queried with no projection returns the display name and size columns,
        // which are read below.
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(expected.getName(), cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            // For the preview case this is the 300 bytes written in the test.
            assertEquals(expected.length(), cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
        // A thumbnail and a preview share the same file name, so the URI path must also end with
        // the storage folder's name to tell them apart.
        assertTrue(uri.getPath(), uri.getPath().endsWith(expected.getParentFile().getName() + "/" + name));
    }

    private File file(Storage.DataType type, String name) {
        // The location Storage gives for the type and name is turned into a File so its name, size
        // and parent folder can be read.
        return new File(Storage.getFileLocation(app, type, name).getPath());
    }
}
