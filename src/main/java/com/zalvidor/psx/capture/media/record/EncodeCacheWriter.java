package com.zalvidor.psx.capture.media.record;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract asynchronous encoding writer with callbacks to handle writing MediaCodec
 * output buffers to disk. For decoding for playback they need to be muxed into MP4
 * format with the appropriate media format settings for reconstruction.
 *
 */
abstract class EncodeCacheWriter extends MediaCodec.Callback {
    private static final Logger LOGGER = LoggerFactory.getLogger(EncodeCacheWriter.class);

    // Records the first timestamp presented to the stream so it can be normalised to zero.
    private long baseTimeStamp = Long.MAX_VALUE;

    // Rejects any frames with a timestamp lower than the previously processed frame.
    private long lastTime = 0;

    private final HandlerThread handlerThread;
    private final MediaCodec codec;
    private final FileOutputStream fileOutputStream;
    private final ObjectOutputStream objectOutputStream;
    private final RealtimeMuxer muxer;
    private MediaFormat format;

    /**
     * Construct an {@link EncodeCacheWriter} with full implementation. Call {@link #start()}
     * once sub-class is fully initialized and ready to process buffers.
     *
     * @param initialMediaFormat format to use when configuring a {@link MediaCodec} encoder
     * @param path where to write the resulting video data
     * @param captureTime capture time of the first frame expected
     * @param orientation to write into the cache file header
     * @param muxer optional muxer that also receives every written buffer
     * @throws IOException if unable to open or create file
     * @throws IllegalArgumentException if bad orientation
     */
    protected EncodeCacheWriter(
        MediaFormat initialMediaFormat,
        final String path,
        final long captureTime,
        final int orientation,
        RealtimeMuxer muxer) throws IOException, IllegalArgumentException
    {
        // Accepts multiples of 90 from -270 to 270, e.g. 180 or -90; rejects 45 and 360.
        if (orientation % 90 != 0 || Math.abs(orientation) > 270) {
            throw new IllegalArgumentException("The specified orientation is not supported.");
        }

        // Create a background handler to return callbacks from.
        handlerThread = new HandlerThread("EncodeCacheWriter");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());

        codec = MediaCodec.createEncoderByType(
                initialMediaFormat.getString(MediaFormat.KEY_MIME)
        );

        // The callback must be set before configure for the codec to run in asynchronous mode.
        codec.setCallback(this, handler);
        codec.configure(initialMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        fileOutputStream = new FileOutputStream(path);
        objectOutputStream = new ObjectOutputStream(fileOutputStream);
        this.muxer = muxer;

        // Posted before start() is possible, so the capture time and orientation always lead the
        // file, ahead of the format and samples.
        handler.post(() -> {
            try {
                objectOutputStream.writeLong(captureTime);
                objectOutputStream.writeInt(orientation);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Each sample goes to the cache file and then, if present, to the muxer. Samples older than
     * the last accepted one are dropped; equal timestamps are kept.
     */
    @Override
    public void onOutputBufferAvailable(MediaCodec mediaCodec, int index, MediaCodec.BufferInfo info) {
        ByteBuffer buffer = mediaCodec.getOutputBuffer(index);

        try {
            checkMediaFormat();
            normaliseTimestamp(info);

            if(lastTime > info.presentationTimeUs) {
                LOGGER.warn("Out of order timestamp, ignoring");
            } else {
                writeBuffer(info, buffer);
                if(muxer != null)
                    muxer.write(mediaCodec, buffer, info);
                lastTime = info.presentationTimeUs;
            }

        } catch(IOException e) {
            throw new IllegalStateException(e);
        } finally {
            // Always hand the buffer back, even when writing fails, or the codec runs out of
            // output buffers and stalls.
            mediaCodec.releaseOutputBuffer(index, false);
        }
    }

    @Override
    public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
        LOGGER.error(e.getMessage(), e);
    }

    /**
     * The first change is accepted silently because the format is read from the codec when the
     * first output buffer arrives. Any later change would not match the format already written to
     * the file.
     */
    @Override
    public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
        if(format != null) {
            // Sanity check.
            throw new UnsupportedOperationException("Output format should not change.");
        }
    }

    /**
     * Start the encoder/writer pipeline. Child implementations
     * should have finished their initialisation routines before
     * this method is called.
     */
    public void start() {
        codec.start();
    }

    /**
     * Stop the encoding pipeline and writing to the cache stream.
     */
    public void stop() throws InterruptedException, IOException{
        // The handler thread is stopped and joined first, so no callback can write while the
        // streams close.
        try {
            handlerThread.quit();
            handlerThread.join();
            codec.stop();
            objectOutputStream.close();
            fileOutputStream.close();
        } finally {
            // Runs even if stopping or closing throws, so the codec is always freed.
            codec.release();
        }
    }

    /**
     * Access the underlying {@link MediaCodec} - for child implementations.
     */
    protected MediaCodec getCodec() {
        return codec;
    }


    /**
     * The first positive timestamp becomes zero. For example, 5000000 becomes 0 and 5033333
     * becomes 33333. Buffers before that point keep their raw timestamps.
     */
    private void normaliseTimestamp(MediaCodec.BufferInfo info) {
        // Record the first timestamp on this data queue, then set it as zero going
        // forward.
        if(baseTimeStamp == Long.MAX_VALUE && info.presentationTimeUs > 0) {
            baseTimeStamp = info.presentationTimeUs;
        }
        if(baseTimeStamp != Long.MAX_VALUE) {
            info.presentationTimeUs -= baseTimeStamp;
        }
    }

    /**
     * Writes the format once, just ahead of the first sample, so the file reads as: capture time,
     * orientation, format, then samples.
     */
    private void checkMediaFormat() throws IllegalStateException {
        try {
            if (format == null) {
                format = codec.getOutputFormat();

                // Only needs to be written once at the start of the file.
                objectOutputStream.writeObject(new MediaFormatSerializer(format));
            }
        } catch(IOException e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }
    }

    private void writeBuffer(MediaCodec.BufferInfo info, ByteBuffer buffer) throws IOException {
        // Each sample is written as its serialized buffer info followed by the raw bytes.
        BufferInfoSerializer serializer = new BufferInfoSerializer(info);
        byte[] content = new byte[buffer.limit()];

        buffer.get(content);

        objectOutputStream.writeObject(serializer);
        objectOutputStream.write(content);
    }
}
