/*
 * Keeps a camera preview in a TextureView at the right aspect ratio and turned to match the
 * display's rotation. The constructor makes this object the view's only SurfaceTextureListener, so
 * it passes the available, size-changed and destroyed callbacks on to the listeners added through
 * addSurfaceTextureListener. The matrix is rebuilt from the view's current size and the stored
 * preview size when a preview size is set, when the surface becomes available and when its size
 * changes.
 */
package com.zalvidor.psx.capture.ui;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scales and rotates a TextureView so the preview fits the current display rotation,
 * and forwards surface texture callbacks to registered listeners.
 */

public class SurfaceHelper implements TextureView.SurfaceTextureListener
{
    private static final Logger LOGGER = LoggerFactory.getLogger(SurfaceHelper.class);

    private final List<TextureView.SurfaceTextureListener> mSurfaceTextureListeners = new ArrayList<>();
    private final TextureView mTextureView;
    private Size previewSize;

    public SurfaceHelper(TextureView preview)
    {
        mTextureView = preview;
        preview.setSurfaceTextureListener(this);
    }

    public void addSurfaceTextureListener(TextureView.SurfaceTextureListener listener)
    {
        mSurfaceTextureListeners.add(listener);
    }

    public void setPreviewSize(Size size)
    {
        // Width and height are swapped, so a 1920x1080 size is stored as 1080x1920 and
        // configureTransform later gets sizeRatio 1920 / 1080, about 1.78.
        previewSize = new Size(size.getHeight(), size.getWidth());
        configureTransform();
    }

    private void configureTransform()
    {
        // Until setPreviewSize has run, no transform is applied; the later setPreviewSize call
        // applies it.
        if (mTextureView == null || previewSize == null)
        {
            return;
        }

        Matrix matrix = new Matrix();

        float sizeRatio = (float) previewSize.getHeight() / previewSize.getWidth();

        float fitXScale = 1f;
        float fitYScale = 1f;

        int viewHeight = mTextureView.getHeight();
        int fittedHeight = (int)(mTextureView.getWidth() * sizeRatio);

        // Only one axis is rescaled so the content keeps sizeRatio; e.g. a 1080x2340 view with
        // ratio 1.78 gives fittedHeight 1920 < 2340, so fitYScale = 1920 / 2340, about 0.82.
        if(viewHeight > fittedHeight)
        {
            fitYScale = (mTextureView.getWidth() * sizeRatio) / mTextureView.getHeight();
        }
        else
        {
            // When the view is not taller than the fitted content, the x axis is scaled instead;
            // e.g. a 1080x1700 view with ratio 1.78 gives fitXScale = (1700 / 1.78) / 1080, about
            // 0.88.
            fitXScale = (mTextureView.getHeight() / sizeRatio) / mTextureView.getWidth();
        }


        // Scaling about the view's center keeps the shrunken content centered rather than pinned
        // to the top-left corner.
        matrix.postScale(fitXScale, fitYScale, mTextureView.getWidth() / 2f, mTextureView.getHeight() / 2f);

        int rotation = mTextureView.getDisplay().getRotation();
        switch (rotation)
        {
            case Surface.ROTATION_270:
            case Surface.ROTATION_90:
                // A quarter turn puts the content's scaled width W*fitXScale along the view's
                // height and H*fitYScale along its width, so the smaller of the two ratios is the
                // largest zoom that fits on both axes.
                float invertZoomX = Math.min(mTextureView.getHeight() / (mTextureView.getWidth() * fitXScale), mTextureView.getWidth() / (mTextureView.getHeight() * fitYScale));
                matrix.postScale(invertZoomX, invertZoomX, mTextureView.getWidth() / 2f, mTextureView.getHeight() / 2f);
                matrix.postRotate(rotation == Surface.ROTATION_90 ? -90f : 90f, mTextureView.getWidth() / 2f, mTextureView.getHeight() / 2f);
                break;
            case Surface.ROTATION_180:
                matrix.postRotate(180f, mTextureView.getWidth() / 2f, mTextureView.getHeight() / 2f);
                break;
        }

        mTextureView.setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height)
    {
        LOGGER.debug("onSurfaceTextureAvailable {{}x{}}", width, height);

        // The transform is rebuilt before the listeners are notified, so they see the view already
        // fitted to its new size.
        configureTransform();
        for (TextureView.SurfaceTextureListener listener : mSurfaceTextureListeners)
        {
            listener.onSurfaceTextureAvailable(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height)
    {
        LOGGER.debug("onSurfaceTextureSizeChanged {{}x{}}", width, height);
        configureTransform();
        for (TextureView.SurfaceTextureListener listener : mSurfaceTextureListeners)
        {
            listener.onSurfaceTextureSizeChanged(surface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface)
    {
        LOGGER.debug("onSurfaceTextureDestroyed");
        for (TextureView.SurfaceTextureListener listener : mSurfaceTextureListeners)
        {
            listener.onSurfaceTextureDestroyed(surface);
        }
        // Returning false tells TextureView not to release the SurfaceTexture itself after this
        // callback.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture surface)
    {
    }
}
