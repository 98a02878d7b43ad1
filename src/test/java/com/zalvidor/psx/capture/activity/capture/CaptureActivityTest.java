package com.zalvidor.psx.capture.activity.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.View;
import android.view.TextureView;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.MediaRepository;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.testutil.CameraRig;
import com.zalvidor.psx.capture.testutil.HostRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(HostRunner.class)
@Config(qualifiers = CameraRig.PHONE, shadows = {CameraRig.Session.class, CameraRig.JpegImage.class, CameraRig.Codec.class})
public class CaptureActivityTest {

    private ActivityController<CaptureActivity> controller;

    @Before
    public void setUp() {
        CameraRig.install();
        org.robolectric.shadows.ShadowLog.stream = System.out; // DEBUG-TEMP
        CaptureDataProvider.getInstance(RuntimeEnvironment.getApplication()).getOperationalSettingsRepository().setRegistered(true);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
            CameraRig.idle();
        }
    }

    @Test
    public void captureButtonTakesPhoto() throws Exception {
        CaptureActivity activity = start(new Intent(Intent.ACTION_MAIN));

        activity.findViewById(R.id.capture_button).performClick();
        takeStill();

        Media photo = awaitMedia(MediaType.PHOTO, MediaState.READY);
        assertTrue(new File(photo.getFilePath()).isFile());
    }

    @Test
    public void recordsVideoWithMarkAndWaypoints() throws Exception {
        CaptureActivity activity = start(new Intent(Intent.ACTION_MAIN));
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        activity.findViewById(R.id.video_button).performClick();
        Media video = awaitMedia(MediaType.VIDEO, MediaState.CAPTURING);
        CameraRig.idleUntil("the video encoder", () -> CameraRig.codec(MediaFormat.MIMETYPE_VIDEO_AVC) != null);
        MediaCodec encoder = CameraRig.codec(MediaFormat.MIMETYPE_VIDEO_AVC);
        byte[] frame = "first key frame".getBytes("UTF-8");
        feedFrame(encoder, frame, 0, MediaCodec.BUFFER_FLAG_KEY_FRAME);

        shadowOf(locations).simulateLocation(location(51.5, -0.12));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.media_mark_button).getVisibility());
        int before = CameraRig.Session.CALLS.size();
        activity.findViewById(R.id.media_mark_button).performClick();
        CameraRig.idleUntil("the snapshot request", () -> stillRequest(before) != null);
        CameraRig.deliverStill(stillRequest(before), CameraRig.jpeg(64, 36));
        feedFrame(encoder, "next frame".getBytes("UTF-8"), 33_000, 0);
        shadowOf(locations).simulateLocation(location(51.6, -0.13));

        activity.findViewById(R.id.stop_recording_button).performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        video = awaitMedia(MediaType.VIDEO, MediaState.READY);

        File mp4 = new File(video.getFilePath());
        assertTrue(mp4.getName().endsWith(".mp4"));
        assertTrue("the first frame is in the MP4", new String(readAll(mp4), "ISO-8859-1").contains("first key frame"));
        String id = video.getId();
        assertTrue(query(() -> repository().getLocationsForMedia(id)).size() >= 2);
        assertEquals(1, query(() -> repository().getMediaMarksForMedia(id)).size());
    }

    private static void feedFrame(MediaCodec encoder, byte[] frame, long timeUs, int flags) {
        encoder.getInputBuffer(0).put(frame);
        encoder.queueInputBuffer(0, 0, frame.length, timeUs, flags);
        CameraRig.sleep(50);
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setAccuracy(5f);
        return location;
    }

    private static byte[] readAll(File file) throws java.io.IOException {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    private static MediaRepository repository() {
        return CaptureDataProvider.getInstance(RuntimeEnvironment.getApplication()).getMediaRepository();
    }

    private CaptureActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), CaptureActivity.class);
        controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        CameraRig.showPreview((TextureView) controller.get().findViewById(R.id.preview));
        CameraRig.idleUntil("the preview", () -> CameraRig.lastCall(true) != null);
        return controller.get();
    }

    /** Focus and exposure settle on the preview, then the still is taken. */
    private void takeStill() {
        CameraRig.Session.Call preview = CameraRig.lastCall(true);
        int before = CameraRig.Session.CALLS.size();
        preview.handler.post(() -> preview.callback.onCaptureCompleted(preview.session, preview.request, CameraRig.result()));
        CameraRig.idleUntil("the still request", () -> stillRequest(before) != null);
        CameraRig.deliverStill(stillRequest(before), CameraRig.jpeg(64, 36));
    }

    private static CameraRig.Session.Call stillRequest(int after) {
        for (int i = after; i < CameraRig.Session.CALLS.size(); i++) {
            CameraRig.Session.Call call = CameraRig.Session.CALLS.get(i);
            if (!call.repeating && call.callback != null) {
                return call;
            }
        }
        return null;
    }

    private static Media awaitMedia(MediaType type, MediaState state) {
        Media[] found = new Media[1];
        CameraRig.idleUntil(type + " " + state, () -> {
            for (Media m : query(() -> CaptureDataProvider.getInstance(RuntimeEnvironment.getApplication())
                    .getMediaRepository().getAllMedia())) {
                if (m.getMediaType() == type && m.getMediaState() == state) {
                    found[0] = m;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static <T> T query(Callable<T> callable) {
        try {
            return Executors.newSingleThreadExecutor().submit(callable).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
