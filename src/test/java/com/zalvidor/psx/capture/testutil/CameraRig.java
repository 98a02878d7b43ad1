package com.zalvidor.psx.capture.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCaptureSession.CaptureCallback;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.capture.CaptureActivity;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.MediaRepository;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.util.PermissionCheck;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device under the capture screen, played by the host: the camera manager gets a back camera (flash,
 * FULL level, id "0") and a front camera (no flash, id "1") with the characteristics the camera code reads,
 * camcorder profiles, a microphone that gives a tone, and free storage. What the shadows don't deliver is
 * driven from here: the preview surface, the results of capture requests, JPEG images and encoder input.
 * Tests using it add {@link #PHONE} and the shadows below to their {@code @Config}.
 */
public final class CameraRig {

    public static final String BACK = "0";
    public static final String FRONT = "1";
    /** A phone display (1080x2340 px), so preview sizes up to 1920x1080 fit on it. */
    public static final String PHONE = "w360dp-h780dp-xxhdpi";

    private CameraRig() {
    }

    /** Cameras, profiles, microphone, 8 GB free storage and the permissions the app requests, granted. */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        Session.CALLS.clear();
        Codec.CODECS.clear();
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera(BACK, camera(CameraCharacteristics.LENS_FACING_BACK, true));
        shadowOf(manager).addCamera(FRONT, camera(CameraCharacteristics.LENS_FACING_FRONT, false));
        for (int id = 0; id < 2; id++) {
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_1080P, profile(CamcorderProfile.QUALITY_1080P, 1920, 1080));
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_720P, profile(CamcorderProfile.QUALITY_720P, 1280, 720));
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH, profile(CamcorderProfile.QUALITY_HIGH, 1920, 1080));
        }
        // Encoders with buffers the size a device's have (the shadow's default is 512 bytes).
        for (String mime : new String[]{MediaFormat.MIMETYPE_AUDIO_AAC, MediaFormat.MIMETYPE_VIDEO_AVC}) {
            ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        }
        // A 440 Hz tone at 24 kHz, paced like a real microphone (about 10 ms a read).
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                sleep(10);
                ByteBuffer out = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i + 1 < sizeInBytes; i += 2) {
                    out.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * sample++ / 24000.0)));
                }
                return sizeInBytes;
            }
        });
        setFreeStorage(8L << 30);
        // The user grants what the capture screen asks for.
        shadowOf(app).grantPermissions(PermissionCheck.getMissingPermissions(app));
    }

    public static void setFreeStorage(long bytes) {
        int blocks = (int) (bytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), blocks, blocks, blocks);
    }

    /** What the camera code reads of a camera; with flash, the camera also reports FULL hardware level. */
    public static CameraCharacteristics camera(int facing, boolean flash) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = Shadow.extract(c);
        s.set(CameraCharacteristics.LENS_FACING, facing);
        s.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10f);
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, facing == CameraCharacteristics.LENS_FACING_BACK ? 90 : 270);
        s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, flash
                ? CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL : CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        s.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[]{
                CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE,
                CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_POST_PROCESSING,
                CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR});
        s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, new int[]{
                CameraCharacteristics.CONTROL_AE_MODE_ON, CameraCharacteristics.CONTROL_AE_MODE_ON_AUTO_FLASH,
                CameraCharacteristics.CONTROL_AE_MODE_ON_ALWAYS_FLASH});
        s.set(CameraCharacteristics.CONTROL_AVAILABLE_MODES, new int[]{
                CameraCharacteristics.CONTROL_MODE_OFF, CameraCharacteristics.CONTROL_MODE_AUTO});
        s.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[]{
                CameraCharacteristics.CONTROL_AF_MODE_AUTO, CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE,
                CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO});
        s.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, new int[]{CameraCharacteristics.CONTROL_AWB_MODE_AUTO});
        s.set(CameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES, new Size[]{new Size(0, 0), new Size(320, 180), new Size(320, 240)});
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams());
        return c;
    }

    /** Preview and recorder outputs (IMPLEMENTATION_DEFINED) and JPEG (BLOB) in 16:9 and 4:3. */
    private static StreamConfigurationMap streams() {
        int[][] sizes = {{1920, 1080}, {1280, 720}, {1440, 1080}, {640, 480}};
        int[] formats = {0x22, 0x21};
        StreamConfiguration[] configs = new StreamConfiguration[sizes.length * 2];
        StreamConfigurationDuration[] durations = new StreamConfigurationDuration[configs.length];
        StreamConfigurationDuration[] stalls = new StreamConfigurationDuration[configs.length];
        int i = 0;
        for (int format : formats) {
            for (int[] size : sizes) {
                configs[i] = new StreamConfiguration(format, size[0], size[1], false);
                durations[i] = new StreamConfigurationDuration(format, size[0], size[1], 33_333_333L);
                stalls[i++] = new StreamConfigurationDuration(format, size[0], size[1], 0L);
            }
        }
        return new StreamConfigurationMap(configs, durations, stalls, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, false);
    }

    private static CamcorderProfile profile(int quality, int width, int height) {
        return ShadowCamcorderProfile.createProfile(30, quality, MediaRecorder.OutputFormat.MPEG_4,
                MediaRecorder.VideoEncoder.H264, 2_000_000, 30, width, height,
                MediaRecorder.AudioEncoder.AAC, 96_000, 24_000, 1);
    }

    /**
     * Starts the capture screen as the launcher (or another app) does, gives its preview a surface and
     * waits for the camera's repeating preview request.
     */
    public static ActivityController<CaptureActivity> launch(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), CaptureActivity.class);
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        showPreview((TextureView) controller.get().findViewById(R.id.preview));
        idleUntil("the preview", () -> lastCall(true) != null);
        return controller;
    }

    /** The camera side of a photo after the shutter: focus and exposure settle, then the still is taken. */
    public static void takeStill() {
        Session.Call preview = lastCall(true);
        int before = Session.CALLS.size();
        preview.handler.post(() -> preview.callback.onCaptureCompleted(preview.session, preview.request, result()));
        deliverStill(awaitStillRequest(before), jpeg(64, 36));
    }

    /** Waits for a one-shot request with a callback (a still or a snapshot) issued after the given call. */
    public static Session.Call awaitStillRequest(int after) {
        Session.Call[] found = new Session.Call[1];
        idleUntil("a still request", () -> {
            for (int i = after; i < Session.CALLS.size(); i++) {
                if (!Session.CALLS.get(i).repeating && Session.CALLS.get(i).callback != null) {
                    found[0] = Session.CALLS.get(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static Media awaitMedia(MediaType type, MediaState state) {
        Media[] found = new Media[1];
        idleUntil(type + " " + state, () -> {
            for (Media m : query(() -> repository().getAllMedia())) {
                if (m.getMediaType() == type && m.getMediaState() == state) {
                    found[0] = m;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static MediaRepository repository() {
        return CaptureDataProvider.getInstance(RuntimeEnvironment.getApplication()).getMediaRepository();
    }

    /** Runs a database call off the main thread, as the app does. */
    public static <T> T query(Callable<T> callable) {
        try {
            return Executors.newSingleThreadExecutor().submit(callable).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the preview TextureView its surface, as the display does once the view is laid out. */
    public static void showPreview(TextureView preview) {
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(1), 1080, 1920);
        idle();
    }

    /** Runs the main looper until the condition holds; threads of the code under test run meanwhile. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep(5);
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The last request issued to a capture session that has a callback, repeating or not. */
    public static Session.Call lastCall(boolean repeating) {
        for (int i = Session.CALLS.size() - 1; i >= 0; i--) {
            Session.Call call = Session.CALLS.get(i);
            if (call.repeating == repeating && call.callback != null) {
                return call;
            }
        }
        return null;
    }

    /** A JPEG of the given size as a camera would put it into an ImageReader. */
    public static byte[] jpeg(int width, int height) {
        try {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The camera side of a still capture: the image lands in the request's ImageReader, then the session
     * reports the capture as started (same timestamp) and completed.
     */
    public static void deliverStill(Session.Call call, byte[] jpeg) {
        JpegImage.jpeg = jpeg;
        Surface target = call.request.getTargets().iterator().next();
        target.unlockCanvasAndPost(target.lockCanvas(null));
        // The reader stamps its images with its running count.
        long timestamp = ((java.util.concurrent.atomic.AtomicLong) ReflectionHelpers.getField(
                ReflectionHelpers.getField(target, "this$0"), "imageCount")).get();
        call.handler.post(() -> {
            call.callback.onCaptureStarted(call.session, call.request, timestamp, timestamp);
            call.callback.onCaptureCompleted(call.session, call.request, result());
        });
    }

    /** A capture result without AF/AE state: focus counts as locked and exposure as converged. */
    public static TotalCaptureResult result() {
        return new TotalCaptureResult(new CameraMetadataNative(), 0);
    }

    /** The encoder of the given type that the recorder created last. */
    public static MediaCodec codec(String mime) {
        for (int i = Codec.CODECS.size() - 1; i >= 0; i--) {
            if (mime.equals(Codec.CODECS.get(i).getInputFormat().getString(MediaFormat.KEY_MIME))) {
                return Codec.CODECS.get(i);
            }
        }
        return null;
    }

    /** Capture sessions record the requests they get, so a test can answer them as the camera would. */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        public static final List<Call> CALLS = new CopyOnWriteArrayList<>();
        @RealObject
        private CameraCaptureSessionImpl real;

        @Implementation
        @Override
        protected int capture(CaptureRequest request, CaptureCallback callback, Handler handler) {
            CALLS.add(new Call(real, request, callback, handler, false));
            return 1;
        }

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CaptureCallback callback, Handler handler) {
            CALLS.add(new Call(real, request, callback, handler, true));
            return 1;
        }

        @Implementation
        protected void abortCaptures() {
        }

        @Implementation
        protected void stopRepeating() {
        }

        public static final class Call {
            public final CameraCaptureSession session;
            public final CaptureRequest request;
            public final CaptureCallback callback;
            public final Handler handler;
            public final boolean repeating;

            Call(CameraCaptureSession session, CaptureRequest request, CaptureCallback callback, Handler handler,
                 boolean repeating) {
                this.session = session;
                this.request = request;
                this.callback = callback;
                this.handler = handler;
                this.repeating = repeating;
            }
        }
    }

    /** Images of an ImageReader carry the JPEG set by {@link #deliverStill} in their single plane. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class JpegImage extends ShadowImageReader.ShadowSurfaceImage {
        static volatile byte[] jpeg;

        @Implementation
        protected Image.Plane[] getPlanes() {
            final ByteBuffer buffer = ByteBuffer.wrap(jpeg);
            return new Image.Plane[]{new Image.Plane() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            }};
        }
    }

    /** Codecs are remembered, so a test can feed camera frames into the video encoder. */
    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        static final List<MediaCodec> CODECS = new CopyOnWriteArrayList<>();
        @RealObject
        private MediaCodec real;

        @Implementation
        @Override
        protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
            super.__constructor__(name, nameIsType, encoder);
            CODECS.add(real);
        }

        /** The surface the camera draws video frames into. */
        @Implementation
        protected Surface createInputSurface() {
            return new Surface(new SurfaceTexture(2));
        }
    }
}
