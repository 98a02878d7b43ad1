/*
 * Registers the device with an identity-management service and stores the credentials that result.
 * registerWithQrCode pulls a configuration URL out of the scanned JSON and hands it to
 * registerWithUrl. registerWithUrl marks a registration as running and does the blocking work on a
 * single background thread: it downloads and validates the configuration, makes one RSA key pair
 * per requested usage, posts a signed CSR for each, pairs the returned certificates with their
 * keys in PKCS12 key stores, and saves those stores and the two service URLs in the provisioning
 * data. The registrationInProgress flag is shared between callers and that thread, and deregister
 * refuses to clear stored data while the flag is set.
 */
package com.zalvidor.vaultcomms.internal.registration;

import android.net.Uri;

import com.zalvidor.vaultcomms.MutableVaultProvisioningData;
import com.zalvidor.vaultcomms.RegistrationClient;
import com.zalvidor.vaultcomms.internal.VaultCommsInstanceScope;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x509.ExtendedKeyUsage;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.Extensions;
import org.spongycastle.asn1.x509.ExtensionsGenerator;
import org.spongycastle.asn1.x509.KeyPurposeId;
import org.spongycastle.asn1.x509.KeyUsage;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.openssl.PEMParser;
import org.spongycastle.openssl.jcajce.JcaPEMWriter;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

@VaultCommsInstanceScope
public final class RegistrationClientImpl implements RegistrationClient {
    /**
     * Signals a failed registration step without a message. The background task catches it along
     * with every other exception and reports it through the failure callback.
     */
    class RegistrationException extends Exception { }

    private static final Logger LOGGER = LoggerFactory.getLogger(RegistrationClientImpl.class);

    private static final String KEYSTORE_TYPE = "pkcs12";

    private static final String USAGE_SIGNING = "signing";
    private static final String USAGE_TLS = "tls";

    private final MutableVaultProvisioningData provisioningData;
    /**
     * A single thread means registration work runs off the caller's thread, one task at a time.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    public final OkHttpClient httpClient;
    /**
     * volatile because callers set it under the object lock, the executor thread clears it, and
     * registrationInProgress() reads it without the lock.
     */
    private volatile boolean registrationInProgress = false;


    @Inject
    public RegistrationClientImpl(final MutableVaultProvisioningData provisioningData,
            final OkHttpClient httpClient) {
        this.provisioningData = provisioningData;
        this.httpClient = httpClient;
    }

    @Override
    public synchronized void registerWithQrCode(
            final String jsonQrCode,
            final SuccessCallback successCallback,
            final FailureCallback failureCallback
    )
            throws IllegalStateException {
        final String url = RegistrationQrCode.getConfigUrlFromQrCodeJson(jsonQrCode);
        if (url != null && !url.isEmpty()) {
            this.registerWithUrl(url, successCallback, failureCallback);
        } else {
            LOGGER.warn("Got invalid barcode.");
            // With no failure callback, an invalid code is reported by throwing
            // IllegalArgumentException instead. No registration starts either way.
            if (failureCallback != null) {
                failureCallback.onRegistrationError();
            } else {
                throw new IllegalArgumentException("Invalid QR code");
            }
        }
    }

    @Override
    public synchronized void registerWithUrl(
            final String url,
            final SuccessCallback successCallback,
            final FailureCallback failureCallback
    )
            throws IllegalStateException {
        // The check and the set both happen inside the synchronized method, so two concurrent
        // calls cannot both start a registration; the second one gets IllegalStateException.
        if (this.registrationInProgress) {
            throw new IllegalStateException("Registration already in progress");
        }
        this.registrationInProgress = true;
        // The callbacks run on the executor thread, not on the caller's thread.
        this.executor.execute(
                () -> {
                    try {
                        this.registerWithUrlBlocking(url);
                        if (successCallback != null) {
                            successCallback.onRegistrationComplete();
                        }
                    } catch (Exception e) {
                        // Every exception lands here, including one thrown by
                        // onRegistrationComplete; in that case onRegistrationError is called as
                        // well.
                        LOGGER.error("Registration failed", e);
                        if (failureCallback != null) {
                            failureCallback.onRegistrationError();
                        }
                    } finally {
                        // Cleared whatever the outcome, so a new registration or a deregister can
                        // follow a failed one.
                        this.registrationInProgress = false;
                    }
                }
        );
    }

