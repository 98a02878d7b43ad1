package com.zalvidor.psx.capture.media.record;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Pair;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a cache file laid out as the capture time (long), the orientation (int) and a
 * MediaFormatSerializer. After that come repeated BufferInfoSerializer records, each followed by
 * size raw bytes.
 */
public class EncodeCacheReader {

	private static final Logger LOGGER = LoggerFactory.getLogger(EncodeCacheReader.class);

	private final ObjectInputStream mObjectStream;
	private final FileInputStream mFileStream;
	private final MediaFormat mFormat;
	private final long mCaptureTime;
	private final int mOrientation;
	private boolean mIsFinished = false;

	private boolean normaliseWithNextBuffer = false;
	/**
	 * Long.MAX_VALUE means no base time has been found yet.
	 */
	private long baseTimeStamp = Long.MAX_VALUE;


	public EncodeCacheReader(final String path) throws IOException, ClassNotFoundException {
		this.mFileStream = new FileInputStream(path);
		try {
			this.mObjectStream = new ObjectInputStream(this.mFileStream);
			this.mCaptureTime = this.mObjectStream.readLong();
			this.mOrientation = this.mObjectStream.readInt();
			this.mFormat = ((MediaFormatSerializer) this.mObjectStream.readObject()).get();
		} catch (final IOException | ClassNotFoundException | RuntimeException e) {
			try {
				this.mFileStream.close();
			} catch (final IOException closeError) {
				LOGGER.error("Failed to close stream.", closeError);
			}
			throw e;
		}
	}

	public void close() {
		try {
			this.mObjectStream.close();
		} catch (final IOException e) {
			LOGGER.error("Failed to close stream.", e);
		}
		try {
			this.mFileStream.close();
		} catch (final IOException e) {
			LOGGER.error("Failed to close stream.", e);
		}
	}

	public long getCaptureTime() {
		return this.mCaptureTime;
	}

	public int getOrientation() {
		return this.mOrientation;
	}

	/**
	 * Reads the next buffer from the file stream and writes it to the given muxer.
	 *
	 * @param muxer - internal use by {@link EncodeCacheMuxer} only.
	 * @param index  - internal use by {@link EncodeCacheMuxer} only.
	 *
	 * @return True once the end of the cache has been reached, otherwise false.
	 */
	public boolean muxData(final MediaMuxer muxer, final int index) throws IOException, ClassNotFoundException {
		if (!isFinished()) {
			final Pair<MediaCodec.BufferInfo, byte[]> buffer;
			try {
				buffer = readBuffer();
			} catch (final EOFException | StreamCorruptedException e) {
				// A recording that was cut off ends inside its last record, which is dropped.
				this.mIsFinished = true;
				return true;
			}

			if (isFinished()) {
				// On the last buffer keep only the end-of-stream flag, zeroing all other bits.
				buffer.first.flags &= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
			}

			EncodeCacheMuxer.muxBuffer(buffer.first, ByteBuffer.wrap(buffer.second), this.mFormat, muxer, index);
		}
		return isFinished();
	}

	public Pair<MediaCodec.BufferInfo, byte[]> readBuffer() throws IOException, ClassNotFoundException {
		final MediaCodec.BufferInfo bufferInfo = ((BufferInfoSerializer) this.mObjectStream.readObject()).get();
		if (this.mFormat.getString(MediaFormat.KEY_MIME).equals(MediaFormat.MIMETYPE_AUDIO_AAC)) {
			repairTimestamp(bufferInfo);
		}

		final int bufferSize = bufferInfo.size;
		final byte[] rawArray = new byte[bufferSize];

		long byteSize = 0;
		// Partial reads repeat until size bytes have arrived or the stream ends. A -1 marks the
		// reader finished.
		for (int i = 0; (i < bufferSize) && (byteSize != -1); i += byteSize) {
			byteSize = this.mObjectStream.read(rawArray, i, bufferSize - i);
		}

		this.mIsFinished = byteSize == -1;

		return new Pair<>(bufferInfo, rawArray);
	}

	MediaFormat getMediaFormat() {
		return this.mFormat;
	}

	private boolean isFinished() throws IOException {

		// The reader is finished once the file channel reaches the end of the file or a read hits
		// end of stream.
		return ((this.mFileStream.getChannel().size() - this.mFileStream.getChannel().position()) <= 0) || this.mIsFinished;
	}

	long getSize() throws IOException {
		return this.mFileStream.getChannel().size();
	}

	long getPosition() throws IOException {
		return this.mFileStream.getChannel().position();
	}


	private void repairTimestamp(final MediaCodec.BufferInfo bufferInfo) {
		LOGGER.debug("Read Timestamp: {}", bufferInfo.presentationTimeUs);


		// While no base is set, each zero timestamp arms a check on the next buffer only. If no
		// zero timestamp appears, no buffer is shifted.
		if (this.baseTimeStamp == Long.MAX_VALUE) {
			if (bufferInfo.presentationTimeUs == 0) {
				this.normaliseWithNextBuffer = true;
				LOGGER.warn("Identified invalid timestamp in cache, attempting normalization.");
			} else if (this.normaliseWithNextBuffer) {
				// A zero timestamp was followed by this buffer; if its time is more than ten
				// frame durations, treat it as the base time and normalise from here on.
				final long startTimestamp = 0;
				final long aacFrameDurationUs = calculateDuration(bufferInfo);

				// At 24000 Hz one frame lasts 1024 × 1000000 / 24000 = 42666 µs. The buffer must
				// therefore be past 426660 µs to become the base.
				if (bufferInfo.presentationTimeUs > (10L * aacFrameDurationUs)) {
					this.baseTimeStamp = bufferInfo.presentationTimeUs;
					bufferInfo.presentationTimeUs = startTimestamp;
					LOGGER.debug("Offset calculated to {}", this.baseTimeStamp);
				}
				this.normaliseWithNextBuffer = false;
			}
		} else {
			// Every later buffer is shifted by the same base, so the zero buffer and the base
			// buffer both sit at time 0.
			bufferInfo.presentationTimeUs -= this.baseTimeStamp;
			LOGGER.debug("Adjusted buffer time to {}", bufferInfo.presentationTimeUs);
		}
	}

	// Duration in microseconds of one AAC frame.
	private long calculateDuration(final MediaCodec.BufferInfo info) {
		final long aacFrameSamples = 1024;
		final int sampleRate = this.mFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		// A zero duration makes any positive timestamp that follows a zero one become the base.
		if (sampleRate <= 0) {
			return 0;
		}
		return (aacFrameSamples * 1000000L) / sampleRate;
	}
}
