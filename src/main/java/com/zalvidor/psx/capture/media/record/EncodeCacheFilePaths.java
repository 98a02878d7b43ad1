/*
 * Derives the four file paths of one recording from a single path and moves a finished mux file
 * into place. A path ending in .mux, .videocache or .audiocache has that last extension stripped
 * to form the completed path. So both "a.mp4.mux" and "a.mp4" give completed "a.mp4", mux
 * "a.mp4.mux", video cache "a.mp4.videocache" and audio cache "a.mp4.audiocache".
 */
package com.zalvidor.psx.capture.media.record;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public final class EncodeCacheFilePaths {

	public static final String MUX_EXTENSION_NAME = "mux";

	public static final String MUX_EXTENSION = "." + MUX_EXTENSION_NAME;
	public static final String VIDEO_CACHE_EXTENSION_NAME = "videocache";

	public static final String VIDEO_CACHE_EXTENSION = "." + VIDEO_CACHE_EXTENSION_NAME;
	public static final String AUDIO_CACHE_EXTENSION_NAME = "audiocache";
	public static final String AUDIO_CACHE_EXTENSION = "." + AUDIO_CACHE_EXTENSION_NAME;

	public final String mMuxFilePath;
	public final String mCompletedFilePath;
	public final String mVideoCacheFilePath;
	public final String mAudioCacheFilePath;

	public EncodeCacheFilePaths(final String initialPath) {
		// If the supplied file path already has a mux or cache extension, remove it to get
		// the completed file path; the mux and cache paths are derived from that.

		final boolean isTempFile = FilenameUtils.isExtension(initialPath,
				VIDEO_CACHE_EXTENSION_NAME, AUDIO_CACHE_EXTENSION_NAME, MUX_EXTENSION_NAME
		);
		if (isTempFile) {
			this.mCompletedFilePath = FilenameUtils.removeExtension(initialPath);
		} else {
			this.mCompletedFilePath = initialPath;
		}
		this.mMuxFilePath = this.mCompletedFilePath + MUX_EXTENSION;
		this.mVideoCacheFilePath = this.mCompletedFilePath + VIDEO_CACHE_EXTENSION;
		this.mAudioCacheFilePath = this.mCompletedFilePath + AUDIO_CACHE_EXTENSION;

	}

	public void finaliseMux() throws IllegalStateException {
		final File muxFile = new File(this.mMuxFilePath);
		final boolean success = muxFile.renameTo(new File(this.mCompletedFilePath));
		// Throwing before the deletes keeps the cache files when the mux file could not be moved.
		if (!success) {
			throw new IllegalStateException("The mux file can't be moved to completed.");
		}
		// Delete results are ignored, so a cache file that is already missing is not an error.
		new File(this.mVideoCacheFilePath).delete();
		new File(this.mAudioCacheFilePath).delete();
	}
}
