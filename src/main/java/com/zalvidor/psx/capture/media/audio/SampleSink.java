/*
 * Each pipeline stage takes samples, the format, a flush and the media id, and passes them down a
 * chain.
 */
package com.zalvidor.psx.capture.media.audio;

import android.media.MediaFormat;

public interface SampleSink
{
  void putSample(short sample);
  void setMediaFormat(MediaFormat format);
  void flush();
  void setMediaId(String id);
}
