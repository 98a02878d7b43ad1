/*
 * Enriches audio and video media from two Android sources. MediaExtractor supplies the format of
 * each track; these are read once, up front, and the extractor is released straight away.
 * MediaMetadataRetriever supplies container-level values such as date, duration and bit rate. For
 * playable types, process reads the common values first, then the audio-track fields, then the
 * video-track fields. Last, it fills in from the retriever any video size or frame rate the track
 * format did not provide. Runtime failures in the main pass are logged and end it early; the
 * retriever is released in a finally block.
 */
package com.zalvidor.psx.capture.core.ingestor;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.Metadata;
import com.zalvidor.psx.capture.data.model.MetadataKey;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayableMediaMetadataExtractionProcessor implements MediaProcessor {

    private static final Logger LOGGER
            = LoggerFactory.getLogger(PlayableMediaMetadataExtractionProcessor.class);

    @Override
    public void process(Media media) {
        // Non-playable types return before any file is opened.
        if (!media.getMediaType().isPlayable()) {
            return;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Metadata metadata = media.getMetadata();

        // A null result means the extractor could not open the file. That skips every track-based
        // step but still lets the retriever steps run.
        MediaFormat[] tracks = getTrackInfo(media);

        // Any RuntimeException here ends the pass, for example setDataSource rejecting the path.
        // Values already put stay in the metadata.
        try {
            retriever.setDataSource(media.getFilePath());
            if (media.isImported()) {
                processCreatedDate(media, metadata, retriever);
            }
            processCommonPlayableMetadata(media, metadata, retriever);

            if (tracks != null) {
                MediaFormat audioTrack = getAudioTrack(tracks);
                if (audioTrack != null) {
                    processAudioMetadata(metadata, audioTrack);
                }

                MediaFormat videoTrack = getVideoTrack(tracks);
                if (videoTrack != null) {
                    processVideoMetadata(metadata, videoTrack);
                    // The fallback runs only when a video track exists, and it runs after the
                    // track values, so it fills only the keys those values left unset.
                    processVideoFallbackMetadata(metadata, retriever);
                }
            }

        } catch (RuntimeException e) {
            LOGGER.warn("Exception while processing media {}", media, e);
        } finally {
            // release has its own try, so a failure there is logged and not thrown out of process.
            try {
                retriever.release();
            } catch (Exception ex) {
                LOGGER.error("Metadata Retriever failed to release: {}", ex.getMessage());
            }
        }
    }

    /**
     * Same cutoff as for photos: only a date with a positive epoch time becomes the import created
     * date.
     */
    private void processCreatedDate(Media media, Metadata metadata,
            MediaMetadataRetriever retriever) {
        Date dateTime = getDateFromMediaMetadata(retriever,
                MediaMetadataRetriever.METADATA_KEY_DATE);

        if (dateTime != null && dateTime.getTime() > 0) {
            metadata.put(MetadataKey.IMPORT_CREATED_DATE, dateTime);
        }
    }

    private void processCommonPlayableMetadata(Media media, Metadata metadata,
            MediaMetadataRetriever retriever) {
        // The bit rate is stored as the raw string, which is null when the container reports none.
        String bitRateStr = retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        metadata.put(MetadataKey.MEDIA_BIT_RATE, bitRateStr);

        String durationStr = retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        // The duration in milliseconds goes both onto the media and into the metadata; "12500"
        // gives 12500 ms. Non-numeric text is logged and leaves both unset.
        if (!TextUtils.isEmpty(durationStr)) {
            try {
                long duration = Long.parseLong(durationStr);
                media.setDuration(duration);
                metadata.put(MetadataKey.MEDIA_DURATION_MS, duration);
            } catch (NumberFormatException e) {
                LOGGER.warn("Got malformed duration from metadata.", e);
            }
        }
    }

    /**
     * Returns the first track whose MIME type starts with "video", such as "video/avc", or null if
     * there is none.
     */
    private MediaFormat getVideoTrack(MediaFormat[] tracks) {
        for (MediaFormat format : tracks) {
            if (format.getString(MediaFormat.KEY_MIME).startsWith("video")) {
                return format;
            }
        }
        return null;
    }

    /**
     * The track duration is in microseconds, unlike the container duration, which is in
     * milliseconds. Width and height are read without a containsKey check. getInteger throws for a
     * missing key, and the catch then skips every later field in this method, including frame rate
     * and bit rate.
     */
    private void processVideoMetadata(Metadata metadata, MediaFormat track) {
        try {
            if (track.containsKey(MediaFormat.KEY_DURATION)) {
                metadata.put(MetadataKey.VIDEO_DURATION_MICROSECONDS,
                        track.getLong(MediaFormat.KEY_DURATION));
            }

            int width = track.getInteger(MediaFormat.KEY_WIDTH);
            int height = track.getInteger(MediaFormat.KEY_HEIGHT);

            if (width > 0 && height > 0) {
                metadata.put(MetadataKey.VIDEO_PIXEL_WIDTH, width);
                metadata.put(MetadataKey.VIDEO_PIXEL_HEIGHT, height);
            }

            // The capture rate is preferred over the frame rate. getInteger throws if either value
            // is stored as a float, and the catch then ends this method.
            if (track.containsKey(MediaFormat.KEY_CAPTURE_RATE)) {
                metadata.put(MetadataKey.VIDEO_FRAME_RATE,
                        track.getInteger(MediaFormat.KEY_CAPTURE_RATE));
            } else if (track.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                metadata.put(MetadataKey.VIDEO_FRAME_RATE,
                        track.getInteger(MediaFormat.KEY_FRAME_RATE));
            }

            if (track.containsKey(MediaFormat.KEY_BIT_RATE)) {
                metadata.put(MetadataKey.VIDEO_BIT_RATE,
                        track.getInteger(MediaFormat.KEY_BIT_RATE));
            }
        } catch (RuntimeException e) {
            LOGGER.warn("Failed to process video track data.", e);
        }
    }

    /**
     * Only fills keys that the track format left unset. The height key stands in for both
     * dimensions, since width and height are only ever put together.
     */
    private void processVideoFallbackMetadata(Metadata metadata, MediaMetadataRetriever retriever) {
        try {
            if (!metadata.containsKey(MetadataKey.VIDEO_FRAME_RATE)) {
                String frameRate = retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
                // Unlike the track value, this is stored as the raw string, and it can be null.
                metadata.put(MetadataKey.VIDEO_FRAME_RATE, frameRate);
            }

            if (!metadata.containsKey(MetadataKey.VIDEO_PIXEL_HEIGHT)) {
                String widthStr = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String heightVal = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                // A missing value makes parseInt throw NumberFormatException. The catch logs it
                // and leaves the size unset.
                int width = Integer.parseInt(widthStr);
                int height = Integer.parseInt(heightVal);

                if (width > 0 && height > 0) {
                    metadata.put(MetadataKey.VIDEO_PIXEL_WIDTH, width);
                    metadata.put(MetadataKey.VIDEO_PIXEL_HEIGHT, height);
                }
            }
        } catch (RuntimeException e) {
            LOGGER.warn("Failed to process video fallback data.", e);
        }
    }

    /**
     * Returns the first track whose MIME type starts with "audio", such as "audio/mp4a-latm", or
     * null if there is none.
     */
    private MediaFormat getAudioTrack(MediaFormat[] tracks) {
        for (MediaFormat format : tracks) {
            if (format.getString(MediaFormat.KEY_MIME).startsWith("audio")) {
                return format;
            }
        }
        return null;
    }

    /**
     * Each field is guarded, so an absent key is just skipped. A value of an unexpected type
     * throws, and the catch stops the remaining fields.
     */
    private void processAudioMetadata(Metadata metadata, MediaFormat track) {
        try {
            if (track.containsKey(MediaFormat.KEY_DURATION)) {
                metadata.put(MetadataKey.AUDIO_DURATION_MICROSECONDS,
                        track.getLong(MediaFormat.KEY_DURATION));
            }

            if (track.containsKey(MediaFormat.KEY_BIT_RATE)) {
                metadata.put(MetadataKey.AUDIO_BIT_RATE,
                        track.getInteger(MediaFormat.KEY_BIT_RATE));
            }

            if (track.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                metadata.put(MetadataKey.AUDIO_SAMPLE_RATE,
                        track.getInteger(MediaFormat.KEY_SAMPLE_RATE));
            }

            if (track.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                metadata.put(MetadataKey.AUDIO_CHANNELS,
                        track.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
            }
        } catch (RuntimeException e) {
            LOGGER.warn("Failed to process video track data.", e);
        }
    }

    /**
     * Returns one format per track in extractor order, or null if the file cannot be opened. The
     * finally block releases the extractor whether the method returns or throws.
     */
    private MediaFormat[] getTrackInfo(Media media) {
        MediaExtractor extractor = new MediaExtractor();

        try {
            extractor.setDataSource(media.getFilePath());
            int trackCount = extractor.getTrackCount();

            // Zero tracks give an empty array, so both track lookups return null and no track or
            // fallback step runs.
            MediaFormat[] formats = new MediaFormat[trackCount];

            for (int i = 0; i < trackCount; i++) {
                formats[i] = extractor.getTrackFormat(i);
            }

            return formats;
        } catch (IOException e) {
            LOGGER.error("Failed to open media to analyse tracks.", e);
            return null;
        } finally {
            extractor.release();
        }
    }

    private Date getDateFromMediaMetadata(MediaMetadataRetriever retriever, int key) {
        return stringToDate(retriever.extractMetadata(key));
    }

    /**
     * Tries the compact pattern first, with a literal T between date and time, and then a
     * year-month-day pattern separated by spaces. Returns null for empty input or when both fail.
     * Text after the matched part, such as a fractional second or a zone suffix, is ignored, and
     * both patterns read in the default time zone.
     */
    private static Date stringToDate(String dateString) {

        if (!TextUtils.isEmpty(dateString)) {

            try {
                return new SimpleDateFormat("yyyyMMdd'T'HHmmss").parse(dateString);

            } catch (Exception e) {
                try {
                    return new SimpleDateFormat("yyyy MM dd").parse(dateString);

                } catch (Exception ee) {
                    LOGGER.warn("Failed to parse date string", ee);
                }
            }
        }

        return null;
    }
}