    @Override
    public void mockRegister() throws IllegalAccessError {
        // Always throws in this class, whatever the state.
        throw new IllegalAccessError("Can only mock registration in Debug Builds.");
    }

    @Override
    public boolean registrationInProgress() {
        return this.registrationInProgress;
    }

    @Override
    public synchronized void deregister() throws IllegalStateException {
        // Shares the object lock with registerWithUrl, so no new registration can start while data
        // is being cleared.
        if (this.registrationInProgress) {
            throw new IllegalStateException(
                    "Deregistration not possible while registration is in progress."
            );
        }

        LOGGER.info("Clearing registration data...");
        provisioningData.setDeviceRegistered(false);
        provisioningData.setIdmUrl(null);
        provisioningData.setVaultUrl(null);
        provisioningData.wipeKeyStores();
        LOGGER.info("Deregistration complete.");
    }

    void registerWithUrlBlocking(final String registrationUrl)
            throws IOException, RegistrationException, GeneralSecurityException {
        final IdmRegistrationConfigResponse config = this.requestRegistrationConfig(
                registrationUrl
        );
        // Keys, CSRs and certificates are all matched by usage name. isValid has already ensured
        // at least one certificate entry and a request URL.
        final Map<String, KeyPair> keyPairs = this.generateKeyPairs(config.csr.certificates);
        final IdmCsrRequest csrRequest = this.buildCsrRequest(config.csr.certificates, keyPairs);
        final IdmCsrResponse certificateResponse = this.requestCertificates(
                config.csr.csrRequestUrl, csrRequest
        );

        // Only the counts are compared, not the usage names. For example, config entries with
        // usages signing and tls give two key pairs, so exactly two certificates must come back.
        // Two entries that share one usage give a single key pair, so a reply with two
        // certificates fails here.
        if (certificateResponse.certs.size() != keyPairs.size()) {
            LOGGER.error("IDM didn't give us the certificates we asked for");
            throw new RegistrationException();
        }

        // The key entries take the key store's password, which the readers unlock them with.
        final String certificatePassword = this.provisioningData.getKeystorePassword();
        final Map<String, KeyStore> keyStoreMap = this.buildX509CertificateKeyStores(
                keyPairs, certificateResponse, certificatePassword
        );
        // Nothing is written to the provisioning data until every step above has succeeded.
        this.storeProvisioningData(config, keyStoreMap);
    }

    IdmRegistrationConfigResponse requestRegistrationConfig(final String regUrl)
            throws IOException, RegistrationException {
        LOGGER.debug("get registration config from " + regUrl);
        final Request httpGet = new Request.Builder().url(regUrl).get().build();
        // execute blocks the calling thread until the response arrives.
        final Response getResponse = this.httpClient.newCall(httpGet).execute();
        if (!getResponse.isSuccessful()) {
            LOGGER.error("failed to get config response, http code: " + getResponse.code());
            // The response is closed before throwing so that its connection is released. The body
            // is never read on this path.
            getResponse.close();
            throw new IOException("Failed to get config response, http code: " +
                            getResponse.code());
        }
        // try-with-resources closes the body after string() has read it, including when parsing or
        // validation throws.
        try (final ResponseBody responseBody = getResponse.body()) {
            final IdmRegistrationConfigResponse config = IdmRegistrationConfigResponse.fromJson(
                            responseBody.string());
            // A null result covers empty input. An invalid result means configparams lacked the
            // certificate list, the request URL or one of the base URLs.
            if (config == null || !config.isValid()) {
                throw new RegistrationException();
            }
            return config;
        }
    }

    Map<String, KeyPair> generateKeyPairs(final List<IdmRegistrationConfigResponse.Cert> certInfo)
            throws GeneralSecurityException {
        // One 2048-bit RSA generator serves all entries, and each entry gets a fresh pair keyed by
        // its usage. A repeated usage replaces the earlier pair.
        final KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        keyPairGenerator.initialize(2048);
        final Map<String, KeyPair> keyPairs = new HashMap<>();
        for (final IdmRegistrationConfigResponse.Cert certEntry : certInfo) {
            keyPairs.put(certEntry.usage, keyPairGenerator.generateKeyPair());
        }
        return keyPairs;
    }

