/*
 * Writes thumbnail and preview JPEG files into the storage location for each data type, for photo,
 * media-mark, video and audio media, with sizes taken from the display. Images are resized through
 * BitmapUtils, and video frames come from ThumbnailUtils. Audio images are rendered from an
 * off-screen waveform view. Photo and video writes return a path, and a written thumbnail sets the
 * media's thumbnail name. Audio files are written from the waveform view's loading callback, which
 * then queues a repository update. That update copies the thumbnail name onto the stored media, or
 * saves this media if none is stored yet.
 */
package com.zalvidor.psx.capture.core.ingestor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.device.Storage;
import com.zalvidor.psx.capture.device.Storage.DataType;
import com.zalvidor.psx.capture.media.BitmapUtils;
import com.zalvidor.psx.capture.ui.view.waveform.WaveformLoadingListener;
import com.zalvidor.psx.capture.ui.view.waveform.WaveformPlaybackView;

import java.io.IOException;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PreviewProcessor implements MediaProcessor {

    private final Context context;
    /**
     * Square edge lengths in pixels, fixed when the processor is built.
     */
    private final int thumbnailSize;
    private final int previewSize;

    private static final Logger LOGGER = LoggerFactory.getLogger(PreviewProcessor.class);

    PreviewProcessor(Context context) {
        this.context = context;
        DisplayMetrics displaySize = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            if (display != null) {
                display.getMetrics(displaySize);
            }
        }

        // The metrics stay zero when there is no window manager or display. With real metrics such
        // as 1080x1920, thumbnails are (1920+1080)/2/4 = 375 px and previews are 1080 px, the
        // shorter side. Otherwise both sizes come from dimension resources.
        if (displaySize.heightPixels > 0 && displaySize.widthPixels > 0) {
            this.thumbnailSize = (displaySize.heightPixels + displaySize.widthPixels) / 2 / 4;
            this.previewSize = Math.min(displaySize.heightPixels, displaySize.widthPixels);
            LOGGER.debug("Previews will be generated at {}px for thumbnails, {}px for previews.",
                    thumbnailSize, previewSize);
        } else {
            this.thumbnailSize =
                    context.getResources().getDimensionPixelSize(R.dimen.fallback_thumbnail_size);
            this.previewSize =
                    context.getResources().getDimensionPixelSize(R.dimen.fallback_preview_size);
            LOGGER.debug("Unable to get screen size, using fallback sizes of {}px for thumbnails, {}px for previews.",
                    thumbnailSize, previewSize);
        }
    }

    @Override
    public void process(Media media) {
        // MEDIA_MARK is treated as a photo, and GENERIC gets no files. A null media type makes the
        // switch throw NullPointerException.
        switch (media.getMediaType()) {
            case PHOTO:
            case MEDIA_MARK:
                generatePhotoPreviews(media);
                break;
            case VIDEO:
                generateVideoPreviews(media);
                break;
            case AUDIO:
                generateAudioPreviews(media);
                break;
            case GENERIC:
                LOGGER.debug("Ignoring Generic Type.");
        }
    }

    /**
     * The thumbnail and the preview share this name and differ only by storage directory;
     * "clip.mp4" gives "clip.jpg". Two sources with the same base name therefore map to the same
     * output file.
     */
    private String getOutFileName(Media media) {
        return FilenameUtils.getBaseName(media.getFileName()) + ".jpg";
    }

    private void generatePhotoPreviews(Media media) {
        String outFile = getOutFileName(media);
        String thumbPath =
                generatePreviewFromImage(media.getFilePath(), outFile, DataType.THUMBNAIL,
                        thumbnailSize);
        // Only the thumbnail result sets the media's thumbnail name. A failed preview write is
        // only logged.
        if (thumbPath != null) {
            media.setThumbnail(outFile);
        }

        generatePreviewFromImage(media.getFilePath(), outFile, DataType.PREVIEW, previewSize);
    }

    private void generateVideoPreviews(Media media) {
        String outFile = getOutFileName(media);
        String thumbPath =
                generatePreviewFromVideo(media.getFilePath(), outFile, DataType.THUMBNAIL,
                        thumbnailSize);
        if (thumbPath != null) {
            media.setThumbnail(outFile);
        }

        generatePreviewFromVideo(media.getFilePath(), outFile, DataType.PREVIEW, previewSize);
    }

    private void generateAudioPreviews(Media media) {
        generatePreviewFromAudio(media, DataType.THUMBNAIL);
        generatePreviewFromAudio(media, DataType.PREVIEW);
    }

    /**
     * Asks BitmapUtils to resize the source to size by size and writes the result. Returns the
     * written path, or null if the write fails.
     */
    private String generatePreviewFromImage(String inFilePath, String outFile, DataType type,
            int size) {
        String outFilePath = Storage.getFileLocation(context, type, outFile).getPath();
        Bitmap source = BitmapUtils.resizeBitmap(inFilePath, size, size);
        if (BitmapUtils.writeToFile(source, outFilePath)) {
            return outFilePath;
        }
        LOGGER.warn("Failed to write preview to disk for source=" + inFilePath);
        return null;
    }

    private String generatePreviewFromVideo(String inFilePath, String outFile, DataType type,
            int size) {
        String outFilePath = Storage.getFileLocation(context, type, outFile).getPath();
        Bitmap bmp;
        // Video frames come in ThumbnailUtils' fixed kinds: full-screen for the preview and mini
        // for the thumbnail. createVideoThumbnail returns null when no frame can be taken.
        if (DataType.PREVIEW == type) {
            bmp = ThumbnailUtils.createVideoThumbnail(inFilePath,
                    MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
        } else {
            bmp = ThumbnailUtils.createVideoThumbnail(inFilePath,
                    MediaStore.Images.Thumbnails.MINI_KIND);
        }

        if (BitmapUtils.writeToFile(bmp, outFilePath)) {
            return outFilePath;
        }

        LOGGER.warn("Failed to write preview to disk for source=" + inFilePath);
        return null;
    }

    /**
     * A new off-screen view and helper are made for each data type, so every audio file is loaded
     * into a waveform view twice.
     */
    private void generatePreviewFromAudio(Media media, DataType type) {
        WaveformPlaybackView waveformPlaybackView = new WaveformPlaybackView(context);
        AudioThumbnailHelper helper = new AudioThumbnailHelper(media, type);
        waveformPlaybackView.setWaveformLoadingListener(helper::onLoadComplete);
        try {
            waveformPlaybackView.load(media.getId(), media.getFilePath());
        } catch (IOException e) {
            LOGGER.warn("WaveformPlaybackView - load failed " + e);
        }
    }

    /**
     * Bound to one media and one data type. Its callback draws the loaded view, writes the scaled
     * bitmap, and then queues the repository update.
     */
    class AudioThumbnailHelper implements WaveformLoadingListener {
        private Media media;
        private DataType dataType;
        private Bitmap audioViewAsBitmap;

        AudioThumbnailHelper(Media media, DataType type) {
            this.media = media;
            this.dataType = type;
        }

        @Override
        public void onLoadComplete(WaveformPlaybackView waveformPlaybackView) {
            drawWaveformView(waveformPlaybackView);
            scaleAndSaveBitmap();
            // The update is queued even when the write failed. For a preview, the name copied is
            // whatever thumbnail the media already holds at that moment.
            CaptureDataProvider dataProvider = CaptureDataProvider.getInstance(context);
            dataProvider.executeDataTask(() -> {
                // Reloading by id and copying only the thumbnail leaves the stored record's other
                // fields as the repository has them. A media not found there is saved whole.
                Media oldMedia = dataProvider.getMediaRepository().getMedia(media.getId());
                if (oldMedia != null) {
                    oldMedia.setThumbnail(media.getThumbnail());
                    dataProvider.getMediaRepository().addOrUpdateMedia(oldMedia);
                } else {
                    dataProvider.getMediaRepository().addOrUpdateMedia(media);
                }
            });
        }

        private void drawWaveformView(WaveformPlaybackView waveformPlaybackView) {

            // The view is forced to exactly 1024 by 1024 and drawn into an ARGB_8888 bitmap of its
            // measured size. measure must come before createBitmap, because the measured size
            // stays zero until then, and a zero size makes createBitmap throw.
            int measureSpec = View.MeasureSpec.makeMeasureSpec(1024,
                    View.MeasureSpec.EXACTLY
            );
            waveformPlaybackView.measure(measureSpec, measureSpec);

            audioViewAsBitmap =
                    Bitmap.createBitmap(waveformPlaybackView.getMeasuredWidth(),
                            waveformPlaybackView.getMeasuredHeight(),
                            Bitmap.Config.ARGB_8888
                    );
            Canvas drawer = new Canvas(audioViewAsBitmap);

            // layout gives the view bounds at its measured size, so that draw renders it at full
            // size.
            waveformPlaybackView.layout(0, 0,
                    waveformPlaybackView.getMeasuredWidth(),
                    waveformPlaybackView.getMeasuredHeight()
            );

            waveformPlaybackView.draw(drawer);
        }

        private void scaleAndSaveBitmap() {
            String outFile = getOutFileName(media);
            String outFilePath = Storage.getFileLocation(context, dataType, outFile).getPath();

            // The square source is stretched to the square target without filtering, for example
            // from 1024 px down to 375 px for a thumbnail.
            if (DataType.PREVIEW == dataType) {
                audioViewAsBitmap =
                        Bitmap.createScaledBitmap(audioViewAsBitmap, previewSize, previewSize,
                                false);
            } else {
                audioViewAsBitmap =
                        Bitmap.createScaledBitmap(audioViewAsBitmap, thumbnailSize, thumbnailSize,
                                false);
            }
            if (BitmapUtils.writeToFile(audioViewAsBitmap, outFilePath)) {
                // Only a written thumbnail sets the media's thumbnail name. A preview write
                // changes nothing on the media.
                if (DataType.THUMBNAIL == dataType) {
                    media.setThumbnail(outFile);
                }
                return;
            }

            LOGGER.warn("Failed to write preview to disk at path=" + outFilePath);
        }
    }
}
