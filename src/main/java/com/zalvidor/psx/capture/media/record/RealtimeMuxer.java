package com.zalvidor.psx.capture.media.record;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Pair;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Queue;

/**
 * RealtimeMuxer receives and muxes a stream of buffers in order to create a valid muxed
 * file with no time delay. In order to do this, RealtimeMuxer only ever receives output
 * buffers as they're generated meaning it filters out the MediaFormat information.
 *
 * Once all expected media streams have provided MediaFormat objects, RealtimeMuxer starts a
 * MediaMuxer. Prior to that point output buffers are saved in memory in the order
 * encountered. Once there is a match in MediaCodec -> MediaFormat, the MediaCodec source
 * and MediaMuxer destination are set up. All buffers in the cache are passed over to the
 * MediaMuxer and buffers are passed directly to the muxer from this point onwards.
 *
 * Only video (AVC) and audio (AAC) tracks are flushed from the cache.
 */
public final class RealtimeMuxer {

    /**
     * Keyed by source codec; a track is added the first time that codec delivers a buffer.
     */
    private final HashMap<MediaCodec, Track> mTrackMap = new HashMap<>();
    private final MediaMuxer mMuxer;
    private final int mExpectedTrackCount;

    public RealtimeMuxer(String outputPath, int orientation, int expectedTrackCount)
        throws IOException
    {
        mExpectedTrackCount = expectedTrackCount;
        mMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        try {
            // MediaMuxer only accepts 0, 90, 180 or 270, so any other value falls back to 0.
            mMuxer.setOrientationHint(orientation);
        } catch (IllegalArgumentException e) {
            mMuxer.setOrientationHint(0);
        }
    }

    public void stop() throws IllegalStateException {
        try {
            if(!mTrackMap.isEmpty()) {
                // Write an empty sample into track 0 before stopping the muxer.
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

                // Trim all flags but MediaCodec.BUFFER_FLAG_END_OF_STREAM
                bufferInfo.flags &= MediaCodec.BUFFER_FLAG_END_OF_STREAM;

                mMuxer.writeSampleData(
                        0,
                        ByteBuffer.allocate(0),
                        bufferInfo
                );
            }

            try {
                // MediaMuxer throws here if it was never started, meaning not every expected track
                // arrived.
                mMuxer.stop();
            } catch (IllegalStateException e) {
                throw new IllegalStateException(
                        "Stopped a mux which hadn't yet started being written.",
                        e
                );
            }
        } finally {
            mMuxer.release();
        }
    }

    /**
     * Writes a buffer as it is generated. Until every expected track has been seen, buffers
     * are cached in memory; once the last track arrives the cache is flushed to the muxer
     * and later buffers are muxed directly via {@link EncodeCacheMuxer#muxBuffer}.
     *
     * @param mediaCodec - source codec whose track the buffer belongs to
     * @param buffer - to write
     * @param bufferInfo - describing the buffer
     */
    public synchronized void write(
        MediaCodec mediaCodec,
        ByteBuffer buffer,
        MediaCodec.BufferInfo bufferInfo) throws IllegalStateException
    {
        if (mTrackMap.size() >= mExpectedTrackCount) {
             // All the tracks are laid out, the cache has been flushed to the muxer, write directly
            writeToMuxer(mediaCodec, buffer, bufferInfo);

        } else {
            // Still waiting for full complement of tracks, cache the data
            writeToCache(mediaCodec, buffer, bufferInfo);

            // Check if we've got all the tracks yet
            if (mTrackMap.size() >= mExpectedTrackCount) {
                flushCacheToMuxer();
            }
        }
    }

    private void writeToMuxer(
            MediaCodec mediaCodec,
            ByteBuffer buffer,
            MediaCodec.BufferInfo bufferInfo) throws IllegalStateException
    {
        Track track = mTrackMap.get(mediaCodec);

        if(track == null) {
            // MediaMuxer cannot add tracks after start, so a codec first seen after the flush has
            // no track.
            throw new IllegalStateException(
                "Tried to write a buffer to a MediaMuxer with no corresponding track."
            );
        }

        EncodeCacheMuxer.muxBuffer(
                bufferInfo,
                buffer,
                track.mFormat,
                mMuxer,
                track.mTrack
        );
    }

    private void writeToCache(
            MediaCodec mediaCodec,
            ByteBuffer buffer,
            MediaCodec.BufferInfo bufferInfo)
    {
        Track track = mTrackMap.get(mediaCodec);

        if(track == null) {
            // Create new track with the MediaFormat from this codec.
            MediaFormat format = mediaCodec.getOutputFormat();
            // Tracks can only be added before mMuxer.start(), which is why this happens only while
            // caching.
            track = new Track(mMuxer.addTrack(format), format);

            mTrackMap.put(mediaCodec, track);
        }

        // Copy the buffer for the MediaCodec as the pool of buffers are recycled. This buffer
        // needs to be consistent until it is dumped to the muxer.
        ByteBuffer bufferCopy = ByteBuffer.allocate(buffer.capacity());
        bufferCopy.put((ByteBuffer) buffer.duplicate().rewind());

        // Record the buffer + buffer info into the cache.
        track.cache.add(new Pair<>(
                bufferInfo,
                bufferCopy
        ));

    }

    /**
     * Starts the muxer only after every expected track is added. Only AVC and AAC caches are
     * flushed; buffers from any other mime stay cached.
     */
    private void flushCacheToMuxer() {
        // Need to flush cache to muxer in a stream alike video-audio pattern
        mMuxer.start();

        Track video = findTrack(MediaFormat.MIMETYPE_VIDEO_AVC);
        Track audio = findTrack(MediaFormat.MIMETYPE_AUDIO_AAC);

        // Currently hard-coded to just video-then-audio.
        flushTrack(video);
        flushTrack(audio);
    }

    /**
     * Returns the first track with this mime, or null if none.
     */
    private Track findTrack(String mime) {
        for(Track track : mTrackMap.values()) {
            if(track.mFormat.getString(MediaFormat.KEY_MIME).equals(mime)) {
                return track;
            }
        }

        return null;
    }

    private void flushTrack(Track track) {
        if(track == null) {
            return;
        }

        while(!track.cache.isEmpty()) {
            Pair<MediaCodec.BufferInfo, ByteBuffer> pair = track.cache.remove();

            EncodeCacheMuxer.muxBuffer(
                    pair.first,
                    pair.second,
                    track.mFormat,
                    mMuxer,
                    track.mTrack
            );
        }
    }

    static class Track {
        final Queue<Pair<MediaCodec.BufferInfo, ByteBuffer>> cache = new ArrayDeque<>();
        /**
         * Track index returned by MediaMuxer.addTrack.
         */
        final int mTrack;
        final MediaFormat mFormat;

        Track(int track, MediaFormat format) {
            mTrack = track;
            mFormat = format;
        }
    }
}
