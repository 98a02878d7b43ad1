/*
 * Rebuilds an MPEG-4 file from a recording's video and audio cache files. runMux opens a reader
 * for each cache file that exists and replaces any old mux file with a new MediaMuxer. It applies
 * the video orientation, warns if the capture times differ, then writes one buffer per track per
 * round until every open reader ends, reporting progress each round. Muxer and readers are always
 * closed, and the mux file is renamed only when the loop completes; cancel stops it at the next
 * check.
 */
package com.zalvidor.psx.capture.media.record;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EncodeCacheMuxer {

	private static final Logger LOGGER = LoggerFactory.getLogger(EncodeCacheMuxer.class);
	private final EncodeCacheFilePaths mPaths;
	private final EncodeCacheMuxListener mListener;
	/**
	 * These sizes feed progress and stay -1 for a missing cache, whose reader is then null, so
	 * they are never divided by.
	 */
	private long mVideoSizeBytes = -1;
	private long mAudioSizeBytes = -1;

	private EncodeCacheReader mVideoReader, mAudioReader;
	private android.media.MediaMuxer mMuxer;
	/**
	 * Volatile, so a cancel from another thread is seen by the mux loop.
	 */
	private volatile boolean mCancelled;

	private static final int BROKEN_SAMPLE_SIZE = 10;

	public EncodeCacheMuxer(final EncodeCacheFilePaths paths, final EncodeCacheMuxListener listener) {
		this.mPaths = paths;
		this.mListener = listener;
	}

	/**
	 * For AAC, a buffer whose limit is not offset plus size is logged with up to
	 * BROKEN_SAMPLE_SIZE leading bytes, and dropped if those bytes are all zero; size 4 checks 4
	 * bytes, size 200 checks 10. Codec-config buffers are never written, and an
	 * IllegalStateException from the muxer is logged, not thrown.
	 */
	static void muxBuffer(final MediaCodec.BufferInfo info, final ByteBuffer bufferOut, final MediaFormat mediaFormat,
						  final MediaMuxer muxer, final int index) {
		final boolean isConfig = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;

		final String mime = mediaFormat.getString(MediaFormat.KEY_MIME);

		if (mime.equals(MediaFormat.MIMETYPE_AUDIO_AAC) && (bufferOut.limit() != (info.offset + info.size))) {
			LOGGER.warn("\n---Buffer Info mismatch---\n" + "Buffer limit:\t" + bufferOut.limit() + "\n" + "BufferInfo offset, size:\t" + info.offset + ", " + info.size + "\n" + "BufferInfo presentationTimeUs, flags:\t" + info.presentationTimeUs + ", " + info.flags + "\n");
			final byte[] sample = new byte[(info.size < BROKEN_SAMPLE_SIZE) ? info.size : BROKEN_SAMPLE_SIZE];
			bufferOut.position(info.offset);
			bufferOut.get(sample);
			LOGGER.warn("Data Sample: {}", Arrays.toString(sample));

			if (isSampleAllZeros(sample)) {
				return;
			}
		}

		if (!isConfig) {
			try {
				muxer.writeSampleData(index, bufferOut, info);
			} catch (final IllegalStateException e) {
				LOGGER.error("write Sample Error: {}", mime, e);
			}
		}
	}

	private static boolean isSampleAllZeros(final byte[] sample) {
		for (byte value : sample) {
			if (value != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only valid after runMux has opened a video reader.
	 */
	public long getCaptureTime() {
		return this.mVideoReader.getCaptureTime();
	}

	public boolean runMux() throws IOException, ClassNotFoundException, IllegalStateException {
		boolean result = false;
		try {
			beginMux();
			setMuxOrientation();
			checkCaptureTimes();
			result = muxFrames();
		} finally {
			close();
		}

		// The rename happens after close, once stop has completed the mux file.
		if (result) {
			this.mPaths.finaliseMux();
		}
		return result;
	}

	public void cancel() {
		this.mCancelled = true;
	}

	private void beginMux() throws IOException, ClassNotFoundException {
		if (new File(this.mPaths.mVideoCacheFilePath).exists()) {
			this.mVideoReader = new EncodeCacheReader(this.mPaths.mVideoCacheFilePath);
			this.mVideoSizeBytes = this.mVideoReader.getSize();
		}

		if (new File(this.mPaths.mAudioCacheFilePath).exists()) {
			this.mAudioReader = new EncodeCacheReader(this.mPaths.mAudioCacheFilePath);
			this.mAudioSizeBytes = this.mAudioReader.getSize();
		}


		new File(this.mPaths.mMuxFilePath).delete();

		this.mMuxer = new MediaMuxer(this.mPaths.mMuxFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
	}

	private void checkProgress() throws IOException {
		// The percentage is computed in long before dividing: position 512000 of 1024000 gives 50.
		// A missing track counts as 100.
		final int completedVideo = 0 + ((this.mVideoReader != null) ? (int) ((this.mVideoReader.getPosition() * 100) / this.mVideoSizeBytes) : 100);

		final int completedAudio = 0 + ((this.mAudioReader != null) ? (int) ((this.mAudioReader.getPosition() * 100) / this.mAudioSizeBytes) : 100);

		if (this.mListener != null) {
			this.mListener.onEncodeCacheUpdate(this.mPaths, completedVideo, completedAudio);
		}
	}

	private void setMuxOrientation() {
		if (this.mVideoReader != null) {
			try {
				this.mMuxer.setOrientationHint(this.mVideoReader.getOrientation());
			} catch (final IllegalArgumentException e) {
				// setOrientationHint rejects angles other than 0, 90, 180 and 270, so any other
				// stored value falls back to 0.
				this.mMuxer.setOrientationHint(0);
			}
		}
	}

	private void checkCaptureTimes() {
		final long videoCaptureTime = (this.mVideoReader != null) ? this.mVideoReader.getCaptureTime() : -1;

		final long audioCaptureTime = (this.mAudioReader != null) ? this.mAudioReader.getCaptureTime() : -1;

		// With only one cache present, the other time is -1, so this warning is logged.
		if (videoCaptureTime != audioCaptureTime) {
			LOGGER.warn("The source files appear to be from different times - mPaths={} audioCaptureTime={} videoCaptureTime={}", this.mPaths, audioCaptureTime, videoCaptureTime);
		}
	}

	private boolean muxFrames() throws IOException, ClassNotFoundException {
		boolean completed = false;
		int videoIndex = -1;
		if (this.mVideoReader != null) {
			videoIndex = this.mMuxer.addTrack(this.mVideoReader.getMediaFormat());
		}

		int audioIndex = -2;
		if (this.mAudioReader != null) {
			audioIndex = this.mMuxer.addTrack(this.mAudioReader.getMediaFormat());
		}

		// MediaMuxer needs every track added before start.
		this.mMuxer.start();

		while (!completed) {
			// A finished reader returns true without reading, so the loop keeps draining the other
			// track.
			final boolean videoCompleted = (this.mVideoReader != null) ? this.mVideoReader.muxData(this.mMuxer, videoIndex) : true;
			final boolean audioCompleted = (this.mAudioReader != null) ? this.mAudioReader.muxData(this.mMuxer, audioIndex) : true;
			completed = videoCompleted && audioCompleted;

			checkProgress();

			if (this.mCancelled) {
				// Returning false makes runMux skip finaliseMux, so the cache files and the
				// partial mux file stay in place.
				return false;
			}
		}
		return true;
	}

	private void close() throws IllegalStateException {
		try {
			if (this.mMuxer != null) {
				// stop throws IllegalStateException if the muxer never started, so release and the
				// reader closes sit in finally.
				this.mMuxer.stop();
			}
		} finally {
			if (this.mMuxer != null) {
				this.mMuxer.release();
			}
			if (this.mVideoReader != null) {
				this.mVideoReader.close();
			}
			if (this.mAudioReader != null) {
				this.mAudioReader.close();
			}
		}
	}
}
