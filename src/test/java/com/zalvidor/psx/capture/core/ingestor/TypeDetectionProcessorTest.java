/*
 * Writes files into a temporary folder, runs TypeDetectionProcessor.process on a Media holding
 * only a path and an optional type, and checks the media type, MIME type and metadata it sets.
 * ShadowMediaMetadataRetriever is given has-audio and has-video answers keyed by file path, and
 * those answers decide between audio and video for container content.
 */
package com.zalvidor.psx.capture.core.ingestor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.MetadataKey;
import com.zalvidor.psx.capture.testutil.HostRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * How an imported file gets its media type and MIME type: from its content first, then its name.
 */
@RunWith(HostRunner.class)
public class TypeDetectionProcessorTest {
    /** The start of an MP4 file: an ftyp box of brand mp42. */
    private static final byte[] MP4 = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '2', 0, 0, 0, 8, 'f', 'r', 'e', 'e'};

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private final TypeDetectionProcessor processor = new TypeDetectionProcessor();

    @Test
    public void contentDecidesOverTheFileName() throws Exception {
        // Real PNG content under a .txt name: the content wins, giving a photo of type image/png.
        File file = folder.newFile("photo.txt");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        Media media = detect(file, null);
        assertEquals(MediaType.PHOTO, media.getMediaType());
        assertEquals("image/png", media.getMimeType());
        assertEquals("png", media.getMetadata().get(MetadataKey.FILE_TYPE_NAME));
    }

    @Test
    public void unknownContentFallsBackToTheExtensionOrStaysGeneric() throws Exception {
        // Eight bytes with no known signature: the .pdf extension still gives application/pdf, but
        // the media type stays GENERIC; with no extension the MIME type stays null.
        Media pdf = detect(write("scan.pdf", new byte[]{1, 2, 3, 4, 5, 6, 7, 8}), null);
        assertEquals("application/pdf", pdf.getMimeType());
        assertEquals(MediaType.GENERIC, pdf.getMediaType());
        Media unknown = detect(write("blob", new byte[]{1, 2, 3, 4, 5, 6, 7, 8}), null);
        assertNull(unknown.getMimeType());
        assertEquals(MediaType.GENERIC, unknown.getMediaType());
    }

    @Test
    public void containerIsAudioOnlyWithoutAVideoTrack() throws Exception {
        File voice = write("voice", MP4);
        // An MP4 container reporting audio but no video becomes audio/mp4.
        ShadowMediaMetadataRetriever.addMetadata(voice.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        Media audio = detect(voice, null);
        assertEquals(MediaType.AUDIO, audio.getMediaType());
        assertEquals("audio/mp4", audio.getMimeType());

        File clip = write("clip", MP4);
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        Media video = detect(clip, null);
        assertEquals(MediaType.VIDEO, video.getMediaType());
        assertEquals("video/mp4", video.getMimeType());

        // The container check ignores case ("video/MP4" counts) but needs an exact type, so
        // "video/mp4v" does not.
        assertTrue(processor.isContainerMedia("video/MP4"));
        assertFalse(processor.isContainerMedia("video/mp4v"));
    }

    @Test
    public void aKnownTypeKeepsItsFamilyOrGetsItsDefault() throws Exception {
        // With AUDIO already set, MP4 content keeps the audio family as audio/mp4 and also records
        // it under MIME_TYPE in the metadata.
        Media audio = detect(write("rec", MP4), MediaType.AUDIO);
        assertEquals(MediaType.AUDIO, audio.getMediaType());
        assertEquals("audio/mp4", audio.getMimeType());
        assertEquals("audio/mp4", audio.getMetadata().get(MetadataKey.MIME_TYPE));

        // Unrecognised bytes with PHOTO already set fall back to that type's default, image/jpeg.
        Media photo = detect(write("shot", new byte[]{1, 2, 3, 4}), MediaType.PHOTO);
        assertEquals("image/jpeg", photo.getMimeType());
    }

    private File write(String name, byte[] bytes) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * A null type means the processor must work the type out from the file alone.
     */
    private Media detect(File file, MediaType type) {
        Media media = new Media();
        media.setFilePath(file.getPath());
        media.setMediaType(type);
        processor.process(media);
        return media;
    }
}
