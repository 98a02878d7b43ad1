/*
 * Parses the registration configuration that the device downloads from the URL in its QR code, and
 * decides whether it holds enough to go on. The JSON root carries a configparams array of small
 * objects. The nested Deserializer walks that array and fills csr, idmUrl, mode, vaultUrl and
 * timezone from whichever object holds each key, handing the nested parts to the shared Gson.
 * fromJson is the entry point that registers the Deserializer, and RegistrationClientImpl calls
 * isValid before it uses csr and the two URLs.
 */
package com.zalvidor.vaultcomms.internal.registration;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalvidor.vaultcomms.internal.utils.GsonSingleton;

import java.lang.reflect.Type;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdmRegistrationConfigResponse {
    private static final String TAG = "IdmRegistrationConfigResponse";

    public static class BaseUrl {
        @Expose
        @SerializedName("baseurl")
        public String baseUrl;
    }

    public static class IdmUrl extends BaseUrl {
        @Expose
        @SerializedName("idp")
        public String identityProvider;
    }

    /**
     * Subject fields for a certificate request. generateCsrPem places them in the subject DN after
     * the device id, which it uses as CN.
     */
    public static class NameAttributes {
        public NameAttributes() { }

        public NameAttributes(String country,
                String state,
                String locality,
                String org,
                String orgUnit) {
            this.country = country;
            this.state = state;
            this.locality = locality;
            this.org = org;
            this.orgUnit = orgUnit;
        }

        @Expose
        @SerializedName("country")
        public String country;

        @Expose
        @SerializedName("l")
        public String locality;

        @Expose
        @SerializedName("o")
        public String org;

        @Expose
        @SerializedName("ou")
        public String orgUnit;

        @Expose
        @SerializedName("st")
        public String state;
    }

    /**
     * One requested certificate. The usage name keys the generated key pair, the CSR and the
     * returned key store, and the name attributes fill the CSR subject.
     */
    public static class Cert {
        public Cert() {
        }

        public Cert(String usage, NameAttributes nameAttributes) {
            this.usage = usage;
            this.nameAttributes = nameAttributes;
        }

        @Expose
        public String usage;

        @Expose
        @SerializedName("nameattrs")
        public NameAttributes nameAttributes;
    }

    public static class Csr {
        @Expose
        @SerializedName("certs")
        public List<Cert> certificates;

        @Expose
        @SerializedName("csrrequrl")
        public String csrRequestUrl;
    }

    /**
     * These top-level fields carry no JSON names because Deserializer assigns them by hand. Any
     * field that no configparams entry supplies stays null.
     */
    public IdmRegistrationConfigResponse.Csr csr;
    public IdmRegistrationConfigResponse.IdmUrl idmUrl;
    public String mode;
    public IdmRegistrationConfigResponse.BaseUrl vaultUrl;
    public String timezone;

    public static class Deserializer implements JsonDeserializer<IdmRegistrationConfigResponse> {
        private static final String URL_VAULT = "vaulturl";
        private static final String CSRPARAMS = "csrparams";
        private static final String URL_IDM = "idmurl";
        private static final String KEY_IDM_LIST = "configparams";
        private static final String MODE = "mode";
        private static final String TIMEZONE = "timezone";

        private static final Logger LOGGER = LoggerFactory.getLogger(Deserializer.class);

        public Deserializer() {
        }

        @Override
        public IdmRegistrationConfigResponse deserialize(final JsonElement json,
                final Type typeOfT,
                final JsonDeserializationContext context) throws JsonParseException {
            final IdmRegistrationConfigResponse result = new IdmRegistrationConfigResponse();
            final JsonArray jsonArray;
            try {
                final JsonObject root = json.getAsJsonObject();
                // A root that is not an object, a missing configparams key or a configparams value
                // that is not an array throws NullPointerException or IllegalStateException here.
                // The resulting empty object then fails isValid.
                jsonArray = root.get(KEY_IDM_LIST).getAsJsonArray();
            } catch (NullPointerException | IllegalStateException ignored) {
                LOGGER.error("invalid json element: " + json);
                // just return the empty result on errors parsing json
                return result;
            }
            final Gson gson = GsonSingleton.getGson();

            for (final JsonElement element : jsonArray) {
                // The entries are outside the try above, so an entry that is not a JSON object
                // throws out of deserialize.
                final JsonObject object = element.getAsJsonObject();
                // Each entry is tested in the order csrparams, idmurl, mode or vaulturl, timezone,
                // and only the first matching branch runs. For example, an entry holding both
                // csrparams and idmurl sets csr alone. A later entry with the same key overwrites
                // an earlier one.
                if (object.has(CSRPARAMS)) {
                    result.csr = gson.fromJson(object.get(CSRPARAMS), Csr.class);
                } else if (object.has(URL_IDM)) {
                    result.idmUrl = gson.fromJson(object.get(URL_IDM), IdmUrl.class);
                } else if (object.has(MODE) || object.has(URL_VAULT)) {
                    if (object.has(MODE)) {
                        result.mode = object.get(MODE).getAsString();
                    }
                    if (object.has(URL_VAULT)) {
                        result.vaultUrl = gson.fromJson(object.get(URL_VAULT), BaseUrl.class);
                    }
                } else if (object.has(TIMEZONE)) {
                    result.timezone = object.get(TIMEZONE).getAsString();
                }
            }
            return result;
        }
    }


    public static IdmRegistrationConfigResponse fromJson(final String json) {
        // newBuilder copies the shared Gson's settings, so the Deserializer is registered on this
        // copy only and the shared instance stays unchanged.
        final GsonBuilder builder = GsonSingleton.getGson().newBuilder();
        builder.registerTypeAdapter(IdmRegistrationConfigResponse.class, new Deserializer());
        return builder.create().fromJson(json, IdmRegistrationConfigResponse.class);
    }

    /**
     * True only when csr has at least one certificate entry and a non-empty request URL, and both
     * idmUrl and vaultUrl have non-empty base URLs. mode, timezone and the identity provider are
     * not checked.
     */
    public boolean isValid() {
        return this.csr != null &&
                this.csr.certificates != null &&
                this.csr.certificates.size() > 0 &&
                !TextUtils.isEmpty(this.csr.csrRequestUrl) &&
                this.idmUrl != null &&
                !TextUtils.isEmpty(this.idmUrl.baseUrl) &&
                this.vaultUrl != null &&
                !TextUtils.isEmpty(this.vaultUrl.baseUrl);
    }
}
