/*
 * Draws a live scrolling waveform of recent audio while recording. getSampleSink lazily builds a
 * pipeline whose chunks arrive on the main thread, set the sample rate and pass through
 * setSamples, which queues them in sampleFifo. updateWaveformBitmaps then cuts the queue into
 * fixed-width path slices, appends them to slices and paints them from right to left, removing
 * slices that have scrolled past the left edge. The history span is fixed in seconds, so
 * onSampleRateChanged converts it into a sample count that sets how many samples each slice holds.
 */
package com.zalvidor.psx.capture.ui.view.waveform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.AttributeSet;

import com.zalvidor.psx.capture.media.audio.SampleBuffer;
import com.zalvidor.psx.capture.media.audio.SampleSink;
import com.zalvidor.psx.capture.util.DynamicShortFifoBuffer;

import java.util.Iterator;
import java.util.LinkedList;

public class WaveformRecordingView extends WaveformBaseView {

    /**
     * Each slice is 64 px of path, and the full width covers HISTORY_DURATION_SECONDS of audio.
     */
    protected static final int SLICE_WIDTH_PX = 64;
    protected static final int SLICE_WIDTH_BARS = 8;
    protected static final float HISTORY_DURATION_SECONDS = 6.f;

    protected Paint recordStrokePaint;
    protected SampleBuffer sampleBuffer;
    protected SampleSink sampleSink;
    /**
     * Number of samples shown across the full width; it stays at 1024 until onSampleRateChanged
     * sets it from the rate.
     */
    protected int historySampleCount = 1024;

    /**
     * Holds received samples that have not yet been turned into slices.
     */
    protected final DynamicShortFifoBuffer sampleFifo = new DynamicShortFifoBuffer();
    protected LinkedList<Path> slices = new LinkedList<>();

    public WaveformRecordingView(Context context) {
        super(context);
    }

    public WaveformRecordingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        recordStrokePaint = new Paint();
        recordStrokePaint.setColor(fillColor);
        recordStrokePaint.setStyle(Paint.Style.STROKE);
        recordStrokePaint.setStrokeWidth(4);
        recordStrokePaint.setAntiAlias(false);
    }

    /**
     * Discard all buffered samples and drawn slices
     */
    public synchronized void clearHistory() {
        samples = null;
        sampleFifo.clear();
        slices.clear();
        waveformBitmap = null;
    }

    /**
     * Get the sink that will receive audio as it is broadcasted. The returned sink handles optimizing
     * audio for use by the view
     *
     * @return An {@link SampleSink} to receive the audio as it is broadcasted
     */
    public synchronized SampleSink getSampleSink() {
        // Build the pipeline on first use
        if (sampleBuffer == null) {
            sampleBuffer = new SampleBuffer(8);
            // The chunk sink runs on the main looper through this handler; each chunk updates the
            // rate and is queued through setSamples.
            sampleBuffer.setHandler(new Handler(getContext().getMainLooper()));
            sampleBuffer.setChunkSink((trackFormat, samples) -> {
                setSampleRate(trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                setSamples(samples);
            });
            sampleBuffer.setBufferFlushedListener((cacheKey, trackFormat, samples) -> {
                // Samples are cached only when the flush comes with a key.
                if (cacheKey != null) {
                    WaveformCache.INSTANCE.putInCache(getContext(), cacheKey, trackFormat, samples);
                }
            });
        }

        if (sampleSink == null) {
            sampleSink = buildPreprocessingPipeline(sampleBuffer);
        }

        return sampleSink;
    }

    @Override
    public synchronized void setSamples(short[] samples) {
        // Each chunk is queued before the base class stores it, so slicing sees every chunk in
        // arrival order.
        sampleFifo.put(samples);
        super.setSamples(samples);
    }

    @Override
    protected synchronized void updateWaveformBitmaps() {
        if (drawRect.width() <= 0 || drawRect.height() <= 0) {
            return;
        }

        // Samples per slice scale the history to the width; for example, 48000 Hz gives 288000
        // history samples, and on a 1024 px view each 64 px slice takes 18000.
        int samplesPerSlice = Math.round(historySampleCount * ((float)SLICE_WIDTH_PX / drawRect.width()));
        // Only whole slices are cut, and the loop needs strictly more than a slice's worth, so a
        // remainder of exactly one slice stays queued.
        while (sampleFifo.count() > samplesPerSlice) {
            short[] sourceSamples = sampleFifo.getExactly(samplesPerSlice);
            Path slice = buildWaveformPath(SLICE_WIDTH_PX, drawRect.height(), sourceSamples);
            slices.add(new Path(slice));
        }

        int remainingSamples = sampleFifo.count();
        waveformBitmap = Bitmap.createBitmap(drawRect.width(), drawRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(waveformBitmap);
        // The leftover fraction shifts the newest slice to the right so the view scrolls smoothly.
        // For example, 9000 of 18000 samples left over gives a start of right + 32, and after the
        // 64 px step the newest slice spans right - 32 to right + 32.
        int sliceOffset = drawRect.right + SLICE_WIDTH_PX - Math.round(((float)remainingSamples / samplesPerSlice) * SLICE_WIDTH_PX );
        Iterator<Path> descendingIterator = slices.descendingIterator();
        while (descendingIterator.hasNext()) {
            Path slice = descendingIterator.next();
            // Slices are drawn newest first, each 64 px further left; once the offset is below
            // zero, the remaining older slices lie fully off screen and are removed.
            if (sliceOffset >= 0) {
                sliceOffset -= SLICE_WIDTH_PX;
                Path sliceCopy = new Path(slice);
                sliceCopy.offset(sliceOffset, 0);
                canvas.drawPath(sliceCopy, recordStrokePaint);
            } else {
                descendingIterator.remove();
            }
        }
    }

    @Override
    protected synchronized void onSampleRateChanged() {
        // Update the number of samples to retain for the history duration at the current sample rate
        historySampleCount = Math.round(HISTORY_DURATION_SECONDS * sampleRate);
        super.onSampleRateChanged();
    }
}
