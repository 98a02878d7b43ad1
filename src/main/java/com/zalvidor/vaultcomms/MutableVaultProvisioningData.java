package com.zalvidor.vaultcomms;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * An implementation of VaultProvisioningData that allows modifications to the existing values.
 * It is up to implementations of this interface or their consumers to store updated data.
 */
public interface MutableVaultProvisioningData extends VaultProvisioningData {
	/**
	 *  Sets whether the current device is registered.
	 * */
	void setDeviceRegistered(boolean isRegistered);

	/** Sets the current IDM URL, if known. */
	void setIdmUrl(String url);

	/** Sets the current Vault URL, if known. */
	void setVaultUrl(String url);

	/** Write keystore to file. */
	void writeKeyStore(KeyStore keyStore, String usageType) throws IOException, GeneralSecurityException;

	/** @return Loaded keystore object. */
	KeyStore getLoadedKeyStore(String usageType) throws IOException, GeneralSecurityException;

	/** @return password for keystore. (one will be generated for the device if none is saved) */
	String getKeystorePassword();

	/** Wipes keystores for the device. */
	void wipeKeyStores();
}
