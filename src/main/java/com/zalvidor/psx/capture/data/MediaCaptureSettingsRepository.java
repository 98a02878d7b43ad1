/*
 * Chooses and stores the photo and video capture resolution for each camera, bounded by megapixels
 * for photos and by height for video. The bounds and the width and height chosen for each camera
 * live in shared preferences. A bound setter clears any camera's stored size that falls outside
 * the new bound, so the next getResolution call picks a fresh one. getResolution returns the
 * stored size when MediaSizeUtil.isValid accepts it. Otherwise getAvailableSizes asks the camera
 * service for the device's sizes, filters them by the bounds and, for photos, trims them to at
 * most three per aspect ratio, and setResolution picks a default from that list and stores it.
 * Flash mode is kept under its own key.
 */
package com.zalvidor.psx.capture.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.preferences.CapturePreferencesProvider;
import com.zalvidor.psx.capture.media.AspectRatio;
import com.zalvidor.psx.capture.media.PictureHelper;
import com.zalvidor.psx.capture.reporting.Instrumentation;
import com.zalvidor.psx.capture.util.MediaSizeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaCaptureSettingsRepository {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(MediaCaptureSettingsRepository.class);

    /**
     * Per-camera key prefixes with the camera id appended, so camera "0" stores its photo width
     * under photo_width_0.
     */
    private static final String PREF_KEY_LOCAL_PHOTO_WIDTH_ID = "photo_width_";
    private static final String PREF_KEY_LOCAL_PHOTO_HEIGHT_ID = "photo_height_";
    private static final String PREF_KEY_LOCAL_VIDEO_WIDTH_ID = "video_width_";
    private static final String PREF_KEY_LOCAL_VIDEO_HEIGHT_ID = "video_height_";
    /**
     * Bound keys. When a bound is unset, reads default to Integer.MAX_VALUE for a max and
     * Integer.MIN_VALUE for a min, except in getAvailableSizes, which defaults a missing min to 0.
     */
    private static final String PREF_KEY_MAX_PHOTO_RESOLUTION_VAL = "max_photo_resolution";
    private static final String PREF_KEY_MIN_PHOTO_RESOLUTION_VAL = "min_photo_resolution";
    private static final String PREF_KEY_MAX_VIDEO_RESOLUTION_VAL = "max_video_resolution";
    private static final String PREF_KEY_MIN_VIDEO_RESOLUTION_VAL = "min_video_resolution";
    public static final String PREF_KEY_FLASH_MODE = "flash_mode";
    public static final String PREF_KEY_PHOTO_RES_FRONT = "photo_res_front";
    public static final String PREF_KEY_PHOTO_RES_BACK = "photo_res_back";
    public static final String PREF_KEY_VIDEO_RES_FRONT = "video_res_front";
    public static final String PREF_KEY_VIDEO_RES_BACK = "video_res_back";
    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated
    public static final String PREF_KEY_DEVICE_ID = "device_id";

    /**
     * getDefaultSize prefers an exact 1920x1080 entry for video and also uses 1080 as the height
     * limit for its fallback.
     */
    private static final int FULL_HIGH_DEF_HEIGHT_INT = 1080;
    private static final int FULL_HIGH_DEF_WIDTH_INT = 1920;

    private final Context context;
    private final CapturePreferencesProvider preferences;
    private Instrumentation tracker = Instrumentation.instance();

    /**
     * Created with the application context in the constructor and exposed directly to callers.
     */
    public final OperationalSettingsRepository operationalSettingsRepository;

    MediaCaptureSettingsRepository(Context applicationContext) {
        context = applicationContext;
        preferences = new CapturePreferencesProvider(context);
        operationalSettingsRepository = new OperationalSettingsRepository(context);
    }

    /**
     * Return value is true if the value was changed. If a value HAS been changed, the stored
     * photo resolution of every camera above the new max is cleared.
     */
    public boolean setMaxPhotoResolution(int MaxMegaPixels, String[] cameraIdList) {
        SharedPreferences sharedPrefs = preferences.getSharedPreferences();
        // With no stored max the default Integer.MAX_VALUE is compared, so any other value counts
        // as a change.
        int sharedPrefsInt = sharedPrefs.getInt(PREF_KEY_MAX_PHOTO_RESOLUTION_VAL, Integer.MAX_VALUE);

        if (MaxMegaPixels != sharedPrefsInt) {
            for (String cameraId : cameraIdList) {
                // A camera with nothing stored reads as 0x0 from getCurrentSize.
                double megaPixelsCamera = MediaSizeUtil.getMegapixels(getCurrentSize(cameraId, MediaType.PHOTO));
                if (megaPixelsCamera > MaxMegaPixels) {
                    clearPhotoResolutionValues(cameraId);
                }
            }
            // The bound is stored only when it differs; an equal value returns false and leaves
            // every camera's stored size in place.
            preferences.setInt(PREF_KEY_MAX_PHOTO_RESOLUTION_VAL, MaxMegaPixels);
            return true;
        }
        return false;
    }

    /**
     * Return value is true if the value was changed. If a value HAS been changed, the stored
     * photo resolution of every camera below the new min is cleared.
     */
    public boolean setMinPhotoResolution(int MinMegaPixels, String[] cameraIdList) {
        SharedPreferences sharedPrefs = preferences.getSharedPreferences();
        int sharedPrefsInt = sharedPrefs.getInt(PREF_KEY_MIN_PHOTO_RESOLUTION_VAL, Integer.MIN_VALUE);

        if (MinMegaPixels != sharedPrefsInt) {
            for (String cameraId : cameraIdList) {
                double megaPixelsCamera = MediaSizeUtil.getMegapixels(getCurrentSize(cameraId, MediaType.PHOTO));
                if (megaPixelsCamera < MinMegaPixels) {
                    clearPhotoResolutionValues(cameraId);
                }
            }
            preferences.setInt(PREF_KEY_MIN_PHOTO_RESOLUTION_VAL, MinMegaPixels);
            return true;

        }
        return false;
    }

    public boolean setMaxVideoResolution(int maxVideoResolution, String[] cameraIdList){
        SharedPreferences sharedPrefs = preferences.getSharedPreferences();
        int sharedPrefsInt = sharedPrefs.getInt(PREF_KEY_MAX_VIDEO_RESOLUTION_VAL, Integer.MAX_VALUE);

        if (maxVideoResolution != sharedPrefsInt) {
            for(String cameraId : cameraIdList) {
                // Video bounds compare the stored height alone, so with a max of 720 a stored
                // 1920x1080 is cleared (1080 > 720), while 1280x720 is kept.
                int videoResolutionFromCamera = getCurrentSize(cameraId, MediaType.VIDEO).getHeight();
                if(videoResolutionFromCamera > maxVideoResolution) {
                    clearVideoResolutionValues(cameraId);
                }
            }
            preferences.setInt(PREF_KEY_MAX_VIDEO_RESOLUTION_VAL, maxVideoResolution);
            return true;
        }
        return false;
    }

    public boolean setMinVideoResolution(int minVideoResolution, String[] cameraIdList){
        SharedPreferences sharedPrefs = preferences.getSharedPreferences();
        int sharedPrefsInt = sharedPrefs.getInt(PREF_KEY_MIN_VIDEO_RESOLUTION_VAL, Integer.MIN_VALUE);

        if (minVideoResolution != sharedPrefsInt) {
            for (String cameraId : cameraIdList) {
                // A camera with nothing stored has height 0, which is below any positive min, so
                // its already absent keys are removed again.
                int videoResolutionFromCamera = getCurrentSize(cameraId, MediaType.VIDEO).getHeight();
                if (videoResolutionFromCamera < minVideoResolution) {
                    clearVideoResolutionValues(cameraId);
                }
            }
            preferences.setInt(PREF_KEY_MIN_VIDEO_RESOLUTION_VAL, minVideoResolution);
            return true;
        }
        return false;
    }

    /**
     * Returns the resolution stored for the camera. If none is stored, a resolution within the
     * configured max and min values is picked from the available sizes and stored for that camera.
     */
    public Size getResolution(String cameraID, MediaType captureType) {
        String capTypeMax, capTypeMin;

        switch (captureType) {
            case PHOTO:
                capTypeMax = PREF_KEY_MAX_PHOTO_RESOLUTION_VAL;
                capTypeMin = PREF_KEY_MIN_PHOTO_RESOLUTION_VAL;
                break;
            case VIDEO:
                capTypeMax = PREF_KEY_MAX_VIDEO_RESOLUTION_VAL;
                capTypeMin = PREF_KEY_MIN_VIDEO_RESOLUTION_VAL;
                break;
            default:
                throw new IllegalArgumentException("Capture Type not recognized");
        }

        // The bounds are read here but are used only when the stored size is rejected and a new
        // one must be chosen.
        Size size = getCurrentSize(cameraID, captureType);
        SharedPreferences sharedPrefs = preferences.getSharedPreferences();
        int sharedPrefs_Max = sharedPrefs.getInt(capTypeMax, Integer.MAX_VALUE);
        int sharedPrefs_Min = sharedPrefs.getInt(capTypeMin, Integer.MIN_VALUE);

        if (MediaSizeUtil.isValid(size)) {
            return size;
        } else {
            // The list passed on is already bounded and curated, so setResolution chooses only
            // among allowed sizes.
            Size[] availableSizes = getAvailableSizes(cameraID, captureType);
            return setResolution(sharedPrefs, availableSizes, sharedPrefs_Max, sharedPrefs_Min, cameraID, captureType);
        }
    }

    public Size[] getAvailableSizes(String cameraId, MediaType captureType) {
        StreamConfigurationMap map = null;
        try {
            // A missing camera service, or an id that the camera service rejects, gives an empty
            // array; setResolution then returns 0x0 without storing anything.
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (manager != null) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            } else {
                return new Size[0];
            }
        } catch (CameraAccessException | IllegalArgumentException e) {
            LOGGER.error("failed to retrieve stream config map", e);
            return new Size[0];
        }

        Size[] sizes;

        SharedPreferences sharedPrefs = preferences.getSharedPreferences();

        switch (captureType) {
            case PHOTO:
                // These int declarations are visible in the VIDEO case too, because all cases
                // share the switch block; the VIDEO case only assigns them.
                int sharedPrefs_Max = sharedPrefs.getInt(PREF_KEY_MAX_PHOTO_RESOLUTION_VAL, Integer.MAX_VALUE);
                int sharedPrefs_Min = sharedPrefs.getInt(PREF_KEY_MIN_PHOTO_RESOLUTION_VAL, 0);
                Size[] photoSizes = PictureHelper.getAllowedJpegSizes(context, map);
                photoSizes = filterOutMegaPixels(photoSizes, sharedPrefs_Max, sharedPrefs_Min);
                // Photos go through megapixel filtering and then per-aspect-ratio trimming, in the
                // order that curatePhotoSizes leaves them.
                sizes = curatePhotoSizes(photoSizes);
                break;
            case VIDEO:
                sharedPrefs_Max = sharedPrefs.getInt(PREF_KEY_MAX_VIDEO_RESOLUTION_VAL, Integer.MAX_VALUE);
                sharedPrefs_Min = sharedPrefs.getInt(PREF_KEY_MIN_VIDEO_RESOLUTION_VAL, 0);
                Size[] videoSizes = PictureHelper.getAllowedVideoSizes(context, cameraId, map);
                videoSizes = filterVideoResolutions(videoSizes, sharedPrefs_Max, sharedPrefs_Min);
                sizes = videoSizes;
                // The sorted order matters, because getDefaultSize and setVideoResolution take the
                // first match from this array.
                Arrays.sort(sizes, MediaSizeUtil.COMPARATOR_MAX_AREA);
                break;
            default:
                throw new IllegalArgumentException("Capture type not recognized");
        }
        return sizes;
    }

    public void setLocalPhotoResVals(Size size, String cameraId) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getCurrentSize sees the new size right away.
        preferences.getSharedPreferences().edit()
                .putInt(PREF_KEY_LOCAL_PHOTO_WIDTH_ID + cameraId, size.getWidth())
                .putInt(PREF_KEY_LOCAL_PHOTO_HEIGHT_ID + cameraId, size.getHeight()).apply();
    }

    public void setLocalVideoResVals(Size size, String cameraId) {
        preferences.getSharedPreferences().edit()
                .putInt(PREF_KEY_LOCAL_VIDEO_WIDTH_ID + cameraId, size.getWidth())
                .putInt(PREF_KEY_LOCAL_VIDEO_HEIGHT_ID + cameraId, size.getHeight()).apply();
    }

    public void clearPhotoResolutionValues(String cameraID) {
        // Removing both keys makes getCurrentSize read 0x0 for this camera, and getResolution then
        // picks a size again.
        preferences.getSharedPreferences().edit()
                .remove(PREF_KEY_LOCAL_PHOTO_WIDTH_ID + cameraID)
                .remove(PREF_KEY_LOCAL_PHOTO_HEIGHT_ID + cameraID)
                .apply();
    }

    @Nullable
    @WorkerThread
    public String getFlashMode() {
        // Null when no flash mode has been stored.
        return preferences.getSharedPreferences()
                .getString(PREF_KEY_FLASH_MODE, null);
    }

    public void setFlashMode(@Nullable String flashMode) {
        preferences.setString(PREF_KEY_FLASH_MODE, flashMode);
    }

    private void clearVideoResolutionValues(String cameraID) {
        preferences.getSharedPreferences().edit()
                .remove(PREF_KEY_LOCAL_VIDEO_WIDTH_ID + cameraID)
                .remove(PREF_KEY_LOCAL_VIDEO_HEIGHT_ID + cameraID)
                .apply();
    }

    private Size getCurrentSize(String cameraId, MediaType captureType) {

        String capTypeHeight, capTypeWidth;
        // Both keys default to 0, so a camera with no stored size yields 0x0.
        int width, height = 0;

        switch (captureType) {
            case PHOTO:
                capTypeWidth = PREF_KEY_LOCAL_PHOTO_WIDTH_ID;
                capTypeHeight = PREF_KEY_LOCAL_PHOTO_HEIGHT_ID;
                break;
            case VIDEO:
                capTypeWidth = PREF_KEY_LOCAL_VIDEO_WIDTH_ID;
                capTypeHeight = PREF_KEY_LOCAL_VIDEO_HEIGHT_ID;
                break;
            default:
                throw new IllegalArgumentException("Capture Type not recognized");
        }

        SharedPreferences sharedPrefs = preferences.getSharedPreferences();
        width = sharedPrefs.getInt(capTypeWidth + cameraId, 0);
        height = sharedPrefs.getInt(capTypeHeight + cameraId, 0);
        return new Size(width, height);
    }

    /**
     * Groups photo sizes into widescreen, fullscreen and square by aspect ratio and keeps at most
     * three from each group; sizes matching none of the three are dropped. Example: 5 widescreen,
     * 2 fullscreen and 0 square sizes give an array of 3 + 2 + 0 = 5 entries.
     */
    private Size[] curatePhotoSizes(Size[] photoSizes) {
        List<List<Size>> listOfList = new ArrayList<>();
        List<Size> widescreenSizes = new ArrayList<>();
        List<Size> fullscreenSizes = new ArrayList<>();
        List<Size> squareSizes = new ArrayList<>();

        /*
         * Make three lists for widescreen, fullscreen and square aspect ratios.  Then sort each list
         * and take up to three sizes (small, medium, large) from each one for the final size list.
         */
        listOfList.add(widescreenSizes);
        listOfList.add(fullscreenSizes);
        listOfList.add(squareSizes);

        for (Size photoSize : photoSizes) {
            if (MediaSizeUtil.sameAspectRatio(photoSize, AspectRatio.WIDESCREEN)) {
                widescreenSizes.add(photoSize);
            } else if (MediaSizeUtil.sameAspectRatio(photoSize, AspectRatio.FULLSCREEN)) {
                fullscreenSizes.add(photoSize);
            } else if (MediaSizeUtil.sameAspectRatio(photoSize, AspectRatio.SQUARE)) {
                squareSizes.add(photoSize);
            }
        }

        for (List<Size> list : listOfList) {
            Collections.sort(list, MediaSizeUtil.COMPARATOR_MAX_AREA);
        }

        // Orders the groups by the area of each group's first size, which sets the order in which
        // groups are written out; the comparator returns -1 whenever either group is empty.
        Collections.sort(listOfList, (o1, o2) -> (o1.size() > 0 && o2.size() > 0)
                ? Long.compare(MediaSizeUtil.area(o1.get(0)), MediaSizeUtil.area(o2.get(0)))
                : -1);

        // The array length equals the number of sizes copied below, at most three per group.
        Size[] sortedSizes = new Size[Math.min(3, widescreenSizes.size()) + Math.min(3, fullscreenSizes.size()) + Math.min(3, squareSizes.size())];
        int i = 0;
        for (List<Size> list : listOfList) {
            int smallSizeIndex = 0;
            // With 5 sizes in a group, indexes 0, 2 and 4 are the first, middle and last.
            int mediumSizeIndex = list.size() / 2;
            int largeSizeIndex = list.size() - 1;
            // Groups of three or fewer are copied whole in their sorted order.
            if (list.size() <= 3) {
                for (Size size : list) {
                    sortedSizes[i++] = size;
                }
            } else {
                Size smallSize = list.get(smallSizeIndex);
                Size largeSize = list.get(largeSizeIndex);
                Size mediumSize = list.get(mediumSizeIndex);
                AspectRatio aspectRatio = new AspectRatio(smallSize);
                // we want to find the size halfway between small and large, and use that as a reference
                long referenceSizeArea = MediaSizeUtil.area(smallSize) / 2;

                Size realMediumSize = PictureHelper.getBestSize(list.toArray(new Size[0]), aspectRatio, new MediaSizeUtil.AreaDifferenceComparator(referenceSizeArea));
                // The candidate is used only when its area exceeds that of the last size;
                // otherwise the entry at size / 2 is used.
                if (MediaSizeUtil.area(realMediumSize) > MediaSizeUtil.area(largeSize)) {
                    sortedSizes[i++] = smallSize;
                    sortedSizes[i++] = realMediumSize;
                    sortedSizes[i++] = largeSize;
                } else {
                    sortedSizes[i++] = smallSize;
                    sortedSizes[i++] = mediumSize;
                    sortedSizes[i++] = largeSize;
                }
            }
        }
        return sortedSizes;
    }


    /**
     * Returns the sizes whose rounded megapixel count lies between the min and max values. If
     * none does, the size closest to the max value is returned instead.
     */
    private Size[] filterOutMegaPixels(Size[] photoSizes, int MaxMegaPixel, int MinMegaPixel) {
        LOGGER.debug("filtering max: {}MP, min: {}MP, sizes: {}", MaxMegaPixel, MinMegaPixel, Arrays.asList(photoSizes));
        List<Size> sizesList = new ArrayList<>();
        int imageMegaPixel;

        for (Size size : photoSizes) {
            // Rounding settles edge cases: a size of 12.4 megapixels counts as 12 and passes a max
            // of 12, while 12.5 counts as 13 and fails it.
            imageMegaPixel = (int) Math.round(MediaSizeUtil.getMegapixels(size));
            // if the current size is within MAX and Min we add it to sizes
            if(imageMegaPixel >= MinMegaPixel && imageMegaPixel <= MaxMegaPixel){
                sizesList.add(size);
            }
        }

        if (sizesList.size() < 1) {
            // When no size is in range, the single size that getBestSize picks as closest to the
            // max megapixel value is used instead.
            Size closestSize = PictureHelper.getBestSize(photoSizes, null, new MediaSizeUtil.ClosestMegaPixelComparator(MaxMegaPixel));
            sizesList.add(closestSize);
        }
        LOGGER.debug("filtered list: {}", sizesList);
        return sizesList.toArray(new Size[0]);
    }

    private Size[] filterVideoResolutions(Size[] videoSizes, int videoMaxResolution, int videoMinResolution) {
        LOGGER.debug("filtering max: {}, min: {}, sizes: {}", videoMaxResolution, videoMinResolution, Arrays.asList(videoSizes));
        List<Size> sizeList = new ArrayList<>();
        int videoResolution;

        for (Size videoSize : videoSizes) {
            // Only height is compared, so 1920x1080 and 1440x1080 are both treated as 1080.
            videoResolution = videoSize.getHeight();
            // we only want the video resolutions that are within our MAX / MIN
            if (videoResolution >= videoMinResolution && videoResolution <= videoMaxResolution) {
                sizeList.add(videoSize);
            }
        }
        if (sizeList.size() < 1) {
            // Same fallback as for photos, judged by how close the height is to the max.
            Size closestSize = PictureHelper.getBestSize(videoSizes, null, new MediaSizeUtil.ClosestVideoHeightComparator(videoMaxResolution));
            sizeList.add(closestSize);
        }
        LOGGER.debug("filtered list: {}", sizeList);
        return sizeList.toArray(new Size[0]);
    }

    private Size setResolution(SharedPreferences sharedPrefs, Size[] availableSizes, int sharedPrefsMax, int sharedPrefsMin, String cameraId, MediaType captureType) {
        Size resolution;
        // An empty list returns 0x0 and stores nothing, so the next getResolution call asks the
        // camera again.
        if (availableSizes.length == 0) {
            resolution = new Size(0, 0);
        } else {
            switch (captureType) {
                case PHOTO:
                    resolution = setPhotoResolution(sharedPrefs, availableSizes, sharedPrefsMax, sharedPrefsMin, cameraId);
                    break;
                case VIDEO:
                    resolution = setVideoResolution(sharedPrefs, availableSizes, sharedPrefsMax, sharedPrefsMin, cameraId);
                    break;
                default:
                    throw new IllegalArgumentException("Capture type not recognized");
            }
        }
        return resolution;
    }

    private Size setPhotoResolution(SharedPreferences sharedPrefs, Size[] availableSizes, int sharedPrefsMax, int sharedPrefsMin, String cameraId) {
        // The default is taken first; the bound loop below runs only when at least one bound has
        // been set, and then the first size within both bounds wins, in list order.
        Size resolution = getDefaultSize(availableSizes, MediaType.PHOTO);
        if (!(sharedPrefsMax == Integer.MAX_VALUE && sharedPrefsMin == Integer.MIN_VALUE)) {
            // iterate through avail sizes and grab first size thats within cam consts
            for (Size avail : availableSizes) {
                double availMegapixels = MediaSizeUtil.getMegapixels(avail);
                // Compares unrounded megapixels, unlike the rounded check in filterOutMegaPixels;
                // a 12.4 MP size passes that filter with a max of 12 but not this test, so the
                // default stays if no other size fits.
                if (availMegapixels <= sharedPrefsMax && availMegapixels >= sharedPrefsMin) {
                    resolution = avail;
                    break;
                }
            }
        }
        // The chosen size is stored, so later getResolution calls return it without rebuilding the
        // list.
        setLocalPhotoResVals(resolution, cameraId);
        return resolution;
    }

    private Size setVideoResolution(SharedPreferences sharedPrefs, Size[] availableSizes, int sharedPrefsMax, int sharedPrefsMin, String cameraId) {
        Size resolution = getDefaultSize(availableSizes, MediaType.VIDEO);
        // Same pattern as for photos, with heights in place of megapixels.
        if (!(sharedPrefsMax == Integer.MAX_VALUE && sharedPrefsMin == Integer.MIN_VALUE)) {
            for (Size avail : availableSizes) {
                int avail_vidResolution = avail.getHeight();
                if (avail_vidResolution <= sharedPrefsMax && avail_vidResolution >= sharedPrefsMin) {
                    resolution = avail;
                    break;
                }
            }
        }
        setLocalVideoResVals(resolution, cameraId);
        return resolution;
    }

    private Size getDefaultSize(Size[] availableSizes, MediaType captureType) {
        switch (captureType) {
            case PHOTO:
                // The photo default is the first entry; callers reach this only with a non-empty
                // array.
                return availableSizes[0];
            case VIDEO:
                // Example: for [3840x2160, 1280x720, 640x480] no entry is 1920x1080 and 2160 is
                // not below 1080, so 1280x720 is returned; if every height is 1080 or above, the
                // first entry is used.
                for (Size size : availableSizes) {
                    if (size.getWidth() == FULL_HIGH_DEF_WIDTH_INT && size.getHeight() == FULL_HIGH_DEF_HEIGHT_INT) {
                        return size;
                    }
                }
                for (Size size : availableSizes) {
                    if (size.getHeight() < FULL_HIGH_DEF_HEIGHT_INT) {
                        return size;
                    }
                }
                return availableSizes[0];
            default:
                return availableSizes[0];
        }
    }
}
