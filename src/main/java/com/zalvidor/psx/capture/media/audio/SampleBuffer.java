package com.zalvidor.psx.capture.media.audio;

import android.media.MediaFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores source data in memory.
 *
 * @see ChunkingSink
 */
public class SampleBuffer extends ChunkingSink
{
  private final List<short[]> dataChunks = new ArrayList<>();
  private int totalSampleCount = 0;
  private BufferFlushedListener bufferFlushedListener;

  /**
   * Creates a buffer with the given chunk size.
   * @param chunkSize number of samples per chunk.
   */
  public SampleBuffer(int chunkSize)
  {
    super(chunkSize);
  }

  @Override
  public synchronized void putSample(short sample)
  {
    ++totalSampleCount;
    super.putSample(sample);
  }

  @Override
  protected synchronized void emitChunk(short[] data)
  {
    // The chunk is stored as given; the listener receives a clone from the base class, so changes
    // it makes do not reach this list.
    dataChunks.add(data);
    super.emitChunk(data);
  }

  @Override
  public synchronized void flush()
  {
    // The base flush emits the residual samples through emitChunk, which stores them and resets
    // the partial count. For example, with a chunk size of 4 and 10 samples, the stored chunks are
    // 4, 4 and 2, and getAllSamples returns 10 samples.
    super.flush();

    if (bufferFlushedListener != null)
    {
      bufferFlushedListener.onBufferFlushed(getMediaId(), getMediaFormat(), getAllSamples());
    }

    // Contents are cleared only after the listener has run, so each flush reports only the samples
    // put since the previous flush.
    clearContents();
  }

  public synchronized void clearContents()
  {
    totalSampleCount = 0;
    dataChunks.clear();
  }

  public void setBufferFlushedListener(BufferFlushedListener bufferFlushedListener)
  {
    this.bufferFlushedListener = bufferFlushedListener;
  }

  private synchronized short[] getAllSamples()
  {
    short[] allSamples = new short[totalSampleCount];

    int nextPosition = 0;
    for (short[] samples : dataChunks)
    {
      System.arraycopy(samples, 0, allSamples, nextPosition, samples.length);
      nextPosition += samples.length;
    }
    // This copies any samples not yet emitted; after the base flush, the count is zero.
    System.arraycopy(partialChunk, 0, allSamples, nextPosition, countInPartialChunk);

    return allSamples;
  }

  /**
   * Offers a notification when a buffer is flushed.
   */
  public interface BufferFlushedListener
  {
    /**
     * Called when a buffer is flushed.
     *
     * @param id id of the sample source
     * @param format of the samples
     * @param samples from the buffer
     */
    void onBufferFlushed(final String id, final MediaFormat format, final short[] samples);
  }
}
