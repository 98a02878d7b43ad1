/*
 * Pulls configuration and tags from the vault server for a registered device and writes them into
 * local repositories. syncSettings downloads the config for this device id and maps the video
 * resolution names to pixel heights. It checks the photo height range, passes all four limits to
 * the media capture settings with the device's camera ids, and applies the import and upload rules
 * to the operational settings. Then it resyncs the OS hooks. syncTags downloads the tag list and
 * hands the repository update to the data provider's task. Both only log when the device is not
 * registered, and log instead of throwing when a fetch fails.
 */
package com.zalvidor.psx.capture.core;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import com.zalvidor.psx.capture.core.comms.ServerSettingsWrapper;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.MediaCaptureSettingsRepository;
import com.zalvidor.psx.capture.data.OperationalSettingsRepository;
import com.zalvidor.vaultcomms.ConfigData;
import com.zalvidor.vaultcomms.ConfigDownloader;
import com.zalvidor.vaultcomms.TagData;
import com.zalvidor.vaultcomms.VaultComms;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility for fetching all configuration data relevant to the capture app.
 */
public class ConfigSync {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigSync.class);

    /**
     * Resolution names the server may send; updateFromConfig maps each to the matching integer
     * height below.
     */
    private static final String LOW_DEF_HEIGHT_STR = "240p";
    private static final String STANDARD_DEF_HEIGHT_STR = "480p";
    private static final String HIGH_DEF_HEIGHT_STR = "720p";
    private static final String FULL_HIGH_DEF_HEIGHT_STR = "1080p";
    private static final String ULTRA_HIGH_DEF_HEIGHT_STR = "2160p";

    private static final int LOW_DEF_HEIGHT_INT = 240;
    private static final int STANDARD_DEF_HEIGHT_INT = 480;
    private static final int HIGH_DEF_HEIGHT_INT = 720;
    private static final int FULL_HIGH_DEF_HEIGHT_INT = 1080;
    private static final int ULTRA_HIGH_DEF_HEIGHT_INT = 2160;

    public static void syncSettings(Context context) {
        VaultComms vaultComms = VaultComms.getInstance(context);
        if (vaultComms.isRegistered()) {
            LOGGER.info("Downloading config");
            ConfigDownloader configDownloader = vaultComms.getConfigDownloader();
            try {
                ConfigData config = configDownloader.getConfig(ServerSettingsWrapper.getDeviceId(context));

                CaptureDataProvider dataProvider = CaptureDataProvider.getInstance(context);
                // Settings are written before OsHooks.syncHooks, so the hooks are derived from the
                // newly stored operational settings.
                updateFromConfig(context,
                        config,
                        dataProvider.getMediaCaptureSettingsRepository(),
                        dataProvider.getOperationalSettingsRepository());

                OsHooks.syncHooks(context);
            } catch (Exception e) {
                // Any exception from the download or the update is caught and logged here, so
                // callers never see it, and steps that had not yet run leave their earlier values.
                LOGGER.info("Failed to fetch settings from vault", e);
            }
        } else {
            LOGGER.info("Skipping settings sync as not registered");
        }
    }

    /**
     * Fetches and distributes all media tags
     * @param context any android Content
     */
    public static void syncTags(Context context) {
        VaultComms vaultComms = VaultComms.getInstance(context);
        if (vaultComms.isRegistered()) {
            LOGGER.info("Downloading tags");
            ConfigDownloader configDownloader = vaultComms.getConfigDownloader();
            try {
                List<TagData> tags = configDownloader.getTags();
                CaptureDataProvider dataProvider = CaptureDataProvider.getInstance(context);
                dataProvider.executeDataTask(() ->
                        dataProvider.getTagRepository().updateTagsFromServer(tags));
            }catch(Exception e){
                LOGGER.error("Failed to fetch and add tags from vault", e);
            }
        } else {
            LOGGER.info("Skipping tags sync as not registered");
        }
    }

    /**
     * Transposes new configuration data into the local setting information
     * @param context any android Content
     * @param configData new configuration data
     * @param mediaCaptureSettingsRepository the media capture settings repository to update
     * @param operationalSettingsRepository the operational settings to update
     */
    private static void updateFromConfig(Context context, ConfigData configData, MediaCaptureSettingsRepository mediaCaptureSettingsRepository, OperationalSettingsRepository operationalSettingsRepository) {

        // Lookup is by exact string, so a name outside these five, such as 360p or 720P, gets no
        // height and falls back to the open bound below.
        Map<String, Integer> heights = new HashMap<>();
        heights.put(LOW_DEF_HEIGHT_STR, LOW_DEF_HEIGHT_INT);
        heights.put(STANDARD_DEF_HEIGHT_STR, STANDARD_DEF_HEIGHT_INT);
        heights.put(HIGH_DEF_HEIGHT_STR, HIGH_DEF_HEIGHT_INT);
        heights.put(FULL_HIGH_DEF_HEIGHT_STR, FULL_HIGH_DEF_HEIGHT_INT);
        heights.put(ULTRA_HIGH_DEF_HEIGHT_STR, ULTRA_HIGH_DEF_HEIGHT_INT);

        Integer minVideoResolution = heights.get(configData.getVideoResolutionMin());

        if(minVideoResolution == null){
            //Minimum value considered to be a safe value for when the minimum video resolution is not given by the server
            minVideoResolution = Integer.MIN_VALUE;
        }

        Integer maxVideoResolution = heights.get(configData.getVideoResolutionMax());

        if(maxVideoResolution == null){
            //Maximum value considered to be a safe value for when the maximum video resolution is not given by the server
            maxVideoResolution = Integer.MAX_VALUE;
        }


        String[] cameras;
        try {
            // The camera ids go to each resolution setter; if the camera service throws
            // CameraAccessException, an empty array is passed instead.
            cameras = ((CameraManager)context.getSystemService(Context.CAMERA_SERVICE)).getCameraIdList();
        } catch (CameraAccessException e) {
            cameras = new String[]{};
            e.printStackTrace();
        }

        // Photo limits start fully open and are narrowed only when the server range is usable: max
        // 3000 with min 1000 is applied, while max 0, or max 1000 with min 2000, leaves MIN_VALUE
        // and MAX_VALUE in place.
        int minHeight = Integer.MIN_VALUE, maxHeight = Integer.MAX_VALUE;

        // check if photo settings have been correctly pushed down from server, or were set to the default "0" value
        int photoHeightMax = configData.getPhotoResolutionMax();
        int photoHeightMin = configData.getPhotoResolutionMin();
        if(photoHeightMax != 0 && photoHeightMax >= photoHeightMin) {
            // server photo settings are considered valid
            maxHeight = photoHeightMax;
            minHeight = photoHeightMin;
        }

        boolean changed = mediaCaptureSettingsRepository.setMinVideoResolution(minVideoResolution, cameras);

        // Each setter call sits left of || so it always runs; with changed first, the remaining
        // setters would be skipped once one had reported a change.
        changed = mediaCaptureSettingsRepository.setMaxVideoResolution(maxVideoResolution, cameras) || changed;
        changed = mediaCaptureSettingsRepository.setMinPhotoResolution(minHeight, cameras) || changed;
        changed = mediaCaptureSettingsRepository.setMaxPhotoResolution(maxHeight, cameras) || changed;

        // File Import
        if (configData.getAllowMediaImport() != null) {
            operationalSettingsRepository.setAllowImport(configData.getAllowMediaImport());
        }

        // Media Upload
        operationalSettingsRepository.setAllowChangeUploadOverCellular(configData.getAllowOverrideUploadOverCellular());
        // When users may not override the cellular setting, the server default overwrites the
        // current value; when they may, the current value is kept.
        if(!configData.getAllowOverrideUploadOverCellular()) {
            operationalSettingsRepository.setUploadOverCellular(configData.getDefaultUploadOverCellular());
        }
        operationalSettingsRepository.setAllowChangeUploadOnlyWhenCharging(configData.getAllowOverrideUploadOnlyWhenCharging());
        // Same rule as for cellular upload: charging-only upload takes the server default only
        // when overriding is disallowed.
        if(!configData.getAllowOverrideUploadOnlyWhenCharging()) {
            operationalSettingsRepository.setUploadOnlyWhenCharging(configData.getDefaultUploadOnlyWhenCharging());
        }
    }
}
