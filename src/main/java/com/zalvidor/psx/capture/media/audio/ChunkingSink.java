package com.zalvidor.psx.capture.media.audio;

import android.media.MediaFormat;
import android.os.Handler;

/**
 * A chunking sink stores audio samples as short arrays in chunks, and emits those
 * arrays to a listener.
 */
public class ChunkingSink implements SampleSink
{
  private final int chunkSize;
  /**
   * This is protected so SampleBuffer can read samples that have not been emitted yet.
   */
  protected short[] partialChunk;
  protected int countInPartialChunk = 0;
  private MediaFormat format;
  private SampleChunkSink sampleChunkSink;
  private Handler handler;
  private String mediaId;

  /**
   * Creates a ChunkingSink that stores samples in chunks of the given size.
   *
   * @param chunkSize number of samples per emitted chunk.
   */
  public ChunkingSink(int chunkSize)
  {
    this.chunkSize = chunkSize;
    this.partialChunk = new short[chunkSize];
  }

  /**
   * Sets a listener for emitted chunks.  Note that if the listener will be used to request
   * disconnection of pipeline components that some form of synchronization will be required
   * to prevent disconnection in the middle of a flush.  One option is to emit chunks on the main
   * looper through a Handler.
   *
   * @see #setHandler(Handler)
   *
   * @param sampleChunkSink target for emitted chunks
   */
  public void setChunkSink(SampleChunkSink sampleChunkSink)
  {
    this.sampleChunkSink = sampleChunkSink;
  }

  /**
   * Sets a handler on which emitted chunks are delivered to the listener.
   *
   * @param handler handler to use for emitting chunks.
   */
  public void setHandler(Handler handler)
  {
    this.handler = handler;
  }

  @Override
  public synchronized void putSample(short sample)
  {
    if (format == null)
    {
      throw new IllegalStateException("Media format must be set first.");
    }

    // A full chunk is emitted and replaced by a new array, so an emitted array is never written to
    // again.
    partialChunk[countInPartialChunk++] = sample;
    if (countInPartialChunk == partialChunk.length)
    {
      emitChunk(partialChunk);
      partialChunk = new short[chunkSize];
      countInPartialChunk = 0;
    }
  }

  @Override
  public synchronized void flush()
  {
    if (format == null)
    {
      throw new IllegalStateException("Media format must be set first.");
    }

    // An empty residue emits nothing; otherwise the last chunk is shorter than chunkSize.
    if (countInPartialChunk > 0)
    {
      // emit residual samples and start fresh
      short[] partialArray = new short[countInPartialChunk];
      System.arraycopy(partialChunk, 0, partialArray, 0, countInPartialChunk);

      emitChunk(partialArray);

      partialChunk = new short[chunkSize];
      countInPartialChunk = 0;
    }
  }

  protected synchronized void emitChunk(short[] data)
  {
    if (sampleChunkSink != null)
    {
      // The listener gets its own copy, so changes it makes cannot alter arrays that subclasses
      // keep.
      short[] sampleArray = data.clone();

      if (handler != null)
      {
        // A posted delivery runs later on the handler's thread with the format that was current
        // when the chunk was posted.
        MediaFormat chunkFormat = getMediaFormat();
        handler.post(() -> sampleChunkSink.onDataChunkAvailable(chunkFormat, sampleArray));
      }
      else
      {
        // Without a handler, the listener runs on the calling thread while this object's lock is
        // held.
        sampleChunkSink.onDataChunkAvailable(getMediaFormat(), sampleArray);
      }
    }
  }

  @Override
  public void setMediaFormat(MediaFormat format)
  {
    this.format = format;
  }

  public MediaFormat getMediaFormat()
  {
    if (format == null)
    {
      throw new IllegalStateException("Media format must be set first.");
    }
    return format;
  }

  @Override
  public void setMediaId(String mediaId)
  {
    this.mediaId = mediaId;
  }

  public String getMediaId()
  {
    return mediaId;
  }

  /**
   * A target for chunks of audio samples.
   */
  public interface SampleChunkSink
  {
    /**
     * Called when a chunk of data is available.
     *
     * @param format of the audio samples
     * @param data chunk data
     */
    void onDataChunkAvailable(MediaFormat format, short[] data);
  }
}
