/*
 * Models the vault config API's JSON for Gson and exposes it through ConfigData. fromJson parses
 * the whole document, and the nested Config supplies the values. It turns the two upload strategy
 * enums into override-allowed and default flags.
 */
package com.zalvidor.vaultcomms.internal.configdownloader;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalvidor.vaultcomms.ConfigData;
import com.zalvidor.vaultcomms.internal.utils.GsonSingleton;

/*
Device configuration as returned by the vault config API, for example:
        {
            "version": 0,
            "config": {
            "schemaVersion": 2,
            "allowMediaImport":false,
            "uploadNetworkStrategy": "wifi-or-cellular",
            "uploadOnChargingStrategy": "charging-or-battery",
            "videoResolutionMin": "480p",
            "videoResolutionMax": "1080p",
            "photoResolutionMin": 2,
            "photoResolutionMax": 12
            }
        }
*/
public class VaultConfigFile {
    @Expose
    public long version;
    @Expose
    public Config config;

    public static class Config implements ConfigData {
        @SuppressWarnings("unused")
        @Expose
        public int schemaVersion;
        @Expose
        public ChargingStrategy uploadOnChargingStrategy = ChargingStrategy.UNSET;
        @Expose
        public NetworkStrategy uploadNetworkStrategy = NetworkStrategy.UNSET;
        /**
         * Field initialisers act as defaults: Gson leaves them as set when a key is absent, so a
         * config without photo limits reads as 0 to Integer.MAX_VALUE.
         */
        @Expose
        public int photoResolutionMin = 0;
        @Expose
        public int photoResolutionMax = Integer.MAX_VALUE;
        @Expose
        public String videoResolutionMin;
        @Expose
        public String videoResolutionMax;
        /**
         * Boxed, so an absent key stays null rather than becoming false.
         */
        @Expose
        public Boolean allowMediaImport;

        public enum ChargingStrategy {
            @SerializedName("charging-only")
            CHARGING_ONLY,
            @SerializedName("charging-or-battery")
            BATTERY,
            @SerializedName("user-choice")
            USER_CHOICE,
            // Default used when no value is given.
            UNSET
        }

        public enum NetworkStrategy {
            @SerializedName("wifi-only")
            WIFI_ONLY,
            @SerializedName("wifi-or-cellular")
            CELLULAR,
            @SerializedName("user-choice")
            USER_CHOICE,
            // Default used when no value is given.
            UNSET
        }

        /**
         * Maps null to UNSET, because Gson yields null for an explicit JSON null and for a string
         * that matches no SerializedName.
         */
        public NetworkStrategy getUploadNetworkStrategy() {
            return uploadNetworkStrategy == null ? NetworkStrategy.UNSET : uploadNetworkStrategy;
        }

        public ChargingStrategy getUploadOnChargingStrategy() {
            return uploadOnChargingStrategy == null ? ChargingStrategy.UNSET : uploadOnChargingStrategy;
        }

        @Override
        public Boolean getAllowMediaImport() {
            return allowMediaImport;
        }

        @Override
        public int getPhotoResolutionMin() {
            return photoResolutionMin;
        }

        @Override
        public int getPhotoResolutionMax() {
            return photoResolutionMax;
        }

        @Override
        public String getVideoResolutionMin() {
            return videoResolutionMin;
        }

        @Override
        public String getVideoResolutionMax() {
            return videoResolutionMax;
        }

        /**
         * The user may override only when the vault leaves the choice open. USER_CHOICE or UNSET
         * give true, while wifi-only or wifi-or-cellular lock the setting and give false.
         */
        @Override
        public boolean getAllowOverrideUploadOverCellular() {
            return getUploadNetworkStrategy() == NetworkStrategy.USER_CHOICE ||
                    getUploadNetworkStrategy() == NetworkStrategy.UNSET;
        }

        @Override
        public boolean getAllowOverrideUploadOnlyWhenCharging() {
            return getUploadOnChargingStrategy() == ChargingStrategy.USER_CHOICE ||
                    getUploadOnChargingStrategy() == ChargingStrategy.UNSET;
        }

        /**
         * True only for wifi-or-cellular, so an UNSET config gives override allowed but cellular
         * off by default.
         */
        @Override
        public boolean getDefaultUploadOverCellular() {
            return getUploadNetworkStrategy() == NetworkStrategy.CELLULAR;
        }

        /**
         * Likewise true only for charging-only; charging-or-battery maps to BATTERY and gives
         * false.
         */
        @Override
        public boolean getDefaultUploadOnlyWhenCharging() {
            return getUploadOnChargingStrategy() == ChargingStrategy.CHARGING_ONLY;
        }
    }

    static VaultConfigFile fromJson(String json) {
        return GsonSingleton.getGson().fromJson(json, VaultConfigFile.class);
    }
}
