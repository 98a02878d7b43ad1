/*
 * Stand-in for the identity service's certificate authority (test and local runs only, never
 * shipped). A small CA made afresh for each process: it signs the device's certificate requests, the
 * loopback server's TLS certificate, and writes a trust store holding itself for the host's
 * default TrustManagerFactory.
 */
package com.zalvidor.stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.pkcs.Attribute;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x500.style.IETFUtils;
import org.spongycastle.asn1.x509.BasicConstraints;
import org.spongycastle.asn1.x509.ExtendedKeyUsage;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.Extensions;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.asn1.x509.KeyPurposeId;
import org.spongycastle.asn1.x509.KeyUsage;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.openssl.PEMParser;
import org.spongycastle.openssl.jcajce.JcaPEMWriter;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.PKCSException;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

public final class StubCertificateAuthority {
    private static final long DAY_MS = TimeUnit.DAYS.toMillis(1);
    private static final char[] STORE_PASSWORD = "stand-in".toCharArray();

    private final SecureRandom random = new SecureRandom();
    private final KeyPair caKeys;
    private final X500Name caName = new X500Name("CN=Vault Stand-in CA, O=Loopback");
    private final X509Certificate caCertificate;

    private StubCertificateAuthority(KeyPair caKeys, X509Certificate caCertificate) {
        this.caKeys = caKeys;
        this.caCertificate = caCertificate;
    }

    /**
     * The process's CA: made once and kept in a file named after the process, because the host's
     * TLS provider (Conscrypt under Robolectric) is shared by every sandbox's class loader and keeps
     * the default trust it first read, while each class loader has its own copy of this class.
     */
    static synchronized StubCertificateAuthority shared() throws GeneralSecurityException, IOException {
        String process = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
        File file = new File(System.getProperty("java.io.tmpdir"), "vault-stand-in-ca-" + process + ".p12");
        KeyStore store = KeyStore.getInstance("PKCS12");
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, STORE_PASSWORD);
            }
            X509Certificate certificate = (X509Certificate) store.getCertificate("ca");
            return new StubCertificateAuthority(new KeyPair(certificate.getPublicKey(),
                    (PrivateKey) store.getKey("ca", STORE_PASSWORD)), certificate);
        }
        StubCertificateAuthority ca = new StubCertificateAuthority();
        store.load(null, null);
        store.setKeyEntry("ca", ca.caKeys.getPrivate(), STORE_PASSWORD, new X509Certificate[]{ca.caCertificate});
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, STORE_PASSWORD);
        }
        return ca;
    }

    private StubCertificateAuthority() throws GeneralSecurityException {
        caKeys = newKeyPair();
        try {
            X509v3CertificateBuilder builder = builder(caName, caKeys);
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
            builder.addExtension(Extension.keyUsage, true,
                    new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
            caCertificate = sign(builder);
        } catch (IOException e) {
            throw new GeneralSecurityException(e);
        }
    }

    public X509Certificate certificate() {
        return caCertificate;
    }

    KeyPair newKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, random);
        return generator.generateKeyPair();
    }

    /** A PEM certificate request, checked for a valid self-signature. */
    static PKCS10CertificationRequest parseRequest(String pem) throws IOException, GeneralSecurityException {
        Object object;
        try (PEMParser parser = new PEMParser(new StringReader(pem))) {
            object = parser.readObject();
        }
        if (!(object instanceof PKCS10CertificationRequest)) {
            throw new GeneralSecurityException("not a certificate request");
        }
        PKCS10CertificationRequest request = (PKCS10CertificationRequest) object;
        try {
            if (!request.isSignatureValid(new JcaContentVerifierProviderBuilder()
                    .build(request.getSubjectPublicKeyInfo()))) {
                throw new GeneralSecurityException("certificate request signature does not verify");
            }
        } catch (OperatorCreationException | PKCSException e) {
            throw new GeneralSecurityException(e);
        }
        return request;
    }

    static String commonName(X500Name name) {
        return name.getRDNs(BCStyle.CN).length == 0 ? null
                : IETFUtils.valueToString(name.getRDNs(BCStyle.CN)[0].getFirst().getValue());
    }

    /** Signs a request as asked: its subject, its key and the extensions it requests. */
    X509Certificate sign(PKCS10CertificationRequest request) throws GeneralSecurityException {
        try {
            X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(caName, serial(),
                    new Date(System.currentTimeMillis() - DAY_MS),
                    new Date(System.currentTimeMillis() + 365 * DAY_MS), request.getSubject(),
                    new JcaPKCS10CertificationRequest(request).getPublicKey());
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
            for (Attribute attribute : request.getAttributes(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest)) {
                for (ASN1Encodable value : attribute.getAttrValues().toArray()) {
                    Extensions extensions = Extensions.getInstance(value);
                    for (ASN1ObjectIdentifier oid : extensions.getExtensionOIDs()) {
                        builder.addExtension(extensions.getExtension(oid));
                    }
                }
            }
            return sign(builder);
        } catch (IOException e) {
            throw new GeneralSecurityException(e);
        }
    }

    /** A TLS server certificate for the loopback address, held in a key store under password. */
    KeyStore serverKeyStore(char[] password) throws GeneralSecurityException, IOException {
        KeyPair keys = newKeyPair();
        X509v3CertificateBuilder builder = builder(new X500Name("CN=127.0.0.1"), keys);
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[]{
                new GeneralName(GeneralName.iPAddress, "127.0.0.1"),
                new GeneralName(GeneralName.dNSName, "localhost")}));
        builder.addExtension(Extension.keyUsage, true,
                new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
        builder.addExtension(Extension.extendedKeyUsage, false,
                new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("server", keys.getPrivate(), password,
                new X509Certificate[]{sign(builder), caCertificate});
        return store;
    }

    /** A key store that trusts only this CA. */
    KeyStore trustStore() throws GeneralSecurityException, IOException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("vault-stand-in-ca", caCertificate);
        return store;
    }

    /** Writes trustStore() to file, to be named in javax.net.ssl.trustStore. */
    void writeTrustStore(File file, char[] password) throws GeneralSecurityException, IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            trustStore().store(out, password);
        }
    }

    static String pem(Object object) throws IOException {
        StringWriter writer = new StringWriter();
        try (JcaPEMWriter pemWriter = new JcaPEMWriter(writer)) {
            pemWriter.writeObject(object);
        }
        return writer.toString();
    }

    private X509v3CertificateBuilder builder(X500Name subject, KeyPair keys) {
        return new JcaX509v3CertificateBuilder(caName, serial(),
                new Date(System.currentTimeMillis() - DAY_MS),
                new Date(System.currentTimeMillis() + 365 * DAY_MS), subject, keys.getPublic());
    }

    private BigInteger serial() {
        return new BigInteger(64, random);
    }

    private X509Certificate sign(X509v3CertificateBuilder builder) throws GeneralSecurityException {
        try {
            ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate());
            return new JcaX509CertificateConverter().getCertificate(builder.build(signer));
        } catch (OperatorCreationException e) {
            throw new GeneralSecurityException(e);
        }
    }
}
