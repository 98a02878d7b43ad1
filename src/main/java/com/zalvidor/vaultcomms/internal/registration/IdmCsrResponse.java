/*
 * Holds the certificate service's reply, parsed from JSON of the form
 * {"certs":[{"usage":…,"cert":…}]}, with one PEM certificate per usage. RegistrationClientImpl
 * compares the list's size with its key pairs and matches each certificate to its key by usage.
 */
package com.zalvidor.vaultcomms.internal.registration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalvidor.vaultcomms.internal.utils.GsonSingleton;

import java.util.ArrayList;
import java.util.List;

public class IdmCsrResponse {
    public static class CertificateHolder {
        @Expose
        @SerializedName("usage")
        public String usage;

        @Expose
        @SerializedName("cert")
        public String certificate;

        public CertificateHolder() {
        }

        public CertificateHolder(String usage, String pemCert) {
            this.usage = usage;
            this.certificate = pemCert;
        }

        @Override
        public String toString() {
            return "CertificateHolder{" +
                    "usage='" + this.usage + '\'' +
                    ", cert='" + this.certificate + '\'' +
                    '}';
        }
    }

    /**
     * An absent certs key leaves this empty list in place, because Gson builds the object through
     * its no-argument constructor before it fills fields.
     */
    @Expose
    @SerializedName("certs")
    public List<CertificateHolder> certs = new ArrayList<>();

    public static IdmCsrResponse fromJson(String json) {
        return GsonSingleton.getGson().fromJson(json, IdmCsrResponse.class);
    }

    @Override
    public String toString() {
        return "IdmCsrResponse{" +
                "certs=" + this.certs +
                '}';
    }
}
