/*
 * Puts an image for a media item into an ImageView, or hands it to a listener, trying sources in
 * order until one works: the requested preview or thumbnail file from storage, then the thumbnail
 * if a preview was asked for and could not be read, then a fixed icon for the media type, and last
 * a generic icon picked from a MIME type guessed from the media's file name or label. Each later
 * step runs only when the steps before it report no success. Icons are wrapped in an InsetDrawable
 * sized by the icon_inset_size dimension.
 */
package com.zalvidor.psx.capture.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.PresentableMedia;
import com.zalvidor.psx.capture.device.Storage;
import com.zalvidor.psx.capture.util.DefaultIconFinder;
import com.zalvidor.psx.capture.util.ImageLoader;

import java.io.File;
import java.net.URLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for fetching a presentable media item's thumbnail or preview resources and loading
 * it into an ImageView.
 */
public class PreviewLoader {

	private static final Logger LOGGER = LoggerFactory.getLogger(PreviewLoader.class);

	// === METHODS === //
    public static void load(final Context context, final PresentableMedia media, ImageView imageView) {
        // A null preview type makes loadImage read from thumbnail storage, because only PREVIEW
        // selects the preview location.
        PreviewLoader.load(context, media, imageView, null, null);
    }

    public static void load(final Context context, final PresentableMedia media, ImageView imageView, final PreviewType previewType) {
        PreviewLoader.load(context, media, imageView, previewType, null);
    }

    /**
     * When a listener is given, icon drawables go to its onImageLoaded and are not set on the
     * view, and file images are loaded through the listener overload of ImageLoader.
     */
    public static void load(final Context context, final PresentableMedia media, ImageView imageView,
                               final PreviewType previewType, final ImageLoader.ImageLoadListener listener) {
    
        boolean loadSuccessful = false;
        
        // The same name is used to look up both the preview file and the thumbnail file; a null or
        // empty name skips straight to the icons.
        final String thumb = media.getThumbnail();
        
        if (!TextUtils.isEmpty(thumb)) {
            // Attempt to load the requested image; if not successful, fall back on the thumbnail
            loadSuccessful = loadImage(context, thumb, imageView, previewType, listener);
            // Only a PREVIEW request falls back to the thumbnail; a failed THUMBNAIL or null
            // request goes on to the icons.
            if (!loadSuccessful && PreviewType.PREVIEW == previewType) {
                loadSuccessful = loadImage(context, thumb, imageView, PreviewType.THUMBNAIL, listener);
                if (loadSuccessful) {
                    LOGGER.info("Failed to get preview image for file {}, falling back on thumbnail.", thumb);

                }
            }
        }
        // Success here only means the file was readable and was passed to ImageLoader, so a decode
        // failure after that does not bring in an icon.
        if (!loadSuccessful) {
            // Attempt to load the media type icon...
            loadSuccessful = loadKnownIcon(context, media.getMediaType(), imageView, listener);
        }

        if (!loadSuccessful) {
            // ...or a generic one based on the guessed MIME type

            String mimeType = null;
            if (media.getFilePath() != null) {
                // Only the file name's extension is used for the guess, so a name with an unknown
                // extension or none yields null, which is still passed on to DefaultIconFinder.
                mimeType = URLConnection.guessContentTypeFromName((new File(media.getFilePath())).getName());
            } else if (media.getLabel() != null) {
                mimeType = URLConnection.guessContentTypeFromName(media.getLabel());
            }

            loadIcon(context, DefaultIconFinder.getMediaIconDrawableResId(mimeType), imageView, listener);
        }
    }
    
    private static boolean loadImage(final Context context, String fileName, ImageView imageView,
            final PreviewType previewType, final ImageLoader.ImageLoadListener listener) {
        // PREVIEW maps to preview storage; THUMBNAIL and null both map to thumbnail storage.
        Uri imageUri = Storage.getFileLocation(context, PreviewType.PREVIEW.equals(previewType)
                ? Storage.DataType.PREVIEW
                : Storage.DataType.THUMBNAIL, fileName);
        if (Storage.isReadableFile(imageUri)) {
            if (listener == null) {
                ImageLoader.load(context, imageUri, imageView);
            } else {
                ImageLoader.load(context, imageUri, imageView, listener);
            }
            return true;
        }
        return false;
    }

    private static boolean loadKnownIcon(Context context, MediaType mediaType, ImageView imageView,
                                         final ImageLoader.ImageLoadListener listener) {
        int iconResource = 0;
        // The media type must not be null, because a switch on a null enum throws
        // NullPointerException.
        switch (mediaType) {
            case AUDIO:
                iconResource = R.drawable.ic_file_audio;
                break;
            case VIDEO:
                iconResource = R.drawable.ic_file_movie;
                break;
            case PHOTO:
                iconResource = R.drawable.ic_file_image;
                break;
            default:
               break;
        }

        // Zero means no case matched, because generated drawable resource IDs are never zero; the
        // caller then moves on to the generic icon.
        if (iconResource != 0) {
            Drawable configuredDrawable = context.getDrawable(iconResource);
            int inset = context.getResources()
                    .getDimensionPixelSize(R.dimen.icon_inset_size);
            InsetDrawable matDrawable = new InsetDrawable(configuredDrawable, inset);
            if (listener == null) {
                imageView.setImageDrawable(matDrawable);
            } else {
                listener.onImageLoaded(matDrawable);
            }
            return true;
        }

        return false;
    }

    /**
     * Last resort, so unlike loadKnownIcon it reports no result and always sets a drawable.
     */
    private static void loadIcon(Context context, int iconId, ImageView imageView,
                                 final ImageLoader.ImageLoadListener listener) {
        Drawable configuredDrawable = context.getDrawable(iconId);
        int inset = context.getResources()
                .getDimensionPixelSize(R.dimen.icon_inset_size);
        InsetDrawable matDrawable = new InsetDrawable(configuredDrawable, inset);
        if (listener == null) {
            imageView.setImageDrawable(matDrawable);
        } else {
            listener.onImageLoaded(matDrawable);
        }
    }

    /**
     * Selects which storage area loadImage reads from.
     */
    public enum PreviewType {
        THUMBNAIL, PREVIEW
    }

}
