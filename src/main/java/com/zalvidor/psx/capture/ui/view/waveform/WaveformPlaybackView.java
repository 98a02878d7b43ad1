/*
 * Renders a decoded audio waveform with a highlighted played region, a draggable position marker
 * and optional time labels. load, run off the main thread, either posts a cached waveform or
 * decodes the file through a preprocessing pipeline; each chunk is posted to the main-thread
 * handler and appended, and the flushed result is cached and posted as the final data. Drawing
 * uses two bitmaps built together: the plain waveform and a recolored copy. Only playedRect of the
 * copy is drawn over the plain one, and that rect comes from markerPosition and the computed audio
 * length. Touches go through a GestureDetector that turns horizontal scrolls near the marker into
 * marker moves, which are reported to a Callback.
 */
package com.zalvidor.psx.capture.ui.view.waveform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.media.audio.AudioDecoder;
import com.zalvidor.psx.capture.media.audio.SampleBuffer;
import com.zalvidor.psx.capture.media.audio.SampleSink;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WaveformPlaybackView extends WaveformBaseView implements GestureDetector.OnGestureListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(WaveformPlaybackView.class);

    protected static final int LABEL_MARGIN = 16;

    protected final Handler handler = new Handler(Looper.getMainLooper());

    private WaveformLoadingListener waveformLoadingListener;
    /**
     * Duration in milliseconds taken from the track format while decoding is still partial. While
     * it implies more samples than are loaded, it stretches the expected sample count so a partly
     * loaded waveform fills only its share of the width; null means the loaded samples alone
     * define the length.
     */
    protected Integer audioLengthOverride = null;

    protected boolean showAudioLengthLabel = false;
    protected boolean showPositionLabel = false;
    protected boolean showTextAxis = false;
    protected boolean enableMarkerDragging = false;
    /**
     * Marker position in milliseconds; at zero or below, playedRect is empty, so neither the
     * played overlay nor the marker line is drawn.
     */
    protected double markerPosition = -1;

    protected Paint markerPaint;
    protected TextPaint positionLabelPaint;
    protected TextPaint audioLengthLabelPaint;
    protected Paint strokePaint;
    protected Paint timeLinePaint;
    protected Paint changeColorPaint;

    protected Bitmap waveformPlayedBitmap;
    /**
     * Left-anchored region of waveformPlayedBitmap that is drawn over the plain waveform; its
     * right edge is also where the marker line is drawn and where a drag has to start.
     */
    protected Rect playedRect = new Rect();

    /**
     * Areas where system edge gestures are opted out so marker drags are not taken by the system;
     * rebuilt on each size change and applied while drawing.
     */
    protected List<Rect> systemGestureExclusionRects = new ArrayList<>();

    private GestureDetector gestureDetector;
    /**
     * True from the first scroll that grabs the marker until the finger lifts or the gesture is
     * cancelled, so the drag continues even after the finger moves away from the marker.
     */
    private boolean markerDragInProgress = false;

    protected Callback callback;

    public WaveformPlaybackView(Context context) {
        super(context);
    }

    public WaveformPlaybackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(final Context context, AttributeSet attrs) {
        super.init(context, attrs);

        positionLabelPaint = new TextPaint();
        positionLabelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        positionLabelPaint.setTextAlign(Paint.Align.LEFT);
        positionLabelPaint.setColor(textColor);
        positionLabelPaint.setTextSize(textSizeSmall);

        audioLengthLabelPaint = new TextPaint();
        audioLengthLabelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        audioLengthLabelPaint.setTextAlign(Paint.Align.RIGHT);
        audioLengthLabelPaint.setColor(textColor);
        audioLengthLabelPaint.setTextSize(textSizeSmall);

        markerPaint = new Paint();
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(0.0f);
        markerPaint.setAntiAlias(true);
        int markerColor = ContextCompat.getColor(context, R.color.waveformview_playback_indicator);
        markerPaint.setColor(markerColor);

        strokePaint = new Paint();
        int unplayedColor = ContextCompat.getColor(context, R.color.waveformview_waveform);
        strokePaint.setColor(unplayedColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4);
        strokePaint.setAntiAlias(false);
        strokePaint.setAlpha(102); // 40% opacity

        changeColorPaint = new Paint();
        float a = 0.47843137f;
        float b = 0.6666667f;
        float d = 2.5f;
        // The red output is zeroed, and green, blue and alpha are each scaled from their own input
        // only with no offset, so the played copy keeps the waveform's shape in a different color.
        changeColorPaint.setColorFilter(new ColorMatrixColorFilter(new float[] {
                0, 0, 0, 0, 0,
                0, a, 0, 0, 0,
                0, 0, b, 0, 0,
                0, 0, 0, d, 0
        }));

        timeLinePaint = new Paint();
        int tickColor = ContextCompat.getColor(context, R.color.waveformview_xaxis);
        timeLinePaint.setColor(tickColor);
        timeLinePaint.setStyle(Paint.Style.STROKE);
        timeLinePaint.setStrokeWidth(5);
        timeLinePaint.setAlpha(120);
        // Dashes and gaps of 8 px with a phase of 3 for the vertical time lines drawn by drawAxis.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{8, 8, 8, 8}, 3);
        timeLinePaint.setPathEffect(dashPathEffect);

        // The detector is created here only if dragging is already enabled;
        // setEnableMarkerDragging creates or drops it later.
        if (enableMarkerDragging) {
            gestureDetector = new GestureDetector(context, this);
        }
    }

    /**
     * Takes milliseconds; the played region is recomputed at once so the next draw matches the new
     * position.
     */
    public void setMarkerPosition(double markerPositionMs) {
        markerPosition = markerPositionMs;
        recalculatePlayedRect();
        postInvalidate();
    }

    public void setAudioLengthOverride(Integer audioLengthMs) {
        audioLengthOverride = audioLengthMs;
        recalculatePlayedRect();
        postInvalidate();
    }

    public void setShowAudioLengthLabel(boolean show) {
        showAudioLengthLabel = show;
        postInvalidate();
    }

    public void setShowPositionLabel(boolean show) {
        showPositionLabel = show;
        postInvalidate();
    }

    /**
     * Keeps gestureDetector non-null whenever dragging is enabled, because onTouchEvent calls it
     * without a null check in that case.
     */
    public void setEnableMarkerDragging(boolean enable) {
        enableMarkerDragging = enable;
        if (enableMarkerDragging) {
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(getContext(), this);
            }
        } else {
            gestureDetector = null;
        }
    }

    public void setShowTextAxis(boolean show) {
        showTextAxis = show;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setWaveformLoadingListener(WaveformLoadingListener loadingListener) {
        waveformLoadingListener = loadingListener;
    }

    // Should be called in a background thread. As data is loaded into the waveform views, those views will
    // handle posting updates to the main thread.
    public void load(String key, String audioPath) throws IOException {
        // On a cache hit for key, decoding is skipped and the stored waveform is posted as the
        // final load.
        WaveformCache.CachedWaveform cachedWaveform = WaveformCache.INSTANCE.getFromCache(getContext(), key);
        if (cachedWaveform != null) {
            handler.post(() -> onWaveformDataLoad(cachedWaveform));
            return;
        }

        // Otherwise each decoded chunk is posted as a partial load so the waveform grows on
        // screen; when the buffer flushes, the full sample set is cached under key and posted as
        // the final load.
        SampleBuffer buffer = new SampleBuffer(1024);
        buffer.setChunkSink((trackFormat, samples) -> handler.post(() -> onWaveformDataPartialLoad(trackFormat, samples)));
        buffer.setBufferFlushedListener((sinkKey, trackFormat, samples) -> {
            int sampleRate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            WaveformCache.CachedWaveform waveform = new WaveformCache.CachedWaveform(sampleRate, samples);
            WaveformCache.INSTANCE.putInCache(getContext(), key, waveform);
            handler.post(() -> onWaveformDataLoad(waveform));
        });

        SampleSink sampleSink = buildPreprocessingPipeline(buffer);
        AudioDecoder audioDecoder = new AudioDecoder(audioPath);
        // Audio is read as mono data into the preprocessing pipeline that ends in buffer.
        audioDecoder.readMonoData(sampleSink);
    }

    /**
     * Runs on the main thread for each chunk. The track duration is in microseconds, so dividing
     * by 1000 gives the millisecond override; for example, a 90,000,000 us track gives 90000 ms,
     * so early chunks are drawn at their true fraction of the width.
     */
    private synchronized void onWaveformDataPartialLoad(MediaFormat trackFormat, short[] samplesToAppend) {
        setSampleRate(trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        setAudioLengthOverride((int) (trackFormat.getLong(MediaFormat.KEY_DURATION) / 1000));
        if (samples == null) {
            setSamples(samplesToAppend);
        } else {
            // Builds a new array of the combined length with the old samples first and the chunk
            // after them, then passes it whole to setSamples.
            short[] newSamples = new short[samples.length + samplesToAppend.length];
            System.arraycopy(samples, 0, newSamples, 0, samples.length);
            System.arraycopy(samplesToAppend, 0, newSamples, samples.length, samplesToAppend.length);
            setSamples(newSamples);
        }
    }

    /**
     * Final data replaces the partial samples outright; clearing the override first means the
     * length comes from the complete sample count from here on.
     */
    private void onWaveformDataLoad(WaveformCache.CachedWaveform cachedWaveform) {
        setAudioLengthOverride(null);
        setSampleRate(cachedWaveform.getSampleRate());
        setSamples(cachedWaveform.getSamples());

        if (waveformLoadingListener != null) {
            waveformLoadingListener.onLoadComplete(this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A zero-sized draw area gets no exclusion rects.
        if (drawRect.width() == 0 || drawRect.height() == 0) {
            return;
        }

        List<Rect> rects = new ArrayList<>();
        // Two full-width bands, each 100 px tall: one along the top and one centered vertically.
        // For example, a draw area 400 px tall with its top at 0 gives bands at 0-100 and 150-250.
        Rect topRect = new Rect(drawRect.left, drawRect.top, drawRect.right, drawRect.top + 100);
        rects.add(topRect);
        Rect bottomRect = new Rect(drawRect.left, drawRect.centerY() - 50, drawRect.right, drawRect.centerY() + 50);
        rects.add(bottomRect);
        systemGestureExclusionRects = rects;
    }

    @Override
    protected void onSampleRateChanged() {
        // The played width depends on the audio length, which depends on the sample rate, so it is
        // refreshed before the base class handles the change.
        recalculatePlayedRect();
        super.onSampleRateChanged();
    }

    /**
     * Length in milliseconds is the expected sample count divided by samples per millisecond; for
     * example, 2,646,000 samples at 44100 Hz give 60000 ms. A non-positive sample rate returns 1
     * instead of dividing by zero.
     */
    public int calculateAudioLengthMs() {
        if (sampleRate <= 0) {
            return 1;
        }
        return (int)(getExpectedTotalSamples() * (1000. / sampleRate));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only the played part of the recolored bitmap is copied, to the same position, over the
        // plain waveform drawn by the base class, and the marker line sits on its right edge.
        if (waveformPlayedBitmap != null && playedRect.width() > 0) {
            canvas.drawBitmap(waveformPlayedBitmap, playedRect, playedRect, null);
            float lineXPosition = playedRect.right;
            canvas.drawLine(lineXPosition, 0, lineXPosition, drawRect.height(), markerPaint);
        }

        if (showAudioLengthLabel) {
            drawAudioLengthLabel(canvas);
        }

        if (showPositionLabel) {
            drawPositionLabel(canvas);
        }

        if (showTextAxis) {
            drawAxis(canvas);
        }

        // Exclusion rects exist from API 29 onward and are set only while dragging is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (enableMarkerDragging) {
                setSystemGestureExclusionRects(systemGestureExclusionRects);
            }
        }
    }

    protected void drawAudioLengthLabel(Canvas canvas) {
        String label = formatSeconds((float) calculateAudioLengthMs() / 1000);
        float positionLabelX = drawRect.right - LABEL_MARGIN;
        float positionLabelY = drawRect.bottom - LABEL_MARGIN;
        canvas.drawText(label, positionLabelX, positionLabelY, audioLengthLabelPaint);
    }

    protected void drawPositionLabel(Canvas canvas) {
        // markerPosition is in milliseconds, so it is converted to seconds for formatting.
        String label = formatSeconds((float)(markerPosition / 1000.));
        float positionLabelX = drawRect.left + LABEL_MARGIN;
        float positionLabelY = drawRect.bottom - LABEL_MARGIN;
        canvas.drawText(label, positionLabelX, positionLabelY, positionLabelPaint);
    }

    protected void drawAxis(Canvas canvas) {
        int canvasWidth = drawRect.width();
        int audioMs = calculateAudioLengthMs();
        // Whole seconds drive the tick loop, while the fractional length sets the pixels per
        // second.
        int durationSec = audioMs / 1000;
        float sampleWindow = audioMs / 1000.f;

        float pxPerSecond = (canvasWidth / sampleWindow);
        float textY = textPaint.getTextSize();

        // Label width is measured from a sample string sized for the longest format the duration
        // can need.
        float textLength;
        if (durationSec >= 3600 * 100) {
            textLength = textPaint.measureText("100:00:00");
        } else if (durationSec >= 3600) {
            textLength = textPaint.measureText("10:00:00");
        } else {
            textLength = textPaint.measureText("10:00");
        }
        // The cast applies before the integer division by width. For example, a 50 px label, 60 s
        // and 1000 px give (6000 + 40) / 1000 = 6, so there is a tick every 6 seconds. Clips under
        // 8 s keep at least 1 s between ticks, and longer ones at least 2 s.
        int interval = (int)(textLength * (float)durationSec * 2 + 40) / canvasWidth;
        if (durationSec < 8) {
            interval = Math.max(interval, 1);
        } else {
            interval = Math.max(interval, 2);
        }

        // Ticks start at one interval rather than zero, and a tick is skipped if half its label
        // width would pass the right edge. Each dashed line runs from 40 px below the label to the
        // label height plus 40 px above the bottom.
        for (float i = interval; i <= durationSec; i += interval) {
            String str = formatSeconds(i);
            float x = i * pxPerSecond;
            if ((int) (x + textLength / 2.f) > canvasWidth) {
                continue;
            }
            canvas.drawText(str, x, textY, textPaint);
            canvas.drawLine(x, textY + 40, x, drawRect.height() - textY - 40, timeLinePaint);
        }
    }

    @Override
    protected synchronized void updateWaveformBitmaps() {
        // There is nothing to draw before layout or before samples arrive.
        if (drawRect.width() <= 0 || drawRect.height() <= 0 || samples == null) {
            return;
        }

        waveformBitmap = Bitmap.createBitmap(drawRect.width(), drawRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(waveformBitmap);
        // While loading, weight is the loaded fraction of the expected samples, so the path spans
        // only that share of the width; for example, 1,323,000 of 2,646,000 samples on a 1000 px
        // view give a 500 px path.
        int expectedSamples = getExpectedTotalSamples();
        float weight = ((float)samples.length) / expectedSamples;
        int virtualWidth = Math.round(drawRect.width() * weight);
        canvas.drawPath(buildWaveformPath(virtualWidth, drawRect.height(), samples), strokePaint);

        // Draw a recolored copy of the waveform, used for the part that has already been played.
        waveformPlayedBitmap = Bitmap.createBitmap(drawRect.width(), drawRect.height(), Bitmap.Config.ARGB_8888);
        // Both bitmaps have the same size and shape, so a rect taken from one lines up with the
        // other.
        Canvas tempCanvas = new Canvas(waveformPlayedBitmap);
        tempCanvas.drawBitmap(waveformBitmap, 0, 0,  changeColorPaint);

        // The bitmaps may have been rebuilt for a new width, so the played width is recomputed
        // against it.
        recalculatePlayedRect();
    }

    protected void recalculatePlayedRect() {
        // Played width is the marker's share of the audio length in pixels; for example, 15000 ms
        // of 60000 ms on a 1000 px view give a 250 px rect.
        if (markerPosition > 0) {
            int expectedAudioLengthMs = calculateAudioLengthMs();
            int actualDrawWidth = (int) Math.round(drawRect.width() / (double) expectedAudioLengthMs * markerPosition);
            playedRect.set(0, 0, actualDrawWidth, drawRect.height());
        } else {
            playedRect.set(0, 0, 0, 0);
        }
    }

    private int getExpectedTotalSamples() {
        if (samples == null || sampleRate <= 0) {
            // Don't divide by zero
            return 1;
        }

        int actualTotalSamples = samples.length;
        // The override counts only when it implies more samples than are loaded; for example,
        // 60000 ms at 44100 Hz expects 2,646,000, and once the loaded count reaches that, the real
        // count is used.
        if (audioLengthOverride != null) {
            // Use the audio length to determine the expected number of samples
            double samplesPerMs = ((double)sampleRate / 1000.0);
            int expectedTotalSamples = (int)(audioLengthOverride * samplesPerMs);
            if (expectedTotalSamples > actualTotalSamples) {
                return expectedTotalSamples;
            } else {
                LOGGER.debug("Expected {} samples but actually have more: {}", expectedTotalSamples, actualTotalSamples);
            }
        }

        return actualTotalSamples;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (enableMarkerDragging) {
            // The drag end is checked before the detector sees the event, so onMarkerDragEnd
            // receives the last position set by onScroll.
            if (markerDragInProgress && (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
                // End a marker drag in progress when the finger is lifted or the gesture is cancelled.
                markerDragInProgress = false;
                if (callback != null) {
                    callback.onMarkerDragEnd(markerPosition);
                }
            }

            // A true result comes from onDown, which claims every down, or from onScroll while the
            // marker is being dragged; anything else falls through to the default handling.
            boolean result = gestureDetector.onTouchEvent(event);
            if (result) {
                return true;
            }
        } else {
            // Clearing the flag here ends a drag cut off by disabling dragging, without an end
            // callback.
            markerDragInProgress = false;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Claiming the down lets the detector go on to deliver scroll events for this gesture.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) { }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent motionEvent, float distanceX, float distanceY) {
        // A new drag starts only if the original down was within 100 px of the marker line;
        // onMarkerDragStart fires once, on the first scroll that grabs it.
        if (markerDragInProgress || isMotionEventWithinTapRangeOfMarker(downEvent)) {
            if (!markerDragInProgress && callback != null) {
                callback.onMarkerDragStart();
            }
            markerDragInProgress = true;

            int audioLengthMs = calculateAudioLengthMs();
            // distanceX is the previous x minus the current x, so it is subtracted; for example,
            // moving 10 px right on a 1000 px view over 60000 ms adds 600 ms. The result is then
            // clamped between 0 and the audio length.
            double actualDistanceX = distanceX / (double) drawRect.width();
            markerPosition -= actualDistanceX * audioLengthMs;

            if (markerPosition < 0) {
                markerPosition = 0;
            } else if (markerPosition > audioLengthMs) {
                markerPosition = audioLengthMs;
            }

            recalculatePlayedRect();
            postInvalidate();

            if (callback != null) {
                callback.onMarkerDragPosition(markerPosition);
            }

            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) { }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    private boolean isMotionEventWithinTapRangeOfMarker(MotionEvent motionEvent) {
        // Only horizontal distance is checked, so any vertical position in the view qualifies.
        return Math.abs(motionEvent.getX() - playedRect.right) <= 100;
    }

    /**
     * Positions are in milliseconds; start fires once before the first position update, and end
     * fires after the finger lifts or the gesture is cancelled.
     */
    public interface Callback {
        void onMarkerDragStart();
        void onMarkerDragPosition(double markerPositionMs);
        void onMarkerDragEnd(double markerPositionMs);
    }
}
