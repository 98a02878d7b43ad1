/*
 * Reduces a sample stream to an envelope: each run of binSize input samples becomes a
 * minimum/maximum pair sent to the target, so the target sees two samples per bin. setMediaFormat
 * must come first; it sets binSize from the input rate and gives the target a copy of the format
 * carrying the resulting output rate.
 */
package com.zalvidor.psx.capture.media.audio;

import android.media.MediaFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pools samples in a range and emits pairs of samples that represent the range's minimum and maximum
 */
public class EnvelopeDetector implements SampleSink
{
  private static final Logger LOGGER = LoggerFactory.getLogger(EnvelopeDetector.class);

  SampleSink target;
  int targetSampleRate;
  int binSize = 1;
  int positionInBin = 0;
  short minimumValueInBin = Short.MAX_VALUE;
  short maximumValueInBin = Short.MIN_VALUE;
  boolean formatConfigured = false;

  public EnvelopeDetector(int targetSampleRate, SampleSink target)
  {
    this.target = target;
    this.targetSampleRate = targetSampleRate;
  }

  @Override
  public synchronized void putSample(short sample)
  {
    if (!formatConfigured)
    {
      throw new IllegalStateException("Format must be set before samples can be accepted.");
    }

    if (sample < minimumValueInBin)
    {
      minimumValueInBin = sample;
    }
    if (sample > maximumValueInBin)
    {
      maximumValueInBin = sample;
    }

    // A last bin that is not full is only sent by flush.
    if (++positionInBin >= binSize)
    {
      endCurrentBin();
    }
  }

  @Override
  public synchronized void flush()
  {
    endCurrentBin();
    target.flush();
  }

  @Override
  public void setMediaId(String id)
  {
    target.setMediaId(id);
  }

  private void endCurrentBin()
  {
    // A maximum below the minimum means no sample arrived since the last reset, so a flush right
    // after a full bin sends nothing.
    if (maximumValueInBin < minimumValueInBin) { return; }

    target.putSample(minimumValueInBin);
    target.putSample(maximumValueInBin);

    positionInBin = 0;
    minimumValueInBin = Short.MAX_VALUE;
    maximumValueInBin = Short.MIN_VALUE;
  }

  @Override
  public synchronized void setMediaFormat(MediaFormat format)
  {
    // Doubled because each bin yields two output samples; for example, 44100 Hz with target 1000
    // gives 88200, binSize 88, actual rate 1002 and a warning.
    int sampleRate = 2 * format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    binSize = sampleRate / targetSampleRate;

    int actualSampleRate = sampleRate / binSize;
    if (actualSampleRate != this.targetSampleRate)
    {
      LOGGER.warn("Actual output sample rate of {}Hz does not match target rate of {}Hz",
          actualSampleRate, this.targetSampleRate);
    }

    MediaFormat downSampledFormat = MediaFormatUtil.copyMediaFormatForAudio(format);
    downSampledFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, actualSampleRate);
    target.setMediaFormat(downSampledFormat);

    formatConfigured = true;
  }
}
