package com.zalvidor.psx.capture.media;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.hardware.display.DisplayManager;
import android.media.MediaRecorder;
import android.util.Size;
import android.view.Display;

import androidx.annotation.Nullable;

import com.zalvidor.psx.capture.util.MediaSizeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class has some helpers for working with photos, size lists and capture sessions.
 * This should be expanded as needed.
 */
public class PictureHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(PictureHelper.class);

    // This is 4k video.
    private static final Size MAX_VIDEO_SIZE = new Size(3840, 2160);
    /**
     * The preview is capped at 1920x1080 whatever the display size.
     */
    private static final Point MAX_PREVIEW = new Point(1920, 1080);

    /**
     * Filters the available JPEG sizes down to those that have a preview size of the same
     * aspect ratio, within the maximum preview size for the display.
     * It does NOT test or close any sessions.
     *
     * @param context      the application context.
     * @param configMap    the configuration map to pull sizes from.
     * @return an array of supported sizes, or null if the StreamConfigurationMap is null.
     */
    public static Size[] getAllowedJpegSizes(Context context, StreamConfigurationMap configMap) {
        // Keeps a JPEG size only if some preview size within the display limit has the same aspect
        // ratio. The result keeps configMap order.
        if (configMap == null)
            return null;
        final Size[] allPictureSizes = configMap.getOutputSizes(ImageFormat.JPEG);
        // Preview sizes are already limited here, so null is passed as the maximum below.
        final Size[] previewSizes = filterSizeList(configMap.getOutputSizes(SurfaceTexture.class), getMaxPreviewSize(context));
        List<Size> filteredSizes = new ArrayList<>();
        // filter out image sizes which have no allowed preview size.
        for (Size size : allPictureSizes) {
            // see if we can find a supported preview size for the target capture aspect ratio.
            final Size preview = getOptimalPreviewSize(previewSizes, null, size);
            if (preview != null)
                filteredSizes.add(size);
        }
        LOGGER.debug("supported capture sizes: {}", filteredSizes);
        return filteredSizes.toArray(new Size[filteredSizes.size()]);
    }

    /**
     * Filters the available video sizes (up to 4k) down to those that have a preview size of the
     * same aspect ratio, within the maximum preview size for the display, and that have a
     * matching CamcorderProfile for the camera.
     * It does NOT test or close any sessions.
     *
     * @param context      the application context.
     * @param mCameraId    the camera ID used to look up a matching profile.
     * @param configMap    the configuration map to pull sizes from.
     * @return an array of supported sizes, or null if the StreamConfigurationMap is null.
     */
    public static Size[] getAllowedVideoSizes(final Context context, final String mCameraId, StreamConfigurationMap configMap) {
        if (configMap == null)
            return null;
        // A video size must fit within 3840x2160, have a same-ratio preview size and have a
        // CamcorderProfile. A non-numeric camera ID matches no profile, which gives an empty
        // array.
        final Size[] allVideoSizes = configMap.getOutputSizes(MediaRecorder.class);
        final Size[] previewSizes = filterSizeList(configMap.getOutputSizes(SurfaceTexture.class), getMaxPreviewSize(context));
        Size[] allAllowedSizes = filterSizeList(allVideoSizes, MAX_VIDEO_SIZE);
        List<Size> filteredSizes = new ArrayList<>();
        // filter out video sizes which have no allowed preview size or no matching profile.
        for (Size size : allAllowedSizes) {
            // see if we can find a supported preview size for the target capture aspect ratio.
            Size optimalSize = getOptimalPreviewSize(previewSizes, null, size);
            if (optimalSize != null) {
                if (ProfileSelector.getMatchingProfile(size, mCameraId) != null)
                filteredSizes.add(size);
            }
        }
        LOGGER.debug("supported video sizes: {}", filteredSizes);
        return filteredSizes.toArray(new Size[filteredSizes.size()]);
    }

    /**
     * Get the first size, in comparator order, that matches the target aspect ratio.
     *
     * @param sizes  the list of sizes to filter and sort.
     * @param ratio  the aspect ratio we want our final output in, or null for any ratio.
     * @param sorter for determining the ordering of the sizes in the array.
     *               This must be pre-configured to match what you want the device using for capture.
     * @return the selected Size, or null.
     */
    @Nullable
    public static Size getBestSize(Size[] sizes,
                                   AspectRatio ratio,
                                   final Comparator<Size> sorter) {
        List<Size> sizeList;

        // Arrays.asList is a view of the array, so sorting below reorders the caller's array in
        // place.
        if (ratio == null)
            sizeList = Arrays.asList(sizes);
        else {
            sizeList = new ArrayList<>();
            // keep only the sizes that match the aspect ratio we need.
            for (final Size size : sizes) {
                final boolean sameRatio = MediaSizeUtil.sameAspectRatio(size, ratio);
                if (sameRatio)
                    sizeList.add(size);
            }
        }
        // With no sorter, input order decides, so the first matching size wins.
        if (sorter != null)
            Collections.sort(sizeList, sorter);
        LOGGER.debug("supported sizes: {}", sizeList);
        LOGGER.debug("target ratio: {}", ratio);
        // Returns null when sizes is empty or nothing matches the ratio.
        if (sizeList.isEmpty())
            return null;
        else {
            LOGGER.debug("selected size: {}", sizeList.get(0));
            return sizeList.get(0);
        }
    }

    /**
     * Return the largest preview size that has the same aspect ratio as the target size and
     * does not exceed maxPreviewSize.
     *
     * Note: if our SurfaceTexture is too big, this method (via camera api) will crop our texture.
     * since we need to guarantee that we capture only "preview ratio" media (because we're rendering
     * to a fixed sized texture), we only want resolutions with the same exact aspect ratio as the
     * preview size we're using.
     *
     * @param supportedPreviewSizes the preview sizes to choose from.
     * @param maxPreviewSize maximum preview size possible, or null for no limit
     * @param targetSize     target size to get optimal preview size for
     * @return Size optimal preview size, or null if none matches
     */
    @Nullable
    public static Size getOptimalPreviewSize(final Size[] supportedPreviewSizes,
                                             final Size maxPreviewSize,
                                             final Size targetSize) {
        Size optimalPreviewSize = null;
        // Returns the first same-ratio size, in COMPARATOR_MAX_RESOLUTION order, within
        // maxPreviewSize. Returns null for a null or empty list or when nothing matches.
        if ((supportedPreviewSizes != null) && (supportedPreviewSizes.length != 0)) {
            LOGGER.debug("Supported preview sizes: {}", Arrays.asList(supportedPreviewSizes));
            LOGGER.debug("Max allowed size: {}", maxPreviewSize);
            LOGGER.debug("Target size: {}, ratio: {}", targetSize, MediaSizeUtil.aspectRatio(targetSize));
            List<Size> sizeList = new ArrayList<>();
            for (final Size supportedSize : supportedPreviewSizes) {
                // size must be maxPreviewSize or smaller.
                final boolean passSize =
                        (maxPreviewSize == null) ||
                        ((supportedSize.getWidth() <= maxPreviewSize.getWidth()) &&
                                (supportedSize.getHeight() <= maxPreviewSize.getHeight()));
                if (passSize && MediaSizeUtil.sameAspectRatio(supportedSize, targetSize))
                    sizeList.add(supportedSize);
            }
            if (sizeList.size() > 0) {
                Collections.sort(sizeList, MediaSizeUtil.COMPARATOR_MAX_RESOLUTION);
                // select the max resolution preview Size
                optimalPreviewSize = sizeList.get(0);
            }
            LOGGER.debug("selected preview size: {}, ratio: {}", optimalPreviewSize, MediaSizeUtil.aspectRatio(optimalPreviewSize));
        }
        else
            LOGGER.warn("no supported preview sizes");
        return optimalPreviewSize;
    }

    /**
     * Fetches the maximum size we should use for the preview texture.
     * @param context application context.
     * @return maximum texture size possible to send onto the texture.
     */
    public static Size getMaxPreviewSize(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Point size = new Point();
        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        // With no default display the size stays 0x0, so every preview size is filtered out and
        // callers get empty arrays.
        if (display != null)
            display.getRealSize(size);
        // Use the display size in landscape orientation, whatever the current orientation.
        int maxWidth = Math.max(size.x, size.y);
        // Example: a portrait 1080x2340 display becomes 2340x1080, which is then capped to
        // 1920x1080.
        int maxHeight = Math.min(size.x, size.y);
        maxWidth = Math.min(maxWidth, MAX_PREVIEW.x);
        maxHeight = Math.min(maxHeight, MAX_PREVIEW.y);
        return new Size(maxWidth, maxHeight);
    }

    /**
     * Convenience method to filter a list of Size objects with more maximum allowance than we need.
     *
     * @param sizeList source list of sizes.
     * @param maxSize  maximum size for any Size object.
     * @return new array of Sizes.
     */
    public static Size[] filterSizeList(Size[] sizeList, Size maxSize) {
        List<Size> filteredSizes = new ArrayList<>();
        for (final Size size : sizeList) {
            // Both bounds are inclusive. For example, 4096x2160 fails a 3840x2160 limit on width
            // alone.
            if ((size.getWidth() <= maxSize.getWidth()) &&
                    (size.getHeight() <= maxSize.getHeight()))
                filteredSizes.add(size);
        }
        return filteredSizes.toArray(new Size[filteredSizes.size()]);
    }

}
