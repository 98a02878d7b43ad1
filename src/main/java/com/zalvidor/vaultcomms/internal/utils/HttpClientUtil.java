/*
 * Builds the pieces of OkHttp requests that calls to the vault share: a zero-length body and
 * headers carrying a bearer token plus the provisioning data's licence value.
 */
package com.zalvidor.vaultcomms.internal.utils;

import com.zalvidor.vaultcomms.MutableVaultProvisioningData;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.RequestBody;

/**
 * Utilities for working with the HttpClient
 */
public final class HttpClientUtil {

    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HEADER_AUTHORIZATION_VALUE_PREFIX = "Bearer ";
    private static final String HEADER_MSI_LICENCE = "msi-license";

    public static RequestBody getEmptyRequestBody() {
        // A zero-length byte array gives a body with no content, for request methods that require
        // one.
        return RequestBody.create(new byte[]{});
    }

    public static Headers getAuthHeaders(MutableVaultProvisioningData provisioningData, String accessToken) {
        Map<String, String> headersMap = new HashMap<>();
        // For example, token abc gives the header value "Bearer abc".
        headersMap.put(HEADER_AUTHORIZATION, HEADER_AUTHORIZATION_VALUE_PREFIX + accessToken);
        headersMap.put(HEADER_MSI_LICENCE, provisioningData.getMsiLicence());

        return Headers.of(headersMap);
    }
}
