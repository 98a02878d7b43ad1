/*
 * Records mono AAC audio straight to a mux file. The constructor builds a 24 kHz, 48 kbit/s AAC-LC
 * format, opens a camcorder-source AudioRecord with the platform minimum buffer, and passes it to
 * an audio cache writer that also feeds a RealtimeMuxer. start and stop are guarded by mRunning,
 * so repeated calls do nothing. stop shuts the writer down before the muxer and only then moves
 * the mux file to its completed path.
 */
package com.zalvidor.psx.capture.media.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.zalvidor.psx.capture.media.audio.SampleSink;

import java.io.IOException;

public final class AudioRecorder implements MediaRecorderWrapper {
	// http://developer.android.com/guide/topics/media/media-formats.html#audio-encoding
	// https://en.wikipedia.org/wiki/Advanced_Audio_Coding
	private static final int SAMPLE_COMPRESSION_RATIO = 8;

	// http://developer.android.com/guide/topics/media/media-formats.html
	// http://developer.android.com/reference/android/media/MediaRecorder.AudioSource.html
	private static final int SOURCE = MediaRecorder.AudioSource.CAMCORDER;

	private static final int SAMPLE_RATE_HZ = 24000;

	private static final int SAMPLE_BIT_DEPTH = 16;

	private static final int BIT_RATE = 48000;

	private static final int CHANNEL_IN = AudioFormat.CHANNEL_IN_MONO;

	private static final int CHANNEL_COUNT = 1;// Number of audio channels to use (1 for mono, 2 for stereo)

	private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

	private final GracefulStoppingAudioEncodeCacheWriter cache;
	private final RealtimeMuxer muxer;
	private boolean mRunning = false;
	private final EncodeCacheFilePaths paths;


	public AudioRecorder(final String filePath, final long captureTimeMillis) throws IOException {
		this.paths = new EncodeCacheFilePaths(filePath);
		final String absPath = this.paths.mMuxFilePath, absPathCache = this.paths.mAudioCacheFilePath;

		final MediaFormat cacheAudioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE_HZ, CHANNEL_COUNT);
		cacheAudioFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		cacheAudioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		cacheAudioFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);

		// This is the smallest buffer the platform accepts for 24 kHz mono 16-bit input.
		final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_HZ, CHANNEL_IN, ENCODING);
		AudioRecord rec = new AudioRecord(SOURCE, SAMPLE_RATE_HZ, CHANNEL_IN, ENCODING, bufferSize);

		try {
			this.muxer = new RealtimeMuxer(absPath, 0, 1);
			this.cache = new GracefulStoppingAudioEncodeCacheWriter(rec, cacheAudioFormat, absPathCache, captureTimeMillis, this.muxer);
		} catch (IOException | RuntimeException e) {
			// The AudioRecord exists before the writer takes it over, so it is released here if
			// the muxer or writer cannot be built.
			rec.release();
			throw e;
		}
	}

	@Override
	public void start() {
		if (!this.mRunning) {
			this.cache.start();
			this.mRunning = true;
		}
	}

	@Override
	public void stop() throws InterruptedException, IOException {
		if (this.mRunning) {
			// The flag is cleared first, so if any step below throws, later stop calls do nothing.
			this.mRunning = false;
			this.cache.stop();
			this.muxer.stop();
			// Renames the mux file to the completed path and deletes the cache files; throws
			// IllegalStateException if the rename fails.
			this.paths.finaliseMux();
		}
	}

	public void setSampleSink(final SampleSink sink) {
		this.cache.setSampleSink(sink);
	}
}
