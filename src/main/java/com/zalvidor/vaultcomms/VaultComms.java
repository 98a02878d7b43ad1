package com.zalvidor.vaultcomms;

import android.content.Context;

import com.zalvidor.vaultcomms.internal.VaultCommsImpl;

/**
 * Main class
 */
public interface VaultComms {

	/**
	 * Get the singleton instance of VaultComms
	 *
	 * @throws IllegalStateException when instance not created yet
	 */
	static VaultComms getInstance(Context context) throws IllegalStateException {
		// Every caller shares the instance held by VaultCommsImpl. When none exists yet, this
		// throws IllegalStateException as documented above.
		return VaultCommsImpl.getInstance(context);
	}

	/**
	 * Object holding the settings for vault functions
	 *
	 * @return settings
	 */
	public VaultProvisioningData getVaultSettings();

	/**
	 * Object for registering with a Vault instance
	 *
	 * @return RegistrationClient
	 */
	public RegistrationClient getRegistrationClient();

	/**
	 * Object for retrieving config settings from Vault
	 *
	 * @return ConfigDownloader
	 */
	public ConfigDownloader getConfigDownloader();

	public boolean isRegistered();

	/**
	 * Object for handling uploads to Vault
	 *
	 * @return Uploader
	 */
	public Uploader getUploader();
}
