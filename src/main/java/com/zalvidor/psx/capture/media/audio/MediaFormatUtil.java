package com.zalvidor.psx.capture.media.audio;

import android.media.MediaFormat;

/**
 * Only the listed keys are copied. The MIME type, channel count and sample rate must be present in
 * the source, while maximum input size and duration are copied only when set.
 */
public class MediaFormatUtil
{
  /**
   * Copies audio-specific metadata of one MediaFormat to a new MediaFormat.
   *
   * @param source format to get metadata from
   * @return new format with audio metadata
   */
  public static MediaFormat copyMediaFormatForAudio(MediaFormat source)
  {
    MediaFormat format = new MediaFormat();

    format.setString(MediaFormat.KEY_MIME, source.getString(MediaFormat.KEY_MIME));
    format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, source.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
    format.setInteger(MediaFormat.KEY_SAMPLE_RATE, source.getInteger(MediaFormat.KEY_SAMPLE_RATE));

    if (source.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE))
    {
      format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, source.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
    }

    if (source.containsKey(MediaFormat.KEY_DURATION))
    {
      format.setLong(MediaFormat.KEY_DURATION, source.getLong(MediaFormat.KEY_DURATION));
    }

    return format;
  }
}
