package com.zalvidor.psx.capture.media.record;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instance of AudioEncodeCacheWriter that is capable of gracefully handling end of stream
 * notifications to produce output for recorded audio. On stop it sends an end of stream
 * input buffer and waits for the matching end of stream output before tearing down.
 *
 */
public class GracefulStoppingAudioEncodeCacheWriter extends AudioEncodeCacheWriter {
    /**
     * Stop blocks until the encoder has produced its end of stream output, so the last encoded
     * audio is written before teardown.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(
            GracefulStoppingAudioEncodeCacheWriter.class
    );

    private boolean gracefulStopRequested = false;
    private final Object gracefulStopCondition = new Object();
    private boolean endOfInputStreamSent = false;
    private boolean endOfOutputStreamReceived = false;

    /**
     * Behaves like {@link AudioEncodeCacheWriter} but provides an additional facility for handling
     * the end of an audio stream. See {@link #stop()} for details.
     */
    GracefulStoppingAudioEncodeCacheWriter(
        AudioRecord audioRecord,
        MediaFormat initialFormat,
        String absolutePath,
        long captureTime,
        RealtimeMuxer muxer) throws IOException
    {
        super(audioRecord, initialFormat, absolutePath, captureTime, muxer);
    }

    @Override
    public void stop() throws InterruptedException, IOException {
        //  The pattern: set gracefulStopRequested = true (for the next time onInputBufferAvailable
        //               is called) then wait for onOutputBufferAvailable (a different thread) to
        //               receive the end of stream buffer and notify via
        //               gracefulStopCondition.notifyAll() before tearing down the encoder.
        //
        //  Once the stop is requested, the next available input buffer is queued with the
        //  end of stream flag instead of audio data, and the encoder keeps running until
        //  onOutputBufferAvailable sees bufferinfo.flags & BUFFER_FLAG_END_OF_STREAM set.
        synchronized (this) {
            // Set under the same lock that guards onInputBufferAvailable, so the callback thread
            // sees the change.
            gracefulStopRequested = true;
        }

        synchronized (gracefulStopCondition) {
            // Woken by onOutputBufferAvailable once the end of stream buffer has been written. The
            // encoder is only torn down after that.
            while (!endOfOutputStreamReceived) {
                gracefulStopCondition.wait();
            }
            super.stop();
        }
    }

    @Override
    public synchronized void onInputBufferAvailable(MediaCodec codec, int index) {
        if(gracefulStopRequested) {
            handleInputBufferAvailableWhenStopRequested(codec, index);
        } else {
            super.onInputBufferAvailable(codec, index);
        }
    }

    /**
     * Queues one empty end of stream buffer with its timestamp in microseconds. Later input
     * buffers are neither filled nor queued.
     */
    protected void handleInputBufferAvailableWhenStopRequested(MediaCodec codec, int index) {
        // Important to note that we do not serve the input buffer to the AudioRecord.
        if(!endOfInputStreamSent) {

            // Queue a BUFFER_FLAG_END_OF_STREAM = 4 flag in the input stream.
            codec.queueInputBuffer(
                    index,
                    0,
                    0,
                    System.nanoTime() / 1000L,
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM
            );

            endOfInputStreamSent = true;
        }
    }

    @Override
    public synchronized void onOutputBufferAvailable(
        MediaCodec mediaCodec,
        int index,
        MediaCodec.BufferInfo info)
    {
        // Written and released first; info is still read afterwards for its flags.
        super.onOutputBufferAvailable(mediaCodec, index, info);

        if((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            synchronized (gracefulStopCondition) {
                LOGGER.debug(
                        "Output buffer end of stream, stopRequested={}",
                        gracefulStopRequested
                );

                endOfOutputStreamReceived = true;
                gracefulStopCondition.notifyAll();
            }
        }
    }
}
