/*
 * Callback that receives the WaveformPlaybackView once its load has completed.
 */
package com.zalvidor.psx.capture.ui.view.waveform;

public interface WaveformLoadingListener {
	void onLoadComplete(WaveformPlaybackView container);
}
