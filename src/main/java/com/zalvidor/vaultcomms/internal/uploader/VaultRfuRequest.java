/*
 * Builds the body of an upload request: the manifest is serialized and signed as a JWS, and its
 * encoded header, payload and signature travel beside a device status and a user, both filled with
 * placeholders. The constructor does all of this at once and fixes the signed content, so edits to
 * the VaultManifest afterwards do not reach the request. toJson then serializes the whole request
 * with the shared Gson instance.
 */
package com.zalvidor.vaultcomms.internal.uploader;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalvidor.vaultcomms.MutableVaultProvisioningData;
import com.zalvidor.vaultcomms.internal.utils.GsonSingleton;
import com.zalvidor.vaultcomms.internal.utils.SecurityUtil;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;

import org.jose4j.jws.JsonWebSignature;
import org.jose4j.lang.JoseException;

public class VaultRfuRequest {

    @Expose
    public ProtectedManifest manifest;

    @Expose
    public DeviceStatus deviceStatus;

    @Expose
    public User user;

    /**
     * deviceStatus must exist before its deviceId is overwritten with the manifest's device id;
     * vaultManifest.device must be non-null, which the VaultManifest constructor provides unless a
     * caller replaces it. A signing failure surfaces as one of the declared IOException,
     * JoseException or GeneralSecurityException, and no request is built.
     */
    public VaultRfuRequest(VaultManifest vaultManifest, MutableVaultProvisioningData vaultProvisioningData) throws IOException, JoseException, GeneralSecurityException {
        this.user = new User();
        this.deviceStatus = new DeviceStatus();
        this.deviceStatus.deviceId = vaultManifest.device.id;
        this.manifest = new ProtectedManifest(vaultManifest, vaultProvisioningData);
    }

    public String toJson() {
        return GsonSingleton.getGson().toJson(this);
    }

    public static class ProtectedManifest {

        public ProtectedManifest(VaultManifest vaultManifest, MutableVaultProvisioningData vaultProvisioningData) throws IOException, JoseException, GeneralSecurityException {
            JsonWebSignature jws = SecurityUtil.getJsonWebSignature(vaultManifest.toJson(), vaultProvisioningData);
            this._protected = jws.getHeaders().getEncodedHeader();
            this.payload = jws.getEncodedPayload();
            this.signature = jws.getEncodedSignature();
        }

        // Encoded JWS header of the signed manifest
        @Expose
        @SerializedName("protected")
        public String _protected;

        @Expose
        public String payload;

        @Expose
        public String signature;
    }

    public static class DeviceStatus {
        @Expose
        public String deviceId;

        @Expose
        public Location location;

        @Expose
        public Wifi wifi;

        @Expose
        public Storage storage;

        @Expose
        public Battery battery;

        @Expose
        public AttachedRadio attachedRadio;

        /**
         * Every sub-object is created here, so the JSON always has the full status shape with
         * unknown markers where no reading was taken; the request constructor then replaces
         * deviceId.
         */
        public DeviceStatus() {
            this.deviceId = "unknown";
            this.attachedRadio = new AttachedRadio();
            this.battery = new Battery();
            this.storage = new Storage();
            this.wifi = new Wifi();
            this.location = new Location();
        }

        public static class AttachedRadio {

            @Expose
            public String id;

            public AttachedRadio() {
                this.id = "unknown";
            }
        }

        public static class Battery {

            @Expose
            public double chargePercent;

            @Expose
            public boolean charging;

            @Expose
            public boolean full;

            @Expose
            public String powerSource;

            /**
             * charging and full default to false, which the JSON cannot tell apart from a real
             * reading of false.
             */
            public Battery() {
                this.chargePercent = VaultAttributeValues.DOUBLE_UNKNOWN;
                this.charging = false;
                this.full = false;
                this.powerSource = "unknown";
            }
        }

        public static class Storage {

            @Expose
            public int bytesAvailable;

            public Storage() {
                // Being an int, bytesAvailable can hold at most 2,147,483,647 bytes; it starts at
                // the unknown marker from VaultAttributeValues.
                this.bytesAvailable = VaultAttributeValues.INT_UNKNOWN;
            }
        }

        public static class Wifi {

            /**
             * Has no access modifier, unlike its siblings, so only code in this package can reach
             * the list; it starts empty, not null.
             */
            @Expose
            Collection<String> availableSSIDs;

            @Expose
            public ActiveConnection activeConnection;

            public Wifi() {
                this.availableSSIDs = new ArrayList<>();
                this.activeConnection = new ActiveConnection();
            }

            public static class ActiveConnection {

                @Expose
                public String ssid;

                @Expose
                public String bssid;

                @Expose
                public Double frequency;

                @Expose
                public Double linkSpeed;

                @Expose
                public Double signalStrength;

                public ActiveConnection() {
                    this.ssid = "unknown";
                    this.bssid = "unknown";
                    // Frequency, link speed and signal strength are boxed Doubles but start at the
                    // unknown constant rather than null.
                    this.frequency = VaultAttributeValues.DOUBLE_UNKNOWN;
                    this.linkSpeed = VaultAttributeValues.DOUBLE_UNKNOWN;
                    this.signalStrength = VaultAttributeValues.DOUBLE_UNKNOWN;
                }
            }
        }

        public static class Location {

            @Expose
            public double latitude;

            @Expose
            public double longitude;

            @Expose
            public double altitude;

            @Expose
            public double accuracy;

            @Expose
            public double heading;

            @Expose
            public double speed;

            /**
             * Position fields get the unknown constant, while accuracy, heading and speed start at
             * 0.0, so a zero in those three may mean no reading.
             */
            public Location() {
                this.latitude = VaultAttributeValues.DOUBLE_UNKNOWN;
                this.longitude = VaultAttributeValues.DOUBLE_UNKNOWN;
                this.altitude = VaultAttributeValues.DOUBLE_UNKNOWN;
                this.accuracy = 0.0;
                this.heading = 0.0;
                this.speed = 0.0;
            }
        }
    }

    public static class User {

        @Expose
        public String username;

        public User() {
            this.username = "unknown";
        }
    }
}
