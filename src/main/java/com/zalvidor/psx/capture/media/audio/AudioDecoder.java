package com.zalvidor.psx.capture.media.audio;

import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a file and decodes it to a {@link android.media.MediaFormat#MIMETYPE_AUDIO_RAW}.
 */
public class AudioDecoder
{
  private static final Logger LOGGER = LoggerFactory.getLogger(AudioDecoder.class);
  private final MediaExtractor mediaExtractor;
  private final MediaMetadataRetriever metaRetriever;


  /**
   * Creates a new AudioDecoder for the given path.
   *
   * @param path to read data from
   * @throws IOException if the data source cannot be read.
   */
  public AudioDecoder(String path) throws IOException
  {
    mediaExtractor = new MediaExtractor();
    metaRetriever = new MediaMetadataRetriever();
    // A path that either one cannot open frees both before the exception goes on.
    try
    {
      mediaExtractor.setDataSource(path);
      metaRetriever.setDataSource(path);
    }
    catch (IOException | RuntimeException e)
    {
      releaseSources();
      throw e;
    }
  }

  /**
   * Reads raw data from the file and outputs it to the target
   *
   * @param sampleSink target for the raw audio data
   * @throws IOException if the data source cannot be read
   */
  public void readRawData(SampleSink sampleSink) throws IOException
  {
    // Only the first track with an "audio/" MIME type is decoded; other tracks are ignored.
    int trackNumber = getIndexOfFirstAudioTrack();
    if (trackNumber >= 0)
    {
      mediaExtractor.selectTrack(trackNumber);
      MediaFormat format = mediaExtractor.getTrackFormat(trackNumber);

      MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
      // This picks a regular decoder able to handle the selected track's format.
      MediaCodec codec = MediaCodec.createByCodecName(codecList.findDecoderForFormat(format));
      // In asynchronous mode, the callback must be set before configure.
      codec.setCallback(new CodecCallback(sampleSink));
      codec.configure(format, null, null, 0);
      // start returns at once, and decoding continues on codec callbacks, so this method returns
      // before the sink has received any samples.
      codec.start();
    }
    else
    {
      releaseSources();
      throw new IllegalArgumentException("No audio tracks found.");
    }
  }

  /**
   * Reads data from the file, downmixes it to mono, and outputs it to the target
   *
   * @param sampleSink target for the audio data
   * @throws IOException if the data source cannot be read
   */
  public void readMonoData(SampleSink sampleSink) throws IOException
  {
    readRawData(new MonoDownmixer(sampleSink));
  }

  private int getIndexOfFirstAudioTrack()
  {
    for (int i = 0; i <  mediaExtractor.getTrackCount(); ++i)
    {
      MediaFormat format = mediaExtractor.getTrackFormat(i);
      String mimeType = format.getString(MediaFormat.KEY_MIME);

      if (mimeType != null && mimeType.startsWith("audio/"))
      {
        return i;
      }
    }

    return -1;
  }

  private void releaseSources()
  {
    mediaExtractor.release();
    try
    {
      metaRetriever.release();
    }
    catch (Exception e)
    {
      LOGGER.error("Metadata retriever release failed:", e);
    }
  }

  private class CodecCallback extends MediaCodec.Callback
  {
    private boolean inputExhausted = false;
    private final SampleSink sampleSink;
    private MediaFormat format = null;
    private boolean needToSendFormat = true;

    CodecCallback(SampleSink sampleSink)
    {
      this.sampleSink = sampleSink;
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int inputBufferId)
    {
      if (inputExhausted)
      {
        return;
      }

      ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferId);
      if (inputBuffer != null)
      {
        int sampleSize = mediaExtractor.readSampleData(inputBuffer, 0);
        if (sampleSize < 0)
        {
          // An empty buffer flagged as end of stream is queued once the extractor runs out, and
          // the flag stops further feeding.
          codec.queueInputBuffer(inputBufferId, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
          inputExhausted = true;
        }
        else
        {
          codec.queueInputBuffer(inputBufferId, 0, sampleSize, mediaExtractor.getSampleTime(), 0);
          // The extractor advances only after a sample is queued, so each sample is sent once,
          // with its time in microseconds.
          mediaExtractor.advance();
        }
      }
      else
      {
        LOGGER.error("inputBuffer == null");
      }
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int outputBufferId, MediaCodec.BufferInfo bufferInfo)
    {
      // Output may arrive before onOutputFormatChanged, so the format is fetched here to reach the
      // sink before the first sample.
      if (format == null)
      {
        format = getFormatWithDuration(codec);
      }
      sendMediaFormatToSinkIfNeeded();

      ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferId);

      if (outputBuffer != null)
      {
        // Decoded bytes are read as 16-bit samples, so interleaved channels arrive one after
        // another.
        ShortBuffer outputShortBuffer = outputBuffer.asShortBuffer();
        while (outputShortBuffer.hasRemaining())
        {
          sampleSink.putSample(outputShortBuffer.get());
        }
      }
      else
      {
        LOGGER.error("outputBuffer == null");
        return;
      }

      // The buffer goes back to the codec only after all its samples are copied out.
      codec.releaseOutputBuffer(outputBufferId, false);

      if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
      {
        finishDecoding(codec);
      }
    }

    /**
     * The sink is flushed before the codec is stopped and released, and no further buffers are
     * handled.
     */
    private void finishDecoding(MediaCodec codec)
    {
      sampleSink.flush();
      codec.stop();
      codec.release();
      releaseSources();
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat suppliedFormat)
    {
      format = getFormatWithDuration(codec);
      // This forces the new format to be sent even if one was already delivered.
      needToSendFormat = true;
      sendMediaFormatToSinkIfNeeded();
    }

    private MediaFormat getFormatWithDuration(MediaCodec codec)
    {
      MediaFormat format = MediaFormatUtil.copyMediaFormatForAudio(codec.getOutputFormat());
      format.setLong(MediaFormat.KEY_DURATION, getDuration(codec));

      return format;
    }

    /**
     * The order of preference is output format, then input format, then file metadata. Metadata is
     * in milliseconds and is scaled to microseconds, so "5000" becomes 5000000. With no metadata
     * either, the duration is 0: unknown, so the waveform takes its length from the samples.
     */
    private long getDuration(MediaCodec codec)
    {
      MediaFormat mediaFormat = codec.getOutputFormat();
      MediaFormat trackFormat = codec.getInputFormat();

      if (mediaFormat.containsKey(MediaFormat.KEY_DURATION))
      {
        return mediaFormat.getLong(MediaFormat.KEY_DURATION);
      }
      else if (trackFormat.containsKey(MediaFormat.KEY_DURATION))
      {
        return trackFormat.getLong(MediaFormat.KEY_DURATION);
      }
      else
      {
        String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        return duration == null ? 0 : Long.parseLong(duration) * 1000L;
      }
    }

    private void sendMediaFormatToSinkIfNeeded()
    {
      // The format is sent at most once per change and never while it is still unknown.
      if (needToSendFormat && format != null)
      {
        LOGGER.debug("format={}", format);

        needToSendFormat = false;
        sampleSink.setMediaFormat(format);
      }
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e)
    {
      LOGGER.error("Codec error:", e);
      finishDecoding(codec);
    }
  }
}
