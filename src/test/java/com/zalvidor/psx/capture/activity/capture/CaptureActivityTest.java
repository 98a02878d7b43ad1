/*
 * Tests the capture screen from the outside, through clicks, key presses, broadcasts, dialogs and
 * intents from other apps. CameraRig stands in for the camera hardware: its shadows record the
 * session calls, hand out still images and expose the video encoder. Tests launch through it,
 * drive the rig, and wait for results in the media repository, with idleUntil checking after each
 * step. Each test has at most one activity controller open at a time, kept in a field so close()
 * can shut it down after the test or between launches.
 */
package com.zalvidor.psx.capture.activity.capture;

import static com.zalvidor.psx.capture.testutil.CameraRig.awaitMedia;
import static com.zalvidor.psx.capture.testutil.CameraRig.idle;
import static com.zalvidor.psx.capture.testutil.CameraRig.idleUntil;
import static com.zalvidor.psx.capture.testutil.CameraRig.lastCall;
import static com.zalvidor.psx.capture.testutil.CameraRig.query;
import static com.zalvidor.psx.capture.testutil.CameraRig.repository;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.IncidentRepository;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaGps;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.device.StorageTracker;
import com.zalvidor.psx.capture.testutil.CameraRig;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.testutil.RegisteredDevice;
import com.zalvidor.psx.capture.ui.view.waveform.WaveformCache;
import com.zalvidor.psx.capture.upload.UploadNotificationService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** The capture screen's jobs, each started from CaptureActivity as a user (or another app) does it. */
@RunWith(HostRunner.class)
@Config(qualifiers = CameraRig.PHONE, shadows = {CameraRig.Session.class, CameraRig.JpegImage.class, CameraRig.Codec.class})
public class CaptureActivityTest {

    // A registered device; the storage estimate below relies on the photo size from this device's
    // config.
    @Rule
    public final RegisteredDevice device = new RegisteredDevice();

    // The activity currently open; launch() sets it, and close() tears it down and clears it.
    private ActivityController<CaptureActivity> controller;

    @Before
    public void setUp() {
        // The rig is installed before any launch so the activity finds the rig's cameras.
        CameraRig.install();
    }

    @After
    public void tearDown() {
        // Shuts down an activity the test left open so its camera and data work cannot run into
        // the next test.
        close();
    }

