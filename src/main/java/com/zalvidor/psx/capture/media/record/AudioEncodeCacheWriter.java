/*
 * Feeds microphone PCM from an AudioRecord into the encoder held by EncodeCacheWriter and can also
 * copy the same samples to a SampleSink. Each time the codec offers an input buffer, up to 2048
 * bytes of whole frames are read into a direct staging buffer. They are then copied into the codec
 * buffer, queued with a system-clock timestamp and handed to the sink as 16-bit samples. start
 * begins recording after the superclass starts; stop stops the superclass, then the recording,
 * flushes the sink and releases the AudioRecord even on failure.
 */
package com.zalvidor.psx.capture.media.record;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.zalvidor.psx.capture.media.audio.SampleSink;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioEncodeCacheWriter extends EncodeCacheWriter {
	private static final Logger LOGGER = LoggerFactory.getLogger(AudioEncodeCacheWriter.class);

	private final AudioRecord				audioRecord;
	private final int 						channelCount;
	private final ByteBuffer				buffer;
	private SampleSink						sampleSink;

	AudioEncodeCacheWriter(final AudioRecord audioRecord,
						   final MediaFormat initialFormat,
						   final String path,
						   final long captureTime,
						   final RealtimeMuxer muxer)
			throws IOException {
		super(initialFormat, path, captureTime, 0, muxer);
		channelCount = getCodec().getInputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);

		// Each read is capped at 2048 bytes, and little-endian order makes getShort decode the
		// 16-bit PCM samples in that byte order.
		buffer = ByteBuffer.allocateDirect(2 * 1024);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		this.audioRecord = audioRecord;
	}

	@Override
	public void start() {
		super.start();
		this.audioRecord.startRecording();
	}

	@Override
	public void stop() throws InterruptedException, IOException {
		try {
			super.stop();
			this.audioRecord.stop();
			if (this.sampleSink != null) {
				this.sampleSink.flush();
			}
		} finally {
			this.audioRecord.release();
		}
	}


	@Override
	public void onInputBufferAvailable(final MediaCodec codec, final int index) {
		if ((this.audioRecord == null)) { return; }

		final ByteBuffer inputBuffer = getCodec().getInputBuffer(index);
		final int offset = inputBuffer.position();


		// Example: the codec offers 4096 bytes, so 2048 are wanted; if only 2047 remained, stereo
		// 4-byte frames would round that down to 2044.
		final int bytesWanted = Math.min(inputBuffer.remaining(), buffer.capacity());
		final int bytesPerFrame = channelCount * (Short.SIZE / Byte.SIZE);
		final int frameAlignedBytesWanted = (bytesWanted / bytesPerFrame) * bytesPerFrame;

		this.buffer.clear();
		final int readBytesCount = this.audioRecord.read(this.buffer, frameAlignedBytesWanted);
		if (readBytesCount < 0) {
			LOGGER.debug("audioRecord.read(...) returned {}", readBytesCount);
			// A failed read still hands the buffer back with zero size so the codec gets its input
			// index back.
			codec.queueInputBuffer(index, offset, 0, System.nanoTime() / 1000, 0);
			return;
		}
		this.buffer.limit(readBytesCount);

		// Presentation time is absolute (based on the system clock), not offset to start at zero.
		final long presentationTimeUsec = System.nanoTime() / 1000;

		// Copying from a duplicate leaves the staging buffer at position 0, so the sink loop below
		// reads the same samples.
		inputBuffer.put(this.buffer.duplicate());

		// The size passed on is the return value of read.
		codec.queueInputBuffer(index, offset, readBytesCount, presentationTimeUsec, 0);

		// Write to the sample sink if it is set, after all other uses of buffer.
		if (this.sampleSink != null) {
			while (this.buffer.hasRemaining() && ((this.buffer.remaining() % (Short.SIZE / Byte.SIZE)) == 0)) {
				final short sample = this.buffer.getShort();
				this.sampleSink.putSample(sample);
			}
		}
	}

	public void setSampleSink(final SampleSink sink) {
		if (sink != null) {
			sink.setMediaFormat(getCodec().getInputFormat());
		}
		this.sampleSink = sink;
	}

}
