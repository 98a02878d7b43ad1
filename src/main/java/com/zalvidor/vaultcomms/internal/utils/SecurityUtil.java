/*
 * Signs a payload as an RS256 JSON Web Signature using the first entry of the provisioning data's
 * signing keystore. getJsonWebSignature checks the keystore password, loads the keystore and takes
 * the private key and certificate through getPrivateKey and getCertificate. It embeds the
 * certificate in an x5c header when one is found. Both lookups read the first alias from
 * getAliases and return null when the keystore is null, has no aliases or the first alias is
 * empty.
 */
package com.zalvidor.vaultcomms.internal.utils;

import android.util.Base64;

import com.zalvidor.vaultcomms.MutableVaultProvisioningData;
import com.zalvidor.vaultcomms.internal.uploader.ErrorCode;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.lang.JoseException;

public final class SecurityUtil {

    public static JsonWebSignature getJsonWebSignature(String affidavit, MutableVaultProvisioningData provisioningData) throws IOException, GeneralSecurityException, JoseException {
        String keystorePassword = provisioningData.getKeystorePassword();
        // A missing password and a missing key both raise IllegalArgumentException whose message
        // is the numeric MISSING_SIGNING_ARGS_ERROR code.
        if (keystorePassword == null || keystorePassword.isEmpty()) {
            throw new IllegalArgumentException(String.valueOf(ErrorCode.MISSING_SIGNING_ARGS_ERROR.getCode()));
        }

        KeyStore keyStore = provisioningData.getLoadedKeyStore("signing");
        PrivateKey privateKey = getPrivateKey(keyStore, keystorePassword);
        if (privateKey == null) {
            throw new IllegalArgumentException(String.valueOf(ErrorCode.MISSING_SIGNING_ARGS_ERROR.getCode()));
        }

        Certificate certificate = getCertificate(keyStore);

        JsonWebSignature jws = new JsonWebSignature();
        jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
        if (certificate != null) {
            String encoded = Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP);
            if (encoded != null && !encoded.isEmpty()) {
                String headerString = "{\"alg\":\"RS256\",\"x5c\":[\"" + Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP) + "\"]}";
                // This JSON is set as the full header, so it names RS256 itself next to the Base64
                // DER encoding of the single certificate.
                jws.getHeaders().setFullHeaderAsJsonString(headerString);
            }
        }
        jws.setKey(privateKey);
        jws.setPayload(affidavit);
        // The key and payload are set before sign. When no certificate is found, the JWS carries
        // no x5c but is still signed.
        jws.sign();
        return jws;
    }

    public static PrivateKey getPrivateKey(KeyStore keyStore, String password) throws GeneralSecurityException {
        PrivateKey key = null;
        String alias = null;
        Enumeration<String> aliasesEnum = getAliases(keyStore);
        if (aliasesEnum != null && aliasesEnum.hasMoreElements()) {
            alias = aliasesEnum.nextElement();
            if (alias != null && !alias.isEmpty()) {
                // The cast throws ClassCastException if the first entry holds a key that is not a
                // private key, such as a secret key.
                key = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
            }
        }
        return key;
    }

    public static Certificate getCertificate(KeyStore keyStore) {
        Certificate cert = null;
        Enumeration<String> aliasesEnum = getAliases(keyStore);
        if (aliasesEnum != null && aliasesEnum.hasMoreElements()) {
            String alias = aliasesEnum.nextElement();
            if (alias != null && !alias.isEmpty()) {
                try {
                    cert = keyStore.getCertificate(alias);
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                }
            }

        }

        return cert;
    }

    private static Enumeration<String> getAliases(KeyStore keyStore) {
        if (keyStore != null) {
            try {
                return keyStore.aliases();
            }
            catch (KeyStoreException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