    @Test
    public void takesPhotosWithCaptureButtonVolumeKeyAndCameraKey() throws Exception {
        // As on a device for the app's target SDK, the camera button receiver must be registered as
        // reachable from outside the app (the host can't tell system-only broadcasts, so only here).
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        // The property is set only around the launch, where the receiver is registered, and is
        // cleared in finally even if the launch fails.
        CaptureActivity activity;
        try {
            activity = launch(new Intent(Intent.ACTION_MAIN));
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        // The rig's JPEG at this size; every saved photo must hold these exact bytes.
        byte[] jpeg = CameraRig.jpeg(64, 36);

        // The counts are running totals, because awaitPhotos counts every ready photo in the
        // repository: 1, then 2, then 3.
        shoot(1, () -> activity.findViewById(R.id.capture_button).performClick());
        shoot(2, () -> assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))));
        shoot(3, () -> activity.sendBroadcast(new Intent(Intent.ACTION_CAMERA_BUTTON)));

        for (Media photo : awaitPhotos(3)) {
            File file = new File(photo.getFilePath());
            // The file name must be IMG_, six digits, an underscore, 22 characters from letters,
            // digits, underscore or hyphen, and then .jpg.
            assertTrue(file.getName(), file.getName().matches("IMG_\\d{6}_[\\w-]{22}\\.jpg"));
            assertTrue(file.getPath().startsWith(activity.getFilesDir().getPath()));
            assertArrayEquals(jpeg, Files.readAllBytes(file.toPath()));
        }
    }

    /** Presses the shutter, lets the camera take the still, and waits for the photo and the next preview. */
    private static void shoot(int photos, Runnable shutter) {
        // The session that is showing the preview before the shutter is recorded; the next preview
        // must use a different session, and the wait at the end depends on that change.
        Object session = lastCall(true).session;
        shutter.run();
        // The shutter's queued work runs before the rig takes the still.
        idle();
        CameraRig.takeStill();
        awaitPhotos(photos);
        idleUntil("the next preview", () -> lastCall(true).session != session);
    }

    @Test
    public void recordsVideoWithMediaMarkAndWaypoints() throws Exception {
        CaptureActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        LocationManager locations = activity.getSystemService(LocationManager.class);

        // While recording, a VIDEO row in the CAPTURING state must already exist.
        activity.findViewById(R.id.video_button).performClick();
        awaitMedia(MediaType.VIDEO, MediaState.CAPTURING);
        // The encoder is created after recording starts, so the test waits for it before feeding
        // frames.
        idleUntil("the video encoder", () -> CameraRig.codec(MediaFormat.MIMETYPE_VIDEO_AVC) != null);
        MediaCodec encoder = CameraRig.codec(MediaFormat.MIMETYPE_VIDEO_AVC);
        // The first frame is flagged as a key frame at time 0; its text is searched for in the
        // finished MP4 below.
        feedFrame(encoder, "first key frame", 0, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        shadowOf(locations).simulateLocation(location(51.50, -0.12));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.media_mark_button).getVisibility());
        // The number of session calls is recorded before the media mark, so only a still request
        // made after the click is answered.
        int before = CameraRig.Session.CALLS.size();
        activity.findViewById(R.id.media_mark_button).performClick();
        CameraRig.deliverStill(CameraRig.awaitStillRequest(before), CameraRig.jpeg(64, 36));
        // The next frame is 33,000 µs later, which is 33 ms after the first.
        feedFrame(encoder, "next frame", 33_000, 0);
        // The clock moves six seconds between the two fixes; both latitudes must then be stored as
        // waypoints.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        shadowOf(locations).simulateLocation(location(51.51, -0.13));

        activity.findViewById(R.id.stop_recording_button).performClick();
        // After stopping, the clock moves on two seconds before the READY row is awaited; the
        // audio tests do the same.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Media video = awaitMedia(MediaType.VIDEO, MediaState.READY);

        File mp4 = new File(video.getFilePath());
        assertTrue(mp4.getName(), mp4.getName().matches("VID_\\d{6}_[\\w-]{22}\\.mp4"));
        // ISO-8859-1 maps each byte to one character, so the MP4's raw bytes can be searched for
        // the frame text.
        assertTrue("the first frame is in the MP4", new String(Files.readAllBytes(mp4.toPath()), "ISO-8859-1").contains("first key frame"));
        Set<Double> waypoints = new HashSet<>();
        // Only the latitudes are collected, in a set, so repeated fixes count once.
        for (MediaGps gps : query(() -> repository().getLocationsForMedia(video.getId()))) {
            waypoints.add(gps.getLatitude());
        }
        assertTrue(waypoints.toString(), waypoints.contains(51.50) && waypoints.contains(51.51));
        // The mark is linked to the video it was taken during, not stored as a stand-alone photo.
        List<Media> marks = query(() -> repository().getMediaMarksForMedia(video.getId()));
        assertEquals(1, marks.size());
        assertEquals(MediaType.MEDIA_MARK, marks.get(0).getMediaType());
    }

    @Test
    public void recordsAudioWithLiveWaveform() throws Exception {
        CaptureActivity activity = launch(new Intent(Intent.ACTION_MAIN));

        activity.findViewById(R.id.audio_button).performClick();
        awaitMedia(MediaType.AUDIO, MediaState.CAPTURING);
        View waveform = activity.findViewById(R.id.waveform_view);
        assertEquals(View.VISIBLE, waveform.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.preview).getVisibility());
        // The view's samples field is read by reflection; it is expected to be non-null once live
        // audio has reached the waveform.
        idleUntil("the live waveform", () -> ReflectionHelpers.getField(waveform, "samples") != null);

        activity.findViewById(R.id.stop_recording_button).performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Media audio = awaitMedia(MediaType.AUDIO, MediaState.READY);

        File file = new File(audio.getFilePath());
        assertTrue(file.getName(), file.getName().matches("AUD_\\d{6}_[\\w-]{22}\\.mp4"));
        assertTrue(file.length() > 0);
        // The waveform is looked up by the audio row's id.
        assertNotNull("the waveform is kept for playback", WaveformCache.INSTANCE.getFromCache(activity, audio.getId()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.capture_button).getVisibility());

        // The media folder can no longer hold files: the recorder cannot be made, and the screen
        // goes back to photos instead of crashing.
        File folder = file.getParentFile();
        // The folder is emptied so it can be deleted. A plain file then takes its path, so the
        // next recording has nowhere to write.
        for (File each : folder.listFiles()) each.delete();
        assertTrue(folder.delete() && new File(folder.getPath()).createNewFile());
        activity.findViewById(R.id.audio_button).performClick();
        // The clock moves on so the failed start can run its course before the test checks that
        // the screen is back in photo mode.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        idleUntil("back to photos", () -> activity.findViewById(R.id.capture_button).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.waveform_view).getVisibility());
    }

    @Test
    public void cyclesFlashAndSwapsCameras() {
        CaptureActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        ImageView flash = activity.findViewById(R.id.flash_button);
        assertEquals(View.VISIBLE, flash.getVisibility());
        // The flash starts at auto, the default.
        assertEquals(R.drawable.ic_capture_flash_auto, shadowOf(flash.getDrawable()).getCreatedFromResId());

        // One row for each click, in order: the icon, then the auto-exposure mode and flash mode
        // that the next preview request must carry.
        int[][] expected = {
                {R.drawable.ic_capture_flash_on, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH, CaptureRequest.FLASH_MODE_SINGLE},
                {R.drawable.ic_capture_flash_off, CaptureRequest.CONTROL_AE_MODE_ON, CaptureRequest.FLASH_MODE_OFF},
                {R.drawable.ic_capture_flash_auto, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH, CaptureRequest.FLASH_MODE_SINGLE},
                {R.drawable.ic_capture_flash_torch, CaptureRequest.CONTROL_AE_MODE_ON, CaptureRequest.FLASH_MODE_TORCH}};
        for (int[] mode : expected) {
            flash.performClick();
            // This is the preview request sent after the click.
            CaptureRequest preview = lastCall(true).request;
            assertEquals(mode[0], shadowOf(flash.getDrawable()).getCreatedFromResId());
            assertEquals(mode[1], (int) preview.get(CaptureRequest.CONTROL_AE_MODE));
            assertEquals(mode[2], (int) preview.get(CaptureRequest.FLASH_MODE));
        }
        // The last choice, torch, is stored in the capture settings.
        assertEquals("torch", CaptureDataProvider.getInstance(activity).getMediaCaptureSettingsRepository().getFlashMode());

        activity.findViewById(R.id.swap_camera_button).performClick();
        // The test waits until a preview runs on the front camera; the flash button must be hidden
        // there and shown again on the back camera.
        idleUntil("the front camera", () -> CameraRig.FRONT.equals(lastCall(true).session.getDevice().getId()));
        assertEquals("the front camera has no flash", View.GONE, flash.getVisibility());
        activity.findViewById(R.id.swap_camera_button).performClick();
        idleUntil("the back camera", () -> CameraRig.BACK.equals(lastCall(true).session.getDevice().getId()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flash_button).getVisibility());
    }

    @Test
    public void picksOrCreatesIncidentFromToolbar() {
        IncidentRepository incidents = CaptureDataProvider.getInstance(RuntimeEnvironment.getApplication()).getIncidentRepository();
        // Both incidents are made before launch so the toolbar list shows them.
        String harbour = query(() -> incidents.createIncident("Harbour")).getId();
        query(() -> incidents.createIncident("Airport"));
        CaptureActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        TextView title = activity.findViewById(R.id.toolbarCurrentIncident);
        ListView list = activity.findViewById(R.id.incidentListOverlay);

        title.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        // Harbour's position is found by its label because the list order is not fixed here.
        list.performItemClick(null, position(list, "Harbour"), 0);
        // The test waits for the repository, not the UI, to report Harbour as current.
        idleUntil("Harbour as current incident", () -> harbour.equals(incidents.getCurrentIncidentId()));
        assertEquals("Harbour", title.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.incidentSelectorOverlay).getVisibility());

        title.performClick();
        // Item 0 is expected to open the naming dialog rather than select an incident.
        list.performItemClick(null, 0, 0);
        idle();
        DialogFragment create = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("IncidentNameDialog");
        android.app.AlertDialog dialog = (android.app.AlertDialog) create.getDialog();
        ((EditText) dialog.findViewById(R.id.dialog_set_incident_name_edittext)).setText("Bridge");
        // The positive button stays disabled until the typed name is accepted, so the test waits
        // before clicking it.
        idleUntil("the name to be accepted", () -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("Bridge in the toolbar", () -> "Bridge".equals(title.getText().toString()));
        assertEquals("Bridge", query(() -> incidents.getIncident(incidents.getCurrentIncidentId())).getName());
    }

    @Test
    public void capturesForAnotherApp() {
        // The request asks for photos only, a single capture, immediate upload, JSON additional
        // data, and an incident list holding a name with spaces and an empty string; the photo is
        // expected to end up in an incident named Case 7, without the spaces.
        Intent request = new Intent("com.zalvidor.psx.capture.CAPTURE")
                .putExtra("capture_type", "photo")
                .putExtra("allow_multi_captures", false)
                .putExtra("upload_immediately", true)
                .putExtra("additional_data", "{\"ref\":\"A-17\"}")
                .putStringArrayListExtra("incidents", new ArrayList<>(Arrays.asList(" Case 7 ", "")));
        CaptureActivity activity = launch(request);
        // For this request the video and gallery buttons are hidden and the incident cannot be
        // changed from the toolbar.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.video_button).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.gallery_button).getVisibility());
        assertTrue(!activity.findViewById(R.id.toolbarCurrentIncident).isClickable());

        activity.findViewById(R.id.capture_button).performClick();
        CameraRig.takeStill();
        // With multiple captures off, the first photo is expected to finish the activity.
        idleUntil("the result", activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<String> ids = shadowOf(activity).getResultIntent().getStringArrayListExtra("capture_ids");
        assertEquals(1, ids.size());
        Media photo = query(() -> repository().getMedia(ids.get(0)));
        assertEquals(MediaType.PHOTO, photo.getMediaType());
        assertTrue(photo.getEmbeddedAdditionalData().contains("A-17"));
        IncidentRepository incidents = CaptureDataProvider.getInstance(activity).getIncidentRepository();
        assertEquals("Case 7", query(() -> incidents.getIncident(photo.getIncidentId())).getName());
        // Because of upload_immediately, the test waits until the upload notification service has
        // been started.
        idleUntil("the upload to start", () -> {
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            return service != null && service.getComponent().getClassName().equals(UploadNotificationService.class.getName());
        });
    }

    @Test
    public void rejectsBadRequestsFromOtherApps() {
        // Each bad extra must finish the activity at once with 400 and the exact debug message.
        assertRejected(new Intent().putExtra("capture_type", "panorama"), "Invalid value for capture_type");
        assertRejected(new Intent().putExtra("additional_data", "{ref: "), "Invalid value for additional_data");
        assertRejected(new Intent().putExtra("incident", "A,B"), "Comma is not a valid character in incident IDs.");
    }

    private void assertRejected(Intent extras, String message) {
        Intent intent = new Intent("com.zalvidor.psx.capture.CAPTURE").putExtras(extras)
                .setClass(RuntimeEnvironment.getApplication(), CaptureActivity.class);
        // Built directly rather than through CameraRig.launch, because the activity finishes
        // during setup.
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(400, shadowOf(activity).getResultCode());
        assertEquals(message, shadowOf(activity).getResultIntent().getStringExtra("debug_message"));
    }

    /** Photo threshold 5000 (the default): yellow at or below it, red at or below a fifth, hidden above. */
    @Test
    public void storageCounterWarnsAsPhotoSpaceRunsOut() {
        // Estimate with no photos yet: 1920x1080 (the default photo size within the registered device's
        // config) x 3 / 7 bytes a photo, 90 % of what fits.
        assertCounter(8L << 30, "", null);
        // The count scales with free space: 3 GiB gives 3261 photos, at or below 5000, so yellow;
        // 512 MiB is a sixth of that, 543, at or below 1000, so red; 8 GiB would give about 8700,
        // so the counter stays empty.
        assertCounter(3L << 30, "3261 photos left", Color.YELLOW);
        assertCounter(1L << 29, "543 photos left", Color.RED);
    }

    private void assertCounter(long freeBytes, String text, Integer color) {
        // The singleton is cleared so the next getInstance builds a tracker that reads the newly
        // set free space.
        ReflectionHelpers.setStaticField(StorageTracker.class, "INSTANCE", null);
        CameraRig.setFreeStorage(freeBytes);
        StorageTracker.getInstance(RuntimeEnvironment.getApplication());
        // An empty data task is queued after the tracker's work and awaited, before the screen
        // reads the count.
        query(() -> CaptureDataProvider.getInstance(RuntimeEnvironment.getApplication()).executeDataTask(() -> { }).get());
        TextView counter = launch(new Intent(Intent.ACTION_MAIN)).findViewById(R.id.storage_counter);
        assertEquals(text, counter.getText().toString());
        if (color != null) {
            assertEquals((int) color, counter.getCurrentTextColor());
        }
        // Each launch is closed before the next call starts another.
        close();
    }

    @Test
    public void cameraErrorDialogRestartsCamera() {
        launch(new Intent(Intent.ACTION_MAIN));
        // The rig's last opened device and its state callback are read from the shadow, so the
        // test can report an error on that device.
        CameraDevice failed = ReflectionHelpers.getStaticField(ShadowCameraManager.class, "lastDevice");
        CameraDevice.StateCallback device = ReflectionHelpers.getStaticField(ShadowCameraManager.class, "lastCallback");

        device.onError(failed, CameraDevice.StateCallback.ERROR_CAMERA_DEVICE);
        idle();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_camera_error_title),
                shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The wait is over once a preview session runs on a device other than the failed one.
        idleUntil("a preview on the reopened camera", () -> lastCall(true).session.getDevice() != failed);
        assertTrue(!dialog.isShowing());

        // With no camera left to open, restarting shows the error again instead of waiting.
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // Both cameras are removed so the next reopen cannot succeed.
        shadowOf(manager).removeCamera(CameraRig.BACK);
        shadowOf(manager).removeCamera(CameraRig.FRONT);
        CameraDevice reopened = ReflectionHelpers.getStaticField(ShadowCameraManager.class, "lastDevice");
        // The error is reported on the device opened after the first restart, not on the first
        // failed device.
        ReflectionHelpers.<CameraDevice.StateCallback>getStaticField(ShadowCameraManager.class, "lastCallback")
                .onError(reopened, CameraDevice.StateCallback.ERROR_CAMERA_DEVICE);
        idle();
        android.app.AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the error shown again", () -> ShadowAlertDialog.getLatestAlertDialog() != again);
    }

    @Test
    public void asksForPermissionsAndExplainsDenial() {
        // Camera permission is denied before setup, so the activity asks for it on launch.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), CaptureActivity.class);
        controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        CaptureActivity activity = controller.get();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        String[] camera = {Manifest.permission.CAMERA};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // While a rationale should be shown, a denial brings up an explaining dialog whose
        // positive button asks again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.onRequestPermissionsResult(1, camera, denied);
        AlertDialog explain = (AlertDialog) ShadowDialog.getLatestDialog();
        Object firstRequest = shadowOf(activity).getLastRequestedPermission();
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue("asked again", shadowOf(activity).getLastRequestedPermission() != firstRequest);

        // Once no rationale is wanted, a denial brings up a different dialog that opens the app's
        // details in the system settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        activity.onRequestPermissionsResult(1, camera, denied);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(settings != explain);
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    private CaptureActivity launch(Intent intent) {
        // The controller is kept so close() can end this activity later.
        controller = CameraRig.launch(intent);
        return controller.get();
    }

    private void close() {
        if (controller != null) {
            // The lifecycle is wound down in order, and idle() then runs whatever that queued
            // before the field is cleared.
            controller.pause().stop().destroy();
            idle();
            controller = null;
        }
    }

    private static List<Media> awaitPhotos(int count) {
        List<Media> photos = new ArrayList<>();
        // The list is cleared on every poll so the photos from earlier polls do not build up.
        idleUntil(count + " photos", () -> {
            photos.clear();
            for (Media m : query(() -> repository().getAllMedia())) {
                if (m.getMediaType() == MediaType.PHOTO && m.getMediaState() == MediaState.READY) {
                    photos.add(m);
                }
            }
            return photos.size() == count;
        });
        return photos;
    }

    /** A camera frame reaches the video encoder through its input surface. */
    private static void feedFrame(MediaCodec encoder, String frame, long timeUs, int flags) throws Exception {
        // The frame text goes into input buffer 0 with its time and flags, followed by a 50 ms
        // pause through the rig.
        byte[] bytes = frame.getBytes("UTF-8");
        encoder.getInputBuffer(0).put(bytes);
        encoder.queueInputBuffer(0, 0, bytes.length, timeUs, flags);
        CameraRig.sleep(50);
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The time, elapsed realtime and accuracy are all set so that Location.isComplete() holds
        // for the simulated fix.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setAccuracy(5f);
        return location;
    }

    private static int position(ListView list, String label) {
        for (int i = 0; i < list.getCount(); i++) {
            // Items are matched by toString(). A label that is not listed fails the test instead
            // of returning a position.
            if (label.equals(list.getItemAtPosition(i).toString())) {
                return i;
            }
        }
        throw new AssertionError(label + " is not listed");
    }
}
