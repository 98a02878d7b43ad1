/*
 * Writes Bitmaps or raw byte buffers to a path, and decodes a downsampled, upright Bitmap from an
 * image file. Both writers return false for null input, an empty path or any write failure, and
 * they log instead of throwing. resizeBitmap first reads only the image bounds to choose a sample
 * size. It then decodes the pixels and finally rotates them by the file's EXIF orientation.
 */
package com.zalvidor.psx.capture.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains utilities for generating bitmaps for media to file.
 */
public class BitmapUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(BitmapUtils.class);
    public static final int THUMBNAIL_QUALITY = 75;

    /**
     * Compresses as JPEG at quality 75. A stream that cannot be opened throws an IOException,
     * which is caught here. The early return skips setting success, while try-with-resources still
     * closes the stream.
     */
    public static boolean writeToFile(@Nullable Bitmap bitmap, @Nullable String path) {
        if ((bitmap == null) || TextUtils.isEmpty(path))
            return false;
        boolean success = false;
        try {
            try (FileOutputStream out =
                         new FileOutputStream(path)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, THUMBNAIL_QUALITY, out)) {
                    LOGGER.error("failed to compress Bitmap to file: {}", path);
                    return false;
                }
                LOGGER.debug("Bitmap written to file: {}", path);
            }
            success = true;
        } catch (IOException e) {
            LOGGER.error("failed to write Bitmap to file.", e);
        }
        return success;
    }

    public static boolean writeToFile(@Nullable ByteBuffer image, @Nullable String path) {
        if ((image == null) || TextUtils.isEmpty(path))
            return false;
        boolean success = false;
        try {
            try (FileOutputStream output = new FileOutputStream(path)) {
                // Copies from the buffer's position to its limit and advances the position to the
                // limit. Reusing the same buffer without rewinding therefore writes an empty file.
                byte[] bytes = new byte[image.remaining()];
                image.get(bytes);
                output.write(bytes);
            }
            success = true;
        } catch (SecurityException | IOException e) {
            LOGGER.error("write failed", e);
        }
        return success;
    }

    @Nullable
    public static Bitmap resizeBitmap(@NonNull String path, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // In bounds-only mode, decodeFile fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Example: a 4000x3000 file with a requested 1000x1000 gives widthRatio 4 and heightRatio
        // 3, so inSampleSize is 3. If only one side is requested, the other ratio is MAX_VALUE and
        // the requested side decides. A file smaller than the request gives 0, which BitmapFactory
        // treats as 1.
        if (reqWidth > 0 || reqHeight > 0) {
            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = reqHeight > 0 ? options.outHeight / reqHeight : Integer.MAX_VALUE;
            final int widthRatio = reqWidth > 0 ? options.outWidth / reqWidth : Integer.MAX_VALUE;

            // Choose the smallest ratio as inSampleSize value,
            // this will guarantee
            // a final image with both dimensions larger than or
            // equal to the
            // requested height and width.
            inSampleSize = Math.min(widthRatio, heightRatio);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int rotation = 0;
        try {
            final ExifInterface exif = new ExifInterface(path);
            // A missing tag yields ORIENTATION_UNDEFINED. On an IOException, rotation stays 0,
            // which is that same constant, so the bitmap is returned as decoded.
            rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            LOGGER.warn("Failed to get exif", e);
        }
        Matrix matrix = new Matrix();
        // Mirror and transpose orientations match no case and fall through with an identity
        // matrix.
        switch (rotation) {
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
                return bitmap;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
        }
        // Filtering smooths the rotated pixels. A 90 or 270 degree turn swaps the output's width
        // and height.
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }
}
