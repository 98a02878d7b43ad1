/*
 * Classifies a captured media file by sniffing its contents and then reconciling the result with
 * any media type already set. process defaults a missing type to GENERIC and takes the mime-type
 * from MimeTypeUtil, recording the detected name and description in metadata. It then either
 * forces the top-level type to match a preset AUDIO or VIDEO type, or, for GENERIC media with a
 * container subtype, probes the file with MediaMetadataRetriever and, if that reports nothing,
 * with MediaPlayer tracks. Without a sniffed mime-type, a default is taken from the media type;
 * the final mime-type is stored and, if the media is still GENERIC, its type is derived from the
 * mime prefix.
 */
package com.zalvidor.psx.capture.core.ingestor;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.Metadata;
import com.zalvidor.psx.capture.data.model.MetadataKey;
import com.zalvidor.psx.capture.util.MimeTypeUtil;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Analyses the media to identify the data type and mime-type.
 */
class TypeDetectionProcessor implements MediaProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(TypeDetectionProcessor.class);

    /*
      Container formats that may hold audio and/or video; media detected as one of these
      is analysed further to decide whether it is audio or video.
     */
    private static final String[] KNOWN_CONTAINER_FORMATS = {
            "mpeg", "mp4", "ogg", "3gpp", "3gp2"
    };

    /**
     * Processes a media to identify its data type and fill in MediaType and MimeType properties.
     */
    @Override
    public void process(Media media) {
        // Once defaulted, the media type is not null for the rest of process, so the name() call
        // in the final log line has a value; GENERIC is the only type that later steps reclassify.
        if (media.getMediaType() == null) {
            media.setMediaType(MediaType.GENERIC);
        }

        String mimeString = extractFileTypeData(media);

        // TextUtils.isEmpty treats both null (sniffing failed) and an empty string as undetected.
        if (!TextUtils.isEmpty(mimeString)) {
            // A preset AUDIO or VIDEO type wins over the sniffed prefix; other preset types such
            // as PHOTO pass through overrideMimeType unchanged.
            if (media.getMediaType() != null && MediaType.GENERIC != media.getMediaType()) {
                // override known mime-type
                mimeString = overrideMimeType(media, mimeString);
            } else if (isContainerMedia(mimeString)) {
                // Only GENERIC media reach container probing; for example, a sniffed "video/mp4"
                // on GENERIC media may become "audio/mp4" if the file holds only audio.
                mimeString = processContainerMedia(media, mimeString);
            }
        } else {
            // The type is at least GENERIC here, so GENERIC media with no sniffed mime-type get
            // null from the fallback and stay GENERIC.
            mimeString = getFallbackMimeType(media.getMediaType());
        }

        media.setMimeType(mimeString);

        // Runs last because it reads the final mime-type and only affects media that no earlier
        // step classified.
        updateMediaTypeBasedOnMimeType(media, mimeString);

        LOGGER.debug("Detected MediaType={}, MimeType={} for {}", media.getMediaType().name(), mimeString, media);
    }

    /**
     * Analyses the files contents to establish the file type and store into the metadata.
     *
     * @return the mime-type or null if undetected.
     */
    String extractFileTypeData(Media media) {
        // An IOException from sniffing is logged and swallowed, leaving mimeTypeData null so the
        // caller falls back.
        MimeTypeUtil.MimeTypeData mimeTypeData = null;

        try {
            mimeTypeData = MimeTypeUtil.getMimeTypeFromFile(media.getFilePath());
        } catch (IOException e) {
            LOGGER.error("Failed to analyse file for MimeType.", e);
        }

        // Name and description go into metadata only when detection succeeded; on failure metadata
        // is left untouched.
        if (mimeTypeData != null) {
            Metadata metadata = media.getMetadata();
            metadata.put(MetadataKey.FILE_TYPE_NAME, mimeTypeData.getName());
            metadata.put(MetadataKey.FILE_TYPE_DESCRIPTION, mimeTypeData.getDescription());
            return mimeTypeData.getMimeType();
        }

        return null;
    }

    private String overrideMimeType(Media media, String originalMimeString) {
        String mimeString = originalMimeString;

        // Only the top-level type is replaced and the subtype is kept: for AUDIO media,
        // "video/3gpp" becomes "audio/3gpp". When the prefix already matches, or the type is
        // neither AUDIO nor VIDEO, the input is returned and metadata is not written.
        String[] mimeParts = mimeString.split("/");

        if (media.getMediaType() == MediaType.AUDIO && !mimeParts[0].equals("audio")) {
            mimeParts[0] = "audio";
        }
        else if (media.getMediaType() == MediaType.VIDEO && !mimeParts[0].equals("video")) {
            mimeParts[0] = "video";
        } else {
            return mimeString;
        }

        mimeString = mimeParts[0] + '/' + mimeParts[1];
        LOGGER.debug("Fixed known MimeType from '{}' to '{}'.", originalMimeString, mimeString);

        // register our interpretation
        media.getMetadata().put(MetadataKey.MIME_TYPE, mimeString);
        return mimeString;
    }

    boolean isContainerMedia(String mimeString) {
        // Compares the text after the first slash against the container list, ignoring case, so
        // "video/MP4" counts but "video/quicktime" does not.
        String[] mimeParts = mimeString.split("/");
        for (String fmt : KNOWN_CONTAINER_FORMATS) {
            if (fmt.equalsIgnoreCase(mimeParts[1])) {
                return true;
            }
        }

        return false;
    }

    String processContainerMedia(Media media, String mimeString) {
        /*
         In this case we verified earlier that the media uses unknown or container format.
         So we need to analyse the container to understand how to interpret its data.
         */

        boolean hasAudio = false, hasVideo = false;
        // The retriever is released in the finally block even when probing throws; errors from
        // release are only logged, while exceptions from setDataSource or extractMetadata still
        // reach the caller.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

        try {
            mediaMetadataRetriever.setDataSource(media.getFilePath());

            String hasAudioVal = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            // Only a value of "yes", in any case, counts as present.
            if (hasAudioVal != null && hasAudioVal.equalsIgnoreCase("yes")) {
                hasAudio = true;
            }

            String hasVideoVal = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            if (hasVideoVal != null && hasVideoVal.equalsIgnoreCase("yes")) {
                hasVideo = true;
            }

            // There are three outcomes: either flag set resolves the type from the flags; both
            // keys absent leads to track analysis; any other mix, such as a key returning a value
            // other than yes, leaves the mime-type unchanged and the media GENERIC for the prefix
            // step.
            if (hasAudio || hasVideo) {
                // found audio and/or video keys we can use them
                mimeString = resolveMimeUsingTrackData(media, mimeString, hasAudio, hasVideo);
                LOGGER.debug("Analysed container media using metadata, MediaType={}, MimeType={} for {}",
                        media.getMediaType(), mimeString, media);

            } else if (hasAudioVal == null && hasVideoVal == null) {
                // neither key was available
                LOGGER.debug("Unable to identify media using metadata - analysing tracks for {}", media);

                // analyse tracks using MediaPlayer
                mimeString = processContainerMediaTracks(media, mimeString);
            }

        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                LOGGER.error("MetadataRetriever failed to release: {}", e.getMessage());
            }
        }

        return mimeString;
    }

    String processContainerMediaTracks(Media media, String mimeString) {
        // The player is released in finally; an IOException from opening or preparing is logged
        // and the mime-type is returned as given, so the media stays GENERIC and is classified by
        // prefix later.
        MediaPlayer mediaPlayer = new MediaPlayer();
        boolean hasAudio = false, hasVideo = false;

        try {
            mediaPlayer.setDataSource(media.getFilePath());
            // getTrackInfo needs a prepared player, and prepare runs synchronously on this thread.
            mediaPlayer.prepare();

            // Track types other than audio and video are ignored; a file with neither is still
            // passed to resolveMimeUsingTrackData and treated as video.
            for (MediaPlayer.TrackInfo ti : mediaPlayer.getTrackInfo()) {
                if (MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO == ti.getTrackType()) {
                    hasAudio = true;
                } else if (MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO == ti.getTrackType()) {
                    hasVideo = true;
                }
            }

            mimeString = resolveMimeUsingTrackData(media, mimeString, hasAudio, hasVideo);
            LOGGER.debug("Analysed container media using track data, MediaType={}, MimeType={} for {}",
                    media.getMediaType(), mimeString, media);

        } catch (IOException e) {
            LOGGER.error("Failed to open media to analyse tracks.", e);
        } finally {
            mediaPlayer.release();
        }

        return mimeString;
    }

    /**
     * Audio-only content becomes AUDIO with an "audio/" prefix, and every other combination,
     * including both flags false, becomes VIDEO; for example, "video/ogg" with only an audio track
     * yields "audio/ogg". Setting the type here means the later prefix step leaves it alone.
     */
    private String resolveMimeUsingTrackData(Media media, String mimeString, boolean hasAudio, boolean hasVideo) {
        // resolve the mime-type based on the data found in the container

        String[] mimeParts = mimeString.split("/");

        if (hasAudio && !hasVideo) {
            // it's an audio
            media.setMediaType(MediaType.AUDIO);
            mimeParts[0] = "audio";
        } else {
            // it's a video (or neither type)
            media.setMediaType(MediaType.VIDEO);
            mimeParts[0] = "video";
        }

        return mimeParts[0] + '/' + mimeParts[1];
    }

    private String getFallbackMimeType(MediaType mediaType) {
        // Not null when called from process, which defaults the type first.
        if (mediaType == null) {
            return null;
        }

        String mediaMime;

        // PHOTO and MEDIA_MARK share "image/jpeg"; GENERIC and any other type fall to default and
        // get null.
        switch (mediaType) {
            case PHOTO:
            case MEDIA_MARK:
                mediaMime = "image/jpeg";
                break;
            case VIDEO:
                mediaMime = "video/mp4";
                break;
            case AUDIO:
                mediaMime = "audio/mp4";
                break;
            default:
                mediaMime = null;
                break;
        }

        return mediaMime;
    }

    private void updateMediaTypeBasedOnMimeType(Media media, String mimeString) {
        // Prefixes other than video, image and audio, such as "application/pdf", leave the media
        // GENERIC.
        if (media.getMediaType() == MediaType.GENERIC && mimeString != null) {
            if (mimeString.startsWith("video/")) {
                media.setMediaType(MediaType.VIDEO);
            } else if (mimeString.startsWith("image/")) {
                media.setMediaType(MediaType.PHOTO);
            } else if (mimeString.startsWith("audio/")) {
                media.setMediaType(MediaType.AUDIO);
            }
        }
    }
}
