/*
 * Builds the JSON body that the registration flow posts to the certificate-request URL. The body
 * holds a list of PEM CSRs, each tagged with its usage, plus the device's manufacturer, model
 * number and hardware id. RegistrationClientImpl.buildCsrRequest fills deviceInfo from the
 * provisioning data and calls addCsr once for each certificate entry. toJson then turns the whole
 * object into JSON text through the shared Gson instance. The serialized names give the shape
 * {"csrreq":[{"usage":…,"csr":…}],"devinfo":{"hw_id":…,"manuf_id":…,"model_num":…}}.
 */
package com.zalvidor.vaultcomms.internal.registration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalvidor.vaultcomms.MutableVaultProvisioningData;
import com.zalvidor.vaultcomms.internal.utils.GsonSingleton;

import java.util.ArrayList;
import java.util.List;

public class IdmCsrRequest {
    public static class DeviceInfo {
        /**
         * Hardware id
         */
        @Expose
        @SerializedName("hw_id")
        public String hardwareId;

        /**
         * Vendor/manufacturer
         */
        @Expose
        @SerializedName("manuf_id")
        public String manufacturer;

        /**
         * Device/model number
         */
        @Expose
        @SerializedName("model_num")
        public String modelNumber;

        public DeviceInfo() {}

        /**
         * The arguments come in the order manufacturer, model number, hardware id, which differs
         * from the field order; the provisioning-data constructor below passes them in that same
         * order.
         */
        public DeviceInfo(String mfgId, String modelNum, String hwId) {
            this.manufacturer = mfgId;
            this.modelNumber = modelNum;
            this.hardwareId = hwId;
        }

        public DeviceInfo(MutableVaultProvisioningData provisioningData) {
            this(provisioningData.getDeviceManufacturer(),
                    provisioningData.getDeviceModelNumber(),
                    provisioningData.getDeviceHardwareId());
        }

        @Override
        public String toString() {
            return "DeviceInfo{" +
                    "manufacturer=" + this.manufacturer +
                    ", hardwareId=" + this.hardwareId +
                    ", modelNumber=" + this.modelNumber +
                    '}';
        }
    }

    /**
     * Pairs one PEM CSR with the usage name it was made for. Both fields serialize under their own
     * field names, since neither carries a SerializedName.
     */
    public static class CsrHolder {
        @Expose
        public String usage;

        @Expose
        public String csr;

        public CsrHolder(String usage, String csr) {
            this.usage = usage;
            this.csr = csr;
        }

        @Override
        public String toString() {
            return "CsrHolder{" +
                    "usage='" + this.usage + '\'' +
                    ", csr='" + this.csr + '\'' +
                    '}';
        }
    }

    /**
     * Starts empty, so a request with no addCsr calls serializes an empty csrreq array. Entries
     * keep the order in which they were added.
     */
    @Expose
    @SerializedName("csrreq")
    public List<CsrHolder> mCsrs = new ArrayList<>();

    @Expose
    @SerializedName("devinfo")
    public DeviceInfo deviceInfo;

    public String toJson() {
        return GsonSingleton.getGson().toJson(this);
    }

    public void addCsr(CsrHolder csrHolder) {
        this.mCsrs.add(csrHolder);
    }

    @Override
    public String toString() {
        return "CsrReq{" +
                "mCsrs=" + this.mCsrs +
                ", deviceInfo=" + this.deviceInfo +
                '}';
    }
}
