package com.zalvidor.psx.capture.media.record;

/**
 * Receives mux progress as whole percentages for video and audio.
 */
public interface EncodeCacheMuxListener {

	void onEncodeCacheUpdate(EncodeCacheFilePaths paths, int completedVideo, int completedAudio);

}
