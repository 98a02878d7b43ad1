package com.zalvidor.psx.capture.media.audio;

import android.media.MediaFormat;

/**
 * Downmixes audio to a single (mono) channel
 */
class MonoDownmixer implements SampleSink
{
  private int channelCount = 1;
  private int accumulator = 0;
  private int accumulatedSamples = 0;

  private final SampleSink target;

  /**
   * Creates a new MonoDownmixer that writes to the given target.
   *
   * @param target sink for all samples and media format events.
   */
  MonoDownmixer(SampleSink target)
  {
    this.target = target;
  }

  @Override
  public void putSample(short sample)
  {
    // An int accumulator avoids short overflow: 20000 + 20000 = 40000, divided by 2 gives 20000.
    accumulator += sample;
    ++accumulatedSamples;

    // Input must be interleaved, one sample per channel per frame. Before a format is set, the
    // channel count is 1, so samples pass straight through.
    if (accumulatedSamples >= channelCount)
    {
      // Integer division truncates toward zero: (-3 + 0) / 2 = -1.
      short averagedSample = (short)(accumulator / accumulatedSamples);
      target.putSample(averagedSample);

      accumulator = 0;
      accumulatedSamples = 0;
    }
  }

  @Override
  public void setMediaFormat(MediaFormat format)
  {
    channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

    MediaFormat monoFormat = MediaFormatUtil.copyMediaFormatForAudio(format);
    monoFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
    target.setMediaFormat(monoFormat);
  }

  @Override
  public void flush()
  {
    target.flush();
  }

  @Override
  public void setMediaId(String id)
  {
    target.setMediaId(id);
  }
}
