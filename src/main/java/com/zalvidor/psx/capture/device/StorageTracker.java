package com.zalvidor.psx.capture.device;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.os.StatFs;
import android.util.Size;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.device.camera.Facing;
import com.zalvidor.psx.capture.media.ProfileSelector;
import com.zalvidor.psx.capture.util.CharacteristicsHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton class to handle tracking capacity for audio, video, and ship side photos.
 */
public class StorageTracker
{
    private final static Logger LOGGER = LoggerFactory.getLogger(StorageTracker.class);
    /**
     * One tracker is shared by the whole process and created lazily in getInstance.
     */
    private static volatile StorageTracker INSTANCE;

    private Context context;
    private CaptureDataProvider dataProvider;

    private long freeMemory;
    private long maxLengthOfRemainingAudio = 0;
    private int maxNumberOfRemainingImages = 0;
    private long maxLengthOfRemainingVideos = 0;

    /**
     * Calculates storage
     */
    private StorageTracker(final Context context)
    {
        this.context = context;
        this.dataProvider = CaptureDataProvider.getInstance(context);
        calculateStorage();
    }

    /**
     * @return single instance of StorageTracker
     */
    public static StorageTracker getInstance(final Context context)
    {
        if (INSTANCE == null)
        {
            synchronized (StorageTracker.class)
            {
                if (INSTANCE == null)
                {
                    // Keeps the application context so the singleton does not hold on to the
                    // caller's context.
                    INSTANCE = new StorageTracker(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Calculates storage for audio, images, and video, and sets values
     */
    public void calculateStorage()
    {
        // Get the free space
        setFreeMemory();

        // Free space is read first because each of these estimates divides it.
        calculateStorageForAudio();
        calculateStorageForImages();
        calculateStorageForVideo();
    }

    /**
     * Gets the maximum remaining milliseconds of audio that can be recorded given the amount of
     * free space.
     *
     * @return the maximum remaining milliseconds of audio that can be recorded.
     */
    public long getRemainingAudio()
    {
        return this.maxLengthOfRemainingAudio;
    }

    /**
     * Gets the maximum number of ship side images that can be taken given the amount of free space
     *
     * @return the maximum number of ship side images that can be taken
     */
    public int getRemainingImages()
    {
        return this.maxNumberOfRemainingImages;
    }

    /**
     * Gets the remaining milliseconds of video that can be recorded given the amount of free space.
     *
     * @return the remaining milliseconds of video that can be recorded.
     */
    public long getRemainingVideos()
    {
        return this.maxLengthOfRemainingVideos;
    }

    /**
     * Subtract an image from the number of remaining images than can be taken.
     */
    public void imageCaptured()
    {
        // Never goes below 0. The image count is decremented here and not recomputed, while audio
        // and video are recomputed from fresh free space.
        if (maxNumberOfRemainingImages > 0)
        {
            maxNumberOfRemainingImages--;
        }
        setFreeMemory();
        calculateStorageForAudio();
        calculateStorageForVideo();
    }

    /**
     * Subtract audio duration from the length of remaining audio that can be recorded.
     *
     * @param audioFileLength how long the audio was, in milliseconds.
     */
    public void audioRecorded(final long audioFileLength)
    {
        // Clamped at 0 when the recording was longer than the estimate.
        maxLengthOfRemainingAudio -= audioFileLength;
        if (maxLengthOfRemainingAudio < 0)
        {
            maxLengthOfRemainingAudio = 0;
        }
        setFreeMemory();
        calculateStorageForVideo();
        calculateStorageForImages();
    }

    /**
     * Subtract video duration from the length of remaining video that can be recorded.
     *
     * @param videoFileLength how long the video was, in milliseconds.
     */
    public void videoRecorded(final long videoFileLength)
    {
        maxLengthOfRemainingVideos -= videoFileLength;
        if (maxLengthOfRemainingVideos < 0)
        {
            maxLengthOfRemainingVideos = 0;
        }
        setFreeMemory();
        calculateStorageForAudio();
        calculateStorageForImages();
    }

    /**
     * Calculates storage for audio based on previously recorded audio, then free memory.
     */
    private void calculateStorageForAudio()
    {
        // Get the average bytes per millisecond of past audio
        this.dataProvider.executeDataTask(() ->
        {
            long size = 0;
            int count = 0;
            Iterable<Media> list = dataProvider.getMediaRepository().getAllAudio();
            Long duration;
            for (Media media : list)
            {
                count++;
                duration = media.getDuration();
                if (duration != null && duration > 0)
                {
                    // Adds this file's bytes per millisecond. A file without a positive duration
                    // adds its whole size, as if it lasted one millisecond.
                    size += media.getFileSize() / duration;
                }
                else
                {
                    size += media.getFileSize();
                }
            }

            if (size > 0 && count > 0)
            {
                // Averages the per-file rates. Files at 4 and 2 bytes per millisecond give 3, and
                // 30,000,000 free bytes then give 10,000,000 milliseconds.
                long averageBytesPerMillisecond = size / count;
                maxLengthOfRemainingAudio = freeMemory / averageBytesPerMillisecond;
            }
            else
            {
                // With no usable history, a fixed divisor of 6 is used.
                maxLengthOfRemainingAudio = freeMemory / 6;
            }
        });

    }

    /**
     * Calculates storage for images based on previously taken images, then free memory.
     */
    private void calculateStorageForImages()
    {
        this.dataProvider.executeDataTask(() ->
        {
            long size = 0;
            int count = 0;
            Iterable<Media> list = dataProvider.getMediaRepository().getAllImages();
            for (Media media : list)
            {
                count++;
                size += media.getFileSize();
            }

            if (size > 0 && count > 0)
            {
                // Divides by the average image size. 10 images totalling 30 MB average 3 MB, so
                // 300 MB free gives 100 images.
                maxNumberOfRemainingImages = (int) (freeMemory / (size / (double) count));
            }
            else
            {
                Size cameraSize = calculateCameraSize(MediaType.PHOTO);
                if (cameraSize == null)
                {
                    this.maxNumberOfRemainingImages = 0;
                    return;
                }

                // Estimated compressed image size: 3 bytes per pixel, divided by 7 for compression.
                final double imageSize = cameraSize.getHeight() * cameraSize.getWidth() * 3 / 7;

                // 90% of the number of images that fit in the free memory.
                this.maxNumberOfRemainingImages = (int) ((int) (freeMemory / imageSize) * 0.90);
            }
        });
    }

    /**
     * Calculates storage for video based on previously recorded video, then free memory.
     */
    private void calculateStorageForVideo()
    {
        this.dataProvider.executeDataTask(() ->
        {
            long size = 0;
            Long duration;
            int count = 0;
            Iterable<Media> list = dataProvider.getMediaRepository().getAllVideos();
            for (Media media : list)
            {
                count++;
                duration = media.getDuration();
                if (duration != null && duration > 0)
                {
                    size += media.getFileSize() / duration;
                }
                else
                {
                    size += media.getFileSize();
                }
            }

            if (size > 0 && count > 0)
            {
                // Holds the average of per-file size/duration ratios, built the same way as the
                // audio estimate.
                long averageBytesPerMillisecond = size / count;
                maxLengthOfRemainingVideos = freeMemory / averageBytesPerMillisecond;
            }
            else
            {
                Size cameraSize = calculateCameraSize(MediaType.VIDEO);
                if (cameraSize == null)
                {
                    this.maxLengthOfRemainingVideos = 0;
                    return;
                }

                final CamcorderProfile camcorderProfile = ProfileSelector.getMatchingProfile(cameraSize, getBackCameraId());
                if (camcorderProfile == null)
                {
                    this.maxLengthOfRemainingVideos = 0;
                    return;
                }
                // Integer divisions run before the 0.95 factor. 20,000,000 / 8 / 1000 = 2500,
                // times 0.95 = 2375.
                final long bytesPerMillisecond = (long) (camcorderProfile.videoBitRate / 8 / 1000 * 0.95);

                this.maxLengthOfRemainingVideos = freeMemory / bytesPerMillisecond;
            }
        });
    }

    /**
     * Calculates the size of the camera
     *
     * @param type Media type
     * @return Size of the camera
     */
    private Size calculateCameraSize(final MediaType type)
    {
        final String backCameraId = getBackCameraId();

        // An empty ID means no back camera was found, so no resolution is looked up.
        if (!getBackCameraId().equals(""))
        {
            return this.dataProvider.getMediaCaptureSettingsRepository().getResolution(backCameraId, type);
        }
        return null;
    }

    /**
     * Gets the camera ID of the back camera
     *
     * @return Back camera ID
     */
    private String getBackCameraId()
    {
        // Stays empty when there is no camera service, no back camera, or camera access fails.
        String backCamera = "";
        final CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager != null)
        {
            try
            {
                for (final String cameraID : cameraManager.getCameraIdList())
                {
                    CameraCharacteristics chars = cameraManager.getCameraCharacteristics(cameraID);
                    Integer facing = CharacteristicsHelper.getFacing(chars);
                    // Takes the first camera that converts to BACK. Unrecognised facing values
                    // also convert to BACK.
                    if (facing != null && Facing.convertFromCharacteristics(facing) == Facing.BACK)
                    {
                        backCamera = cameraID;
                        break;
                    }
                }
            }
            catch (CameraAccessException cae)
            {
                LOGGER.error("Failed to get cameras in settings", cae);
            }
        }
        return backCamera;
    }

    private void setFreeMemory()
    {
        StatFs stats = new StatFs(Environment.getDataDirectory().getAbsolutePath());

        // Bytes available to the app on the data partition: free blocks times block size.
        freeMemory = stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
    }
}
