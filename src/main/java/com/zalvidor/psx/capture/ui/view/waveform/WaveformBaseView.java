/*
 * Base for views that draw an audio waveform: a horizontal centre axis plus a bitmap that
 * subclasses render in updateWaveformBitmaps, which runs after every size change and every new
 * sample array. Subclasses can call buildWaveformPath to turn samples into evenly spaced vertical
 * bars, whose heights come from the per-chunk max and min of getExtremes on a logarithmic scale.
 * setSamples and buildWaveformPath share the view's lock.
 */
package com.zalvidor.psx.capture.ui.view.waveform;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.media.audio.EnvelopeDetector;
import com.zalvidor.psx.capture.media.audio.SampleSink;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WaveformBaseView extends View {
    private static final Logger LOGGER = LoggerFactory.getLogger(WaveformBaseView.class);

    /* Horizontal distance between waveform bars, in pixels */
    public static final int BAR_SPACING_PX = 8;

    protected Rect drawRect = new Rect();
    protected int fillColor;
    protected Paint xAxisPaint;
    protected TextPaint textPaint;
    protected int textColor;
    protected float textSizeSmall;
    protected int backgroundColor;

    protected int sampleRate;
    protected short[] samples;
    protected Bitmap waveformBitmap;

    public WaveformBaseView(Context context) {
        super(context);
        init(context, null);
    }

    public WaveformBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Runs from both constructors after super, so getContext() inside getFontSize is already
     * valid.
     */
    protected void init(Context context, AttributeSet attrs) {
        // Color
        fillColor = ContextCompat.getColor(context, R.color.waveformview_waveformFill);
        backgroundColor = ContextCompat.getColor(context, R.color.waveformview_background);
        setBackgroundColor(backgroundColor);

        // Text
        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textColor = ContextCompat.getColor(context, R.color.waveformview_text);
        textPaint.setColor(textColor);
        textSizeSmall = getFontSize();
        textPaint.setTextSize(textSizeSmall);

        xAxisPaint = new Paint();
        xAxisPaint.setStyle(Paint.Style.STROKE);
        xAxisPaint.setStrokeWidth(0f);
        xAxisPaint.setAntiAlias(false);
        int xAxisColor = ContextCompat.getColor(context, R.color.waveformview_xaxis);
        xAxisPaint.setColor(xAxisColor);
    }

    private float getFontSize()
    {

        // Resolves the theme's small text appearance style, then reads its textSize in pixels,
        // falling back to -1 when the style has none; recycle hands the TypedArray back.
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.textAppearanceSmall, outValue, true);
        int[] attribute = new int[] {android.R.attr.textSize};
        TypedArray array = getContext().obtainStyledAttributes(outValue.data, attribute);
        float textSizeSmall = array.getDimensionPixelSize(0, -1);

        array.recycle();

        return textSizeSmall;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rect covers the whole view and must be set before subclasses rebuild their bitmaps
        // at the new size.
        drawRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        updateWaveformBitmaps();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (drawRect.width() == 0 || drawRect.height() == 0) {
            return; // nothing to draw on
        }

        // Draw x axis
        canvas.drawLine(drawRect.left, drawRect.centerY(), drawRect.right, drawRect.centerY(), xAxisPaint);

        if (waveformBitmap != null) {
            // A null source rect scales the whole bitmap into drawRect, so a bitmap of another
            // size is stretched to fit.
            canvas.drawBitmap(waveformBitmap, null, drawRect, null);
        }
    }

    /**
     * postInvalidate lets this be called off the UI thread; synchronized keeps samples from
     * changing while buildWaveformPath runs.
     */
    public synchronized void setSamples(short[] samples) {
        this.samples = samples;
        updateWaveformBitmaps();
        postInvalidate();
    }

    /**
     * Final so the change check always runs; subclasses react through onSampleRateChanged, which
     * fires only when the rate differs.
     */
    public final void setSampleRate(int sampleRate) {
        if (this.sampleRate != sampleRate) {
            this.sampleRate = sampleRate;
            onSampleRateChanged();
        }
    }

    protected void onSampleRateChanged() {
        postInvalidate();
    }

    protected abstract void updateWaveformBitmaps();

    public static SampleSink buildPreprocessingPipeline(final SampleSink target) {
        return new EnvelopeDetector(200, target);
    }

    protected synchronized Path buildWaveformPath(int width, int height, short[] samples) {
        // One bar per 8 px, e.g. width 1000 gives 125 bars at x = 0, 8, …, 992; width 1001 logs a
        // debug note and leaves the last pixel unused.
        int numBars = width / BAR_SPACING_PX;
        if (width % BAR_SPACING_PX != 0) {
            LOGGER.debug("buildWaveformPath(...): width={} is not an integer multiple of BAR_SPACING={}", width, BAR_SPACING_PX);
        }

        short[][] extremes = getExtremes(samples, numBars);

        Path bars = new Path();
        for (int i = 0; i < numBars; i++) {
            short[] bar = extremes[i];

            // Peak-to-peak amplitude of about 0 to 2; after scaling and dividing by 4 the
            // half-height is at most 0.5, so a full-scale chunk spans the whole height around the
            // centre line.
            final double top = transformSampleValue(bar[0] / 32767f - bar[1] / 32767f) / 4.0;
            final double bottom = -top;

            bars.moveTo(i * BAR_SPACING_PX, (float) (0.5 + bottom) * height);
            bars.lineTo(i * BAR_SPACING_PX, (float) (0.5 + top) * height);
        }
        bars.close();

        return bars;
    }

    /**
     * Maps 0 to 0 and 2 to 2, boosting small amplitudes: x = 0.2 gives 2·log1p(1.8)/log1p(18) ≈
     * 0.70.
     */
    private double transformSampleValue( double x ) {
        // Logarithmic scaling of the peak-to-peak amplitude
        return 2.0 * Math.log1p(9 * x) / Math.log1p(18);
    }

    /**
     * Splits the samples into numChunks nearly equal chunks and returns {max, min} for each; for
     * example, 1000 samples over 3 bars gives chunks 0-333, 333-667 and 667-1000.
     */
    protected short[][] getExtremes(short[] samples, int numChunks) {
        short[][] extremes = new short[numChunks][];

        final int sampleCount = samples.length;
        final float sampleChunkSize = (float) sampleCount / numChunks;

        for (int i = 0; i < numChunks; i++) {
            // Each chunk covers [round(i·size), round((i+1)·size)); with fewer samples than chunks
            // some are empty, e.g. 2 samples over 4 chunks gives chunks 0 and 2 one sample each
            // and chunks 1 and 3 {0, 0}.
            int segmentStart = Math.round(i * sampleChunkSize);
            int segmentEnd = Math.round(i * sampleChunkSize + sampleChunkSize);

            if (segmentEnd > samples.length) {
                segmentEnd = samples.length;
            }

            if (segmentStart >= segmentEnd) {
                extremes[i] = new short[]{0 ,0};
                continue;
            }

            short min = Short.MAX_VALUE;
            short max = Short.MIN_VALUE;

            for (int ii = segmentStart; ii < segmentEnd; ii++) {
                short resampleValue = samples[ii];
                if (resampleValue < min) min = resampleValue;
                if (resampleValue > max) max = resampleValue;
            }
            extremes[i] = new short[]{max ,min};
        }

        return extremes;
    }

    /**
     * Pretty-print the time in seconds
     */
    protected String formatSeconds(float seconds) {
        // E.g. 3725.9 s truncates to 3725, giving 1 h, 2 min, 5 s and "01:02:05"; under an hour
        // the hours field is dropped, so 125 s gives "02:05".
        int wholeSeconds = (int)seconds;
        int secondsPartOfMinute = wholeSeconds % 60;

        int wholeMinutes = wholeSeconds / 60;
        int minutesPartOfHour = wholeMinutes % 60;

        int wholeHours = wholeMinutes / 60;

        String time = "";
        if (wholeHours > 0) {
            time = time + String.format("%02d:", wholeHours);
        }

        time = time + String.format("%02d:%02d", minutesPartOfHour, secondsPartOfMinute);
        return time;
    }
}
