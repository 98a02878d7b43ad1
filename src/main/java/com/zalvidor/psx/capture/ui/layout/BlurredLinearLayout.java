/*
 * Draws a blurred copy of another view behind this layout's children. setUnderlyingView must be
 * called before the first draw, because onDraw reads the weak reference it sets. On the first draw
 * that gets a bitmap, the target's drawing cache is blurred with RenderScript and stored in
 * blurred. Nothing here clears that field, so later draws reuse the first result.
 */
package com.zalvidor.psx.capture.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlurredLinearLayout extends LinearLayout {

  public static final Logger LOGGER = LoggerFactory.getLogger(BlurredLinearLayout.class);

  /**
   * Weak, so this layout does not keep the underlying view alive; once that view is collected, no
   * new blur is made.
   */
  private WeakReference<View> targetRef;

  private int radius = 25;
  private int lastRadius = 25;
  private Paint blurPaint = null;
  private Paint originalPaint = null;
  private Bitmap blurred;
  private Bitmap originalBitmap;
  private Matrix resizeMatrix = null;


  public BlurredLinearLayout(Context context) {
    super(context);
    setUpDraw();
  }

  public BlurredLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setUpDraw();
  }

  public BlurredLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setUpDraw();
  }

  public BlurredLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    setUpDraw();
  }


  public void setUnderlyingView(View view) {
    // Making a weak reference prevents any potential for a memory leak
    this.targetRef = new WeakReference<>(view);
    // enabling the drawing cache is the trick that allows us to retrieve a bitmap from the view
    view.setDrawingCacheEnabled(true);
    // let the system choose the drawing cache quality
    view.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_AUTO);
  }

  private void setUpDraw() {
    // Layouts skip onDraw by default; clearing this flag makes onDraw run.
    setWillNotDraw(false);
    blurPaint = new Paint();
    blurPaint.setAntiAlias(true);
    blurPaint.setFilterBitmap(true);
  }


  @Override
  public void onDraw(Canvas canvas) {
    // The blur runs only while nothing is cached. Draws that find no drawing cache, or run below
    // API 17 where blur returns null, try again on the next draw.
    if (blurred == null) {
      View target = targetRef.get();
      if (target != null) {
        Bitmap bi = target.getDrawingCache(true);
        if (bi == null) return; // return when it can't get a cache.
        blurred = blur(bi, radius);
      }
    }
    if (blurred != null && !blurred.isRecycled()) canvas.drawBitmap(blurred, 0, 0, blurPaint);
  }

  private Bitmap blur(Bitmap in, int intensity) {
    // A radius of 0 hands back the target's drawing cache bitmap itself, so that bitmap is what
    // gets cached and drawn.
    if (intensity == 0) return in;
    Bitmap out = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      out = Bitmap.createBitmap(in.getWidth(), in.getHeight(), Bitmap.Config.ARGB_8888);
      RenderScript rs = null;
      try {
        rs = RenderScript.create(getContext());
        Allocation input = Allocation.createFromBitmap(rs, in);
        Allocation output = Allocation.createFromBitmap(rs, out);
        ScriptIntrinsicBlur blurFilter = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blurFilter.setInput(input);
        // ScriptIntrinsicBlur takes radii above 0 and up to 25, so the default of 25 is its
        // strongest blur.
        blurFilter.setRadius(intensity);
        blurFilter.forEach(output);
        output.copyTo(out);
      } catch (RSRuntimeException e) {
        LOGGER.error("RenderScript runtime exception. Probably GPU is not supported", e);
      } finally {
        // The RenderScript context is released whether the blur succeeded or threw.
        if (rs != null) rs.destroy();
      }
    }
    lastRadius = intensity;
    blurred = out;
    return out;
  }

}
