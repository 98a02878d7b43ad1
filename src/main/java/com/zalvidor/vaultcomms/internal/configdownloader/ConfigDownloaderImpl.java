/*
 * Downloads a device's configuration and the tag list from the vault over HTTP. Each request is
 * authenticated with a token from the identity client. Each public method makes one attempt
 * through its private helper. If that attempt throws ConfigDownloaderException, it clears the
 * identity client's token and tries once more. Each helper builds the URL from the provisioned
 * vault base URL, adds headers from HttpClientUtil, runs the call synchronously, rejects non-2xx
 * responses and parses the JSON body with VaultConfigFile or VaultTagList.
 */
package com.zalvidor.vaultcomms.internal.configdownloader;

import com.zalvidor.vaultcomms.ConfigData;
import com.zalvidor.vaultcomms.ConfigDownloader;
import com.zalvidor.vaultcomms.MutableVaultProvisioningData;
import com.zalvidor.vaultcomms.TagData;
import com.zalvidor.vaultcomms.internal.identity.IdentityClient;
import com.zalvidor.vaultcomms.internal.identity.Token;
import com.zalvidor.vaultcomms.internal.utils.HttpClientUtil;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigDownloaderImpl implements ConfigDownloader {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigDownloaderImpl.class);

    private static final String TAGS_PATH = "/api/vault-upload/v1.0/tags";
    private static final String CONFIG_PATH = "/api/device-config/v1/devices/{deviceId}/configuration?manuf_id=Motorola%20Solutions&hw_id=1.0&model_num=PSX%20Capture";
    /**
     * Token in CONFIG_PATH that getConfigFromVault swaps for the device id; String.replace changes
     * every occurrence, and the path holds only one.
     */
    private static final String DEVICE_ID_PLACEHOLDER = "{deviceId}";

    private final MutableVaultProvisioningData provisioningData;
    private final IdentityClient identityClient;
    /**
     * Base client: getConfigFromVault derives a per-call copy with an authenticator, while
     * getTagsFromVault uses it unchanged.
     */
    public final OkHttpClient httpClient;

    @Inject
    public ConfigDownloaderImpl(
            MutableVaultProvisioningData provisioningData,
            @Named("configIdentityClient") IdentityClient identityClient,
            OkHttpClient httpClient) {
        this.provisioningData = provisioningData;
        this.identityClient = identityClient;
        this.httpClient = httpClient;
    }

    @Override
    public ConfigData getConfig(String deviceId) throws ConfigDownloaderException {
        // Any checked failure of the helper leads to the one retry, not just auth errors: token
        // errors, network errors and non-2xx codes all do. Gson parse errors are unchecked, so
        // they pass straight out with no retry.
        try {
            return getConfigFromVault(deviceId);
        } catch (ConfigDownloaderException e) {
            // If the request fails, clear the token and try one more time.
            identityClient.clearToken();

            try {
                return getConfigFromVault(deviceId);
            } catch (ConfigDownloaderException e2) {
                // Only the second failure escapes, wrapped again, so its cause chain is this
                // exception, the helper's exception, then the original IOException or
                // TokenException.
                throw new ConfigDownloaderException("Failed to download config data", e2);
            }
        }
    }

    private ConfigData getConfigFromVault(String deviceId) throws ConfigDownloaderException {
        try {
            // The token is fetched once per attempt and used both in the initial headers and by
            // the authenticator below.
            Token identityToken = identityClient.getToken();

            // Set an authenticator that will put the identity token back on if we get an
            // authentication failure.
            OkHttpClient client = httpClient.newBuilder().authenticator(
                    (Route route, Response response) -> response.request().newBuilder()
                            .header("Authorization", "Bearer " + identityToken.accessToken()).build()).build();

            // With deviceId d42 this gives the vault base URL followed by
            // /api/device-config/v1/devices/d42/configuration and the fixed query string.
            String vaultUrl = (provisioningData.getVaultUrl() + CONFIG_PATH).replace(DEVICE_ID_PLACEHOLDER, deviceId);

            Headers headers = HttpClientUtil.getAuthHeaders(provisioningData, identityToken.accessToken());

            Request request = new Request.Builder().url(vaultUrl).headers(headers).get().build();

            // execute runs on the calling thread; on a 401 OkHttp calls the authenticator and
            // resends the request it returns.
            Response response = client.newCall(request).execute();

            if (!response.isSuccessful()) {
                LOGGER.error("Got unsuccessful response code in getConfig:" + response.code());
                // Closed here because the try-with-resources below is not reached on this path.
                response.close();
                throw new IOException("Got unsuccessful response code from vault config API");
            }

            // Closing the body releases the connection even if parsing throws; only the inner
            // config object is returned, and the top-level version is dropped.
            try (ResponseBody body = response.body()) {
                VaultConfigFile.Config config = VaultConfigFile.fromJson(body.string()).config;
                LOGGER.info("Successfully downloaded config data from vault.");
                return config;
            }
        } catch (IdentityClient.TokenException | IOException e) {
            throw new ConfigDownloaderException("Failed to download config data", e);
        }
    }

    @Override
    public List<TagData> getTags() throws ConfigDownloaderException {
        try {
            return getTagsFromVault();
        } catch (ConfigDownloaderException e) {
            // If the request fails, clear the token and try one more time.
            identityClient.clearToken();

            try {
                return getTagsFromVault();
            } catch (ConfigDownloaderException e2) {
                throw new ConfigDownloaderException("Failed to download tag data", e2);
            }
        }
    }

    /**
     * Same flow as getConfigFromVault, but against TAGS_PATH with no device id, and through the
     * shared client with no authenticator added.
     */
    private List<TagData> getTagsFromVault() throws ConfigDownloaderException {
        try {
            Token identityToken = identityClient.getToken();

            String vaultUrl = provisioningData.getVaultUrl() + TAGS_PATH;

            Headers headers = HttpClientUtil.getAuthHeaders(provisioningData, identityToken.accessToken());

            Request request = new Request.Builder().url(vaultUrl).headers(headers).get().build();

            Response response = httpClient.newCall(request).execute();

            if (!response.isSuccessful()) {
                LOGGER.error("Got unsuccessful response code in getTags:" + response.code());
                response.close();
                throw new IOException("Got unsuccessful response code from vault tags API");
            }

            try (ResponseBody body = response.body()){
                List<TagData> tagList = VaultTagList.fromJson(body.string()).getTagDataList();
                LOGGER.info("Successfully downloaded tags list from vault.");
                return tagList;
            }
        } catch (IdentityClient.TokenException | IOException e) {
            throw new ConfigDownloaderException("Failed to download tag data", e);
        }
    }
}
