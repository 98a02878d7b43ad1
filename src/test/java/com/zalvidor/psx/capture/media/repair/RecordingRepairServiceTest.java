package com.zalvidor.psx.capture.media.repair;

import static com.zalvidor.psx.capture.testutil.CameraRig.awaitMedia;
import static com.zalvidor.psx.capture.testutil.CameraRig.query;
import static com.zalvidor.psx.capture.testutil.CameraRig.repository;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.media.record.EncodeCacheFilePaths;
import com.zalvidor.psx.capture.testutil.CameraRig;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.testutil.RegisteredDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/** A recording cut off by the app's death is rebuilt from its encode cache when the capture screen next starts. */
@RunWith(HostRunner.class)
@Config(qualifiers = CameraRig.PHONE, shadows = {CameraRig.Session.class, CameraRig.JpegImage.class, CameraRig.Codec.class})
public class RecordingRepairServiceTest {

    @Rule
    public final RegisteredDevice device = new RegisteredDevice();

    private static final long YESTERDAY = System.currentTimeMillis() - 24 * 3600_000L;

    @Test
    public void interruptedRecordingIsRebuiltAtNextStart() throws Exception {
        CameraRig.install();
        // Left by the last run: an audio recording with its cache and unfinished mux file, and a video
        // recording of which only the unfinished mux file is left.
        Media audio = capturingStub(MediaType.AUDIO);
        Media video = capturingStub(MediaType.VIDEO);
        EncodeCacheFilePaths audioPaths = new EncodeCacheFilePaths(audio.getFilePath());
        writeKilledAudioCache(new File(audioPaths.mAudioCacheFilePath));
        Files.write(new File(audioPaths.mMuxFilePath).toPath(), new byte[]{1, 2, 3});
        Files.write(new File(new EncodeCacheFilePaths(video.getFilePath()).mMuxFilePath).toPath(), new byte[]{1, 2, 3});

        // The host can't parse MP4: its extractor is told what the rebuilt file holds, and it has an AAC
        // decoder, so the audio preview can be drawn as on a device. Neither the track nor the file's
        // metadata gives a duration.
        MediaFormat track = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 24000, 1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(audio.getFilePath()), track, new byte[4096]);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(track).build())
                .build());

        CameraRig.launch(new Intent(Intent.ACTION_MAIN));

        Media repaired = awaitMedia(MediaType.AUDIO, MediaState.READY);
        assertEquals(audio.getId(), repaired.getId());
        String mp4 = new String(Files.readAllBytes(new File(audio.getFilePath()).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(mp4.contains("audio frame 0") && mp4.contains("audio frame 8"));
        assertFalse(new File(audioPaths.mAudioCacheFilePath).exists());
        assertFalse(new File(audioPaths.mMuxFilePath).exists());
        assertEquals(video.getId(), awaitMedia(MediaType.VIDEO, MediaState.INVALID).getId());
    }

    private static Media capturingStub(MediaType type) {
        Media media = Media.createMediaStub(RuntimeEnvironment.getApplication(), type);
        media.setDateAdded(new Date(YESTERDAY));
        query(() -> {
            repository().addOrUpdateMedia(media);
            return null;
        });
        return media;
    }

    /**
     * The cache as AudioEncodeCacheWriter writes it (capture time, orientation, format, then buffer info and
     * bytes per sample), cut off in the middle of its last sample.
     */
    private static void writeKilledAudioCache(File cache) throws Exception {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 24000, 1);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 48000);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cache))) {
            out.writeLong(YESTERDAY);
            out.writeInt(0);
            out.writeObject(serializer("MediaFormatSerializer", MediaFormat.class, format));
            for (int i = 0; i < 10; i++) {
                byte[] sample = ("audio frame " + i).getBytes(StandardCharsets.UTF_8);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                info.set(0, sample.length, 42_666L * i, 0);
                out.writeObject(serializer("BufferInfoSerializer", MediaCodec.BufferInfo.class, info));
                out.write(sample);
            }
        }
        try (RandomAccessFile file = new RandomAccessFile(cache, "rw")) {
            file.setLength(file.length() - 6);
        }
    }

    private static Object serializer(String name, Class<?> type, Object value) throws Exception {
        Constructor<?> constructor = Class.forName("com.zalvidor.psx.capture.media.record." + name).getDeclaredConstructor(type);
        constructor.setAccessible(true);
        return constructor.newInstance(value);
    }
}