    IdmCsrRequest buildCsrRequest(final List<IdmRegistrationConfigResponse.Cert> certInfo,
            final Map<String, KeyPair> keyPairs) throws RegistrationException {
        final IdmCsrRequest csrRequest = new IdmCsrRequest();
        csrRequest.deviceInfo = new IdmCsrRequest.DeviceInfo(this.provisioningData);
        try {
            for (final IdmRegistrationConfigResponse.Cert certEntry : certInfo) {
                final KeyPair usageKeyPair = keyPairs.get(certEntry.usage);
                // The device id becomes the CN of every CSR's subject, so all the certificates
                // name the same device.
                final String csrPem = this.generateCsrPem(
                        certEntry,
                        usageKeyPair,
                        this.provisioningData.getDeviceId()
                );
                csrRequest.addCsr(new IdmCsrRequest.CsrHolder(certEntry.usage, csrPem));
            }
        } catch (final OperatorCreationException | IOException e) {
            LOGGER.error("Failed to generate CSRs", e);
            throw new RegistrationException();
        }
        return csrRequest;
    }

    private String generateCsrPem(
            final IdmRegistrationConfigResponse.Cert certEntry,
            final KeyPair keyPair,
            final String deviceId
    )
            throws IOException, OperatorCreationException {
        LOGGER.info("Generating CSR: usage=" + certEntry.usage);

        final IdmRegistrationConfigResponse.NameAttributes nameAttrs = certEntry.nameAttributes;
        // The subject RDNs go in the order CN, L, ST, C, O, OU.
        final X500Name subjectDn = new X500NameBuilder().addRDN(BCStyle.CN, deviceId)
                .addRDN(BCStyle.L, nameAttrs.locality).addRDN(BCStyle.ST, nameAttrs.state)
                .addRDN(BCStyle.C, nameAttrs.country).addRDN(BCStyle.O, nameAttrs.org)
                .addRDN(BCStyle.OU, nameAttrs.orgUnit).build();

        int keyUsageFlags;
        final KeyPurposeId[] extKeyUsageFlags;
        // Only the tls usage asks for key encipherment, key agreement and server and client
        // authentication. Every other usage, signing included, gets only digital signature and
        // non-repudiation, with no extended key usage.
        if (RegistrationClientImpl.USAGE_TLS.equals(certEntry.usage)) {
            keyUsageFlags = KeyUsage.digitalSignature | KeyUsage.nonRepudiation |
                    KeyUsage.keyEncipherment | KeyUsage.keyAgreement;
            extKeyUsageFlags = new KeyPurposeId[]{
                    KeyPurposeId.id_kp_serverAuth,
                    KeyPurposeId.id_kp_clientAuth,
            };
        } else {
            keyUsageFlags = KeyUsage.digitalSignature | KeyUsage.nonRepudiation;
            extKeyUsageFlags = null;
        }
        final ExtensionsGenerator extensionsGenerator = new ExtensionsGenerator();
        // Both extensions are marked critical.
        extensionsGenerator
                .addExtension(Extension.keyUsage, true, new KeyUsage(keyUsageFlags));
        if (extKeyUsageFlags != null) {
            extensionsGenerator.addExtension(Extension.extendedKeyUsage, true,
                    new ExtendedKeyUsage(extKeyUsageFlags)
            );
        }
        final Extensions extensions = extensionsGenerator.generate();

        final ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA")
                .build(keyPair.getPrivate());
        final PKCS10CertificationRequestBuilder csrBuilder =
                new JcaPKCS10CertificationRequestBuilder(subjectDn, keyPair.getPublic());
        // The requested extensions travel inside the CSR as a PKCS#9 extensionRequest attribute,
        // which is where a certificate authority reads them.
        csrBuilder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, extensions);
        // The CSR is signed with the matching private key using SHA256withRSA, which proves
        // possession of the key whose public half the CSR carries.
        final PKCS10CertificationRequest csr = csrBuilder.build(signer);
        final StringWriter csrWriter = new StringWriter();
        // The PEM writer buffers its output, so it must be closed before csrWriter.toString();
        // otherwise the returned text could be incomplete.
        try (JcaPEMWriter pemWriter = new JcaPEMWriter(csrWriter)) {
            pemWriter.writeObject(csr);
        }
        return csrWriter.toString();
    }

    IdmCsrResponse requestCertificates(
            final String csrRequestUrl,
            final IdmCsrRequest csrRequest
    )
            throws IOException {
        LOGGER.info("Requesting certificates from IDM service");
        // The body is the UTF-8 bytes of the request JSON, sent as application/json.
        final RequestBody body = RequestBody.create(
                        csrRequest.toJson().getBytes(StandardCharsets.UTF_8),
                        MediaType.get("application/json")
        );
        final Request httpPost =
                new Request.Builder().url(csrRequestUrl).post(body).build();
        final Response postResponse = this.httpClient.newCall(httpPost).execute();
        if (!postResponse.isSuccessful()) {
            // Closed before throwing, as in requestRegistrationConfig.
            postResponse.close();
            throw new IOException("IDM returned failure response, http code: " +
                    postResponse.code());
        }
        try (final ResponseBody responseBody = postResponse.body()) {
            return IdmCsrResponse.fromJson(responseBody.string());
        }
    }

    Map<String, KeyStore> buildX509CertificateKeyStores(
            final Map<String, KeyPair> keyPairs,
            final IdmCsrResponse certificateResponse,
            final String certificatePassword
    )
            throws IOException, GeneralSecurityException {
        final Map<String, KeyStore> keyStoreMap = new HashMap<>();
        for (final IdmCsrResponse.CertificateHolder certHolder : certificateResponse.certs) {
            // Looked up by the usage that the service returned, so each stored private key matches
            // the certificate issued for its CSR.
            final KeyPair usageKeyPair = keyPairs.get(certHolder.usage);
            final X509Certificate cert;
            try (final StringReader stringReader = new StringReader(certHolder.certificate);
                 final PEMParser pemParser = new PEMParser(stringReader)) {
                final Object pemObject = pemParser.readObject();
                // PEMParser normally yields an X509CertificateHolder for a certificate block. Both
                // types are accepted here, and anything else, such as a key or CSR block, is
                // rejected.
                if (pemObject instanceof X509Certificate) {
                    cert = (X509Certificate) pemObject;
                } else if (pemObject instanceof X509CertificateHolder) {
                    cert = new JcaX509CertificateConverter()
                                    .getCertificate((X509CertificateHolder) pemObject);
                } else {
                    throw new CertificateException(
                                "Got an unexpected certificate type: " +
                                pemObject.getClass().getName()
                    );
                }
            }
            // Each usage gets its own PKCS12 store holding one entry under the fixed alias
            // certificate, with a chain made of just the issued certificate.
            final KeyStore keyStore = KeyStore.getInstance(RegistrationClientImpl.KEYSTORE_TYPE);
            // Since no key store exists, we don't want to load from a file so we must
            // call load with null to initialize keystore before setting.
            keyStore.load(null);
            keyStore.setKeyEntry(
                    "certificate",
                    usageKeyPair.getPrivate(),
                    certificatePassword.toCharArray(),
                    new X509Certificate[]{cert}
            );
            keyStoreMap.put(certHolder.usage, keyStore);
        }
        LOGGER.debug("Certificates converted to X.509 format");
        return keyStoreMap;
    }

    private void storeProvisioningData(
            final IdmRegistrationConfigResponse config,
            final Map<String, KeyStore> keyStoreMap
    )
            throws IOException, GeneralSecurityException {
        // The URLs are saved first and the registered flag last, so the flag is set only once the
        // URLs and every key store have been written. A failing writeKeyStore leaves the flag
        // unchanged.
        this.provisioningData.setIdmUrl(cleanUpUrl(config.idmUrl.baseUrl));
        this.provisioningData.setVaultUrl(cleanUpUrl(config.vaultUrl.baseUrl));

        for (final Map.Entry<String, KeyStore> keyStoreEntry : keyStoreMap.entrySet()) {
            // Each store is written under its usage name, for example tls or signing.
            this.provisioningData.writeKeyStore(keyStoreEntry.getValue(), keyStoreEntry.getKey());
        }
        this.provisioningData.setDeviceRegistered(true);

        LOGGER.debug("Keys stored.");
    }

    /**
     * Only the path is replaced; the scheme, authority, query and fragment are kept as parsed.
     */
    private static String cleanUpUrl(final String messyUrl) {
        // We need these to be clean, of the form: "https://domain/", but sometimes they come as
        // "https://domain/path".
        return Uri.parse(messyUrl).buildUpon().path(null).build().toString();
    }
}
